package com.vellaza.bookinglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.ui.LoadingHelper;
import com.vellaza.stubs.BookingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in booking server (fresh seed) for each test, points the module at it and
 * stores the seed user's session as the host app would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BookingTestSupport {

    /** The seed user's session as the module sends it. */
    protected static final String AUTH = "Token token=demo-token-123,mobile_number=9876543210";

    protected BookingServer server;

    @Before
    public void startServer() throws Exception {
        server = BookingServer.start(0);
        System.setProperty(ApiProvider.BASE_URL_PROPERTY, server.baseUrl());
        signIn("demo-token-123", "9876543210");
    }

    @After
    public void stopServer() {
        LoadingHelper.hide();
        server.stop();
    }

    protected static void signIn(String token, String mobileNumber) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("vellaza_session", Context.MODE_PRIVATE).edit()
                .putString("token", token).putString("mobile_number", mobileNumber).commit();
    }

    /** Runs the main looper until the condition holds (the server answers on OkHttp's threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static boolean shown(Activity activity, int id) {
        return shown(activity.getWindow().getDecorView(), id);
    }

    /** What a pull gesture ends in: the layout's refresh listener (its spinner animation does not run here). */
    protected static void pullToRefresh(SwipeRefreshLayout layout) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    /** Submits a form's answer as its page's script does; returns the server's ids. */
    protected JsonObject submitForm(int formId, String question, String answer) throws IOException {
        HttpURLConnection post = (HttpURLConnection) new URL(server.baseUrl() + "forms/" + formId + "/submissions").openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Authorization", AUTH);
        post.setRequestProperty("Content-Type", "application/json");
        String body = "{\"answers\":[{\"name\":\"" + question + "\",\"description\":\"" + answer + "\"}]}";
        post.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        assertEquals(201, post.getResponseCode());
        return new Gson().fromJson(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
    }

    /** Lays the list out again so rows bound after an update exist as views. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
