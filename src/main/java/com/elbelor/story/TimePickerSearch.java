/*
 * Shows a date-only picker in a rounded, centered bottom sheet and reports the chosen date as a
 * compact string through a callback. The constructor wires three number pickers for year, month
 * and day. It hides the hour, minute and second pickers and their separator labels. It seeds the
 * values from an optional date string in the same layout it outputs. Year and month changes
 * rebuild the day range so the day picker matches the selected month's length, and a long press on
 * the year picker opens a text dialog that writes a typed year back through setYearValue.
 */
package com.elbelor.story;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Outline;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.elbelor.R;
import com.shawnlin.numberpicker.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimePickerSearch {

    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private final NumberPicker hour;
    private final NumberPicker minute;
    private TextView space3;
    private TextView space4;
    private TextView space5;
    private final NumberPicker second;
    /**
     * Built first in the constructor, because every picker and label is looked up inside its
     * content view.
     */
    private final BottomSheetDialog bottomDialog;
    private long old_time = 0;
    /**
     * Created on the constructing thread's looper and carries only message 0, the delayed
     * long-press signal.
     */
    private Handler handler = null;
    /**
     * story_time, when not null or empty, must start with either a four-digit year or a
     * five-character signed year such as -0500, followed by a two-digit month and day. Any '-' in
     * it selects the signed layout. mCallback may be null, in which case OK only closes the sheet.
     */
    public TimePickerSearch(@NonNull Context context, String story_time, @Nullable TimePickerCallback mCallback) {
        bottomDialog = getBottomDialog(context, R.layout.number_picker_view_time, 350);
        Calendar calendar = Calendar.getInstance();
        final int Year = calendar.get(Calendar.YEAR);
        // Top of the year range, also shown in the input hint; in 2024 it is 2124.
        int endYear = Year + 100;
        // Long-pressing the year picker opens a dialog for typing the year directly.
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                // Rejects any edit whose insertion point is past index 4, which caps the text at
                // five characters. It also rejects the whole insertion if any inserted character
                // is not a digit or '-'. Returning null keeps the input as typed.
                InputFilter filter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                        if (dstart > 4)
                            return "";
                        for (; start < end; start++) {

                            if (!("-0123456789".contains(String.valueOf(source.charAt(start))))) {
                                return "";

                            }
                        }

                        return null;
                    }
                };

                EditText inputServer = new EditText(context);
                inputServer.setHint(context.getString(R.string.time_picker_year_hint) + " " + endYear);
                inputServer.setFilters(new InputFilter[]{filter});
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.CustomDialogTheme);
                builder.setTitle(context.getResources().getString(R.string.time_picker_input_year))
                        .setView(inputServer)
                        .setNegativeButton(context.getResources().getString(R.string.cancel), null);
                builder.setPositiveButton(context.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String url = inputServer.getText().toString();
                        if (url.equals("")) {
                            return;
                        }
                        // A '-' anywhere but the first position is refused here. A lone "-" passes
                        // this check but fails parseInt and gets the same toast.
                        if (url.indexOf("-") > 0) {
                            Toast.makeText(context, context.getString(R.string.time_picker_not_format), Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            int value;
                            try {
                                value = Integer.parseInt(url);
                            } catch (NumberFormatException e) {
                                Toast.makeText(context, context.getString(R.string.time_picker_not_format), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Also rebuilds the day range for the typed year.
                            setYearValue(value);
                            // notify must be called while holding the year picker's monitor; it
                            // wakes a thread waiting on that object, if there is one.
                            synchronized (year) {
                                year.notify();
                            }
                        }
                    }
                });
                builder.show();
                // Returning false tells the Handler the callback did not consume the message, so
                // the Handler's own handleMessage also runs.
                return false;
            }
        };
        // Created before year is assigned; the callback reads year only when the dialog's positive
        // button is clicked.
        handler = new Handler(callback);
        year = bottomDialog.findViewById(R.id.year);

        year.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, @NonNull MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Message 0 fires only if the finger stays down for a full second, because
                    // ACTION_UP or ACTION_CANCEL removes it first. Returning false still lets the picker scroll on
                    // the same touch.
                    handler.sendEmptyMessageDelayed(0, 1000);
                }

                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    handler.removeMessages(0);
                }

                return false;
            }
        });

        // Index i holds the label for year value i - 9999, so the array size equals the picker's
        // range from -9999 to Year + 100. In 2024 that is 12124 labels: index 0 is "-9999", 9998
        // is "-0001", 9999 is "0000", 10000 is "0001" and the last is "2124". Each label is
        // zero-padded to four digits after an optional minus sign.
        String[] nums = new String[Year + 9999 + 100 + 1];
        for (int i = 0; i < nums.length; i++) {
            if (i < 9999) {
                String s = String.valueOf(Math.abs(i - 9999));

                if (s.length() == 1)
                    nums[i] = "-000" + Math.abs(i - 9999);
                if (s.length() == 2)
                    nums[i] = "-00" + Math.abs(i - 9999);
                if (s.length() == 3)
                    nums[i] = "-0" + Math.abs(i - 9999);
                if (s.length() == 4)
                    nums[i] = "-" + (Math.abs(i - 9999));
            }

            if (i == 9999)
                nums[i] = "0000";

            if (i > 9999) {
                String s = String.valueOf(i - 9999);
                if (s.length() == 1)
                    nums[i] = "000" + (i - 9999);
                if (s.length() == 2)
                    nums[i] = "00" + (i - 9999);
                if (s.length() == 3)
                    nums[i] = "0" + (i - 9999);
                if (s.length() == 4)
                    nums[i] = (i - 9999) + "";
            }

        }
        year.setMinValue(-9999);
        // Simplifies to Year + 100, the same value as endYear.
        year.setMaxValue(Year + 9999 + 100 + 1 - 10000);

        year.setDisplayedValues(nums);

        int year_set = Year;
        // With "-0500" leading the string, substring(0, 5) keeps the sign and parseInt gives -500.
        // Without a dash, "20240315" yields 2024 from its first four characters.
        if (story_time != null && !story_time.isEmpty()) {
            if (story_time.contains("-")) {
                year_set = Integer.parseInt(story_time.substring(0, 5));
            } else
                year_set = Integer.parseInt(story_time.substring(0, 4));
        }
        year.setValue(year_set);
        month = bottomDialog.findViewById(R.id.month);
        final int monthint = calendar.get(Calendar.MONTH) + 1;
        String[] monthString = new String[12];
        for (int i = 0; i < monthString.length; i++) {
            if ((i + 1) < 10) {
                monthString[i] = "0" + (i + 1);
            } else {
                monthString[i] = "" + (i + 1);
            }

        }
        month.setMinValue(1);
        month.setMaxValue(12);

        month.setDisplayedValues(monthString);

        // Month characters follow the year: indices 5 to 7 in the signed layout and 4 to 6
        // otherwise, so "20240315" gives 3.
        int month_set = monthint;
        if (story_time != null && !story_time.isEmpty()) {
            if (story_time.contains("-")) {
                month_set = Integer.parseInt(story_time.substring(5, 7));
            } else
                month_set = Integer.parseInt(story_time.substring(4, 6));
        }

        month.setValue(month_set);

        day = bottomDialog.findViewById(R.id.day);
        int dayint = calendar.get(Calendar.DATE);
        day.setMinValue(1);

        // The first day range follows the current month and is then rebuilt for the year and
        // month read from story_time.
        String[] dayString = getNewDays(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));

        day.setDisplayedValues(dayString);
        // Year and month already hold the story_time values here, so this sizes the day range for
        // that month before the day is set.
        updateNumberOfDays();

        // Day is the next two characters; for "-05000315" substring(7, 9) is "15".
        int day_set = dayint;
        if (story_time != null && !story_time.isEmpty()) {
            if (story_time.contains("-")) {
                day_set = Integer.parseInt(story_time.substring(7, 9));
            } else
                day_set = Integer.parseInt(story_time.substring(6, 8));
        }
        day.setValue(day_set);

        hour = bottomDialog.findViewById(R.id.hour);
        hour.setVisibility(View.GONE);
        minute = bottomDialog.findViewById(R.id.minute);
        minute.setVisibility(View.GONE);
        second = bottomDialog.findViewById(R.id.second);
        second.setVisibility(View.GONE);


        space3 = bottomDialog.findViewById(R.id.space3);
        space3.setVisibility(View.GONE);
        space4 = bottomDialog.findViewById(R.id.space4);
        space4.setVisibility(View.GONE);
        space5 = bottomDialog.findViewById(R.id.space5);
        space5.setVisibility(View.GONE);

        // After the day range is rebuilt, the day keeps the previous selection, capped at the
        // month's length.
        year.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // For example, moving from 29 February 2024 to 2023 shrinks the range to 28, so the
            // day becomes 28.
            int oldDay = day.getValue();
            updateNumberOfDays();
            day.setValue(Math.min(oldDay, day.getMaxValue()));
        });

        month.setOnValueChangedListener((picker, oldVal, newVal) -> {
            // For example, moving from 31 March to April shrinks the range to 30, so the day
            // becomes 30.
            int oldDay = day.getValue();
            updateNumberOfDays();
            day.setValue(Math.min(oldDay, day.getMaxValue()));
        });


        View cancel = bottomDialog.findViewById(R.id.cancel);
        View ok = bottomDialog.findViewById(R.id.ok);

        if (cancel != null)
            cancel.setOnClickListener(v -> {
                bottomDialog.dismiss();
            });
        if (ok != null)
            ok.setOnClickListener(v -> {
                // Output is the padded year followed by a two-digit month and day. Year -500,
                // month 3 and day 5 give "-05000305", the same layout the constructor parses.
                bottomDialog.dismiss();
                if (mCallback != null)
                    mCallback.setDate(getYearStr(year.getValue()) + getNumStr(month.getValue()) + getNumStr(day.getValue()));
            });

    }

    /**
     * Builds a cancelable sheet from a layout resource and defers all sizing and styling to the
     * show listener. peekHeight is in pixels and sets both the sheet height and its peek height. A
     * value of 0 or less leaves both unchanged.
     */
    private BottomSheetDialog getBottomDialog(Context context, Integer dialogId, int peekHeight) {
        BottomSheetDialog bottomDialog = new BottomSheetDialog(context);
        bottomDialog.setContentView(dialogId);
        bottomDialog.setCancelable(true);
        bottomDialog.setCanceledOnTouchOutside(true);

        bottomDialog.setOnShowListener(d -> {
            BottomSheetDialog dialog = (BottomSheetDialog) d;
            FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                behavior.setHideable(true);
                behavior.setSkipCollapsed(true);
                behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                behavior.setFitToContents(false);

                ViewParent parent = bottomSheet.getParent();
                if (parent instanceof CoordinatorLayout) {
                    CoordinatorLayout coordinatorLayout = (CoordinatorLayout) parent;
                    CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) bottomSheet.getLayoutParams();
                    // Screen width minus 10dp on each side; the centered gravity then places the
                    // sheet in the middle of the coordinator.
                    params.width = context.getResources().getDisplayMetrics().widthPixels - 2 * dpToPx(context, 10f);
                    if (peekHeight > 0) {
                        params.height = peekHeight;
                    }
                    params.gravity = Gravity.CENTER;
                    bottomSheet.setLayoutParams(params);                    //3. 设置背景透明
                    bottomSheet.setBackgroundResource(R.color.transparent);

                    //4. 设置圆角
                    bottomSheet.setOutlineProvider(new ViewOutlineProvider() {
                        public void getOutline(View view, Outline outline) {
                            // Corner radius of 20dp. setClipToOutline below clips the sheet's
                            // drawing to this rounded shape.
                            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), dpToPx(context, 20f));
                        }
                    });
                    bottomSheet.setClipToOutline(true);

                    //5. 刷新
                    coordinatorLayout.requestLayout();
                }

                if (peekHeight > 0) {
                    behavior.setPeekHeight(peekHeight);
                }
            }
        });

        return bottomDialog;
    }

    /**
     * Rounds to the nearest pixel: 10dp at density 2.75 is 27.5, and adding 0.5 gives 28 after the
     * int cast truncates.
     */
    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5);
    }

    public void show() {
        bottomDialog.show();
    }

    /**
     * Rebuilds the day range for the new year, but unlike the scroll listeners it does not clamp
     * the day value itself.
     */
    public void setYearValue(int year_set) {
        year.setValue(year_set);
        updateNumberOfDays();
    }

    /**
     * Month length depends on the month too, so the day range is rebuilt here as well.
     */
    public void setMonthValue(int month_set) {
        month.setValue(month_set);
        updateNumberOfDays();
    }

    /**
     * No range update is needed, since the day range depends only on year and month.
     */
    public void setDayValue(int day_set) {
        day.setValue(day_set);
    }

    /**
     * Receives the date string built in the OK handler.
     */
    public interface TimePickerCallback {
        void setDate(String time);
    }

    /**
     * Setting day 1 and then rolling DAY_OF_MONTH back by one wraps to the month's last day
     * without changing the month. February 2024 gives 29 and February 2023 gives 28.
     */
    private void updateNumberOfDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year.getValue());
        calendar.set(Calendar.MONTH, month.getValue() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.roll(Calendar.DAY_OF_MONTH, -1);

        int numMonthDays = calendar.get(Calendar.DAY_OF_MONTH);
        // The labels are cleared before the maximum changes, so the old label array is never
        // matched against the new range.
        day.setDisplayedValues(null);
        day.setMaxValue(numMonthDays);

        String[] dayString = getNewDays(numMonthDays);
        day.setDisplayedValues(dayString);
    }

    /**
     * Returns "01" up to the given count, two digits each; a count of 0 gives an empty array.
     */
    private String[] getNewDays(int numMonthDays) {
        List<String> days = new ArrayList<>();
        for (int i = 0; i < numMonthDays; ++i) {
            if ((i + 1) < 10) {
                days.add("0" + (i + 1));
            } else {
                days.add("" + (i + 1));
            }
        }
        return days.toArray(new String[days.size()]);
    }

    /**
     * Pads to four digits after an optional minus sign: -5 becomes "-0005", 0 becomes "0000" and
     * 42 becomes "0042". Values with five or more digits match no branch and return the empty
     * string.
     */
    private String getYearStr(int year) {
        String year_str = "";
        if (year < 0) {
            String s = String.valueOf(Math.abs(year));
            if (s.length() == 1)
                year_str = "-000" + (Math.abs(year));
            if (s.length() == 2)
                year_str = "-00" + (Math.abs(year));
            if (s.length() == 3)
                year_str = "-0" + (Math.abs(year));
            if (s.length() == 4)
                year_str = "-" + (Math.abs(year));
        }

        if (year == 0)
            year_str = "0000";
        if (year > 0) {
            String s = String.valueOf(Math.abs(year));
            if (s.length() == 1)
                year_str = "000" + (Math.abs(year));
            if (s.length() == 2)
                year_str = "00" + (Math.abs(year));
            if (s.length() == 3)
                year_str = "0" + (Math.abs(year));
            if (s.length() == 4)
                year_str = "" + (Math.abs(year));
        }

        return year_str;
    }

    /**
     * Pads single-digit values with a leading zero: 3 becomes "03", while 12 stays "12".
     */
    private String getNumStr(int value) {
        String strDay;
        if (value < 10) {
            strDay = "0" + value;
        } else {
            strDay = value + "";
        }
        return strDay;
    }
}
