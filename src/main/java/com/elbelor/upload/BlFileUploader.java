/*
 * Uploads local files to one HTTP endpoint with OkHttp. A file of at most CHUNK_SIZE goes as a
 * single multipart POST, and a larger one as a series of 1 MB multipart POSTs that can resume.
 * uploadFiles is the entry point: with an upload_id in params it first asks the server through
 * checkUploadedFiles which files it knows and in what state, otherwise it creates a new upload_id,
 * and then it routes each file to uploadSmallFile or uploadFileInChunksWithResume. The chunk path
 * asks checkUploadedChunks which indexes the server holds and sends only the rest, in order,
 * through uploadChunk and executeChunkWithRetry. The caller's params map is written into and
 * shared across files, callMap holds the running call for each url and file so cancelUpload can
 * stop it, and apart from the no-network error, results reach UploadCallback on OkHttp threads.
 */
package com.elbelor.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.elbelor.Const.Const;
import com.elbelor.bljson.BlJSON;
import com.elbelor.chat.dao.ChatMsgDAO;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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
import okio.Okio;
import okio.Source;

/**
 * One instance owns one OkHttpClient and one callMap, so cancelUpload reaches only calls started
 * by the same instance, while the nextFileId counter is static and shared by all instances.
 */
public class BlFileUploader {
    /**
     * Only files strictly larger than 1048576 bytes are chunked; a file of exactly 1 MB goes
     * through uploadSmallFile.
     */
    private static final int CHUNK_SIZE = 1024 * 1024; // 1MB chunks
    private static final String TAG = "BlFileUploader";
    private static final long WRITE_TIMEOUT = 60; // 写超时时间（秒）
    private static final long READ_TIMEOUT = 60; // 读超时时间（秒）
    private static final long CONNECT_TIMEOUT = 30; // 连接超时时间（秒）
    private static final int MAX_RETRIES = 3;

    private Map<String, UploadProgress> progressMap;
    private Context context;
    private OkHttpClient client;
    /**
     * The key is url plus file.hashCode(), and File computes its hash from its pathname, so a new
     * File object for the same path finds the same entry; each new chunk attempt replaces the
     * previous call under that key.
     */
    private Map<String, Call> callMap; // 添加一个map来存储与文件相关的call对象
    private static long lastFileId;

    /**
     * Takes the larger of the last id plus one and the clock, so ids strictly increase even within
     * one millisecond: last 1000 with clock 1000 gives 1001, a second call in that millisecond
     * gives 1002, and a later clock of 1005 gives 1005; the class lock gives distinct ids across
     * threads and instances.
     */
    private static synchronized String nextFileId() {
        lastFileId = Math.max(lastFileId + 1, System.currentTimeMillis());
        return lastFileId + "";
    }

