/*
 * Screen for creating or editing one AboItem of a given plate. It is launched with username, plate
 * and id extras, where id 0 means a new item. onCreate builds the action bar, looks up the content
 * views and then loads the item, in that order, because initData writes into views the first two
 * steps assign. The save button writes the text into the item, stores it through AboDAO with state
 * 1 (not yet on the server) or 2 (edited), starts a sync, posts ABO_EVENT_FINISH_SAVE_ABO and
 * closes. While the screen is open, onMessageEvent reloads the item when another change to the
 * same server item arrives.
 */
package com.elbelor.abo;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elbelor.Const.ActivityManager;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.bljson.BlJSON;
import com.elbelor.main.BaseActivity;
import com.elbelor.user.CheckPermission;
import com.elbelor.user.User;
import com.elbelor.user.UserDAO;
import com.elbelor.util.Event;
import com.elbelor.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AboEditActivity extends BaseActivity {
    private String username = "";
    private String plate = "";
    private TextView titleView, numView, edit_time_tv;
    private EditText content_et;
    /**
     * item_id is the server id and stays 0 until the item has one; id is the local database id
     * taken from the intent.
     */
    private int item_id = 0, id = 0;
    private AboItem item = null;

    /**
     * Only finish-save events that carry data are handled. The event this screen posts on save has
     * none, so it is skipped here. When the JSON flags OtherChange for the same server item_id,
     * the item is reloaded by server id and the title, text and edit time are refreshed, which
     * replaces any unsaved text in the editor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if(event.action.equals(Const.ABO_EVENT_FINISH_SAVE_ABO))
            if(event.data != null) {
                BlJSON json = new BlJSON(event.data, true);
                int item_id = json.getInt("item_id");
                if(json.getBoolean("OtherChange")) {
                    if(item_id == this.item_id) {
                        item = AboDAO.getInstance().getItemForItemID(plate, item_id);
                        this.item_id = item.item_id;
                        titleView.setText(Utils.getContentToTitle(item.content));
                        content_et.setText(item.content);
                        edit_time_tv.setVisibility(View.VISIBLE);
                        // edit_time is stored as a number string and parsed with Long.parseLong
                        // before formatting.
                        edit_time_tv.setText(Utils.dateFormat(Long.parseLong(item.edit_time), "yyyy/MM/dd HH:mm:ss"));
                    }
                }
            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events arrive only while this activity
        // exists.
        EventBus.getDefault().register(this);
        setContentView(R.layout.abo_edit_activity);

        // username must be present, because initBarView calls equals on it.
        username = this.getIntent().getStringExtra("username");
        plate = this.getIntent().getStringExtra("plate");
        id = this.getIntent().getIntExtra("id", 0);
        // initBarView assigns titleView and initContentView assigns edit_time_tv and content_et.
        // initData uses all three, so it has to run last.
        initBarView();
        initContentView();
        initData();
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void initBarView() {

        /*左边*/
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            // Everything in this block relies on the action bar's custom view containing these
            // ids.
            titleView = (TextView) bar.getCustomView().findViewById(R.id.title);
            ImageButton mPreBnt1 = (ImageButton) bar.getCustomView().findViewById(R.id.left_btn1);
            mPreBnt1.setVisibility(View.VISIBLE);
            // For another user's item, that user's avatar is shown on the left. It loads from the
            // server image URL plus the stored avatar name, with the default avatar used as
            // placeholder and on error.
            if (!username.equals(Utils.getUsername())) {
                ImageButton leftButton = (ImageButton) bar.getCustomView().findViewById(R.id.left_btn);
                leftButton.setVisibility(View.VISIBLE);
                User user = UserDAO.getInstance().getUserByUsername(username);
                Glide.with(this)    //加载头像
                        .load(Utils.getServerImagesUrl() + user.avatar)
                        .placeholder(R.drawable.default_avatar)
                        .error(R.drawable.default_avatar)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .circleCrop()
                        .thumbnail(0.1f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)//缓存所有版本的图像
                        .into(leftButton);
            }
            /*右边*/
            ImageButton mPreBnt3 = (ImageButton) bar.getCustomView().findViewById(R.id.right_btn1);
            mPreBnt3.setBackground(getResources().getDrawable(R.drawable.icon_save));
            // Saving is offered for the current user's own items, or for other users' items when
            // CheckPermission.checkCanChangeABO returns true.
            if(username.equals(Utils.getUsername())) {
                mPreBnt3.setVisibility(View.VISIBLE);
            } else {
                if(CheckPermission.checkCanChangeABO()) {
                    mPreBnt3.setVisibility(View.VISIBLE);
                } else
                    mPreBnt3.setVisibility(View.GONE);
            }


            /* 左边 */
            mPreBnt1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityManager.getInstance().finishActivity();
                }
            });

            /* 右边保存按钮 */
            mPreBnt3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String content = content_et.getText().toString();
                    // Only a completely empty text is rejected; text of spaces alone still saves.
                    if(content.isEmpty()) {
                        Toast.makeText(Utils.getContext(), getResources().getString(R.string.abo_toast_not_empty), Toast.LENGTH_LONG).show();
                        return;
                    }
                    item.content = content;
                    // There are three cases. No ids at all means a brand-new item: it gets state 1
                    // and a token from the current time, then is inserted. A local id without a
                    // server id means the item is stored locally but was never uploaded: it keeps
                    // state 1 and is updated by local id. An item that has a server id gets state
                    // 2 and is updated. For example, an item opened with id 7 and item_id 0 takes
                    // the second path.
                    if(item_id == 0) { //如果item_id=0说明是新添加的
                        item.state = 1;
                        if(item.id == 0) {
                            item.token = System.currentTimeMillis() + ""; //添加唯一身份
                            AboDAO.getInstance().insert(plate, item);
                        }
                        else
                            AboDAO.getInstance().updateForId(plate, item);
                    } else {
                        item.state = 2;
                        AboDAO.getInstance().updateForId(plate, item);
                    }
                    // Upload the change at once; the server's reply refreshes the list.
                    if (item.state == 1) AboManager.getInstance().synABOAddEditDel(plate); else AboManager.getInstance().synABOEdit(plate);
                    // The event carries no data, so this activity's own onMessageEvent ignores it.
                    Event event = new Event();
                    event.action = Const.ABO_EVENT_FINISH_SAVE_ABO;
                    EventBus.getDefault().post(event);
                    ActivityManager.getInstance().finishActivity();
                }
            });

            // This is a plate-based default title. For an existing item, initData later replaces
            // it with a title built from the content.
            if(plate.equals(Const.ABO_PLATE_STORY_NOTE)) {
                titleView.setText(getResources().getString(R.string.abo_edit_new_story_note));
            }
            if(plate.equals(Const.ABO_PLATE_GOAL)) {
                titleView.setText(getResources().getString(R.string.abo_edit_new_goal));
            }
            if(plate.equals(Const.ABO_PLATE_STRATEGY)) {
                titleView.setText(getResources().getString(R.string.abo_edit_new_strategy));
            }
            if(plate.equals(Const.ABO_PLATE_ABO12)) {
                titleView.setText(getResources().getString(R.string.abo_edit_new_abo12));
            }
            if(plate.equals(Const.ABO_PLATE_RESULTS)) {
                titleView.setText(getResources().getString(R.string.abo_edit_new_result));
            }
            if(plate.equals(Const.ABO_PLATE_TODO)) {
                titleView.setText(getResources().getString(R.string.abo_edit_new_todo));
            }
            if(plate.equals(Const.ABO_PLATE_WISDOM)) {
                titleView.setText(getResources().getString(R.string.abo_edit_new_wisdom));
            }
        }
    }

    private void initContentView() {
        edit_time_tv = (TextView) findViewById(R.id.create_time_tv);
        content_et = (EditText) findViewById(R.id.content_et);
    }

    private void initData() {
        // A new item gets the username and leaves item_id at 0, so saving takes the insert path.
        // Otherwise the item is loaded by local id and its server id, text and edit time are
        // shown.
        if(id == 0) {
            item = new AboItem();
            item.username = username;
            edit_time_tv.setVisibility(View.GONE);
        } else {
            item = AboDAO.getInstance().getItemForID(plate, id);
            item_id = item.item_id;
            titleView.setText(Utils.getContentToTitle(item.content));
            content_et.setText(item.content);
            edit_time_tv.setVisibility(View.VISIBLE);
            edit_time_tv.setText(Utils.dateFormat(Long.parseLong(item.edit_time), "yyyy/MM/dd HH:mm:ss"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
