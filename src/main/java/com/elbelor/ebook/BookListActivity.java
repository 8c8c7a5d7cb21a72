/*
 * Shows the book catalogue as a three-column grid and opens the reader for a tapped book. onCreate
 * sets up the action bar, the layout and the adapter, then loads the list, and pulling to refresh
 * reloads it. Loading calls the list endpoint directly with its own OkHttp client and Gson, parses
 * the JSON on the background thread, and posts the result and every status message back to the UI
 * thread, where the refresh spinner is also stopped.
 */
package com.elbelor.ebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.elbelor.Const.ActivityManager;
import com.elbelor.R;
import com.elbelor.main.BaseActivity;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class BookListActivity extends BaseActivity {

	private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private BookAdapter adapter;
    private TextView titleView;
	private EditText edit_time_tv;
	private ImageButton save_btn;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBarView();
        initView();
        // Loading comes last because its callbacks write into the adapter and swipeRefresh that
        // initView creates.
        loadBookList();
    }

	/**
	 * 初始化标题栏
	 */
	private void initBarView() {
		ActionBar actionBar=getSupportActionBar();
		if(actionBar != null){
			// The title and back button are looked up inside the custom view installed on the
			// action bar.
			View view = actionBar.getCustomView();
			titleView = (TextView) view.findViewById(R.id.title);
			titleView.setText("保律书");
			ImageButton imageButton = (ImageButton) view.findViewById(R.id.left_btn1);
			imageButton.setVisibility(ImageButton.VISIBLE);
			imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Back closes the screen through the app-wide ActivityManager rather than by
					// calling finish() directly.
					ActivityManager.getInstance().finishActivity();
				}
			});
		}
	}

	private void initView() {
        setContentView(R.layout.ebook_book_list);
        
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        
        // Books are laid out three per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new BookAdapter(this::onBookClick);
        recyclerView.setAdapter(adapter);

        // A pull-to-refresh gesture reruns the same load, and every callback branch turns the
        // spinner off again.
        swipeRefresh.setOnRefreshListener(this::loadBookList);
    }

    private void onBookClick(Book book) {
        Intent intent = new Intent(this, ReaderActivity.class);
        // The reader receives the id and title as extras under book_id and book_title;
        // ReaderActivity must read the same keys.
        intent.putExtra("book_id", book.id);
        intent.putExtra("book_title", book.title);
        startActivity(intent);
    }

    private void loadBookList() {
        String url = "http://books-server.example:8080/EBookServlet/api/books";
        
        // A new client is built for each load rather than using BookApiHelper's shared one.
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(() -> {
                    e.printStackTrace();
                    Toast.makeText(BookListActivity.this, "加载失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    if (swipeRefresh != null) {
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    String json = response.body().string();
                    Gson gson = new Gson();
                    List<Book> parsed;
                    try {
                        // A JSON syntax or type error becomes a null list, which the UI branch
                        // reports as a data error instead of letting the exception escape the
                        // callback.
                        parsed = gson.fromJson(json, new TypeToken<List<Book>>() {}.getType());
                    } catch (JsonParseException e) {
                        parsed = null;
                    }
                    // Copied into a final local so the lambda below can capture it.
                    final List<Book> books = parsed;
                    
                    // Adapter and Toast updates must run on the main thread, while this callback
                    // runs on OkHttp's thread.
                    runOnUiThread(() -> {
                        if (books != null) {
                            adapter.setBooks(books);
                        } else {
                            Toast.makeText(BookListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                        }
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(false);
                        }
                    });
                } else {
                    runOnUiThread(() -> {
                        Toast.makeText(BookListActivity.this, "服务器响应错误: " + response.code(), Toast.LENGTH_SHORT).show();
                        if (swipeRefresh != null) {
                            swipeRefresh.setRefreshing(false);
                        }
                    });
                }
                // Closes the response after both branches; in the success branch the body has
                // already been read.
                response.close();
            }
        });
    }
}
