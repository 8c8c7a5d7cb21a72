/*
 * Lets the user split 100 points across six life areas by typing an integer into each of six
 * fields. Every edit re-parses that field into an int counter (empty counts as 0), writes it back
 * into the shared HappyActivity.baseItem as a string and shows the running sum in tv_total. On
 * first view creation the text watchers are attached before setHappBase prefills the fields from
 * baseItem, so the prefill itself runs the watchers and sets the total. The next button requires
 * all six fields to be non-empty, copies their texts into the static Const.hb* fields and asks
 * HappyActivity to show the score fragment only when the six sum to exactly 100.
 */
package com.elbelor.happy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hjq.toast.Toaster;
import com.elbelor.Const.Const;
import com.elbelor.R;

/**
 * Lets the user split 100% across the six life areas.
 */
public class SixPlateFragment extends Fragment {

    /**
     * Assigned only on first creation, from the activity hosting the fragment at that time; the
     * next button uses it to switch to the score fragment.
     */
    private HappyActivity parentActivity;

    private View mBaseView;
    private Context mContext;
    private TextView exit;
    private TextView tv_total;
    private ImageView img_back;
    private BroadcastReceiver receiver;

    /**
     * Sum of the six counters, recomputed on every edit by total_happy_base.
     */
    private int total = 0;
    /**
     * The six counters mirror the last parsed value of their EditTexts and start at 0 until a
     * watcher runs.
     */
    private int person = 0;
    private int family = 0;
    private int friend = 0;
    private int help = 0;
    private int money = 0;
    private int hobby = 0;

    private EditText et_person, et_family, et_friend, et_money, et_help, et_hobby;
    private Button btn_next;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = this.getActivity();
        // Only the first creation inflates, looks up widgets and attaches listeners; a reused view
        // keeps its text and watchers.
        if (mBaseView == null){
            mBaseView =inflater.inflate(R.layout.happy_six_plate_fragment,null);

            // total score
            tv_total = (TextView)mBaseView.findViewById(R.id.total);

            //scores
            et_person = (EditText)mBaseView.findViewById(R.id.score1);
            et_family = (EditText)mBaseView.findViewById(R.id.score2);
            et_friend = (EditText)mBaseView.findViewById(R.id.score3);
            et_money = (EditText)mBaseView.findViewById(R.id.score4);
            et_help = (EditText)mBaseView.findViewById(R.id.score5);
            et_hobby = (EditText)mBaseView.findViewById(R.id.score6);

            // next button
            btn_next = (Button) mBaseView.findViewById(R.id.btn_next);
            btn_next.setOnClickListener(btn_nextOnClickListener);

            // Watchers must be attached before setHappBase, so that prefilling the fields also
            // sets the counters, the baseItem strings and tv_total.
            addEditTextListener();
            setHappBase();
            // The cast requires the hosting activity to be a HappyActivity, otherwise it throws
            // ClassCastException.
            parentActivity = (HappyActivity) getActivity();
        }

        // A View can have only one parent, so the cached view is detached from its old container
        // before it is returned again.
        ViewGroup parent = (ViewGroup) mBaseView.getParent();
        if (parent != null) {
            parent.removeView(mBaseView);
        }

