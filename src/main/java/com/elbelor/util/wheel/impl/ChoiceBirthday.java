/*
 * Builds a year, month and day picker from three wheels inside an alert dialog and hands the
 * chosen date to a listener as a hyphenated string. The constructor inflates the layout, loads the
 * year, month and day lists from the birthday.json asset, attaches adapters, and can preselect an
 * existing birthday. Index 0 of each list is the "please select" placeholder, so index 0 always
 * means nothing is chosen. Wheel changes flow through onChanged into the three current-index
 * fields, and a year or month change rebuilds the day list so its length fits that month. The
 * arrow buttons step the same indices, and the confirm button checks them before formatting the
 * result.
 */
package com.elbelor.util.wheel.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.hjq.toast.Toaster;
import com.elbelor.R;
import com.elbelor.util.wheel.OnWheelChangedListener;
import com.elbelor.util.wheel.WheelView;
import com.elbelor.util.wheel.adapters.ArrayWheelAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生日选择器
 *
 */
public class ChoiceBirthday implements View.OnClickListener, OnWheelChangedListener {

    /**
     * The inflated layout that holds every wheel and button; openDialog reuses it as the dialog
     * content.
     */
    private View                    mRootView;
    private OnButtonClickListener   mButtonClickListener;

    private WheelView               mWlYear;                 // 年
    private WheelView               mWlMonth;                // 月
    private WheelView               mWlDay;                  // 日

    private Button                  mBtnSure;
    private Button                  mBtnCancel;

    private ImageButton             mIvUp1, mIvDown1, mIvUp2,
                                    mIvDown2, mIvUp3, mIvDown3;

    /**
     * Option lists for the wheels; each has the placeholder at index 0 and real values from index
     * 1.
     */
    private String[]                mYear;
    private String[]                mMonth;
    /**
     * Replaced by updateDays whenever the year or month changes, so its length is the month's day
     * count plus one.
     */
    private String[]                mDay;
    private Context                 mContext;

    /**
     * Index 0 is the placeholder, so the confirm button rejects a selection while any of these
     * three indices is still 0.
     */
    private int                     mCurrentYearIndex      = 0;         //当前选择的年index
    private int                     mCurrentMouthIndex     = 0;         //当前选择的月index
    private int                     mCurrentDayIndex       = 0;        //当前选择的日index

    /**
     * Collects the raw asset text while getJsonData reads it; it is filled once per instance,
     * during construction.
     */
    StringBuffer   datas = new StringBuffer();

    /**
     * 生日选择器构造
     */
    public ChoiceBirthday(Context context){
        this.mContext = context;
        initView();
        initData();
    }

    /**
     * Same as the one-argument constructor, then preselects the wheels from a birthday string. The
     * lists must already exist, which is why setbirthday runs last.
     */
    public ChoiceBirthday(Context context, String birthday){
        this.mContext = context;
        initView();
        initData();
        setbirthday(birthday);
    }

    private void setbirthday(String birthday) {
        // Expects three hyphen-separated parts such as "1990-05-07"; any other part count leaves
        // the wheels where they are.
        String[] split = birthday.split("-");
        if (split.length == 3) {
            String y = split[0];
            String m = split[1];
            String d = split[2];

            // Each part is matched as text against the list entries, so a year that is not in the
            // list selects nothing.
            for (int i = 0; i < mYear.length; i++) {
                if (y.equals(mYear[i])) {
                    mWlYear.setCurrentItem(i);
                    break;
                }
            }
            for (int i = 0; i < mMonth.length; i++) {
                // Drops one leading zero so that "05" matches the list entry "5". Once stripped,
                // later passes of the loop leave the value alone.
                if (m.startsWith("0")) {
                    m = m.substring(1);
                }
                if (m.equals(mMonth[i])) {
                    mWlMonth.setCurrentItem(i);
                    break;
                }
            }
            for (int i = 0; i < mDay.length; i++) {
                if (d.startsWith("0")) {
                    d = d.substring(1);
                }
                if (d.equals(mDay[i])) {
                    mWlDay.setCurrentItem(i);
                    break;
                }
            }
        }

    }
    
