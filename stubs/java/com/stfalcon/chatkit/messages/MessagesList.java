// Stand-in for the chat UI library com.stfalcon.chatkit (not served here): only what the app calls.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The chat's message list: newest message at the bottom. When the oldest rows come within a few
 * rows of the top (also right after a layout that leaves the screen unfilled), the adapter's
 * OnLoadMoreListener is asked for older messages, once per growth of the list.
 */
public class MessagesList extends RecyclerView {
    private static final int THRESHOLD = 5;

    public MessagesList(Context context) {
        super(context);
    }

    public MessagesList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessagesList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof MessagesListAdapter) {
            MessagesListAdapter<?> messages = (MessagesListAdapter<?>) adapter;
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
            setLayoutManager(layoutManager);
            messages.setLayoutManager(layoutManager);
            clearOnScrollListeners();
            addOnScrollListener(new LoadMoreScrollListener(layoutManager, messages));
        }
        super.setAdapter(adapter);
    }

    private static class LoadMoreScrollListener extends OnScrollListener {
        private final LinearLayoutManager layoutManager;
        private final MessagesListAdapter<?> adapter;
        private int page = 0;
        private int previousTotal = 0;
        private boolean loading = false;

        LoadMoreScrollListener(LinearLayoutManager layoutManager, MessagesListAdapter<?> adapter) {
            this.layoutManager = layoutManager;
            this.adapter = adapter;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (adapter.loadMoreListener == null) return;
            int total = layoutManager.getItemCount();
            if (total < previousTotal) previousTotal = total;      // rows were removed
            if (loading && total > previousTotal) {
                loading = false;
                previousTotal = total;
            }
            int lastVisible = layoutManager.findLastVisibleItemPosition();
            if (!loading && lastVisible != NO_POSITION && lastVisible + THRESHOLD >= total) {
                loading = true;
                previousTotal = total;
                page++;
                adapter.loadMoreListener.onLoadMore(page, adapter.getMessagesCount());
            }
        }
    }
}
