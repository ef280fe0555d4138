/*
 * Loads the path given in the url extra, appended to ApiProvider's base URL, in a WebView with
 * JavaScript enabled. The stored session token and mobile number go in an Authorization header.
 * The activity registers itself as the page's script object. Its result is set on the UI thread
 * just before it finishes, and the progress bar hides when a page finishes loading.
 */
package com.vellaza.webviewlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.BaseActivity;
import com.vellaza.webviewlib.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a form page from the server in a WebView; when the page reports a submission through the
 * "Android" JavaScript interface, finishes with form_submission_id and prapatra_id as its result.
 */
public class FormActivity extends BaseActivity {
    private ProgressBar progressBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_form;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty-string prefix turns a missing title extra into the literal text "null" rather
        // than a null title.
        toolbar.setTitle("" + getIntent().getStringExtra("title"));
        setSupportActionBar(toolbar);
        progressBar = findViewById(R.id.progressBar);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Only methods annotated @JavascriptInterface can be called from the page; in this class,
        // onFormSubmitted is the only one.
        webView.addJavascriptInterface(this, "Android");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Nothing shows the bar again, so any later navigation inside the WebView runs
                // without it.
                progressBar.setVisibility(View.GONE);
            }
        });
        Map<String, String> headers = new HashMap<>();
        // Produces "Token token=<token>,mobile_number=<number>". With no stored session, both
        // parts read as the text "null".
        headers.put("Authorization", "Token token=" + sessionPreferences.getToken() + ",mobile_number=" + sessionPreferences.getMobileNumber());
        // The url extra is concatenated directly onto the base URL, so it has to be a path
        // relative to that base.
        webView.loadUrl(ApiProvider.getBaseUrl() + getIntent().getStringExtra("url"), headers);
    }

    @JavascriptInterface
    public void onFormSubmitted(final int formSubmissionId, final int prapatraId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent data = new Intent();
                data.putExtra("form_submission_id", formSubmissionId);
                data.putExtra("prapatra_id", prapatraId);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
