package com.vellaza.baselib;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Hands out the booking server's API. The server's base URL is the system property
 * "booking.base_url" (default http://127.0.0.1:8087/); the client is rebuilt when it changes.
 * Callbacks run on the main thread, as Retrofit does on a device.
 */
public class ApiProvider {

    public static final String BASE_URL_PROPERTY = "booking.base_url";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8087/";

    private static String baseUrl;
    private static BookingApi bookingApi;

    /**
     * The booking server's base URL, from the setting.
     */
    public static String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
    }

    public static synchronized BookingApi getBookingApi() {
        String url = getBaseUrl();
        if (bookingApi == null || !url.equals(baseUrl)) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();
            bookingApi = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build()
                    .create(BookingApi.class);
            baseUrl = url;
        }
        return bookingApi;
    }
}
