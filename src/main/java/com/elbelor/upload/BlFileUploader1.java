/*
 * Sends files to a server as multipart POST requests through one shared OkHttpClient and reports
 * back through UploadCallback. uploadFiles checks connectivity, then splits the list. Each file
 * over CHUNK_SIZE is sent right away, synchronously, through uploadFileInChunks and
 * executeWithRetry, one request per slice. Smaller files are gathered into a single request that
 * is enqueued after the loop. Only that combined request is stored in callMap, under url plus the
 * list's hashCode, which is how cancelUpload finds it.
 */
package com.elbelor.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elbelor.util.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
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
import okio.BufferedSource;
import okio.ByteString;
import okio.Okio;
import okio.Source;

public class BlFileUploader1 {
    private static final String TAG = "BlFileUploader";
    private static final int MAX_RETRIES = 3;
    /**
     * Files strictly larger than this take the chunked path, so a file of exactly 1048576 bytes is
     * still sent whole; it is also the size of every chunk but the last.
     */
    private static final int CHUNK_SIZE = 1024 * 1024; // 1MB

    private static final long CONNECT_TIMEOUT = 30; // 秒
    private static final long WRITE_TIMEOUT = 60;
    private static final long READ_TIMEOUT = 60;

    private OkHttpClient client;
    private Context context;
    /**
     * Holds the pending combined requests; it is concurrent because OkHttp removes entries from
     * its dispatcher threads while cancelUpload may run on another thread.
     */
    private Map<String, Call> callMap;

