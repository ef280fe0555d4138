package com.vellaza.baselib.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the session the host app stores after sign-in (preference file "vellaza_session").
 */
public class SessionPreferences {

    private static final String PREF_NAME = "vellaza_session";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_MOBILE_NUMBER = "mobile_number";

    private final SharedPreferences preferences;

    public SessionPreferences(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getToken() {
        return preferences.getString(KEY_TOKEN, null);
    }

    public String getMobileNumber() {
        return preferences.getString(KEY_MOBILE_NUMBER, null);
    }

    /**
     * Logged in means a token is stored.
     */
    public boolean isLoggedIn() {
        String token = getToken();
        return token != null && !token.isEmpty();
    }

    /**
     * Drops the stored session, for example after the server refused the token.
     */
    public void clear() {
        preferences.edit().clear().apply();
    }
}