    /**
     * 初始化视图
     */
    public void initView(){
        // Every view lookup below depends on the ids in this layout.
        mRootView = View.inflate(mContext, R.layout.layout_wheelview_birthday, null);
        mWlYear = (WheelView) mRootView.findViewById(R.id.wl_year);
        mWlMonth = (WheelView) mRootView.findViewById(R.id.wl_month);
        mWlDay = (WheelView) mRootView.findViewById(R.id.wl_day);
        mBtnSure = (Button) mRootView.findViewById(R.id.btn_sure);
        mBtnCancel = (Button) mRootView.findViewById(R.id.btn_cancel);
        mIvUp1 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_up1);
        mIvDown1 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_down1);
        mIvUp2 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_up2);
        mIvDown2 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_down2);
        mIvUp3 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_up3);
        mIvDown3 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_down3);
    }

    public void initData(){
        // Every button reports to this object's onClick, which tells them apart by view id.
        mBtnSure.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mIvUp1.setOnClickListener(this);
        mIvDown1.setOnClickListener(this);
        mIvUp2.setOnClickListener(this);
        mIvDown2.setOnClickListener(this);
        mIvUp3.setOnClickListener(this);
        mIvDown3.setOnClickListener(this);

        // The lists must be loaded before initWheelView, because that method builds adapters from
        // mYear and mMonth.
        getJsonData();
        initWheelView();
    }

    private void initWheelView() {

        // Registering this object as the changing listener is what keeps the three current-index
        // fields in step with the wheels.
        mWlYear.addChangingListener(this);
        mWlMonth.addChangingListener(this);
        mWlDay.addChangingListener(this);

        mWlYear.setVisibleItems(3);
        mWlMonth.setVisibleItems(3);
        mWlDay.setVisibleItems(3);

        mWlYear.setViewAdapter(new ArrayWheelAdapter<>(mContext, mYear));
        // Rebuilds the month adapter, and through it the day list, so the day wheel starts with a
        // length that fits.
        updateMonths();
    }

    /**
     * 更新月份
     */
    private void updateMonths() {
        // While no year is chosen, the month wheel is reset to its placeholder. updateDays then
        // follows the same cascade.
        if (mContext.getString(R.string.select_please).equals(mYear[mCurrentYearIndex])) {
            mWlMonth.setCurrentItem(0);
        }
        mWlMonth.setViewAdapter(new ArrayWheelAdapter<>(mContext, mMonth));
        updateDays();
    }

    /**
     * 更新天
     */
    private void updateDays() {
        // While no month is chosen, the day wheel is reset to its placeholder.
        if (mContext.getString(R.string.select_please).equals(mMonth[mCurrentMouthIndex])) {
            mWlDay.setCurrentItem(0);
        }
        String month = mMonth[mWlMonth.getCurrentItem()];
        String year = mYear[mWlYear.getCurrentItem()];
        int maxDays;
        // This local int shadows the mMonth field for the rest of the method. A placeholder month
        // counts as January and a placeholder year as 2000, so the day list still gets a real
        // length before both are chosen.
        int mMonth = Integer.parseInt(mContext.getString(R.string.select_please).equals(month) ? "1" : month);
        int mYearNum = Integer.valueOf(mContext.getString(R.string.select_please).equals(year) ? "2000" : year);
        // Months 1 to 8 have 31 days when odd or when the month is 8, and 30 otherwise, with
        // February handled apart. Months 9 to 12 have 31 days when even and 30 when odd.
        if(mMonth < 9){
            if(mMonth%2==0 && mMonth !=8){
                if(mMonth ==2){
                    // Gregorian leap rule. Year 1900 is divisible by 4 and by 100 but not by 400,
                    // so it gets 28 days and a 29-entry array; year 2000 is divisible by 400, so
                    // it gets 29 days.
                    if(mYearNum%4==0 && (mYearNum%100) !=0 || mYearNum%400==0){
                        maxDays = 29;
                        mDay = new String[maxDays + 1];
                        mDay[0] = mContext.getResources().getString(R.string.select_please);
                        for (int i = 1; i <= maxDays; i++) {
                            mDay[i] = i + "";
                        }
                    }else{
                        maxDays = 28;
                        mDay = new String[maxDays + 1];
                        mDay[0] = mContext.getResources().getString(R.string.select_please);
                        for (int i = 1; i <= maxDays; i++) {
                            mDay[i] = i + "";
                        }
                    }
                }else{
                    maxDays = 30;
                    mDay = new String[maxDays + 1];
                    mDay[0] = mContext.getResources().getString(R.string.select_please);
                    for (int i = 1; i <= maxDays; i++) {
                        mDay[i] = i + "";
                    }
                }
            }else{
                maxDays = 31;
                mDay = new String[maxDays + 1];
                mDay[0] = mContext.getResources().getString(R.string.select_please);
                for (int i = 1; i <= maxDays; i++) {
                    mDay[i] = i + "";
                }
            }
        }else{
            if(mMonth%2==0){
                maxDays = 31;
                mDay = new String[maxDays + 1];
                mDay[0] = mContext.getResources().getString(R.string.select_please);
                for (int i = 1; i <= maxDays; i++) {
                    mDay[i] = i + "";
                }
            }else{
                maxDays = 30;
                mDay = new String[maxDays + 1];
                mDay[0] = mContext.getResources().getString(R.string.select_please);
                for (int i = 1; i <= maxDays; i++) {
                    mDay[i] = i + "";
                }
            }
        }

        // Clamps a selection that no longer exists. Day 31 (index 31) followed by a switch to a
        // 28-day February becomes index 28, the last entry.
        if (mWlDay.getCurrentItem() >= mDay.length)
            mWlDay.setCurrentItem(mDay.length - 1);
        mWlDay.setViewAdapter(new ArrayWheelAdapter<>(mContext, mDay));
    }

    /**
     * Reads birthday.json from the assets in 1024-byte chunks, decodes each chunk as GB2312, and
     * fills the three lists behind a leading placeholder. It expects the JSON arrays "year",
     * "month" and "day".
     */
    private void getJsonData() {
        InputStream in = null;
        try {
            in = mContext.getAssets().open("birthday.json");
            byte[] buffer = new byte[1024];
            int readLength;
            while ((readLength = in.read(buffer)) != -1) {
                datas.append(new String(buffer, 0, readLength, "gb2312"));
            }
            try {
                JSONObject jsonObject = new JSONObject(datas.toString());
                JSONArray year = jsonObject.getJSONArray("year");
                JSONArray month = jsonObject.getJSONArray("month");
                JSONArray day = jsonObject.getJSONArray("day");
                System.out.println(day.toString());
                // Each array is one slot longer than its JSON array to make room for the
                // placeholder at index 0.
                mYear = new String[year.length() + 1];
                mMonth = new String[month.length() + 1];
                mDay = new String[day.length() + 1];
                int i;
                mYear[0] = mContext.getResources().getString(R.string.select_please);
                mMonth[0] = mContext.getResources().getString(R.string.select_please);
                mDay[0] = mContext.getResources().getString(R.string.select_please);
                // Copies JSON element i into slot i + 1, so the list index of a value is one more
                // than its JSON index.
                for (i = 0; i < mYear.length - 1; i++) {
                    mYear[i + 1] = String.valueOf(year.get(i));
                }
                for (i = 0; i < mMonth.length - 1; i++) {
                    mMonth[i + 1] = String.valueOf(month.get(i));
                }
                for (i = 0; i < mDay.length - 1; i++) {
                    mDay[i + 1] = String.valueOf(day.get(i));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whatever happened while reading.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Creates the builder and dialog only on the first call and reuses them afterward, setting the
     * same root view each time. It must run before the confirm or cancel buttons are pressed,
     * because they dismiss this dialog.
     */
    public void openDialog(){
        if(build == null){
            build = new AlertDialog.Builder(mContext);
        }

        if(dialog == null){
            dialog = build.create();
        }

        dialog.setView(mRootView);
        dialog.show();
    }

    private AlertDialog dialog;
    private AlertDialog.Builder build;

    /**
     * Formats the selection as year-month-day and pads a one-character month or day with a zero.
     * Year "1990", month "5" and day "7" give "1990-05-07".
     */
    public String getBirth() {
        String month = mMonth[mCurrentMouthIndex];
        String month_temp;
        if (month.length() == 1) {
            month_temp = "0" + month;
        }else {
            month_temp = month;
        }
        String day = mDay[mCurrentDayIndex];
        String day_temp;
        if (day.length() == 1) {
            day_temp = "0" + day;
        }else {
            day_temp = day;
        }
        return mYear[mCurrentYearIndex] + "-" + month_temp + "-" + day_temp;
    }

    public void setOnButtonClickListener(OnButtonClickListener l){
        this.mButtonClickListener = l;
    }

    /**
     * 按钮触发监听
     */
    public interface OnButtonClickListener{
        void onConfirm(String danhao);
    }

    @Override
    public void onClick(View v) {
        // Confirm checks year, then month, then day, shows a message for the first one still on
        // its placeholder, and stops there. Only a full date reaches the listener before the
        // dialog closes.
        if(v.getId() == R.id.btn_sure){
            if (mCurrentYearIndex == 0) {
                Toaster.show(R.string.select_valid_year);
                return;
            }
            if (mCurrentMouthIndex == 0) {
                Toaster.show(R.string.select_valid_month);
                return;
            }
            if (mCurrentDayIndex == 0) {
                Toaster.show(R.string.select_valid_day);
                return;
            }
            if(mButtonClickListener != null){
                mButtonClickListener.onConfirm(getBirth());
            }
            dialog.dismiss();
        }else if(v.getId() == R.id.btn_cancel){
            dialog.dismiss();
        }else if(v.getId() == R.id.iv_arrow_up1){
            // The arrow buttons step an index by one, stop at 0 or at the last entry, and then
            // move the wheel to match.
            if (mCurrentYearIndex == 0) {
                return;
            }
            mCurrentYearIndex = mCurrentYearIndex - 1;
            mWlYear.setCurrentItem(mCurrentYearIndex);
        }else if(v.getId() == R.id.iv_arrow_down1){
            if (mCurrentYearIndex == mYear.length - 1) {
                return;
            }
            mCurrentYearIndex = mCurrentYearIndex + 1;
            mWlYear.setCurrentItem(mCurrentYearIndex);
        }else if(v.getId() == R.id.iv_arrow_up2){
            if (mCurrentMouthIndex == 0) {
                return;
            }
            mCurrentMouthIndex = mCurrentMouthIndex - 1;
            mWlMonth.setCurrentItem(mCurrentMouthIndex);
        }else if(v.getId() == R.id.iv_arrow_down2){
            if (mCurrentMouthIndex == mMonth.length - 1) {
                return;
            }
            mCurrentMouthIndex = mCurrentMouthIndex + 1;
            mWlMonth.setCurrentItem(mCurrentMouthIndex);
        }else if(v.getId() == R.id.iv_arrow_up3){
            if (mCurrentDayIndex == 0) {
                return;
            }
            mCurrentDayIndex = mCurrentDayIndex - 1;
            mWlDay.setCurrentItem(mCurrentDayIndex);
        }else if(v.getId() == R.id.iv_arrow_down3){
            if (mCurrentDayIndex == mDay.length - 1) {
                return;
            }
            mCurrentDayIndex = mCurrentDayIndex + 1;
            mWlDay.setCurrentItem(mCurrentDayIndex);
        }
    }

    /**
     * A year change rebuilds the months and days. A month change rebuilds only the days. A day
     * change just records the index.
     */
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mWlYear) {
            mCurrentYearIndex = newValue;
            updateMonths();
        }
        if (wheel == mWlMonth) {
            mCurrentMouthIndex = newValue;
            updateDays();
        }
        if (wheel == mWlDay) {
            mCurrentDayIndex = newValue;
        }
    }
}