        return mBaseView;
    }

    /**
     * When button was clicked
     */
    private View.OnClickListener btn_nextOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Emptiness is checked in the order person, family, friend, help, money, hobby, and
            // only the first empty field is reported; the sum is checked only once none is empty.
            if (TextUtils.isEmpty(et_person.getText().toString())){
                Toaster.show(R.string.happy_toast_person_base);
            }else if(TextUtils.isEmpty(et_family.getText().toString())){
                Toaster.show(R.string.happy_toast_family_base);
            }else if(TextUtils.isEmpty(et_friend.getText().toString())){
                Toaster.show(R.string.happy_toast_friend_base);
            }else if(TextUtils.isEmpty(et_help.getText().toString())){
                Toaster.show(R.string.happy_toast_help_base);
            }else if(TextUtils.isEmpty(et_money.getText().toString())){
                Toaster.show(R.string.happy_toast_money_base);
            }else if(TextUtils.isEmpty(et_hobby.getText().toString())){
                Toaster.show(R.string.happy_toast_hobby_base);
            }else{
                // The Const fields are written before the sum check, so even a split that is
                // rejected leaves them holding the typed texts.
                Const.hbPerson = et_person.getText().toString();
                Const.hbFamily = et_family.getText().toString();
                Const.hbFriend = et_friend.getText().toString();
                Const.hbHelp = et_help.getText().toString();
                Const.hbMoney = et_money.getText().toString();
                Const.hbHobby = et_hobby.getText().toString();

                // E.g. 20, 20, 20, 10, 10, 10 sums to 90 and shows the total warning; 20, 20, 20,
                // 20, 10, 10 sums to 100 and moves on.
                if((Integer.parseInt(Const.hbPerson) + Integer.parseInt(Const.hbFamily) +
                        Integer.parseInt(Const.hbFriend) + Integer.parseInt(Const.hbHelp) +
                        Integer.parseInt(Const.hbMoney) + Integer.parseInt(Const.hbHobby)) != 100){
                    Toaster.show(R.string.happy_toast_plate_total);
                }else{
                    parentActivity.showScoreFragment();
                }

            }
        }
    };

    private View.OnClickListener exitOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
        }

    };

    private View.OnClickListener img_backOnClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

        }
    };

    /**
     * Attaches one watcher per field; the fields must already be looked up, and the call must
     * precede setHappBase for the prefill to reach the counters.
     */
    void addEditTextListener(){
        et_person.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text counts as 0, so clearing a field drops it from the total instead of
                // calling parseInt on an empty string.
                if(et_person.getText().toString() != null && !"".equals(et_person.getText().toString())){
                    person = Integer.parseInt(et_person.getText().toString());
                }else{
                    person = 0;
                }
                // The parsed value is written back, so baseItem holds the normalized number: "05"
                // becomes "5", and an empty field becomes "0".
                HappyActivity.baseItem.person = person + "";
                // The total is rebuilt from all six counters each time, not adjusted by the
                // change, so it stays consistent in whatever order the fields are edited.
                tv_total.setText(total_happy_base() + "%");
            }
        });

        et_family.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same handling as the person watcher, for the family counter and baseItem.family.
                if(et_family.getText().toString() != null && !"".equals(et_family.getText().toString())){
                    family = Integer.parseInt(et_family.getText().toString());
                }else{
                    family = 0;
                }
                HappyActivity.baseItem.family = family + "";
                tv_total.setText(total_happy_base() + "%");
            }
        });

        et_friend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same handling, for the friend counter and baseItem.friend.
                if(et_friend.getText().toString() != null && !"".equals(et_friend.getText().toString())){
                    friend = Integer.parseInt(et_friend.getText().toString());
                }else{
                    friend = 0;
                }
                HappyActivity.baseItem.friend = friend + "";
                tv_total.setText(total_happy_base() + "%");
            }
        });

        et_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same handling, for the money counter and baseItem.money.
                if(et_money.getText().toString() != null && !"".equals(et_money.getText().toString())){
                    money = Integer.parseInt(et_money.getText().toString());
                }else{
                    money = 0;
                }
                HappyActivity.baseItem.money = money + "";
                tv_total.setText(total_happy_base() + "%");
            }
        });

        et_help.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same handling, for the help counter and baseItem.help.
                if(et_help.getText().toString() != null && !"".equals(et_help.getText().toString())){
                    help = Integer.parseInt(et_help.getText().toString());
                }else{
                    help = 0;
                }
                HappyActivity.baseItem.help = help + "";
                tv_total.setText(total_happy_base() + "%");
            }
        });

        et_hobby.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same handling, for the hobby counter and baseItem.hobby.
                if(et_hobby.getText().toString() != null && !"".equals(et_hobby.getText().toString())){
                    hobby = Integer.parseInt(et_hobby.getText().toString());
                }else{
                    hobby = 0;
                }
                HappyActivity.baseItem.hobby = hobby + "";
                tv_total.setText(total_happy_base() + "%");
            }
        });
    }


    /**
     * Adds the six counters, stores the sum in total and returns it as a decimal string; e.g. 25 +
     * 25 + 20 + 10 + 10 + 10 returns "100", which the watchers display as "100%".
     */
    private String total_happy_base(){

        total = person + family + friend + help + money + hobby;

        return String.valueOf(total);
    }

    private void happy_next(){
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each setText fires that field's watcher, so this also refreshes the counters, rewrites
     * baseItem with normalized values and updates tv_total. It needs the EditTexts to be looked up
     * first, or it throws NullPointerException.
     */
    public void setHappBase(){
        et_person.setText(HappyActivity.baseItem.person);
        et_family.setText(HappyActivity.baseItem.family);
        et_friend.setText(HappyActivity.baseItem.friend);
        et_help.setText(HappyActivity.baseItem.help);
        et_money.setText(HappyActivity.baseItem.money);
        et_hobby.setText(HappyActivity.baseItem.hobby);
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
