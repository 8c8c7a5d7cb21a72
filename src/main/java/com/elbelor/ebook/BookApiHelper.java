/*
 * Wraps the book server's REST endpoints in static methods that each build one OkHttp request,
 * enqueue it on a shared client and report the outcome through a callback interface for that
 * operation. The list and single-book reads parse the JSON body with the shared Gson instance, add
 * and update serialize a Book into a JSON body, and delete sends the id as a query parameter.
 * Callbacks run on OkHttp's background thread, so UI callers must switch threads themselves, as
 * BookManagementActivity does with runOnUiThread. A network error arrives as onFailure, while a
 * non-2xx status is onFailure for the two reads but onSuccess(false) for the three writes.
 */
package com.elbelor.ebook;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BookApiHelper {
    private static final String TAG = "BookApiHelper";
    
    /**
     * Every method in this class uses this one client, so requests share its connection pool and
     * dispatcher threads instead of each creating their own.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Shared Gson instance used both to serialize Book objects for add and update and to parse the
     * list and detail responses.
     */
    private static final Gson gson = new Gson();

    // 获取图书列表回调接口
    public interface GetAllBooksCallback {
        /**
         * Receives the parsed list; onFailure covers network errors, unparsable JSON and non-2xx
         * status codes alike.
         */
        void onSuccess(List<Book> books);
        void onFailure(Exception e);
    }

    // 获取图书详情回调接口
    public interface GetBookByIdCallback {
        /**
         * Receives the single Book that Gson parsed from the response body.
         */
        void onSuccess(Book book);
        void onFailure(Exception e);
    }

    // 添加图书回调接口
    public interface AddBookCallback {
        /**
         * The Boolean is true for a 2xx status and false for any other status; onFailure is
         * reserved for transport-level IOExceptions.
         */
        void onSuccess(Boolean result);
        void onFailure(Exception e);
    }

    // 更新图书回调接口
    public interface UpdateBookCallback {
        /**
         * Same contract as AddBookCallback: false means the server answered with a non-2xx code.
         */
        void onSuccess(Boolean result);
        void onFailure(Exception e);
    }

    // 删除图书回调接口
    public interface DeleteBookCallback {
        /**
         * Same contract as the other write callbacks: a status code outside 2xx yields false, not
         * onFailure.
         */
        void onSuccess(Boolean result);
        void onFailure(Exception e);
    }

    // 异步获取所有图书
    public static void getAllBooksAsync(final GetAllBooksCallback callback) {
        // No method is set on the builder, so this is a GET with no body.
        Request request = new Request.Builder()
            .url("http://books-server.example:8080/EBookServlet/api/books")
            .build();

        // enqueue returns immediately and runs the request on OkHttp's dispatcher thread; the
        // anonymous Callback below is invoked there, not on the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Reached for connection, timeout or cancellation errors, when there is no HTTP
                // response at all.
                Log.e(TAG, "获取图书列表失败", e);
                
                // A null callback is allowed; the outcome is then only logged.
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The try/finally closes the response on every path, including the early return
                // after a parse error.
                try {
                    if (response.isSuccessful()) {
                        // string() reads and buffers the whole body, which can be consumed only
                        // once, so the raw text is kept for parsing.
                        String jsonResponse = response.body().string();
                        // A TypeToken subclass keeps the generic List<Book> type that erasure
                        // would otherwise drop, so Gson builds Book elements rather than generic
                        // maps.
                        Type listType = new TypeToken<List<Book>>(){}.getType();
                        List<Book> books;
                        try {
                            books = gson.fromJson(jsonResponse, listType);
                        } catch (JsonParseException e) {
                            Log.e(TAG, "解析图书列表失败", e);
                            if (callback != null) {
                                callback.onFailure(e);
                            }
                            // Returning here skips onSuccess so the caller sees exactly one
                            // outcome; finally still closes the response.
                            return;
                        }
                        
                        if (callback != null) {
                            callback.onSuccess(books);
                        }
                    } else {
                        // For example a 500 status is logged and reported as a RuntimeException
                        // whose message ends in 500, so the caller handles it like a network
                        // failure.
                        Log.e(TAG, "服务器响应错误: " + response.code());
                        if (callback != null) {
                            callback.onFailure(new RuntimeException("服务器响应错误: " + response.code()));
                        }
                    }
                } finally {
                    // Closing releases the connection back to the client's pool; it runs after
                    // whichever branch above finished.
                    if (response.body() != null) {
                        response.close();
                    }
                }
            }
        });
    }

    // 异步添加图书
    public static void addBookAsync(Book book, final AddBookCallback callback) {
        // Gson writes the Book's fields into the JSON text that becomes the POST body.
        String jsonBook = gson.toJson(book);
        // The body is labelled as UTF-8 JSON so non-ASCII titles and authors reach the server
        // intact.
        RequestBody body = RequestBody.create(
            MediaType.get("application/json; charset=utf-8"),
            jsonBook
        );
        
        Request request = new Request.Builder()
            .url("http://books-server.example:8080/EBookServlet/api/books/add")
            .post(body)
            .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "添加图书失败", e);
                
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Only the status code matters for writes; the response body is never read.
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    } else {
                        // A non-2xx status is reported through onSuccess(false) rather than
                        // onFailure, so callers must check the flag.
                        Log.e(TAG, "添加图书失败: " + response.code());
                        if (callback != null) {
                            callback.onSuccess(false);
                        }
                    }
                } finally {
                    if (response.body() != null) {
                        response.close();
                    }
                }
            }
        });
    }

    // 异步更新图书
    public static void updateBookAsync(Book book, final UpdateBookCallback callback) {
        // Same JSON body as addBookAsync; the update URL has no id in it, so the id the caller set
        // on the Book travels inside the body.
        String jsonBook = gson.toJson(book);
        RequestBody body = RequestBody.create(
            MediaType.get("application/json; charset=utf-8"),
            jsonBook
        );
        
        // Updates are sent as PUT, whereas adds use POST.
        Request request = new Request.Builder()
            .url("http://books-server.example:8080/EBookServlet/api/books/update")
            .put(body)
            .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "更新图书失败", e);
                
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    } else {
                        Log.e(TAG, "更新图书失败: " + response.code());
                        if (callback != null) {
                            callback.onSuccess(false);
                        }
                    }
                } finally {
                    if (response.body() != null) {
                        response.close();
                    }
                }
            }
        });
    }

    // 异步删除图书
    public static void deleteBookAsync(int bookId, final DeleteBookCallback callback) {
        // The id is appended as a query parameter, e.g. bookId 42 ends the URL with delete?id=42,
        // and the DELETE carries no body.
        Request request = new Request.Builder()
            .url("http://books-server.example:8080/EBookServlet/api/books/delete?id=" + bookId)
            .delete()
            .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "删除图书失败", e);
                
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    } else {
                        Log.e(TAG, "删除图书失败: " + response.code());
                        if (callback != null) {
                            callback.onSuccess(false);
                        }
                    }
                } finally {
                    if (response.body() != null) {
                        response.close();
                    }
                }
            }
        });
    }

    // 异步获取图书详情
    public static void getBookByIdAsync(int bookId, final GetBookByIdCallback callback) {
        // The id becomes the last path segment, e.g. bookId 7 requests books/7.
        Request request = new Request.Builder()
            .url("http://books-server.example:8080/EBookServlet/api/books/" + bookId)
            .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "获取图书详情失败", e);
                
                if (callback != null) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        String jsonResponse = response.body().string();
                        Book book;
                        try {
                            // Parses one JSON object into a Book instead of a list.
                            book = gson.fromJson(jsonResponse, Book.class);
                        } catch (JsonParseException e) {
                            Log.e(TAG, "解析图书详情失败", e);
                            if (callback != null) {
                                callback.onFailure(e);
                            }
                            return;
                        }
                        
                        if (callback != null) {
                            callback.onSuccess(book);
                        }
                    } else {
                        Log.e(TAG, "获取图书详情失败: " + response.code());
                        if (callback != null) {
                            // Unlike the write operations, a non-2xx status here is a failure,
                            // since there is no Book to hand back.
                            callback.onFailure(new RuntimeException("服务器响应错误: " + response.code()));
                        }
                    }
                } finally {
                    if (response.body() != null) {
                        response.close();
                    }
                }
            }
        });
    }
}
