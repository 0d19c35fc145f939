/*
 * Sends a file as a multipart form together with the cached session id, blocks until the server
 * answers, and returns the response body as text.
 */
package com.dorsalix.yishi.utils;

import android.content.Context;

import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.okhttp.YsOkHttpClient;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 同步上传图片（multipart：session_id + file），在子线程调用，返回服务器的应答文本；网络失败时返回 ""。
 */
public class UploadUtil {

    public static String uploadPicFile(Context context, File file, String url) {
        // The content type is guessed from the file name, so "a.png" is sent as image/png; an
        // unrecognised extension falls back to image/jpeg.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("session_id", AppDataCache.getInstance().getSessionId())
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse(type == null ? "image/jpeg" : type), file))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        // execute() blocks the calling thread, so this must not run on the main thread;
        // try-with-resources closes the response once its body has been read.
        try (Response response = YsOkHttpClient.getOkHttpClient().newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }
}
