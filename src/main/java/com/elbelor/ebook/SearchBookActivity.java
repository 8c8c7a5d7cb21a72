/*
 * Lists every book fetched through BookApiHelper, narrows the list as the user types, and opens
 * ReaderActivity for a tapped book, passing its id and title as extras. onCreate wires the views,
 * adapter, loader and text listener in that order. allBooks holds the full download, and
 * filteredBooks is rebuilt from it on each text change and pushed to the adapter.
 */
package com.elbelor.ebook;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elbelor.R;

import java.util.ArrayList;
import java.util.List;

public class SearchBookActivity extends AppCompatActivity{
	private EditText etSearch;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private BookAdapter adapter;
    private List<Book> allBooks;
    private List<Book> filteredBooks;
    
    @Override
    protected void onCreate(Bundle saved) {
    	// initViews must run before setupRecyclerView and loadAllBooks, which use the views it
    	// looks up.
    	super.onCreate(saved);
        setContentView(R.layout.ebook_search_book);

        initViews();
        setupRecyclerView();
        loadAllBooks();
        setupSearchListener();
    }

    private void initViews() {
        etSearch = findViewById(R.id.etSearch);
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefresh = findViewById(R.id.swipeRefresh);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The key "book_id" matches what ReaderActivity reads; a book with id -1 would be rejected
        // there.
        adapter = new BookAdapter(book -> {
        	Intent intent = new Intent(this, ReaderActivity.class);
            intent.putExtra("book_id", book.id);
            intent.putExtra("book_title", book.title);
            startActivity(intent);
        });
        recyclerView.setAdapter(adapter);
    }

    private void setupSearchListener() {
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke, giving the current full text each time.
                filterBooks(s.toString());
            }
            @Override public void afterTextChanged(Editable s) {}
        });
    }

    private void loadAllBooks() {
        if (swipeRefresh != null) {
        	// The spinner is shown only for the duration of this request and stopped on both
        	// outcomes.
        	swipeRefresh.setRefreshing(true);
        }
    	
        BookApiHelper.getAllBooksAsync(new BookApiHelper.GetAllBooksCallback() {
            @Override
            public void onSuccess(List<Book> books) {
            	runOnUiThread(() -> {
                    if (swipeRefresh != null) {
                    	swipeRefresh.setRefreshing(false);
                    }
            		
                    if (books != null) {
                        allBooks = books;
                        // The copy is shown unfiltered, so any text typed before the load finished
                        // is not applied until the next edit.
                        filteredBooks = new ArrayList<>(allBooks);
                        adapter.setBooks(filteredBooks);
                        Toast.makeText(SearchBookActivity.this, 
                            "加载成功 (" + books.size() + " 本)", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SearchBookActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> {
                    if (swipeRefresh != null) {
                    	swipeRefresh.setRefreshing(false);
                    }
                	
                    Toast.makeText(SearchBookActivity.this, "加载失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    /**
     * Case-insensitive substring match on title, author or category. For example, "tol" matches a
     * book whose author is "Tolstoy". Only the emptiness test trims the query, so leading or
     * trailing spaces take part in matching. A blank query restores the whole list, and nothing
     * happens before the first load succeeds.
     */
    private void filterBooks(String query) {
        if (allBooks == null) {
        	return;
        }

        if (query.trim().isEmpty()) {
            filteredBooks = new ArrayList<>(allBooks);
        } else {
            filteredBooks = new ArrayList<>();
            String lowerQuery = query.toLowerCase();
            for (Book book : allBooks) {
                if (book.title.toLowerCase().contains(lowerQuery) ||
                    book.author.toLowerCase().contains(lowerQuery) ||
                    (book.category != null && book.category.toLowerCase().contains(lowerQuery))) {
                    filteredBooks.add(book);
                }
            }
        }
        adapter.setBooks(filteredBooks);
    }
    
}
