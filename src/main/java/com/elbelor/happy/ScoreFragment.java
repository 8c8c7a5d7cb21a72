/*
 * Collects six percentage ratings from seek bars and sends them, with the six-way base split, to
 * the server's "happy" endpoint. Each seek bar writes its progress as a string into the shared
 * static HappyActivity.happyItem and shows it as "N%" in its label. The count button reads those
 * labels, refuses to continue while any shows "0%", then POSTs baseItem and happyItem as one JSON
 * string. A true "result" reply copies the server's ids, value and times into both shared items,
 * saves them through HappyDAO and shows the value in total_tv. The inflated view is cached in
 * mBaseView, so widget lookups and listeners are set up once per fragment instance.
 */
package com.elbelor.happy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.hjq.toast.Toaster;
import com.elbelor.Const.Const;
import com.elbelor.R;
import com.elbelor.bljson.BlJSON;
import com.elbelor.main.LoadingDialogUtils;
import com.elbelor.service.CalawaService;
import com.elbelor.util.Event;
import com.elbelor.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * It is mainly used for inputting values and calculation.
 */
public class ScoreFragment extends Fragment {
    private CalawaService mService ;
    private HappyActivity parentActivity;

    /**
     * Cached root view; once set, later onCreateView calls skip inflation and lookups, so the
     * widgets keep their progress and listeners for the life of this fragment instance.
     */
    private View mBaseView;
    /**
     * Refreshed from getActivity() on each onCreateView and used as the context for the Toasts in
     * the count check.
     */
    private Context mContext;
    private View exit;
    private ImageView img_back;
    private BroadcastReceiver receiver;
    private SharedPreferences sp;

    /**
     * Each label shows its seek bar's progress as "N%"; the count button tests these texts, not
     * the seek bars, to decide whether a rating was set.
     */
    private TextView person_tv,family_tv,friend_tv,money_tv,help_tv,hobby_tv,total_tv;
    private SeekBar sb_person,sb_family,sb_friend,sb_money,sb_help,sb_hobby;
    private Button count_btn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = this.getActivity();
        // Only the first creation inflates and wires widgets; a reused view already has its
        // listeners attached.
        if (mBaseView == null){
            // inflate layout
            mBaseView =inflater.inflate(R.layout.happy_score_fragment,null);

            // Textview id
            person_tv = mBaseView.findViewById(R.id.person_tv);
            family_tv = mBaseView.findViewById(R.id.family_tv);
            friend_tv = mBaseView.findViewById(R.id.friend_tv);
            money_tv = mBaseView.findViewById(R.id.money_tv);
            help_tv = mBaseView.findViewById(R.id.help_tv);
            hobby_tv = mBaseView.findViewById(R.id.hobby_tv);
            total_tv = mBaseView.findViewById(R.id.total_tv);

            // seekbar
            sb_person = mBaseView.findViewById(R.id.sb_person);
            sb_family = mBaseView.findViewById(R.id.sb_family);
            sb_friend = mBaseView.findViewById(R.id.sb_friend);
            sb_money = mBaseView.findViewById(R.id.sb_money);
            sb_help = mBaseView.findViewById(R.id.sb_help);
            sb_hobby = mBaseView.findViewById(R.id.sb_hobby);

            // seekbar listener
            sb_person.setOnSeekBarChangeListener(personChangeListener);
            sb_family.setOnSeekBarChangeListener(familyChangeListener);
            sb_friend.setOnSeekBarChangeListener(friendChangeListener);
            sb_money.setOnSeekBarChangeListener(moneyChangeListener);
            sb_help.setOnSeekBarChangeListener(helpChangeListener);
            sb_hobby.setOnSeekBarChangeListener(hobbyChangeListener);
            count_btn = mBaseView.findViewById(R.id.count_btn);
            count_btn.setOnClickListener(countOnClickListener);
        }

        // Detach the cached view from its previous parent before reusing it.
        ViewGroup parent = (ViewGroup) mBaseView.getParent();
        // A View can have only one parent, and attaching one that still has a parent throws
        // IllegalStateException, so the cached view is removed from its old container first.
        if (parent != null) {
            parent.removeView(mBaseView);
        }
        // The cast requires the hosting activity to be a HappyActivity, otherwise it throws
        // ClassCastException.
        parentActivity = (HappyActivity) getActivity();

