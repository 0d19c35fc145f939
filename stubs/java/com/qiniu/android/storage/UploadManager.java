// Stand-in for Qiniu UploadManager (outside storage): stores the file with the stand-in backend instead, as a
// multipart POST (file, key, token) to https://backend.example/qiniu/upload, and answers on the main thread
// as the real upload does: progress while the file is sent, then complete() with the HTTP outcome.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public final class UploadManager {
    private static final String UPLOAD_URL = "https://backend.example/qiniu/upload";
    private final OkHttpClient client;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The concurrency argument is ignored in this stub; parallel uploads are limited only by
     * okhttp's default dispatcher, not by a thread count as in Qiniu's UploadManager.
     */
    public UploadManager(Configuration config, int concurrency) {
        client = new OkHttpClient.Builder()
                .connectTimeout(config.connectTimeout, TimeUnit.SECONDS)
                .readTimeout(config.responseTimeout, TimeUnit.SECONDS)
                .build();
    }

    public void put(final File file, final String key, String token, final UpCompletionHandler completionHandler,
                    final UploadOptions options) {
        // Qiniu's UploadManager accepts null options and falls back to defaults. This stub reads
        // options without a null check, so callers must always pass an UploadOptions.
        String mime = options.mimeType != null ? options.mimeType : "application/octet-stream";
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("key", key)
                .addFormDataPart("token", token)
                .addFormDataPart("file", file.getName(), new FileBody(file, MediaType.parse(mime), key, options.progressHandler))
                .build();
        client.newCall(new Request.Builder().url(UPLOAD_URL).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                complete(new ResponseInfo(-1, e.toString()), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                JSONObject json = null;
                try {
                    json = new JSONObject(text);
                } catch (JSONException e) {
                    // 非 JSON 应答：response 为 null
                }
                complete(new ResponseInfo(response.code(), response.isSuccessful() ? null : text), json);
            }

            private void complete(final ResponseInfo info, final JSONObject json) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.complete(key, info, json);
                    }
                });
            }
        });
    }

    // 文件分块写出，边写边报进度
    private final class FileBody extends RequestBody {
        private final File file;
        private final MediaType type;
        private final String key;
        private final UpProgressHandler progressHandler;

        FileBody(File file, MediaType type, String key, UpProgressHandler progressHandler) {
            this.file = file;
            this.type = type;
            this.key = key;
            this.progressHandler = progressHandler;
        }

        @Override
        public MediaType contentType() {
            return type;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = file.length();
            long sent = 0;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = new FileInputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    sink.write(buffer, 0, n);
                    sent += n;
                    if (progressHandler != null) {
                        final double percent = (double) sent / total;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                progressHandler.progress(key, percent);
                            }
                        });
                    }
                }
            }
        }
    }
}
