package com.elbelor.util;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads files in one multipart POST to the server's fileupload endpoint. The params (username,
 * type such as head, photo, voice, video or img, and whatever else the caller adds) go as form
 * fields. Each entry of paths goes, in order, as a part named "files": an existing local file as
 * its content, anything else (a path the server already stores) as plain text. The server's reply
 * (BlJSON with result and the stored paths) is handed to the callback as it came, on the main
 * thread.
 */
public class FileUploader {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onSuccess(String response);

        void onFailure(String error);
    }

    public void uploadFile(Map<String, String> params, List<String> paths, final Callback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        for (String path : paths) {
            File file = new File(path);
            if (file.isFile()) {
                builder.addFormDataPart("files", file.getName(),
                        RequestBody.create(file, MediaType.parse("application/octet-stream")));
            } else {
                builder.addFormDataPart("files", path);
            }
        }
        Request request = new Request.Builder()
                .url(Utils.getServerPluginUrl() + "fileupload")
                .post(builder.build())
                .build();

        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                final String error = String.valueOf(e.getMessage());
                mainHandler.post(() -> callback.onFailure(error));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final int code = response.code();
                final String body = response.body().string();
                response.close();
                mainHandler.post(() -> {
                    if (code >= 200 && code < 300) {
                        callback.onSuccess(body);
                    } else {
                        callback.onFailure("upload failed: " + code);
                    }
                });
            }
        });
    }
}
