package com.vellaza.baselib;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.vellaza.baselib.util.FormatUtils;
import com.vellaza.baselib.util.SessionPreferences;
import com.vellaza.bookinglib.R;
import com.vellaza.language.manager.LanguageManager;

/**
 * Base of the module's screens: sets the layout the subclass gives and binds the toolbar, the
 * session the host app stored and the request locale.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected SessionPreferences sessionPreferences;
    protected String locale;
    /**
     * This module has no drawer; the toggle only holds what the screens set.
     */
    protected final DrawerHelper drawerHelper = new DrawerHelper();
    private long moduleId;
    private boolean progressVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FormatUtils.setContext(this);
        setContentView(getLayoutId());
        initBaseViews();
    }

    protected abstract int getLayoutId();

    /**
     * Binds the toolbar of the current content view, the session and the locale; screens call it
     * again after swapping their content view.
     */
    protected void initBaseViews() {
        toolbar = findViewById(R.id.toolbar);
        sessionPreferences = new SessionPreferences(this);
        locale = LanguageManager.getInstance().getLocale();
    }

    protected void setModuleId(long moduleId) {
        this.moduleId = moduleId;
    }

    /**
     * The server refused the session: it is cleared (signing in again is the host app's) and the
     * screen closes.
     */
    protected void handleUnauthorized() {
        sessionPreferences.clear();
        finish();
    }

    /**
     * Only holds the value the screen sets; this module draws no progress for it.
     */
    protected void setProgressVisible(boolean visible) {
        this.progressVisible = visible;
    }

    protected static class DrawerHelper {
        private final Toggle toggle = new Toggle();

        public Toggle getToggle() {
            return toggle;
        }
    }

    protected static class Toggle {
        private boolean indicatorEnabled;

        public void setIndicatorEnabled(boolean indicatorEnabled) {
            this.indicatorEnabled = indicatorEnabled;
        }
    }
}
