package com.elbelor.ebook;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elbelor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows books as cover, title, author and category (layout ebook_item_book). Used as a grid by
 * BookListActivity and as a list by SearchBookActivity and BookManagementActivity. A tap on a
 * row hands its book to the listener.
 */
public class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookViewHolder> {
    // covers given as a relative path are loaded from the ebook servlet
    private static final String COVER_BASE_URL = "http://books-server.example:8080/EBookServlet/";

    private List<Book> books = new ArrayList<>();
    private OnBookClickListener listener;

    public interface OnBookClickListener {
        void onBookClick(Book book);
    }

    public BookAdapter(OnBookClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the shown books and redraws. null shows an empty list.
     */
    public void setBooks(List<Book> books) {
        this.books = books != null ? books : new ArrayList<>();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ebook_item_book, parent, false);
        return new BookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BookViewHolder holder, int position) {
        final Book book = books.get(position);
        holder.tvTitle.setText(book.title);
        holder.tvAuthor.setText(book.author);
        if (holder.tvCategory != null) {
            holder.tvCategory.setText(book.category);
        }

        // 加载封面图
        if (holder.ivCover != null) {
            if (book.coverPath == null || book.coverPath.isEmpty()) {
                holder.ivCover.setImageResource(R.drawable.ic_book_default);
            } else {
                Glide.with(holder.itemView.getContext())
                        .load(coverUrl(book.coverPath))
                        .placeholder(R.drawable.ic_book_default)
                        .error(R.drawable.ic_book_default)
                        .into(holder.ivCover);
            }
        }

        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onBookClick(book);
            }
        });
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * "http://host/a.jpg" stays as it is; "covers/a.jpg" or "/covers/a.jpg" becomes
     * COVER_BASE_URL + "covers/a.jpg".
     */
    private static String coverUrl(String coverPath) {
        if (coverPath.startsWith("http://") || coverPath.startsWith("https://")) {
            return coverPath;
        }
        return COVER_BASE_URL + (coverPath.startsWith("/") ? coverPath.substring(1) : coverPath);
    }

    static class BookViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCover;
        TextView tvTitle;
        TextView tvAuthor;
        TextView tvCategory;

        public BookViewHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(R.id.book_cover);
            tvTitle = itemView.findViewById(R.id.book_title);
            tvAuthor = itemView.findViewById(R.id.book_author);
            tvCategory = itemView.findViewById(R.id.book_category);
        }
    }
}