    public BlFileUploader(Context context) {
        this.context = context;
        this.callMap = new ConcurrentHashMap<>(); // 初始化callMap
        // retryOnConnectionFailure lets OkHttp itself repeat some failed connection attempts,
        // separately from the MAX_RETRIES loop, and these timeouts apply to every call, each chunk
        // request included.
        client = new OkHttpClient.Builder().connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS).writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).build();
    }

    /**
     * Wraps the one file in a list so the same routing, params writes and callbacks apply as for a
     * batch.
     */
    public void uploadFile(String url, File file, Map<String, String> params, UploadCallback callback) {
        List<File> files = new ArrayList<>();
        files.add(file);
        uploadFiles(url, files, params, callback);
    }

    /**
     * params must be mutable, since token, totalFiles, upload_id, file_id, file_name and
     * origi_path are written into it and stay there afterwards; callback.onSuccess comes once per
     * finished file, not once per batch, and onError can come once for each failing file.
     */
    public void uploadFiles(String url, List<File> files, Map<String, String> params, UploadCallback callback) {
        // Connectivity is checked only here, before any request; a network lost later shows up as
        // failures of the individual requests.
        if (!isNetworkAvailable()) {
            callback.onError("网络不可用");
            return;
        }

        // token is the current millisecond time, written before any branch so every upload POST of
        // this batch carries it; totalFiles is the batch size, e.g. 3 for three files.
        params.put("token", System.currentTimeMillis() + "");
        params.put("totalFiles", files.size() + "");
        String uploadd_id = params.get("upload_id");
        String type = params.get("type");
        // Everything inside the lambda below runs later, on the OkHttp thread that delivers the
        // checkFiles response, after this method has returned.
        if (uploadd_id != null && !uploadd_id.isEmpty()) {//如果有upload_id，说明是之前离线的文件未传完，需要重传

            // 1. 查找已上传的大文件或小文件
            checkUploadedFiles(url, uploadd_id, responseBody -> {

                // 解析服务器返回的已上传信息（JSON格式）
                BlJSON json = new BlJSON(responseBody, true);
                // The four fields are parallel lists joined by Const.MARK: index i of each
                // describes the same server record, so origi_paths[i] pairs with file_ids[i],
                // file_names[i] and states[i].
                if (json.getBoolean("result")) {
                    String[] file_ids = json.getString("file_ids").split(Const.MARK);
                    String[] origi_paths = json.getString("origi_paths").split(Const.MARK);
                    String[] file_names = json.getString("file_names").split(Const.MARK);
                    String[] states = json.getString("states").split(Const.MARK);

                    // params is shared by every file in this loop; each upload method reads or
                    // copies what it needs before the next pass overwrites file_id and file_name.
                    for (File file : files) {
                        // This is an exact test against the listed paths. The state check
                        // happens in the inner loop. A listed path whose state is not 0 starts no
                        // upload here.
                        if (Arrays.asList(origi_paths).contains(file.getAbsolutePath())) {
                            for (int i = 0; i < states.length; i++) {
                                // Only a record with state 0 is resumed, reusing the server's
                                // file_id and file_name so checkUploadedChunks asks about that
                                // same id; Integer.parseInt throws on a state that is not a
                                // number.
                                if (file.getAbsolutePath().equals(origi_paths[i]) && Integer.parseInt(states[i]) == 0) {// 如果有传了一半的文件记录 且传了一半，离线的文件未传完

                                    params.put("upload_id", uploadd_id);
                                    params.put("file_id", file_ids[i]);
                                    params.put("file_name", file_names[i]);
                                    String file_path = file.getAbsolutePath();
                                    // The same size test appears in each branch: above CHUNK_SIZE
                                    // goes to chunks, otherwise one request.
                                    if (file.length() > CHUNK_SIZE) { // 2. 大文件分块上传
                                        System.out.println("--后台有记录未上传完--大文件--file_path:" + file_path);
                                        uploadFileInChunksWithResume(url, file, params, callback);

                                    } else {
                                        System.out.println("--后台有记录未上传完--小文件--file_path:" + file_path);
                                        // 3. 小文件直接上传
                                        uploadSmallFile(url, file, params, callback);

                                    }

                                }
                            }

                        } else {
                            // A file the server has no record for is sent fresh: empty file_id and
                            // file_name make the upload method assign nextFileId and the file's
                            // own name.
                            params.put("upload_id", uploadd_id);
                            params.put("file_id", "");
                            params.put("file_name", "");
                            String file_path = file.getAbsolutePath();
                            if (file.length() > CHUNK_SIZE) { // 2. 大文件分块上传
                                System.out.println("--后台无记录未上传--大文件--file_path:" + file_path);
                                uploadFileInChunksWithResume(url, file, params, callback);

                            } else {
                                System.out.println("--后台无记录未上传--小文件--file_path:" + file_path);
                                // 3. 小文件直接上传
                                uploadSmallFile(url, file, params, callback);
                            }
                        }
                    }
                } else {
                    // 后台无记录，生成新的upload_id
                    String new_upload_id = System.currentTimeMillis() + "";
                    // Unlike the first-upload branch, this hands the new id to ChatMsgDAO for
                    // every type, not only video and lecture, before any file is sent.
                    String offline_id = params.get("offline_id");
                    ChatMsgDAO.getInstance().addUploadIdToMsg(offline_id, new_upload_id);
                    params.put("upload_id", new_upload_id);
                    for (File file : files) {
                        params.put("file_id", "");
                        params.put("file_name", "");
                        String file_path = file.getAbsolutePath();
                        if (file.length() > CHUNK_SIZE) { // 2. 大文件分块上传
                            System.out.println("--有upload_id后台无记录--大文件--file_path:" + file_path);
                            uploadFileInChunksWithResume(url, file, params, callback);

                        } else {
                            System.out.println("--有upload_id后台无记录--小文件--file_path:" + file_path);
                            // 3. 小文件直接上传
                            uploadSmallFile(url, file, params, callback);
                        }
                    }
                }
            }, errorMessage -> callback.onError("查询文件上传失败: " + errorMessage));

        } else {// 如果 没有upload_id，说明第一次传输，需要生成upload_id
            // A first upload takes its upload_id from the current millisecond time; params must
            // hold type here, since equals is called on it, and only video and lecture record the
            // id through ChatMsgDAO.
            String upload_id = System.currentTimeMillis() + "";
            if (type.equals("video") || type.equals("lecture")) {
                String offline_id = params.get("offline_id");
                ChatMsgDAO.getInstance().addUploadIdToMsg(offline_id, upload_id);
            }
            params.put("upload_id", upload_id);
            for (File file : files) {
                params.put("file_id", "");
                params.put("file_name", "");
                if (file.length() > CHUNK_SIZE) { // 2. 大文件分块上传
                    uploadFileInChunksWithResume(url, file, params, callback);

                } else {
                    // 3. 小文件直接上传
                    uploadSmallFile(url, file, params, callback);
                }
            }

        }

    }

    /**
     * Sends the whole file in one multipart POST whose form fields are all entries of params and
     * whose file part is named files; the call is enqueued, so this returns at once and the
     * outcome reaches callback on an OkHttp thread.
     */
    private void uploadSmallFile(String url, File file, Map<String, String> params, UploadCallback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // 生成 file_id 和 file_name
        String file_id = params.get("file_id");
        // With no file_id from the server record, a millisecond time value, unique within this
        // process, becomes the id and is written back into params.
        if (file_id == null || file_id.isEmpty()) {
            file_id = nextFileId();
            params.put("file_id", file_id);
        }
        String file_name = params.get("file_name");
        if (file_name == null || file_name.isEmpty()) {
            file_name = file.getName();
            params.put("file_name", file_name);
        }
        // Written before the fields are copied, so the server gets the absolute path among the
        // form fields.
        params.put("origi_path", file.getAbsolutePath());
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }

        // 添加文件到请求中
        builder.addFormDataPart("files", file_name,
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        MultipartBody multipartBody = builder.build();
        Request request = new Request.Builder().url(url).post(multipartBody).build();


        // Stored before enqueue so cancelUpload can reach the call while it runs; a later upload
        // of the same file to the same url replaces the entry.
        Call call = client.newCall(request);
        // 将call对象存入map
        callMap.put(url + file.hashCode(), call);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp reports a cancel as an IOException, so a cancelUpload also ends here and
                // the caller sees onError.
                callback.onError(e.getMessage());
                callMap.remove(url + file.hashCode());
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {

                    String path = file.getAbsolutePath();
					System.out.println("--小文件--上传完成-----file:"+path);
                    // string() reads the whole body and closes it, which is why only the failure
                    // branch calls close.
                    callback.onSuccess(response.body().string());
                } else {


                    callback.onError("上传失败: " + response.code());
                    response.close();
                }
                callMap.remove(url + file.hashCode());
            }

        });


    }


    /**
     * Sends a file larger than CHUNK_SIZE as totalChunks separate POSTs after asking the server
     * which indexes it already holds; it returns at once, and the chunks then go one after
     * another, blocking, on the thread that delivers the checkChunks response.
     */
    private void uploadFileInChunksWithResume(String url, File file, Map<String, String> params,
                                              UploadCallback callback) {

        // Rounds up so a partial last chunk counts: a 2621440-byte file gives 2.5, so 3 chunks,
        // the last holding 524288 bytes.
        final int totalChunks = (int) Math.ceil(file.length() / (double) CHUNK_SIZE);
        String file_id = params.get("file_id");
        if (file_id == null || file_id.isEmpty()) {
            file_id = nextFileId();
            params.put("file_id", file_id);
        }
        String file_name = params.get("file_name");
        if (file_name == null || file_name.isEmpty()) {
            file_name = file.getName();
            params.put("file_name", file_name);
        }
        params.put("origi_path", file.getAbsolutePath());

        // 1. 查找已上传的分块
        final String final_file_id = file_id;
        // The copy is taken now, before the asynchronous check, because uploadFiles goes on to
        // overwrite file_id and file_name in the shared params for the next file.
        final Map<String, String> chunkParams = new HashMap<>(params);
        checkUploadedChunks(url, file_id, uploadedChunks -> {
            // A one-element array lets the anonymous callback set a flag that the loop reads; only
            // onError sets it.
            final boolean[] failed = {false};
            UploadCallback chunkCallback = new UploadCallback() {
                @Override
                public void onProgress(int done, int total) {
                    callback.onProgress(done, total);
                }

                @Override
                public void onSuccess(String response) {
                    callback.onSuccess(response);
                }

                @Override
                public void onError(String error) {
                    failed[0] = true;
                    callback.onError(error);
                }
            };

            // 2. 遍历分块上传
            for (int i = 0; i < totalChunks; i++) {
                // uploadChunk returns only once its chunk has succeeded or failed for good, so the
                // flag already reflects the previous chunk when the next index comes up.
                if (failed[0]) {
                    break;
                }
                // An empty index list, which is also what a parse failure yields, sends every
                // chunk.
                if (!uploadedChunks.contains(i)) {// 如果没有传过这个分块,则上传
                    uploadChunk(url, file, chunkParams, final_file_id, i, totalChunks, chunkCallback);

                } else {

                    // A chunk the server already holds is reported as progress at once, without
                    // sending anything.
                    callback.onProgress(i + 1, totalChunks);

                    // 3. 通知上传完成
                    if (i == totalChunks - 1) {
                        System.out.println("--大文件--上传完成-----file:" + file.getAbsolutePath());

                        // When the last index is already held, success carries this fixed text
                        // instead of a server reply: with chunk 2 of 3 held, chunks 0 and 1 are
                        // sent and index 2 then reports this message.
                        callback.onSuccess("{\"status\":\"success\",\"message\":\"文件上传完成\"}");
                    }
                }
            }
        }, errorMessage -> callback.onError("查询已上传分块失败: " + errorMessage));

    }

    /**
     * Streams one byte range of the file as a request body, reading from disk only while OkHttp
     * writes it, so a 1 MB chunk is never held whole in memory.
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
        public long contentLength() {
            // An exact length lets MultipartBody compute the total request length instead of
            // treating it as unknown.
            return length;

        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // Each write opens the file anew and skips to start, so a retried request resends the
            // same bytes from disk; readByteString throws EOFException if the file is now shorter
            // than start plus length.
            try (Source source = Okio.source(file)) {
                BufferedSource bufferedSource = Okio.buffer(source);
                bufferedSource.skip(start);

                long remaining = length;

                while (remaining > 0) {
                    long toRead = Math.min(remaining, 8192); // 一次最多读8KB
                    sink.write(bufferedSource.readByteString(toRead));
                    remaining -= toRead;
                }
            }
        }
    }

    /**
     * Tracks which chunk indexes of one file are done; each accessor method locks the instance so
     * the list can be shared across threads.
     */
    public static class UploadProgress {
        String fileId;
        String fileName;
        int totalChunks;
        /**
         * Both update methods keep this free of duplicates, so its size is the count of distinct
         * finished chunks.
         */
        List<Integer> uploadedChunks;


        public UploadProgress(String fileId, String fileName, int totalChunks) {
            this.fileId = fileId;
            this.fileName = fileName;
            this.totalChunks = totalChunks;
            this.uploadedChunks = new ArrayList<>();
        }

        public synchronized void markChunkAsUploaded(int chunkIndex) {
            // 防止重复添加
            if (!uploadedChunks.contains(chunkIndex)) {
                uploadedChunks.add(chunkIndex);
            }
        }

        public synchronized boolean isChunkUploaded(int chunkIndex) {
            return uploadedChunks.contains(chunkIndex);
        }

        /**
         * Returns a count, not the list: with indexes 0, 1 and 4 marked it gives 3.
         */
        public synchronized int getUploadedChunks() {
            return uploadedChunks.size();
        }

        /**
         * Replaces the whole list and drops duplicates from the input: [1, 1, 3] stores [1, 3],
         * and null leaves it empty.
         */
        public synchronized void updateUploadedChunks(List<Integer> newUploadedChunks) {
            uploadedChunks.clear();
            if (newUploadedChunks != null) {
                for (int chunkIndex : newUploadedChunks) {
                    if (!uploadedChunks.contains(chunkIndex)) {
                        uploadedChunks.add(chunkIndex);
                    }
                }
            }
        }

    }

    /**
     * GETs the base url with action=checkFiles and upload_id as query parameters and hands the raw
     * body to successCallback; a non-2xx status or a transport failure goes to errorCallback. The
     * call is not stored in callMap, so cancelUpload does not stop it.
     */
    private void checkUploadedFiles(String baseUrl, String upload_id, CheckFileCallback successCallback,
                                    ErrorCallback errorCallback) {
        Request request = new Request.Builder().url(baseUrl + "?action=checkFiles&upload_id=" + upload_id).get().build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorCallback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String responseBody = response.body().string();
                    System.out.println("---------服务器返回的已上传文件信息:" + responseBody);
                    // successCallback runs on this OkHttp thread, so all of uploadFiles' per-file
                    // routing runs here too.
                    successCallback.onCheckedFile(responseBody);
                } else {
                    errorCallback.onError("查询失败: " + response.code());
                    response.close();
                }
            }
        });
    }

    /**
     * Same pattern as checkUploadedFiles with action=checkChunks and file_id, except that the body
     * is turned into a list of indexes before successCallback runs.
     */
    private void checkUploadedChunks(String baseUrl, String file_id, ChunksCheckCallback successCallback,
                                     ErrorCallback errorCallback) {
        Request request = new Request.Builder().url(baseUrl + "?action=checkChunks&file_id=" + file_id).get().build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                errorCallback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // 解析已上传的分块索引
                    String responseBody = response.body().string();
                    System.out.println("---------服务器返回的已上传分块信息:" + responseBody);
                    List<Integer> uploadedChunks = parseUploadedChunks(responseBody);
                    successCallback.onUploadedChunksChecked(uploadedChunks);
                } else {
                    errorCallback.onError("查询失败: " + response.code());
                    response.close();
                }
            }
        });
    }

    /**
     * Builds the POST for one chunk, with every params entry as a form field plus action, ids,
     * path, chunk position and the byte range, and hands it to executeChunkWithRetry, which blocks
     * until the chunk is done.
     */
    private void uploadChunk(String url, File file, Map<String, String> params, String file_id, int chunkIndex,
                             int totalChunks, UploadCallback callback) {
        long fileSize = file.length();
        // The long cast keeps the offset from overflowing int: index 2048 times 1048576 is 2^31,
        // past Integer.MAX_VALUE.
        long start = (long) chunkIndex * CHUNK_SIZE;
        // The last chunk stops at the file size: index 2 of a 2621440-byte file spans 2097152 to
        // 2621440, that is 524288 bytes.
        long end = Math.min((long) (chunkIndex + 1) * CHUNK_SIZE, fileSize);
        long chunkLength = end - start;
        String file_name = params.get("file_name");
        ChunkedFileRequestBody fileRequestBody = new ChunkedFileRequestBody(file, start, chunkLength);

        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // 添加其他参数
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }

        String upload_id = params.get("upload_id");

        // The file part is named file here, while uploadSmallFile uses files, and only chunk
        // requests carry action, chunkIndex and totalChunks.
        builder.addFormDataPart("action", "upload").addFormDataPart("file_id", file_id)
                .addFormDataPart("origi_path", file.getPath()).addFormDataPart("upload_id", upload_id)
                .addFormDataPart("file_name", file_name).addFormDataPart("chunkIndex", String.valueOf(chunkIndex))
                .addFormDataPart("totalChunks", String.valueOf(totalChunks))
                .addFormDataPart("file", file_name, fileRequestBody); // 添加 multipart body 的内容
        MultipartBody multipartBody = builder.build();
        Request request = new Request.Builder().url(url).post(multipartBody).build();

        // 处理重试逻辑
        executeChunkWithRetry(request, chunkIndex, totalChunks, file_id, url + file.hashCode(), callback);

    }

    /**
     * Sends the same Request until a 2xx response or MAX_RETRIES attempts; call.execute blocks the
     * current thread, which is what keeps the chunks of one file in order.
     */
    private void executeChunkWithRetry(Request request, int chunkIndex, int totalChunks, String file_id,
                                       String key, UploadCallback callback) {
        int attempts = 0;
        boolean success = false;

        // MAX_RETRIES counts all attempts, the first included, so a chunk is tried at most 3
        // times. onError fires after the third failure or a cancel, and no later chunk is then sent.
        while (attempts < MAX_RETRIES && !success) {
            // Stored under the file's key, as a small file's call is, so cancelUpload reaches it.
            Call call = client.newCall(request);
            callMap.put(key, call);
            try {
                // 使用同步方式执行请求
                Response response = call.execute();
                if (response.isSuccessful()) {
                    success = true;
                    String responseBody = response.body().string();
                    // Progress counts the chunk's position, not the chunks sent in this run: index
                    // 4 of 10 reports 5 of 10 even when chunks 0 to 3 were skipped.
                    callback.onProgress(chunkIndex + 1, totalChunks);

                    // 如果是最后一个分块，通知上传完成
                    if (chunkIndex == totalChunks - 1) {
                        // Only the last index reports onSuccess, passing the server's reply to
                        // that chunk; earlier chunks report progress only.
                        callback.onSuccess(responseBody);
                    }
                } else {// 上传失败
                    attempts++;
                    if (attempts >= MAX_RETRIES) {
                        callback.onError("分块上传失败: " + response.code());

                    }

                }
                // After string() the body is already closed; for a non-2xx reply this closes the
                // response before the next attempt.
                response.close(); // 确保关闭响应
            } catch (IOException e) {
                // A cancelled chunk is not tried again.
                attempts = call.isCanceled() ? MAX_RETRIES : attempts + 1;
                if (attempts >= MAX_RETRIES) {

                    callback.onError("分块上传失败: " + e.getMessage());
                }

            }
        }
    }

    /**
     * Reads the uploadedChunks array of a JSON object and turns it into Integers by writing it
     * back to text and parsing that as a typed list; for {"uploadedChunks":[0,1]} it returns [0,
     * 1]. Any exception is printed and yields an empty list, as does a null result.
     */
    private List<Integer> parseUploadedChunks(String responseBody) {

        List<Integer> array = new ArrayList<>();
        try {
            JSONObject resJson = JSON.parseObject(responseBody);
            JSONArray jsonArray = resJson.getJSONArray("uploadedChunks");
            array = JSONObject.parseArray(JSONObject.toJSONString(jsonArray), Integer.class);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return array != null ? array : new ArrayList<>();
    }

    /**
     * Except for the no-network error, which comes on the caller's thread, these run on OkHttp
     * threads, so UI updates must be posted. onProgress comes only for chunked files, and a file
     * whose server record has a state other than 0 gets no call at all.
     */
    public interface UploadCallback {
        void onProgress(int uploadedChunks, int totalChunks);

        void onSuccess(String response);

        void onError(String error);
    }

    /**
     * Receives either the IOException message or a status-code message from the two query methods.
     */
    private interface ErrorCallback {
        void onError(String error);
    }

    private interface CheckFileCallback {
        void onCheckedFile(String responseBody);
    }

    /**
     * The list is never null, since parseUploadedChunks falls back to an empty list.
     */
    private interface ChunksCheckCallback {
        void onUploadedChunksChecked(List<Integer> uploadedChunks);
    }

    // 添加取消上传的方法
    public void cancelUpload(String url, List<File> files) {
        // Builds the same url-plus-hash key that the upload methods use, so url must equal the one
        // given to uploadFiles.
        for (File file : files) {
            String key = url + file.hashCode();
            if (callMap.containsKey(key)) {
                Call call = callMap.get(key);
                // The null check covers a finishing callback removing the entry between
                // containsKey and get; a cancelled small file reports onError via onFailure, and a
                // cancelled chunk ends the rest of its file.
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
                callMap.remove(key);
            }
        }
    }

    /**
     * Needs the ACCESS_NETWORK_STATE permission; getActiveNetworkInfo returns null when there is
     * no default network, which counts as unavailable.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected();
    }

}