    public BlFileUploader1(Context context) {
        this.context = context;
        this.callMap = new ConcurrentHashMap<>();
        this.client = new OkHttpClient.Builder()
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    /**
     * onProgress is only called on the chunked path, with current as the 1-based count of finished
     * chunks and total as that file's chunk count. One uploadFiles call can bring several
     * onSuccess or onError calls: one per large file plus one for the combined request.
     */
    public interface UploadCallback {
        void onSuccess(String result);

        void onError(String error);

        void onProgress(int current, int total);
    }

    public void uploadFile(String url, File file, Map<String, String> params, UploadCallback callback) {
        List<File> files = new ArrayList<>();
        files.add(file);
        uploadFiles(url, files, params, callback);
    }

    /**
     * 上传多个文件，大文件分块上传
     *
     * @param url      服务器URL
     * @param files    要上传的文件列表
     * @param params   额外的POST参数
     * @param callback 回调接口
     */
    public void uploadFiles(String url, List<File> files, Map<String, String> params,
                            UploadCallback callback) {
        if (!isNetworkAvailable()) {
            System.out.println("----------网络不可用----------");
            callback.onError("网络不可用");
            return;
        }

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }
        int fileParts = 0;
        for (File file : files) {
            if (file.length() > CHUNK_SIZE) {
                // 大文件使用分块上传
                System.out.println("----------大文件分块上传----------");
                // Blocks until this file's chunks are all sent or one gives up, so large files go
                // one after another, in list order, before the small-file request is built; a
                // failed large file does not stop the loop.
                uploadFileInChunks(url, file, params, callback);
                continue;
            } else {
                System.out.println("----------小文件直接上传----------");
                String filename = file.getName();
                // guessContentTypeFromName goes by extension and returns null for an unknown one;
                // the constant-first equals keeps null from throwing. PNG, JPEG and MP4 files are
                // sent under names from ImageUtils instead of their own.
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                if("image/png".equals(contentType) || "image/jpeg".equals(contentType)){
                    filename = ImageUtils.getImageName();
                }
                if("video/mp4".equals(contentType)){
                    filename = ImageUtils.getVideoName();
                }
                // Every small file, image or not, is added under the same form field "video" of
                // one request.
                builder.addFormDataPart("video",
                        filename,
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
                fileParts++;
            }
        }
        if (fileParts > 0) {
            MultipartBody requestBody = builder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            Call call = client.newCall(request);
            System.out.println("----call Key:" + url + files.hashCode());
            // Stored before enqueue so cancelUpload can find the call at once; List.hashCode is
            // built from the elements, so an equal list gives the same key.
            callMap.put(url + files.hashCode(), call);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    callback.onError(e.getMessage());
                    callMap.remove(url + files.hashCode());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // string() reads the whole body and closes it, so only the failure branch
                    // closes explicitly; the entry is removed after either outcome.
                    if (response.isSuccessful()) {
                        callback.onSuccess(response.body().string());
                    } else {
                        callback.onError("上传失败: " + response.code());
                        response.close();
                    }
                    callMap.remove(url + files.hashCode());
                }
            });
        }
    }

    /**
     * 分块上传大文件
     */
    private void uploadFileInChunks(String url, File file, Map<String, String> params,
                                    UploadCallback callback) {
        // 生成文件名
        String filename = file.getName();
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        if("image/png".equals(contentType) || "image/jpeg".equals(contentType)){
            filename = ImageUtils.getImageName();
        }
        if("video/mp4".equals(contentType)){
            filename = ImageUtils.getVideoName();
        }

        long fileSize = file.length();
        System.out.println("---大文件分块上传--fileSize:" + fileSize);
        // Rounds up so a partial tail gets its own chunk: 2,500,000 / 1,048,576 = 2.38, giving 3
        // chunks of 1048576, 1048576 and 402848 bytes.
        int totalChunks = (int) Math.ceil((double) fileSize / CHUNK_SIZE);
        // Built once per file from the current millisecond time and the File's hashCode, and sent
        // with every chunk next to chunkIndex and totalChunks.
        String uploadId = System.currentTimeMillis() + "_" + file.hashCode();
        System.out.println("---大文件分块上传--uploadId:" + uploadId);

        // Set when a chunk gives up, so no later chunk is sent.
        final boolean[] chunkFailed = {false};
        // A one-element array holds the flag because the anonymous class can only capture
        // effectively final locals; since executeWithRetry runs synchronously, the flag is already
        // set when the loop checks it.
        UploadCallback chunkCallback = new UploadCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(String error) {
                chunkFailed[0] = true;
                callback.onError(error);
            }

            @Override
            public void onProgress(int current, int total) {
                callback.onProgress(current, total);
            }
        };

        for (int chunkIndex = 0; chunkIndex < totalChunks; chunkIndex++) {
            // Long arithmetic keeps offsets right past 2 GB, where an int product would overflow;
            // end is clipped to fileSize so only the last chunk is short.
            long start = (long) chunkIndex * CHUNK_SIZE;
            long end = Math.min(start + CHUNK_SIZE, fileSize);
            long length = end - start;

            // 创建分块文件请求体
            ChunkedFileRequestBody chunkRequestBody = new ChunkedFileRequestBody(
                    file, start, length);

            // 构建分块上传请求
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM);

            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }

            builder.addFormDataPart("uploadId", uploadId)
                    .addFormDataPart("fileName", filename)
                    .addFormDataPart("chunkIndex", String.valueOf(chunkIndex))
                    .addFormDataPart("totalChunks", String.valueOf(totalChunks))
                    .addFormDataPart("file", filename, chunkRequestBody);

            MultipartBody requestBody = builder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            // 执行分块上传，带重试机制
            executeWithRetry(request, chunkIndex, totalChunks, chunkCallback);
            // A failed chunk ends only this file: onError has fired, later chunks are never sent,
            // and uploadFiles goes on with its next file.
            if (chunkFailed[0]) {
                return;
            }
        }
    }

    /**
     * 带重试机制的请求执行
     */
    private void executeWithRetry(Request request, int chunkIndex, int totalChunks,
                                  UploadCallback callback) {
        // Makes up to MAX_RETRIES attempts in all with the same Request and no delay; a non-2xx
        // response and an IOException each use one up, and onError fires only when the last fails.
        // After chunk 0 of 3 succeeds, onProgress gets (1, 3); only the last chunk's body reaches
        // onSuccess.
        int retryCount = 0;
        boolean success = false;

        while (retryCount < MAX_RETRIES && !success) {
            try {
                Response response = client.newCall(request).execute();

                if (response.isSuccessful()) {
                    success = true;
                    String responseBody = response.body().string();
                    callback.onProgress(chunkIndex + 1, totalChunks);

                    // 如果是最后一个分块
                    if (chunkIndex == totalChunks - 1) {
                        callback.onSuccess(responseBody);
                    }
                } else {
                    retryCount++;
                    if (retryCount >= MAX_RETRIES) {
                        callback.onError("分块上传失败: " + response.code());
                    }
                }
                response.close();
            } catch (IOException e) {
                retryCount++;
                if (retryCount >= MAX_RETRIES) {
                    callback.onError("分块上传失败: " + e.getMessage());
                }
            }
        }
    }

    /**
     * 取消上传
     */
    public void cancelUpload(String url, List<File> files) {
        // Needs the same url and an equal list as uploadFiles; chunked requests never enter
        // callMap, so this does not reach them.
        String key = url + files.hashCode();
        if (callMap.containsKey(key)) {
            Call call = callMap.get(key);
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
            callMap.remove(key);
        }
    }

    /**
     * 检查网络是否可用
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * 分块文件请求体
     */
    private static class ChunkedFileRequestBody extends RequestBody {
        private final File file;
        private final long start;
        private final long length;

        public ChunkedFileRequestBody(File file, long start, long length) {
            this.file = file;
            this.start = start;
            this.length = length;
        }

        @Override
        public MediaType contentType() {
            return MediaType.parse("application/octet-stream");
        }

        @Override
        public long contentLength() throws IOException {
            return length;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Opens a fresh source on every call, so the reused Request can write the slice again
            // on each retry; try-with-resources closes it even when a read fails.
            try (Source fileSource = Okio.source(file)) {
                BufferedSource bufferedSource = Okio.buffer(fileSource);
                bufferedSource.skip(start);

                long remaining = length;
                while (remaining > 0) {
                    // Copies at most 8192 bytes at a time: a 402848-byte chunk takes 49 full reads
                    // and a final one of 1440. readByteString throws EOFException if the file ends
                    // early.
                    long bytesToRead = Math.min(remaining, 8192); // 8KB缓冲区
                    ByteString buffer = bufferedSource.readByteString(bytesToRead);
                    sink.write(buffer);
                    remaining -= bytesToRead;
                }
            }
        }
    }
}
