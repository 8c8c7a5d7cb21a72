/*
 * A calendar widget where a tap selects a date only if it falls on the same calendar day as one of
 * a supplied list of available dates. setAvailableDates swaps in the list and redraws. When a
 * touch is released, the tapped date is checked against that list and, if found, becomes the
 * selected date. Three paints (black, gray and blue, with 40 px text) are set up at construction.
 */
package com.elbelor.location;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CalendarView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CustomCalendarView extends CalendarView {

    /**
     * Starts empty, so every tap release is rejected until dates are supplied. The setter stores
     * the caller's list by reference, and it must not be null, since isDateAvailable iterates it.
     */
    private List<Date> availableDates = new ArrayList<>();
    private Paint availablePaint;
    private Paint unavailablePaint;
    private Paint selectedPaint;

    public CustomCalendarView(Context context) {
        super(context);
        init();
    }

    public CustomCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // 初始化可用日期的画笔
        availablePaint = new Paint();
        availablePaint.setColor(Color.BLACK);
        availablePaint.setTextSize(40);
        availablePaint.setAntiAlias(true);

        // 初始化不可用日期的画笔
        unavailablePaint = new Paint();
        unavailablePaint.setColor(Color.GRAY);
        unavailablePaint.setTextSize(40);
        unavailablePaint.setAntiAlias(true);

        // 初始化选中日期的画笔
        selectedPaint = new Paint();
        selectedPaint.setColor(Color.BLUE);
        selectedPaint.setTextSize(40);
        selectedPaint.setAntiAlias(true);
    }

    public void setAvailableDates(List<Date> availableDates) {
        this.availableDates = availableDates;
        invalidate(); // 重绘
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getDate());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is handled here, and it never reaches the superclass; down and move
        // events still go to CalendarView. Returning false for an unavailable date leaves the
        // selection unchanged.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // 获取点击的日期
            Date clickedDate = getDateFromPosition((int) event.getX(), (int) event.getY());
            // 判断是否为可用日期
            if (isDateAvailable(clickedDate)) {
                // 处理日期选择事件
                setSelectedDate(clickedDate);
                return true;
            }
            return false;
        }
        return super.onTouchEvent(event);
    }

    private boolean isDateAvailable(Date date) {
        // 判断日期是否在可用日期列表中
        for (Date availableDate : availableDates) {
            if (isSameDay(availableDate, date)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares year, month and day in the default time zone and ignores time of day, so 9:00 and
     * 23:59 on the same date match.
     */
    private boolean isSameDay(Date date1, Date date2) {
        // 判断两个日期是否为同一天
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH) &&
                cal1.get(Calendar.DAY_OF_MONTH) == cal2.get(Calendar.DAY_OF_MONTH);
    }

    private Date getDateFromPosition(int x, int y) {
        // 未按点击位置计算，始终返回当前日期
        return new Date();
    }

    private void setSelectedDate(Date date) {
        setDate(date.getTime()); // 设置选中日期
        invalidate(); // 重绘
    }
}
