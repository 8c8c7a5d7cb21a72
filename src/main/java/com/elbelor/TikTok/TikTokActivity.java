/*
 * Shows the TiktokBean items passed in the launching Intent inside a TikTokFragment, starting at a
 * given index, under an action bar titled with the owner's nickname. onCreate reads the extras and
 * looks up the user before building any views. The fragment reports the current item back through
 * a callback that updates position. The edit button then opens TiktokPublishActivity on that item.
 */
package com.elbelor.TikTok;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elbelor.Const.ActivityManager;
import com.elbelor.R;
import com.elbelor.TikTok.list.TiktokPublishActivity;
import com.elbelor.main.BaseActivity;
import com.elbelor.user.User;
import com.elbelor.user.UserDAO;
import com.elbelor.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TikTokActivity extends BaseActivity {

    private List<TiktokBean> datas = new ArrayList<>();
    /**
     * Starts at the "position" extra, or 0 if it is absent, and is overwritten whenever the
     * fragment reports a new current item.
     */
    private int position = 0;
    private String username;
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        datas = getIntent().getParcelableArrayListExtra("datas");
        position = getIntent().getIntExtra("position", 0);
        username = getIntent().getStringExtra("username");
        // Looked up before initActionBarView runs because the title reads user.nickname.
        user = UserDAO.getInstance().getUserByUsername(username);

        setContentView(R.layout.tiktok_activity);
        initActionBarView();
        initFragment();
    }

    private void initActionBarView() {
        ActionBar actionBar = getSupportActionBar();
        TextView tv_title = actionBar.getCustomView().findViewById(R.id.title);
        tv_title.setText(user.nickname);
        ImageButton leftBtn1 = (ImageButton) actionBar.getCustomView().findViewById(R.id.left_btn1);
        leftBtn1.setBackground(getResources().getDrawable(R.drawable.icon_back));
        leftBtn1.setVisibility(View.VISIBLE);
        leftBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityManager.getInstance().finishActivity();
            }
        });
        ImageButton rightBtn1 = (ImageButton) actionBar.getCustomView().findViewById(R.id.right_btn1);
        rightBtn1.setBackground(getResources().getDrawable(R.drawable.icon_edit));
        // Edit is offered only when the owner named in the extras equals Utils.getUsername(). The
        // listener is attached in both cases, but a GONE button cannot be clicked.
        if (username.equals(Utils.getUsername())) {
            rightBtn1.setVisibility(View.VISIBLE);
        } else {
            rightBtn1.setVisibility(View.GONE);
        }
        rightBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TikTokActivity.this, TiktokPublishActivity.class);
                // Reads position at click time, so it sends the item the fragment last reported
                // rather than the starting one.
                intent.putExtra("work", datas.get(position));
                intent.putExtra("username", username);
                startActivity(intent);
            }
        });

    }

    private void initFragment() {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Bundle tiktok_bundle = new Bundle();
        tiktok_bundle.putString("from", "TikTokActivity");
        // Passes on the same list and start index the Intent carried, and "from" names this
        // activity as the host.
        tiktok_bundle.putParcelableArrayList("datas", (ArrayList<? extends Parcelable>) datas);
        tiktok_bundle.putInt("position", position);

        TikTokFragment tikTokFragment = TikTokFragment.newInstance();
        tikTokFragment.setArguments(tiktok_bundle);

        transaction.replace(R.id.tiktok_fl_container, tikTokFragment);
        transaction.commit();
        // Keeps position in step with the item the fragment reports as current.
        tikTokFragment.setActivity(new TikTokFragment.ICallBack() {
            @Override
            public void sendCurrPosition(int m_positon) {
                position = m_positon;
            }
        });
    }
}
