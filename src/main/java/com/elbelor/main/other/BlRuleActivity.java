/*
 * Shows a fixed rules screen with a close button in the action bar that finishes the activity.
 * onCreate registers with EventBus, sets the layout, then sets up the action bar and fills the
 * rule texts; initView must follow setContentView because it looks its views up in that layout.
 * initView copies sixteen string resources into sixteen matching text views, and onDestroy
 * unregisters from EventBus.
 */
package com.elbelor.main.other;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.main.BaseActivity;
import com.elbelor.main.fragment.BaseFragment;
import com.elbelor.util.Event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BlRuleActivity extends BaseActivity implements BaseFragment.OnGalleryResultListener {

    /**
     * Static, so one value is shared by all instances; open assigns it after startActivity, which
     * only queues the launch.
     */
    private static String chatName;

    public static void open(Context context, String mChatName) {
        Intent mIntent = new Intent(context, BlRuleActivity.class);
        context.startActivity(mIntent);
        chatName = mChatName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy; EventBus accepts the registration only because the
        // class or a supertype has a @Subscribe method, such as onMessageEvent.
        EventBus.getDefault().register(this);
        setContentView(R.layout.rule_activity);

        initActionBarView();

        initView();
    }

    private void initActionBarView() {
        ActionBar actionbar = getSupportActionBar();
        // Assumes the action bar carries a custom view with title, left_btn1 and right_btn1;
        // getCustomView returns null when none is set.
        TextView mTitle = (TextView) actionbar.getCustomView().findViewById(R.id.title);
        mTitle.setText(getResources().getString(R.string.bolaaw_rules));

        ImageButton backBtn = (ImageButton) actionbar.getCustomView().findViewById(R.id.left_btn1);
        // No back button on this screen; right_btn1 is turned into a close button instead.
        backBtn.setVisibility(View.GONE);

        ImageButton closeBtn = (ImageButton) actionbar.getCustomView().findViewById(R.id.right_btn1);
        closeBtn.setBackground(getResources().getDrawable(R.drawable.icon_close));
        closeBtn.setVisibility(View.VISIBLE);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        // Each rule_N string goes into tv_rule_N for N from 0 to 15; getText keeps any styling in
        // the resource, which getString would drop.
        TextView rule_0 = findViewById(R.id.tv_rule_0);
        rule_0.setText(getText(R.string.rule_0));
        TextView rule_1 = findViewById(R.id.tv_rule_1);
        rule_1.setText(getText(R.string.rule_1));
        TextView rule_2 = findViewById(R.id.tv_rule_2);
        rule_2.setText(getText(R.string.rule_2));
        TextView rule_3 = findViewById(R.id.tv_rule_3);
        rule_3.setText(getText(R.string.rule_3));
        TextView rule_4 = findViewById(R.id.tv_rule_4);
        rule_4.setText(getText(R.string.rule_4));
        TextView rule_5 = findViewById(R.id.tv_rule_5);
        rule_5.setText(getText(R.string.rule_5));
        TextView rule_6 = findViewById(R.id.tv_rule_6);
        rule_6.setText(getText(R.string.rule_6));
        TextView rule_7 = findViewById(R.id.tv_rule_7);
        rule_7.setText(getText(R.string.rule_7));
        TextView rule_8 = findViewById(R.id.tv_rule_8);
        rule_8.setText(getText(R.string.rule_8));
        TextView rule_9 = findViewById(R.id.tv_rule_9);
        rule_9.setText(getText(R.string.rule_9));
        TextView rule_10 = findViewById(R.id.tv_rule_10);
        rule_10.setText(getText(R.string.rule_10));
        TextView rule_11 = findViewById(R.id.tv_rule_11);
        rule_11.setText(getText(R.string.rule_11));
        TextView rule_12 = findViewById(R.id.tv_rule_12);
        rule_12.setText(getText(R.string.rule_12));
        TextView rule_13 = findViewById(R.id.tv_rule_13);
        rule_13.setText(getText(R.string.rule_13));
        TextView rule_14 = findViewById(R.id.tv_rule_14);
        rule_14.setText(getText(R.string.rule_14));
        TextView rule_15 = findViewById(R.id.tv_rule_15);
        rule_15.setText(getText(R.string.rule_15));
    }

    /**
     * Neither action leads to any work here; the method is what lets this class register with
     * EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event<String> event) {
        if (event.action.equals(Const.MESSAGE_REFRESH_MESSAGE)) {

        } else if (event.action.equals(Const.MESSAGE_REFRESH_UNREAD)) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the bus from holding this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

}
