/*
 * Hosts one chat conversation. The chat name lives in a static field, set either by open() or by a
 * non-empty "chatName" intent extra, and each path calls ChatMsgDAO.setRead for that name.
 * onCreate then puts a ChatFragment into the container with the name as its argument. The activity
 * is registered on the EventBus from onCreate until onDestroy and passes activity results on to
 * the fragment in the container.
 */
package com.elbelor.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.badge.BadgeDrawable;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.chat.dao.ChatMsgDAO;
import com.elbelor.chat.model.Dialog;
import com.elbelor.main.BaseActivity;
import com.elbelor.main.fragment.BaseFragment;
import com.elbelor.util.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatActivity extends BaseActivity implements BaseFragment.OnGalleryResultListener {

    private static Dialog mDialog;
    private BadgeDrawable badgeDrawable;

    /**
     * The static name is set after startActivity returns; this still works because the new
     * activity's onCreate runs later on the main thread and reads the field then, so the name
     * never travels in the intent.
     */
    public static void open(Context context, String mChatName) {
        context.startActivity(new Intent(context, ChatActivity.class));
            chatName=mChatName;
            ChatMsgDAO.getInstance().setRead(mChatName);
    }

    private static String chatName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        setContentView(R.layout.chat_activity);

        // An extra overrides the static name; a null or empty extra keeps whatever open() stored
        // earlier.
        String chatNameTemp = getIntent().getStringExtra("chatName");
        if(chatNameTemp!=null&&!chatNameTemp.isEmpty()){
            chatName=chatNameTemp;
            ChatMsgDAO.getInstance().setRead(chatName);
        }

        getSupportActionBar();
        createFragment();
    }

    private void createFragment() {
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        final ChatFragment chatFragment = new ChatFragment();
        final Bundle bundle = new Bundle();
        bundle.putString("chatName",chatName);
        chatFragment.setArguments(bundle);
        fragmentTransaction.replace(R.id.fragment_container, chatFragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Depends on a fragment already sitting in the container, which createFragment places
        // during onCreate.
        getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if(event.action.equals(Const.MESSAGE_REFRESH_MESSAGE)){
        }else if(event.action.equals(Const.MESSAGE_REFRESH_UNREAD)){
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
