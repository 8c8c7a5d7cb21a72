/*
 * Shows a bottom-sheet dialog with six scrolling pickers, for year down to second, and hands the
 * chosen moment to TimePickerCallback as "yyyy-MM-dd HH:mm:ss" when OK is tapped. The pickers
 * start from a compact story_time string when one is given, otherwise from the current clock. The
 * year picker spans -9999 up to one hundred years past the current year, with signed, zero-padded
 * labels. Holding the year picker for a second opens a text dialog where a year can be typed
 * directly. The day picker's range depends on year and month, so updateNumberOfDays is rerun after
 * every change to either, whether from scrolling, typed input or the setters. Callers construct
 * the object and then call show().
 */
package com.elbelor.story;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.elbelor.R;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerCustom {
    private final BottomSheetDialog bottomDialog;
    private final NumberPicker year, month, day, hour, minute, second;

    private long old_time = 0;

    /**
     * Posts the delayed long-press message; handleMessage builds and shows the typed-year dialog
     * on the constructor's thread.
     */
    private Handler handler = null;

    /**
     * 构造函数
     *  @param context    给个上下文。
     * @param story_time
     * @param callback   接口回调。
     */
    public TimePickerCustom(Context context, String story_time, final TimePickerCallback callback) {
        // 500 dp is turned into pixels here because getBottomDialog sets a raw layout height.
        bottomDialog = getBottomDialog(context, R.layout.number_picker_view_time, dpToPx(context, 500F));
        final Calendar calendar = Calendar.getInstance();

        //初始化最大年份
        final int yearValue = calendar.get(Calendar.YEAR);
        // Upper bound of the year range, also shown in the input hint; for a current year of 2024
        // it is 2124.
        final int endYear = yearValue + 100;

        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                InputFilter inputFilter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        // dstart is where the typed text would land, so each keystroke past index
                        // 4 is dropped. This caps typed input at five characters, enough for
                        // "-9999".
                        if (dstart > 4) return "";
                        for (int i = start; i < end; i++) {
                            if (!("-0123456789").contains(String.valueOf(source.charAt(i))))
                                return "";
                        }
                        // Returning null accepts the typed characters unchanged; only '-' and
                        // digits get this far.
                        return null;
                    }
                };
                final EditText inputServer = new EditText(context);
                inputServer.setHint(context.getString(R.string.time_picker_year_hint) + " " + endYear);
                inputServer.setFilters(new InputFilter[]{inputFilter});

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.time_picker_input_year)).setView(inputServer).setNegativeButton(context.getResources().getString(R.string.cancel), null);
                builder.setPositiveButton(context.getResources().getString(R.string.sure),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                String str = inputServer.getText().toString();

                                if(str.equals("")){
                                    return;
                                }

                                // A minus anywhere but the first position is rejected; a lone "-"
                                // passes this check but fails parseInt below.
                                if(str.indexOf("-") > 0){
                                    Toast.makeText(context, context.getString(R.string.time_picker_not_format), Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                int inputYear;
                                try {
                                    inputYear = Integer.parseInt(str);
                                } catch (NumberFormatException e) {
                                    Toast.makeText(context, context.getString(R.string.time_picker_not_format), Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // setValue comes from code rather than a scroll, so the day range
                                // is refreshed explicitly on the next line instead of through the
                                // year listener.
                                TimePickerCustom.this.year.setValue(inputYear);
                                updateNumberOfDays();
                                synchronized(TimePickerCustom.this.year) {
                                    TimePickerCustom.this.year.notify();
                                }
                            }
                        });
                builder.show();

                return false;
            }
        });

        //初始化界面控件的值
        year = bottomDialog.findViewById(R.id.year);
        year.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 长按一秒后弹出年份输入框
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // ACTION_DOWN arms the input dialog to open after one second, and ACTION_UP or
                    // ACTION_CANCEL before then cancels it. Returning false leaves the touch to the
                    // picker so it still scrolls.
                    handler.sendEmptyMessageDelayed(0, 1 * 1000);
                }
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    handler.removeMessages(0);
                }

                return false;
            }
        });

        // Count of year labels: 9999 negative years, year zero, and years 1 to current+100. For
        // 2024 that is 12125 entries, which matches the picker range -9999..2125.
        int diff = (yearValue+9999+100) + 1;

        String[] newYears = new String[diff];
        // Label index i stands for picker value i - 9999. For example, i = 0 is "-9999", i = 9999
        // is "0000" and i = 12023 is "2024". Every label is padded to four digits after any sign.
        for (int i = 0; i < diff; i++) {
            if (i < 9999) {
                int dif = Math.abs(i - 9999);
                String str = String.valueOf(dif);

                if (str.length() == 1)
                    newYears[i] = "-000" + dif;
                if (str.length() == 2)
                    newYears[i] = "-00" + dif;
                if (str.length() == 3)
                    newYears[i] = "-0" + dif;
                if (str.length() == 4)
                    newYears[i] = "-" + dif;
            }

            if(i == 9999){
                newYears[i] = "0000";
            }

            if (i > 9999) {
                int dif = i - 9999;
                String str = String.valueOf(dif);
                if (str.length() == 1)
                    newYears[i] = "000" + dif;
                if (str.length() == 2)
                    newYears[i] = "00" + dif;
                if (str.length() == 3)
                    newYears[i] = "0" + dif;
                if (str.length() == 4)
                    newYears[i] = dif + "";
            }
        }

        year.setMinValue(0 - 9999);
        // diff - 10000 equals the current year plus 100, the last value whose label the array
        // holds.
        year.setMaxValue(diff - 10000);
        year.setDisplayedValues(newYears);
        int innerYear = yearValue;
        // story_time is read as fixed-width digits yyyyMMddHHmmss. A leading "-" for negative
        // years shifts every later field one place right. For example, "20240506123045" gives
        // 2024-05-06 12:30:45, while "-00500301080509" gives year -50 with month at 5..7.
        if(story_time != null && !story_time.isEmpty()){
            if(story_time.contains("-")){
                innerYear = Integer.parseInt(story_time.substring(0, 5));
            }else{
                innerYear = Integer.parseInt(story_time.substring(0, 4));
            }

        }
        year.setValue(innerYear);

        month = bottomDialog.findViewById(R.id.month);
        int innerMonth = calendar.get(Calendar.MONTH) + 1;
        String[] newMonth = new String[12];
        for (int i = 0; i < 12; i++) {
            if (i + 1 < 10)
                newMonth[i] = "0" + (i + 1);
            else
                newMonth[i] = "" + (i + 1);
        }
        month.setMinValue(1);
        month.setMaxValue(12);
        month.setDisplayedValues(newMonth);
        if(story_time != null && !story_time.isEmpty()){
            if(story_time.contains("-")){
                innerMonth = Integer.parseInt(story_time.substring(5, 7));
            }else{
                innerMonth = Integer.parseInt(story_time.substring(4, 6));
            }
        }
        month.setValue(innerMonth);

        day = bottomDialog.findViewById(R.id.day);
        // The day range follows the length of the seeded year and month.
        int innerDay = calendar.get(Calendar.DAY_OF_MONTH);
        day.setMinValue(1);
        // Called before the day is given a value; it sets max and labels from the seeded year and
        // month, e.g. 29 for February 2024.
        updateNumberOfDays();
        if(story_time != null && !story_time.isEmpty()){
            if(story_time.contains("-")){
                innerDay = Integer.parseInt(story_time.substring(7, 9));
            }else{
                innerDay = Integer.parseInt(story_time.substring(6, 8));
            }
        }
        day.setValue(innerDay);

        hour = bottomDialog.findViewById(R.id.hour);
        int innerHour = calendar.get(Calendar.HOUR_OF_DAY);
        String[] newHours = new String[24];
        for (int i = 0; i < 24; i++) {
            if (i < 10)
                newHours[i] = "0" + i;
            else
                newHours[i] = "" + i;
        }
        hour.setMinValue(0);
        hour.setMaxValue(23);
        hour.setDisplayedValues(newHours);
        if(story_time != null && !story_time.isEmpty()){
            if(story_time.contains("-")){
                innerHour = Integer.parseInt(story_time.substring(9, 11));
            }else{
                innerHour = Integer.parseInt(story_time.substring(8, 10));
            }
        }
        hour.setValue(innerHour);

        minute = bottomDialog.findViewById(R.id.minute);
        int innerMinute = calendar.get(Calendar.MINUTE);
        String[] newMinutes = new String[60];
        for (int i = 0; i < 60; i++) {
            if (i < 10)
                newMinutes[i] = "0" + i;
            else
                newMinutes[i] = "" + i;
        }
        minute.setMinValue(0);
        minute.setMaxValue(59);
        minute.setDisplayedValues(newMinutes);
        if(story_time != null && !story_time.isEmpty()){
            if(story_time.contains("-")){
                innerMinute = Integer.parseInt(story_time.substring(11, 13));
            }else{
                innerMinute = Integer.parseInt(story_time.substring(10, 12));
            }
        }
        minute.setValue(innerMinute);

        second = bottomDialog.findViewById(R.id.second);
        int innerSecond = calendar.get(Calendar.SECOND);
        String[] newSeconds = new String[60];
        for (int i = 0; i < 60; i++) {
            if (i < 10)
                newSeconds[i] = "0" + i;
            else
                newSeconds[i] = "" + i;
        }
        second.setMinValue(0);
        second.setMaxValue(59);
        second.setDisplayedValues(newSeconds);
        if(story_time != null && !story_time.isEmpty()){
            if(story_time.contains("-")){
                innerSecond = Integer.parseInt(story_time.substring(13, 15));
            }else{
                innerSecond = Integer.parseInt(story_time.substring(12, 14));
            }
        }
        second.setValue(innerSecond);

        //绑定联动监听
        year.setOnValueChangedListener((picker, oldVal, newVal) -> {
            int oldDay = day.getValue();
            updateNumberOfDays();
            day.setValue(Math.min(oldDay, day.getMaxValue()));
        });
        month.setOnValueChangedListener((picker, oldVal, newVal) -> {
            int oldDay = day.getValue();
            updateNumberOfDays();
            day.setValue(Math.min(oldDay, day.getMaxValue()));
        });

        //弹窗控件的点击事件
        View cancelButton = bottomDialog.findViewById(R.id.cancel);
        View ok_button = bottomDialog.findViewById(R.id.ok);
        // Views are looked up in the inflated layout and may be absent, hence the null checks.
        if (cancelButton != null) {
            cancelButton.setOnClickListener(view -> bottomDialog.dismiss());
        }

        if (ok_button != null) {
            ok_button.setOnClickListener(view -> {
                bottomDialog.dismiss();

                // The result uses separators and a padded, signed year, e.g. "-0050-03-07
                // 08:05:09", unlike the compact form read from story_time.
                callback.setDate(getYearStr(year.getValue()) + "-" + getNumStr(month.getValue()) + "-" + getNumStr(day.getValue()) + " " + getNumStr(hour.getValue()) + ":" + getNumStr(minute.getValue()) + ":" + getNumStr(second.getValue()));
            });
        }
    }

    /**
     * 获取适配后的弹窗
     *
     * @param context  上下文。
     * @param layoutId 要显示的布局实列的引用Id。
     * @param px       弹窗的高度，单位px。
     * @return 一个弹窗。
     */
    private BottomSheetDialog getBottomDialog(Context context, Integer layoutId, int px) {
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(layoutId);
        dialog.setCancelable(true);
        // design_bottom_sheet is the material library's container for the sheet content; its
        // height and background are what size and frame the dialog.
        FrameLayout frameLayout = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (frameLayout != null) {
            frameLayout.setBackgroundResource(R.color.transparent);
            ViewGroup.LayoutParams lp = frameLayout.getLayoutParams();
            lp.height = px;
            frameLayout.setLayoutParams(lp);
        }
        return dialog;
    }

    /**
     * 将dp转px
     *
     * @param context {@link Context} 上下文
     * @param dp      dp的数值，如10f
     * @return 给定dp的像素值
     */
    private int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; 500 dp at density 1.5 gives
        // 750.5, truncated to 750.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * 显示弹窗
     */
    public void show() {
        bottomDialog.show();
    }

    /**
     * 设置年份的初始值
     *
     * @param yearValue 年份的初始值
     */
    public void setYearValue(int yearValue) {
        // Unlike scrolling, this path doesn't trigger the value-changed listener, so the day range
        // is refreshed by hand. The current day isn't clamped here.
        year.setValue(yearValue);
        updateNumberOfDays();
    }

    /**
     * 设置月份的初始值
     *
     * @param monthValue 月份的初始值
     */
    public void setMonthValue(int monthValue) {
        month.setValue(monthValue);
        updateNumberOfDays();
    }

    /**
     * 设置天的初始值
     *
     * @param dayValue 天的初始值
     */
    public void setDayValue(int dayValue) {
        // The value should lie within 1 and the current month length.
        day.setValue(dayValue);
    }

    /**
     * 更新当月的天数
     */
    private void updateNumberOfDays() {
        Calendar calendar = Calendar.getInstance();
        // Uses the chosen year and month on a fresh Calendar; day 1 is set first so a larger
        // current day can't carry into the next month.
        calendar.set(Calendar.YEAR, year.getValue());
        calendar.set(Calendar.MONTH, month.getValue() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // roll wraps day 1 back to the month's last day without changing the month, so the day
        // field then holds the month length, e.g. 30 for April.
        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        int numDays = calendar.get(Calendar.DAY_OF_MONTH);
        // Labels are cleared before the new maximum is set so a shorter old label array is never
        // paired with a larger range, then replaced with one sized to match.
        day.setDisplayedValues(null);
        day.setMaxValue(numDays);
        day.setDisplayedValues(getNewDays(numDays));
    }

    /**
     * 入参天的最大值，返回以天的数字化数组
     *
     * @param numDays 天的最大值
     * @return 以天的数字化数据
     */
    private String[] getNewDays(int numDays) {
        List<String> list = new ArrayList<>();
        // Produces "01" through the last day, one label per value from 1 to numDays.
        for (int i = 0; i < numDays; i++) {
            if (i + 1 < 10)
                list.add("0" + (i + 1));
            else
                list.add("" + (i + 1));
        }
        return list.toArray(new String[list.size()]);
    }

    //返回年
    private String getYearStr(int val)
    {
        String ret = "";

        // Pads to four digits after any sign, matching the picker labels: -50 becomes "-0050", 7
        // becomes "0007". A value of five or more digits would return the empty string.
        if(val < 0)
        {
            int dif = Math.abs(val);
            String str = String.valueOf(dif);
            if (str.length() == 1)
                ret = "-000" + dif;
            if (str.length() == 2)
                ret = "-00" + dif;
            if (str.length() == 3)
                ret = "-0" + dif;
            if (str.length() == 4)
                ret = "-" + dif;
        }

        if(val == 0)
        {
            ret="0000";
        }

        if(val > 0)
        {
            int dif = Math.abs(val);
            String str = String.valueOf(dif);
            if (str.length() == 1)
                ret = "000" + dif;
            if (str.length() == 2)
                ret = "00" + dif;
            if (str.length() == 3)
                ret = "0" + dif;
            if (str.length() == 4)
                ret = dif + "";
        }

        return ret;
    }

    //将小于10的数字变成0开头的字符串
    private String getNumStr(int val)
    {
        // Two-digit padding for month, day, hour, minute and second; 5 becomes "05".
        if(val < 10){
            return "0"+val;
        }else{
            return ""+val;
        }
    }

    /**
     * Receives the formatted date string once OK is tapped, after the sheet is dismissed.
     */
    public interface TimePickerCallback {
        void setDate(String dateStr);
    }
}
