/*
 * Base fragment for chat message screens that holds the message adapter and image loader its
 * subclasses use and sets up the host activity's action bar when the view is created. The
 * action-bar setup writes the centered title from a string resource and hides the two side
 * buttons, and showLoading toggles a loading dialog. The load-more and selection callbacks are
 * empty here.
 */
package com.elbelor.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.elbelor.R;
import com.elbelor.chat.model.ChatItem;
import com.elbelor.main.LoadingDialogUtils;
import com.elbelor.main.fragment.BaseFragment;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.Date;

public class BaseMessagesFragment extends BaseFragment
        implements MessagesListAdapter.SelectionListener,
        MessagesListAdapter.OnLoadMoreListener {
    private final String TAG = "BaseMessagesFragment";

    protected final String senderId = "0";
    protected ImageLoader imageLoader;
    protected MessagesListAdapter<ChatItem> messagesAdapter;

    private Menu menu;
    private int selectionCount;
    private Date lastLoadedDate;

    private static final int TOTAL_MESSAGES_COUNT = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initActionBarView();

       return null;
    }

    private void initActionBarView(){

        // The host must be an AppCompatActivity whose support action bar has a custom view
        // containing title, left_btn1 and right_btn1; otherwise the cast fails or a lookup returns
        // null and the next call throws.
        final ActionBar actionBar=((AppCompatActivity) getActivity()).getSupportActionBar();
        TextView center_title=actionBar.getCustomView().findViewById(R.id.title);
        center_title.setText(getResources().getString(R.string.main_frag_center));

        final ImageButton left_btn1=actionBar.getCustomView().findViewById(R.id.left_btn1);
        left_btn1.setVisibility(View.GONE);

        final ImageButton right_btn1=actionBar.getCustomView().findViewById(R.id.right_btn1);
        right_btn1.setVisibility(View.GONE);
    }

    /**
     * Passing true shows the loading dialog for the host activity, and passing false dismisses it.
     */
    public void showLoading(boolean show) {
        if (show){
            LoadingDialogUtils.show(getActivity(),true);
        }else{
            LoadingDialogUtils.dismiss();
        }
    }

    @Override
    public void onLoadMore(int page, int totalItemsCount) {
    }

    @Override
    public void onSelectionChanged(int count) {
    }

}
