/*
 * Shows the e-book home screen, where three buttons each start a separate activity for browsing,
 * managing or searching books. The back key opens a confirmation dialog instead of leaving at
 * once.
 */
package com.elbelor.ebook;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.elbelor.R;

public class EBookMainActivity extends AppCompatActivity {

    private Button btnBrowseBooks;
    private Button btnManageBooks;
     private Button btnSearchBooks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebook_main);
        
        // Must run before setupClickListeners, which sets listeners on the button fields assigned
        // here.
        initViews();
        setupClickListeners();
    }

    private void initViews() {
        btnBrowseBooks = findViewById(R.id.btnBrowseBooks);
        btnManageBooks = findViewById(R.id.btnManageBooks);
        btnSearchBooks = findViewById(R.id.btnSearchBooks);
    }

    private void setupClickListeners() {
 
        
        // 浏览书籍
        btnBrowseBooks.setOnClickListener(v -> {
            Intent intent = new Intent(EBookMainActivity.this, BookListActivity.class);
            startActivity(intent);
        });

        // 书籍管理
        btnManageBooks.setOnClickListener(v -> {
            Intent intent = new Intent(EBookMainActivity.this, BookManagementActivity.class);
            startActivity(intent);
        });

        //搜索书籍
        btnSearchBooks.setOnClickListener(v -> {
            Intent intent = new Intent(EBookMainActivity.this, SearchBookActivity.class);
            startActivity(intent);
        });

    }

    /**
     * super is not called, so back only closes the activity through the dialog's confirm button.
     * Cancel just dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        // 确认退出的对话框
        new AlertDialog.Builder(this)
            .setTitle("确认退出")
            .setMessage("您确定要退出电子书阅读器吗？")
            .setPositiveButton("确定", (dialog, which) -> finish())
            .setNegativeButton("取消", null)
            .show();
    }
}
