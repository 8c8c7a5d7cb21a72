/*
 * Lets a user list, view, add, edit and delete books on the server, with every network call going
 * through BookApiHelper. The list is a vertical RecyclerView whose item taps open an options
 * dialog that branches to the reader, an edit form or a delete confirmation. Add and edit share
 * one dialog layout and the same three-field validation before building a Book and sending it.
 * Each write the server accepts with a 2xx status reloads the whole list, so the screen shows the
 * server's state rather than a locally patched copy, and each callback switches to the UI thread
 * with runOnUiThread before touching views.
 */
package com.elbelor.ebook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elbelor.R;

import java.util.List;

public class BookManagementActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private BookAdapter adapter;
    /**
     * Last list received from the server; replaced as a whole on each successful load.
     */
    private List<Book> books;
    private Button btnAddBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebook_book_management);
        // Views are found before the RecyclerView is configured, and the adapter must exist before
        // loadBookList can deliver data into it.
        initViews();
        setupRecyclerView();
        loadBookList();
        setupClickListeners();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        btnAddBook = findViewById(R.id.btnAddBook);
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Unlike BookListActivity, a tap opens the options dialog rather than the reader directly.
        adapter = new BookAdapter(book -> showBookOptionsDialog(book));
        recyclerView.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(this::loadBookList);
    }

    private void setupClickListeners() {
        btnAddBook.setOnClickListener(v -> showAddBookDialog());
    }

    private void showAddBookDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Inflated with a null parent because the dialog supplies its own container.
        View view = getLayoutInflater().inflate(R.layout.ebook_dialog_add_book, null);
        builder.setView(view);

        EditText etTitle = view.findViewById(R.id.etTitle);
        EditText etAuthor = view.findViewById(R.id.etAuthor);
        EditText etCoverPath = view.findViewById(R.id.etCoverPath);
        EditText etFileName = view.findViewById(R.id.etFileName);
        EditText etDescription = view.findViewById(R.id.etDescription);
        EditText etCategory = view.findViewById(R.id.etCategory);
        EditText etPublishDate = view.findViewById(R.id.etPublishDate);

        builder.setTitle("添加图书")
                .setPositiveButton("确定", (dialog, which) -> {
                    String title = etTitle.getText().toString().trim();
                    String author = etAuthor.getText().toString().trim();
                    String coverPath = etCoverPath.getText().toString().trim();
                    String fileName = etFileName.getText().toString().trim();
                    // If one of these optional views is not found it becomes an empty string,
                    // whereas title, author, cover path and file name are read without a null
                    // check.
                    String description = etDescription != null ? etDescription.getText().toString().trim() : "";
                    String category = etCategory != null ? etCategory.getText().toString().trim() : "";
                    String publishDate = etPublishDate != null ? etPublishDate.getText().toString().trim() : "";

                    // Only title, author and file name are required; on invalid input a toast is
                    // shown and the dialog still closes after the click, discarding what was
                    // typed.
                    if (validateInput(title, author, fileName)) {
                        addBook(title, author, coverPath, fileName, description, category, publishDate);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void showBookOptionsDialog(Book book) {
        new AlertDialog.Builder(this)
                .setTitle("选择操作")
                .setItems(new String[]{"查看详情", "编辑", "删除"}, (dialog, which) -> {
                    // which is the position of the tapped item in the array: 0 opens the reader, 1
                    // edits, and any other value deletes.
                    if (which == 0) {
                        // 查看详情 - 打开阅读器
                        Intent intent = new Intent(this, ReaderActivity.class);
                        // Same extras and keys as BookListActivity uses, so both screens open the
                        // reader the same way.
                        intent.putExtra("book_id", book.id);
                        intent.putExtra("book_title", book.title);
                        startActivity(intent);
                    } else if (which == 1) {
                        // 编辑
                        showEditBookDialog(book);
                    } else {
                        // 删除
                        deleteBookConfirmation(book);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void showEditBookDialog(Book book) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Reuses the add-book layout so both forms have the same fields.
        View view = getLayoutInflater().inflate(R.layout.ebook_dialog_add_book, null);
        builder.setView(view);

        EditText etTitle = view.findViewById(R.id.etTitle);
        EditText etAuthor = view.findViewById(R.id.etAuthor);
        EditText etCoverPath = view.findViewById(R.id.etCoverPath);
        EditText etFileName = view.findViewById(R.id.etFileName);
        EditText etDescription = view.findViewById(R.id.etDescription);
        EditText etCategory = view.findViewById(R.id.etCategory);
        EditText etPublishDate = view.findViewById(R.id.etPublishDate);

        // 预填充现有数据
        etTitle.setText(book.title);
        // Pre-filling means untouched fields are sent back unchanged, since the whole form is
        // submitted on save.
        etAuthor.setText(book.author);
        etCoverPath.setText(book.coverPath);
        etFileName.setText(book.fileName);
        if (etDescription != null) etDescription.setText(book.description);
        if (etCategory != null) etCategory.setText(book.category);
        if (etPublishDate != null) etPublishDate.setText(book.publishDate);

        builder.setTitle("编辑图书")
                .setPositiveButton("保存", (dialog, which) -> {
                    String title = etTitle.getText().toString().trim();
                    String author = etAuthor.getText().toString().trim();
                    String coverPath = etCoverPath.getText().toString().trim();
                    String fileName = etFileName.getText().toString().trim();
                    String description = etDescription != null ? etDescription.getText().toString().trim() : "";
                    String category = etCategory != null ? etCategory.getText().toString().trim() : "";
                    String publishDate = etPublishDate != null ? etPublishDate.getText().toString().trim() : "";

                    if (validateInput(title, author, fileName)) {
                        // The original book's id is passed along so the update targets that
                        // record; the other values come from the form.
                        updateBook(book.id, title, author, coverPath, fileName, description, category, publishDate);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private void deleteBookConfirmation(Book book) {
        new AlertDialog.Builder(this)
                .setTitle("确认删除")
                .setMessage("确定要删除《" + book.title + "》吗？")
                .setPositiveButton("删除", (dialog, which) -> {
                    // Deletion only starts after the user confirms in this dialog.
                    deleteBook(book.id);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Checks title, author and file name in that order and stops at the first empty one, so only
     * one toast appears; e.g. an empty title and author shows only the title prompt. Inputs are
     * already trimmed, so whitespace-only text counts as empty.
     */
    private boolean validateInput(String title, String author, String fileName) {
        if (title.isEmpty()) {
            Toast.makeText(this, "请输入书名", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (author.isEmpty()) {
            Toast.makeText(this, "请输入作者", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (fileName.isEmpty()) {
            Toast.makeText(this, "请输入文件名", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void loadBookList() {
        if (swipeRefresh != null) {
            // Turns the spinner on for loads not started by a swipe, such as the first load and
            // reloads after a write.
            swipeRefresh.setRefreshing(true);
        }

        BookApiHelper.getAllBooksAsync(new BookApiHelper.GetAllBooksCallback() {
            @Override
            public void onSuccess(List<Book> loadedBooks) {
                // BookApiHelper calls back on a network thread, so the view work is posted to the
                // main thread.
                runOnUiThread(() -> {
                    if (swipeRefresh != null) {
                        swipeRefresh.setRefreshing(false);
                    }
                    // A null list leaves the adapter showing what it had before.
                    if (loadedBooks != null) {
                        books = loadedBooks;
                        adapter.setBooks(books);
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // Apart from stopping the spinner, a failed load shows nothing here; BookApiHelper
                // has already logged it.
                runOnUiThread(() -> {
                    if (swipeRefresh != null) {
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }
        });
    }

    private void addBook(String title, String author, String coverPath, String fileName, String description, String category, String publishDate) {
        // Builds the Book from the validated form values.
        Book book = new Book();
        book.title = title;
        book.author = author;
        book.coverPath = coverPath;
        book.fileName = fileName;
        book.description = description;
        book.category = category;
        book.publishDate = publishDate;

        BookApiHelper.addBookAsync(book, new BookApiHelper.AddBookCallback() {
            @Override
            public void onSuccess(Boolean success) {
                runOnUiThread(() -> {
                    // success is false when the server answered with a non-2xx status; true
                    // triggers a reload to pick up the new entry.
                    if (success) {
                        Toast.makeText(BookManagementActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                        loadBookList(); // 重新加载列表
                    } else {
                        Toast.makeText(BookManagementActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> {
                    // onFailure only arrives for transport errors, so the message shown is the
                    // IOException's text.
                    Toast.makeText(BookManagementActivity.this, "添加失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    private void updateBook(int id, String title, String author, String coverPath, String fileName, String description, String category, String publishDate) {
        Book book = new Book();
        // Same construction as addBook plus the id, which is what distinguishes an update from an
        // add.
        book.id = id;
        book.title = title;
        book.author = author;
        book.coverPath = coverPath;
        book.fileName = fileName;
        book.description = description;
        book.category = category;
        book.publishDate = publishDate;

        BookApiHelper.updateBookAsync(book, new BookApiHelper.UpdateBookCallback() {
            @Override
            public void onSuccess(Boolean success) {
                runOnUiThread(() -> {
                    if (success) {
                        Toast.makeText(BookManagementActivity.this, "更新成功", Toast.LENGTH_SHORT).show();
                        // Reloading pulls the edited values back from the server instead of
                        // patching the local list.
                        loadBookList(); // 重新加载列表
                    } else {
                        Toast.makeText(BookManagementActivity.this, "更新失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> {
                    Toast.makeText(BookManagementActivity.this, "更新失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        });
    }

    private void deleteBook(int id) {
        // Delete needs only the id; a success reloads the list so the removed book disappears from
        // it.
        BookApiHelper.deleteBookAsync(id, new BookApiHelper.DeleteBookCallback() {
            @Override
            public void onSuccess(Boolean success) {
                runOnUiThread(() -> {
                    if (success) {
                        Toast.makeText(BookManagementActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                        loadBookList(); // 重新加载列表
                    } else {
                        Toast.makeText(BookManagementActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                runOnUiThread(() -> {
                    // Shown only for transport errors; a rejected delete goes through
                    // onSuccess(false) above.
                    Toast.makeText(BookManagementActivity.this, "删除失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
            }
        });
    }
}
