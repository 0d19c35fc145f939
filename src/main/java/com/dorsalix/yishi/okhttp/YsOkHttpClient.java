/*
 * Lazily builds one OkHttpClient with a 15 s connect timeout and 20 s read and write timeouts, and
 * hands that same client to every caller. The synchronized getter keeps two threads from both
 * building a client.
 */
package com.dorsalix.yishi.okhttp;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 全应用共用的一个 OkHttpClient（共用连接池和线程池）。
 */
public class YsOkHttpClient {

    private static OkHttpClient sClient;

    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }
}
