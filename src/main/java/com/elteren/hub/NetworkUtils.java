package com.elteren.hub;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Builds the HTTP client that every screen hands to Retrofit.
 */
public final class NetworkUtils {
    private NetworkUtils() {}

    /**
     * A read that outlasts its timeout fails with SocketTimeoutException, which the screens retry.
     */
    public static OkHttpClient createOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }
}
