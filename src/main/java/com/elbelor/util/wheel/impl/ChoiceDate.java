/*
 * Shows a year, month, day, hour, minute and second wheel picker in an AlertDialog and reports the
 * chosen value as a "yyyy-MM-dd HH:mm:ss" string through OnButtonClickListener. Construction runs
 * in a fixed order: initView inflates the layout, initData wires the click and change listeners,
 * getJsonData builds the label arrays and range bounds from the begin and end timestamps and the
 * birthday.json asset, initWheelView attaches adapters, and the full constructor then preselects
 * the show time with setDate. Wheel scrolling and the arrow buttons both update the mCurrent*Index
 * fields, which getTime reads. A year change rebuilds the month and day lists, and a month change
 * rebuilds the day list, so the day count follows the month, leap years and the range bounds. The
 * confirm and cancel buttons dismiss the dialog that openDialog creates, so openDialog must run
 * first.
 */
package com.elbelor.util.wheel.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbelor.R;
import com.elbelor.util.Utils;
import com.elbelor.util.wheel.OnWheelChangedListener;
import com.elbelor.util.wheel.WheelView;
import com.elbelor.util.wheel.adapters.ArrayWheelAdapter;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements both listener types, so this one instance handles every button click and every wheel
 * change.
 */
public class ChoiceDate implements View.OnClickListener,OnWheelChangedListener{
    /**
     * Registers the single callback that receives the formatted time on confirm; with none set,
     * confirm only dismisses the dialog.
     */
    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.mButtonClickListener = onButtonClickListener;
    }

    private OnButtonClickListener mButtonClickListener;

    /**
     * Inflated content view, created once in initView and handed to the dialog on every openDialog
     * call.
     */
    private View mRootView;
    private LinearLayout ll_select_date;
    private LinearLayout ll_select_time;

    private TextView mTitle;
    private WheelView mWlYear;
    private WheelView mWlMonth;
    private WheelView mWlDay;
    private WheelView mWlHour;
    private WheelView mWlMinute;
    private WheelView mWlSecond;

    private RelativeLayout rl_hour;
    private RelativeLayout rl_minute;
    private RelativeLayout rl_second;

    /**
     * Labels shown by each wheel; wheel positions index into these arrays, so getTime and setDate
     * depend on them matching the current adapters.
     */
    private String[] mYear;
    private String[] mMonth;
    private String[] mDay;
    private String[] mHour;
    private String[] mMinute;
    private String[] mSecond;

    private Button mBtnSure;
    private Button mBtnCancel;

    /**
     * Created lazily by openDialog and then reused, so repeated calls show the same dialog.
     */
    private AlertDialog.Builder build;
    private AlertDialog dialog;

    private Context mContext;
    /**
     * Read by initView to show or hide the time columns, so it must be set before initView runs;
     * the one-argument constructor leaves it false.
     */
    private boolean isShowTime;

    private ImageButton mIvUp1,mIvUp2,mIvUp3,mIvUp4,mIvUp5,mIvUp6;
    private ImageButton mIvDown1,mIvDown2,mIvDown3,mIvDown4,mIvDown5,mIvDown6;

    /**
     * Mirror the selected position of each wheel; onChanged and the arrow buttons write them and
     * getTime reads them.
     */
    private int mCurrentYearIndex;
    private int mCurrentMouthIndex;
    private int mCurrentDayIndex;
    private int mCurrentHourIndex;
    private int mCurrentMinuteIndex;
    private int mCurrentSecondIndex;

    /**
     * Inclusive range bounds parsed in getJsonData; updateDays uses them to trim the day list in
     * the first and last month of the range.
     */
    private int begin_year = 0;
    private int begin_month = 0;
    private int begin_day = 0;
    private int end_year = 0;
    private int end_month = 0;
    private int end_day = 0;

    /**
     * Accumulates the decoded asset text; as a field it keeps its content across calls of
     * getJsonData.
     */
    StringBuffer datas = new StringBuffer();

    /**
     * Passes zero for both bounds and preselects nothing; the time columns stay hidden because
     * isShowTime is false.
     */
    public ChoiceDate(Context context) {
        this.mContext = context;
        initView();
        initData(0,0);
    }

    /**
     * isShowTime is assigned before initView so the visibility branch sees it, and setDate runs
     * last because it searches the arrays built by initData.
     */
    public ChoiceDate(Context context,long begin_time,long end_time, long show_time,boolean showTime) {
        this.isShowTime = showTime;
        this.mContext = context;
        initView();
        initData(begin_time,end_time);
        setDate(Utils.longTimeToDateStr(show_time));
    }

    /**
     * Selects the wheels that match a formatted "date time" string by splitting on the space, then
     * on '-' and ':'. A leading minus makes split("-") yield an empty first element, so start
     * shifts the field indexes by one, and the minus is put back on the year to match formatYear
     * labels such as "-0005".
     */
    private void setDate(String time) {
        String[] split = time.split(" ");
        String[] split1 = split[0].split("-");
        String[] split2 = split[1].split(":");
        int start = 0;
        if (time.subSequence(0, 1).equals("-")) {
            start = 1;
        }

        if (split.length == 2) {
            String year = split1[start];
            if (time.subSequence(0, 1).equals("-")) {
                year = "-" + year;
            }
            String month = split1[start + 1];
            String day = split1[start + 2];

            String hour = split2[0];
            String minute = split2[1];
            String second = split2[2];

            // When no label matches, a wheel keeps its current position because setCurrentItem is
            // never called for it.
            for (int i = 0; i < mYear.length; i++) {
                if (year.equals(mYear[i])) {
                    mWlYear.setCurrentItem(i);
                    break;
                }
            }
            // Month and day labels are unpadded ("3"), so one leading zero is stripped, turning
            // "03" into "3". The day search uses whatever mDay updateDays built last, i.e. the day
            // list of the currently selected month.
            for (int i = 0; i < mMonth.length; i++) {
                if (month.startsWith("0")) {
                    month = month.substring(1);
                }
                if (month.equals(mMonth[i])) {
                    mWlMonth.setCurrentItem(i);
                    break;
                }
            }
            for (int i = 0; i < mDay.length; i++) {
                if (day.startsWith("0")) {
                    day = day.substring(1);
                }
                if (day.equals(mDay[i])) {
                    mWlDay.setCurrentItem(i);
                    break;
                }
            }

            // Hour, minute and second labels are zero-padded, so the parsed parts are compared
            // unchanged.
            for (int i = 0; i < mHour.length; i++) {
                if (hour.equals(mHour[i])) {
                    mWlHour.setCurrentItem(i);
                    break;
                }
            }
            for (int i = 0; i < mMinute.length; i++) {
                if (minute.equals(mMinute[i])) {
                    mWlMinute.setCurrentItem(i);
                    break;
                }
            }
            for (int i = 0; i < mSecond.length; i++) {
                if (second.equals(mSecond[i])) {
                    mWlSecond.setCurrentItem(i);
                    break;
                }
            }

        }
    }

    /**
     * Only looks views up; listeners and data are attached afterwards in initData, which needs
     * every field found here.
     */
    public void initView() {
        mRootView = View.inflate(mContext, R.layout.layout_wheelview_birthday, null);
        ll_select_date = (LinearLayout) mRootView.findViewById(R.id.ll_select_date);
        ll_select_time = (LinearLayout) mRootView.findViewById(R.id.ll_select_time);
        mTitle = (TextView) mRootView.findViewById(R.id.title);
        rl_hour = (RelativeLayout) mRootView.findViewById(R.id.rl_hour);
        rl_minute = (RelativeLayout) mRootView.findViewById(R.id.rl_minute);
        rl_second = (RelativeLayout) mRootView.findViewById(R.id.rl_second);

        // Both the time row and each time column are toggled, so date-only mode hides the time
        // part entirely, while getTime still appends the time wheels' values.
        if (isShowTime) {
            ll_select_time.setVisibility(View.VISIBLE);
            rl_hour.setVisibility(View.VISIBLE);
            rl_minute.setVisibility(View.VISIBLE);
            rl_second.setVisibility(View.VISIBLE);
        } else {
            ll_select_time.setVisibility(View.GONE);
            rl_hour.setVisibility(View.GONE);
            rl_minute.setVisibility(View.GONE);
            rl_second.setVisibility(View.GONE);
        }

        mWlYear = (WheelView) mRootView.findViewById(R.id.wl_year);
        mWlMonth = (WheelView) mRootView.findViewById(R.id.wl_month);
        mWlDay = (WheelView) mRootView.findViewById(R.id.wl_day);
        mWlHour = (WheelView) mRootView.findViewById(R.id.wl_hour);
        mWlMinute = (WheelView) mRootView.findViewById(R.id.wl_minute);
        mWlSecond = (WheelView) mRootView.findViewById(R.id.wl_second);

        mBtnSure = (Button) mRootView.findViewById(R.id.btn_sure);
        mBtnCancel = (Button) mRootView.findViewById(R.id.btn_cancel);

        mIvUp1 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_up1);
        mIvDown1 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_down1);

        mIvUp2 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_up2);
        mIvDown2 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_down2);

        mIvUp3 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_up3);
        mIvDown3 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_down3);

        mIvUp4 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_up4);
        mIvDown4 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_down4);

        mIvUp5 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_up5);
        mIvDown5 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_down5);

        mIvUp6 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_up6);
        mIvDown6 = (ImageButton) mRootView.findViewById(R.id.iv_arrow_down6);
    }

    /**
     * Order matters: listeners are attached first, getJsonData then builds the label arrays and
     * bounds, and initWheelView needs those arrays to create adapters.
     */
    public void initData(long begin_time,long end_time) {
        mBtnSure.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);

        mIvUp1.setOnClickListener(this);
        mIvDown1.setOnClickListener(this);

        mIvUp2.setOnClickListener(this);
        mIvDown2.setOnClickListener(this);

        mIvUp3.setOnClickListener(this);
        mIvDown3.setOnClickListener(this);

        mIvUp4.setOnClickListener(this);
        mIvDown4.setOnClickListener(this);

        mIvUp5.setOnClickListener(this);
        mIvDown5.setOnClickListener(this);

        mIvUp6.setOnClickListener(this);
        mIvDown6.setOnClickListener(this);
        getJsonData(begin_time,end_time);
        initWheelView();
    }


    /**
     * Attaches adapters. updateMonths creates the month adapter and, through updateDays, the day
     * adapter, so neither is set directly here.
     */
    private void initWheelView() {
        mWlYear.addChangingListener(this);
        mWlMonth.addChangingListener(this);
        mWlDay.addChangingListener(this);
        mWlHour.addChangingListener(this);
        mWlMinute.addChangingListener(this);
        mWlSecond.addChangingListener(this);

        mWlYear.setVisibleItems(3);
        mWlMonth.setVisibleItems(3);
        mWlDay.setVisibleItems(3);
        mWlHour.setVisibleItems(3);
        mWlMinute.setVisibleItems(3);
        mWlSecond.setVisibleItems(3);


        mWlYear.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mYear));
        updateMonths();
        mWlHour.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mHour));
        mWlMinute.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mMinute));
        mWlSecond.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mSecond));
    }

    /**
     * Parses both timestamps into the six bound fields by splitting the formatted text on '-'
     * alone; unlike getJsonData it neither drops a time part nor skips a leading minus.
     */
    private void getData(long begin_time, long end_time) {
        String begin = Utils.longTimeToDateStr(begin_time);
        String end = Utils.longTimeToDateStr(end_time);
        String[] split = begin.split("-");
        String[] split1 = end.split("-");
        begin_year = Integer.parseInt(split[0]);
        begin_month = Integer.parseInt(split[1]);
        begin_day = Integer.parseInt(split[2]);

        end_year = Integer.parseInt(split1[0]);
        end_month = Integer.parseInt(split1[1]);
        end_day = Integer.parseInt(split1[2]);
    }


    /**
     * Rebuilds twelve labels "1" to "12" on every call, replacing the month list read from the
     * asset, then rebuilds the day list for the current month.
     */
    private void updateMonths() {
        mMonth = new String[12];
        for (int i = 0; i < 12; i++) {
            mMonth[i] = (i + 1) + "";
        }
        mWlMonth.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mMonth));
        updateDays();
    }

    /**
     * Derives the month length from the selected month and year labels, falling back to month 1
     * and year 2000 when a label equals the select_please string. Padded year labels parse
     * numerically, so "-0500" gives -500 and "0042" gives 42.
     */
    private void updateDays() {
        String mon = mMonth[mWlMonth.getCurrentItem()];
        int month;

        if (mon.equals(mContext.getString(R.string.select_please))) {
            month = Integer.parseInt("1");
        } else {
            month = Integer.parseInt(mon);
        }

        String yea = mYear[mWlYear.getCurrentItem()];
        int year;
        if (yea.equals(mContext.getString(R.string.select_please))) {
            year = Integer.valueOf("2000");
        } else {
            year = Integer.valueOf(yea);
        }
        // Below September, odd months and August have 31 days, February 28 or 29, and April and
        // June 30; from September on, months 9 and 11 have 30 and months 10 and 12 have 31. Leap
        // years follow the Gregorian rule, so 2000 gives 29 and 1900 gives 28.
        if (month < 9) {
            if (month % 2 == 0) {
                if (month == 8) {
                    updateDays(year, month, 31);
                } else {
                    if (month == 2) {
                        if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0)) {
                            updateDays(year, month, 29);
                        } else {
                            updateDays(year, month, 28);
                        }
                    } else {
                        updateDays(year, month, 30);
                    }
                }
            } else {
                updateDays(year, month, 31);
            }
        } else {
            if (month % 2 != 0) {
                updateDays(year, month, 30);
            } else {
                updateDays(year, month, 31);
            }
        }

        // Moves the selection back onto the last day when the new month is shorter, e.g. index 30
        // (the 31st) becomes index 29 after switching to a 30-day month.
        if (mWlDay.getCurrentItem() >= mDay.length) {
            mWlDay.setCurrentItem(mDay.length - 1);
        }

        mWlDay.setViewAdapter(new ArrayWheelAdapter<String>(mContext, mDay));
    }

    /**
     * Fills mDay for a month of day days, trimmed by the range: the begin month starts at
     * begin_day, the end month stops at end_day, a month that is both spans begin_day to end_day,
     * and any other month runs from 1 to day. With the range 2020-03-15 to 2021-06-10, March 2020
     * yields "15" to "31" (17 labels) and June 2021 yields "1" to "10".
     */
    private void updateDays(int year, int month, int day) {
        // Both bounds lie in this year, so only the month decides which bound applies.
        if (begin_year == year && end_year == year) {//all are same
            if (begin_month == month && end_month == month) {
                mDay = new String[end_day - begin_day + 1];
                for (int i = 0; i < (end_day - begin_day + 1); i++) {
                    mDay[i] = (begin_day + i) + "";
                }
            } else if (begin_month == month) {
                mDay = new String[day - begin_day + 1];
                for (int i = 0; i < (day - begin_day + 1); i++) {
                    mDay[i] = (begin_day + i) + "";
                }
            } else if (end_month == month) {
                mDay = new String[end_day];
                for (int i = 0; i < end_day; i++) {
                    mDay[i] = (i + 1) + "";
                }
            } else {
                mDay = new String[day];
                for (int i = 0; i < day; i++) {
                    mDay[i] = (i + 1) + "";
                }
            }
        } else {
            // The bounds lie in different years, so a bound applies only when both its year and
            // its month match.
            if (begin_year == year && begin_month == month) {
                mDay = new String[day - begin_day + 1];
                for (int i = 0; i < (day - begin_day + 1); i++) {
                    mDay[i] = (begin_day + i) + "";
                }
            } else if (end_year == year && end_month == month) {
                mDay = new String[end_day];
                for (int i = 0; i < end_day; i++) {
                    mDay[i] = (i + 1) + "";
                }
            } else {
                mDay = new String[day];
                for (int i = 0; i < day; i++) {
                    mDay[i] = (i + 1) + "";
                }
            }
        }
    }

    /**
     * Parses the date parts of both bounds, then reads birthday.json to build the label arrays.
     * Years either come from the asset or are generated from the bounds. Months and days come from
     * the asset, and initWheelView replaces them through updateMonths and updateDays. Hours,
     * minutes and seconds are generated here.
     */
    private void getJsonData(long begin_time, long end_time) {
        String begin = Utils.longTimeToDateStr(begin_time);
        String end = Utils.longTimeToDateStr(end_time);

        // Only the date part before the space is used. A leading minus produces an empty first
        // element after split("-"), which the start offsets skip.
        String[] split0 = begin.split(" ");
        String[] split1 = end.split(" ");

        String[] split = split0[0].split("-");
        String[] split2 = split1[0].split("-");

        int start1 = 0; //表示要起始位置
        int start2 = 0; //表示要起始位置
        if (begin.subSequence(0, 1).equals("-")) {
            start1 = 1;
        }

        if (end.subSequence(0, 1).equals("-")) {
            start2 = 1;
        }

        begin_year = Integer.parseInt(split[start1]);
        begin_month = Integer.parseInt(split[start1 + 1]);
        begin_day = Integer.parseInt(split[start1 + 2]);

        end_year = Integer.parseInt(split2[start2]);
        end_month = Integer.parseInt(split2[start2 + 1]);
        end_day = Integer.parseInt(split2[start2 + 2]);

        // The year parsed after skipping the minus is positive, so a timestamp below this constant
        // gets its year negated here instead.
        if (begin_time < Long.parseLong("-62167420800000")) {
            begin_year = -begin_year;
        }
        if (end_time < Long.parseLong("-62167420800000")) {
            end_year = -end_year;
        }

        InputStream is = null;
        try {
            is = (mContext.getAssets().open("birthday.json"));
            // The asset is read in 1024-byte chunks, each decoded as gb2312 and appended to datas,
            // and the whole text is then parsed as JSON.
            byte[] bt = new byte[1024];
            int length = 0;
            while ((length = is.read(bt)) != -1) {
                datas.append(new String(bt, 0, length, "gb2312"));
            }
            JSONObject json = new JSONObject(datas.toString());
            JSONArray year_array = json.getJSONArray("year");
            JSONArray month_array = json.getJSONArray("month");
            JSONArray day_array = json.getJSONArray("day");
            System.out.println("begin_year:" + begin_year);
            System.out.println("end_year:" + end_year);
            // A begin year of 1970 takes the year list straight from the asset's "year" array. Any
            // other begin year generates the inclusive range, so 2018 to 2021 gives the four
            // labels "2018" to "2021".
            if (begin_year == 1970) {
                mYear = new String[year_array.length()];
            } else {
                mYear = new String[end_year - begin_year + 1];
            }

            mMonth = new String[month_array.length()];
            mDay = new String[day_array.length()];

            if (begin_year == 1970) {
                for (int i = 0; i < mYear.length; i++) {
                    mYear[i] = formatYear(Integer.parseInt(String.valueOf(year_array.get(i))));
                }
            } else {
                for (int i = 0; i < end_year - begin_year + 1; i++) {
                    mYear[i] = formatYear(begin_year + i);
                }
            }

            for (int i = 0; i < mMonth.length; i++) {
                mMonth[i] = String.valueOf(month_array.get(i));
            }
            for (int i = 0; i < mDay.length; i++) {
                mDay[i] = String.valueOf(day_array.get(i));
            }

            // Time labels are zero-padded to two digits, "00" to "23" and "00" to "59", which
            // setDate relies on when matching.
            mHour = new String[24];
            mMinute = new String[60];
            mSecond = new String[60];
            for (int i = 0; i < 24; i++) {
                if (i < 10) {
                    mHour[i] = "0" + i;
                } else {
                    mHour[i] = i + "";
                }
            }
            for (int i = 0; i < 60; i++) {
                if (i < 10) {
                    mMinute[i] = "0" + i;
                } else {
                    mMinute[i] = i + "";
                }
            }
            for (int i = 0; i < 60; i++) {
                if (i < 10) {
                    mSecond[i] = "0" + i;
                } else {
                    mSecond[i] = i + "";
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether parsing succeeded or not.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Pads the absolute value to four digits and keeps the minus in front: -5 gives "-0005", 42
     * gives "0042" and 0 gives "0000". Values of four or more digits, such as -1234 or 12345, are
     * printed unchanged.
     */
    private String formatYear(int year) {
        String y = "";
        if (year < 0) {
            if (year > -10) {
                y = "-" + "000" + Math.abs(year);
            } else if (year > -100) {
                y = "-" + "00" + Math.abs(year);
            } else if (year > -1000) {
                y = "-" + "0" + Math.abs(year);
            } else {
                y = year + "";
            }
        } else if (year == 0) {
            y = "000" + year;
        } else if (year > 0) {
            if (year < 10) {
                y = "000" + year;
            } else if (year > 9 && year < 100) {
                y = "00" + year;
            } else if (year > 99 && year < 1000) {
                y = "0" + year;
            } else {
                y = year + "";
            }
        }
        return y;
    }

    /**
     * Builder and dialog are created on the first call and reused afterwards; setView is repeated
     * on each call with the same root view.
     */
    public void openDialog() {
        if (build == null) {
            build = new AlertDialog.Builder(mContext);
        }
        if (dialog == null) {
            dialog = build.create();
        }
        dialog.setView(mRootView);
        dialog.show();
    }


    /**
     * Assembles the result from the tracked indexes rather than by querying the wheels.
     * Single-digit month and day labels get a leading zero, so year "2021", month "3", day "7",
     * hour "09", minute "05" and second "00" give "2021-03-07 09:05:00".
     */
    public String getTime() {
        String mon = mMonth[mCurrentMouthIndex];
        if (mon.length() == 1) {
            mon = "0" + mon;
        }
        String day = mDay[mCurrentDayIndex];
        if (day.length() == 1) {
            day = "0" + day;
        }
        String hour = mHour[mCurrentHourIndex];
        String minute = mMinute[mCurrentMinuteIndex];
        String second = mSecond[mCurrentSecondIndex];
        return mYear[mCurrentYearIndex] + "-" + mon + "-" + day + " " + hour + ":" + minute + ":"
                + second;
    }

    @Override
    public void onClick(View view) {
        // Confirm passes getTime to the listener before dismissing, and cancel only dismisses.
        int id = view.getId();
        if (id == R.id.btn_sure) {
            if (mButtonClickListener != null) {
                mButtonClickListener.onConfirm(getTime());
            }
            // dialog is created only by openDialog, and these buttons sit in the view that this
            // dialog shows.
            dialog.dismiss();

        } else if (id == R.id.btn_cancel) {
            dialog.dismiss();

        } else if (id == R.id.iv_arrow_up1) { //first column
            // Up steps to the previous label and down to the next; each returns early when the
            // index already sits at the first or last position, and setCurrentItem then moves the
            // wheel to the new index.
            if (mCurrentYearIndex == 0) {
                return;
            } else {
                mCurrentYearIndex--;
                mWlYear.setCurrentItem(mCurrentYearIndex);
            }
        } else if (id == R.id.iv_arrow_down1) {
            if (mCurrentYearIndex == mYear.length - 1) {
                return;
            } else {
                mCurrentYearIndex++;
                mWlYear.setCurrentItem(mCurrentYearIndex);
            }
        } else if (id == R.id.iv_arrow_up2) { //second column
            if (mCurrentMouthIndex == 0) {
                return;
            } else {
                mCurrentMouthIndex--;
                mWlMonth.setCurrentItem(mCurrentMouthIndex);
            }
        } else if (id == R.id.iv_arrow_down2) {
            if (mCurrentMouthIndex == mMonth.length - 1) {
                return;
            } else {
                mCurrentMouthIndex++;
                mWlMonth.setCurrentItem(mCurrentMouthIndex);
            }
        } else if (id == R.id.iv_arrow_up3) { //third column
            if (mCurrentDayIndex == 0) {
                return;
            } else {
                mCurrentDayIndex--;
                mWlDay.setCurrentItem(mCurrentDayIndex);
            }
        } else if (id == R.id.iv_arrow_down3) {
            if (mCurrentDayIndex == mDay.length - 1) {
                return;
            } else {
                mCurrentDayIndex++;
                mWlDay.setCurrentItem(mCurrentDayIndex);
            }
        } else if (id == R.id.iv_arrow_up4) { //fourth column
            if (mCurrentHourIndex == 0) {
                return;
            } else {
                mCurrentHourIndex--;
                mWlHour.setCurrentItem(mCurrentHourIndex);
            }
        } else if (id == R.id.iv_arrow_down4) {
            if (mCurrentHourIndex == mHour.length - 1) {
                return;
            } else {
                mCurrentHourIndex++;
                mWlHour.setCurrentItem(mCurrentHourIndex);
            }
        } else if (id == R.id.iv_arrow_up5) { //fifth column
            if (mCurrentMinuteIndex == 0) {
                return;
            } else {
                mCurrentMinuteIndex--;
                mWlMinute.setCurrentItem(mCurrentMinuteIndex);
            }
        } else if (id == R.id.iv_arrow_down5) {
            if (mCurrentMinuteIndex == mMinute.length - 1) {
                return;
            } else {
                mCurrentMinuteIndex++;
                mWlMinute.setCurrentItem(mCurrentMinuteIndex);
            }
        } else if (id == R.id.iv_arrow_up6) { //sixth column
            if (mCurrentSecondIndex == 0) {
                return;
            } else {
                mCurrentSecondIndex--;
                mWlSecond.setCurrentItem(mCurrentSecondIndex);
            }
        } else if (id == R.id.iv_arrow_down6) {
            if (mCurrentSecondIndex == mSecond.length - 1) {
                return;
            } else {
                mCurrentSecondIndex++;
                mWlSecond.setCurrentItem(mCurrentSecondIndex);
            }
        }
    }

    /**
     * Keeps the index fields in step with the wheels. A year change rebuilds months and days and a
     * month change rebuilds days, because the day count depends on both; the other wheels only
     * record their index.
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
        if (wheel == mWlHour) {
            mCurrentHourIndex = newValue;
        }
        if (wheel == mWlMinute) {
            mCurrentMinuteIndex = newValue;
        }
        if (wheel == mWlSecond) {
            mCurrentSecondIndex = newValue;
        }
    }

    /**
     * Callback for the confirm button; onConfirm receives the string built by getTime.
     */
    public interface OnButtonClickListener{
        public abstract void onConfirm(String time);
    }
}