        return mBaseView;
    }

    /**
     * fromUser is ignored, so programmatic progress changes update happyItem too; progress 40
     * stores "40" in happyItem.person and shows "40%".
     */
    private SeekBar.OnSeekBarChangeListener personChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            HappyActivity.happyItem.person = progress + "";
            person_tv.setText(progress+"%");
        }

        // Touch start and stop need no handling; only progress changes update state.
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Same pattern as the person listener, targeting happyItem.family and family_tv.
     */
    private SeekBar.OnSeekBarChangeListener familyChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            HappyActivity.happyItem.family = progress + "";
            family_tv.setText(progress+"%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Same pattern, targeting happyItem.friend and friend_tv.
     */
    private SeekBar.OnSeekBarChangeListener friendChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            HappyActivity.happyItem.friend = progress + "";
            friend_tv.setText(progress+"%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Same pattern, targeting happyItem.money and money_tv.
     */
    private SeekBar.OnSeekBarChangeListener moneyChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            HappyActivity.happyItem.money = progress + "";
            money_tv.setText(progress+"%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Same pattern, targeting happyItem.help and help_tv.
     */
    private SeekBar.OnSeekBarChangeListener helpChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            HappyActivity.happyItem.help = progress + "";
            help_tv.setText(progress+"%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * Same pattern, targeting happyItem.hobby and hobby_tv.
     */
    private SeekBar.OnSeekBarChangeListener hobbyChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            HappyActivity.happyItem.hobby = progress + "";
            hobby_tv.setText(progress+"%");
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    /**
     * The touch action of the counting button.
     */
    private View.OnClickListener countOnClickListener = new View.OnClickListener(){
        // Labels are tested in a fixed order (person, family, friend, money, help, hobby) and only
        // the first one reading exactly "0%" gets a message; e.g. person 30% with family and
        // friend both 0% reports family only. doCalculate runs only when none reads "0%".
        @Override
        public void onClick(View v) {
            if(person_tv.getText().toString().equals("0%")){
                Toaster.show(R.string.happy_toast_person_value);
            }else if(family_tv.getText().toString().equals("0%")){
                Toast toast = Toast.makeText(mContext, getResources().getString(R.string.happy_toast_family_value), Toast.LENGTH_LONG);
                toast.show();
            }else if(friend_tv.getText().toString().equals("0%")){
                Toast toast = Toast.makeText(mContext, getResources().getString(R.string.happy_toast_friend_value), Toast.LENGTH_LONG);
                toast.show();
            }else if(money_tv.getText().toString().equals("0%")){
                Toast toast = Toast.makeText(mContext, getResources().getString(R.string.happy_toast_money_value), Toast.LENGTH_LONG);
                toast.show();
            }else if(help_tv.getText().toString().equals("0%")){
                Toast toast = Toast.makeText(mContext, getResources().getString(R.string.happy_toast_help_value), Toast.LENGTH_LONG);
                toast.show();
            }else if(hobby_tv.getText().toString().equals("0%")){
                Toast toast = Toast.makeText(mContext, getResources().getString(R.string.happy_toast_hobby_value), Toast.LENGTH_LONG);
                toast.show();
            }else{
                doCalculate();
            }
        }

        /**
         * Do the actual calculation process.
         */
        private void doCalculate() {
            // The dialog is shown and the button disabled before the request starts, so a second
            // tap cannot send a duplicate save while one is in flight.
            LoadingDialogUtils.show(getActivity(),true);
            count_btn.setEnabled(false);

            // The body carries the username, the six base shares as hb_* and the happyItem values
            // as hv_*; meaning and efficiency are sent as happyItem holds them, since this
            // fragment never writes those two.
            BlJSON json = new BlJSON();
            json.addAttrib("username", Utils.getUsername());
            json.addAttrib("hb_person", HappyActivity.baseItem.person);
            json.addAttrib("hb_family", HappyActivity.baseItem.family);
            json.addAttrib("hb_friend", HappyActivity.baseItem.friend);
            json.addAttrib("hb_money", HappyActivity.baseItem.money);
            json.addAttrib("hb_help", HappyActivity.baseItem.help);
            json.addAttrib("hb_hobby", HappyActivity.baseItem.hobby);
            json.addAttrib("hv_meaning", HappyActivity.happyItem.meaning);
            json.addAttrib("hv_efficiency", HappyActivity.happyItem.efficiency);
            json.addAttrib("hv_person", HappyActivity.happyItem.person);
            json.addAttrib("hv_family", HappyActivity.happyItem.family);
            json.addAttrib("hv_friend", HappyActivity.happyItem.friend);
            json.addAttrib("hv_money", HappyActivity.happyItem.money);
            json.addAttrib("hv_help", HappyActivity.happyItem.help);
            json.addAttrib("hv_hobby", HappyActivity.happyItem.hobby);

            // The endpoint is the server plugin base URL with "happy" appended; the JSON travels
            // as the jsonStr parameter next to type=save.
            String url = Utils.getServerPluginUrl() + "happy";
            RequestParams params = new RequestParams(url);
            params.addParameter("type", "save");
            params.addParameter("jsonStr", json.toJSONString());
            x.http().request(HttpMethod.POST, params, new Callback.CommonCallback<String>() {
                // Cancel, error and a false "result" re-enable count_btn. After a saved result it
                // stays disabled.
                @Override
                public void onCancelled(CancelledException cex) {
                    Toast.makeText(x.app(), "Cancle", Toast.LENGTH_LONG).show();
                    System.out.println("-------发送取消-----"+"cex:"+cex.toString());
                    count_btn.setEnabled(true);
                    LoadingDialogUtils.dismiss();
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(x.app(), "Error", Toast.LENGTH_LONG).show();
                    System.out.println("-------发送错误-----"+"ex:"+ex.toString());
                    count_btn.setEnabled(true);
                    LoadingDialogUtils.dismiss();
                }
                @Override
                public void onFinished() {
                    // xUtils calls onFinished after success, error or cancel, so this event is
                    // posted whatever the outcome and subscribers cannot tell success from failure
                    // by it alone.
                    System.out.println("-------发送完成-----");
                    Event event = new Event<String>();
                    event.action = Const.ABO_HAPPY_EVENT_FINISH_SAVE_HAPPY;
                    EventBus.getDefault().post(event);
                    LoadingDialogUtils.dismiss();
                }

                @Override
                public void onSuccess(String re) {
                    // Only a true "result" updates local state. Otherwise nothing is stored,
                    // total_tv keeps its old text, and an error message is shown.
                    BlJSON json = new BlJSON(re);
                    if(json.getBoolean("result")){
                        // The reply's create_time and edit_time are written into both the base
                        // item and the value item, so the two records carry the same times.
                        HappyActivity.baseItem.hb_id = json.getInt("hb_id");
                        HappyActivity.baseItem.create_time = json.getStr("create_time");
                        HappyActivity.baseItem.edit_time = json.getStr("edit_time");

                        HappyActivity.happyItem.hv_id = json.getInt("hv_id");
                        HappyActivity.happyItem.value = json.getStr("hv_value");
                        HappyActivity.happyItem.create_time = json.getStr("create_time");
                        HappyActivity.happyItem.edit_time = json.getStr("edit_time");

                        // Saved only after the ids are copied, so the stored rows carry the
                        // server's hb_id and hv_id.
                        HappyDAO.getInstance().saveHappyBase(HappyActivity.baseItem);
                        HappyDAO.getInstance().saveHappyValue(HappyActivity.happyItem);
                        // The server's hv_value string is shown as returned, without the "%"
                        // suffix the rating labels use.
                        total_tv.setText(HappyActivity.happyItem.value);
                    }else{
                        Toast.makeText(x.app(), "Error", Toast.LENGTH_LONG).show();
                        count_btn.setEnabled(true);
                    }
                    LoadingDialogUtils.dismiss();
                }
            });
        }
    };

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
