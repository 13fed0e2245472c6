/*
 * Shows a popup with year, month and day wheels and reports the chosen date to a Handler. Each
 * wheel's changing listener turns the wheel index into the year, month or day field. When the year
 * or month wheel stops scrolling, the day wheel gets a 28-, 29-, 30- or 31-entry list, chosen from
 * the leap-year rule and the month. The finish button packs the three fields into a message with
 * what 7 and dismisses the popup. Lifting a finger above the wheels dismisses the popup without
 * sending anything.
 */
package com.zalrelia.yunma.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.yunma.views.wheelview.ArrayWheelAdapter;
import com.zalrelia.yunma.views.wheelview.NumericWheelAdapter;
import com.zalrelia.yunma.views.wheelview.OnWheelScrollListener;
import com.zalrelia.yunma.views.wheelview.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 功能：选择日期
 */
public class ChooseDatePopupWindow extends PopupWindow {
    /**
     * Used only by the finish button, to deliver the chosen date.
     */
    private Handler mHandler;
    private View view;
    /**
     * Year shown at index 0 of the year wheel. The year is the index plus this value, so index 53
     * gives 2024.
     */
    private final int DETAIL_YEAR = 1971;
    /**
     * Day labels "1" to "31" as strings. All four lists are filled once in the constructor and
     * reused each time the day wheel's adapter is swapped.
     */
    private List<String> dayList_135781012;
    /**
     * Labels "1" to "30", used for months 4, 6, 9 and 11.
     */
    private List<String> dayList_46911;
    /**
     * Labels "1" to "28", used for February in a common year.
     */
    private List<String> dayList_2_average;
    /**
     * Labels "1" to "29", used for February in a leap year.
     */
    private List<String> dayList_2_leap;
    /**
     * The current selection, with month and day 1-based. The wheels' changing listeners write
     * these fields, and the finish button reads them when it builds the message.
     */
    private int year = 1971;
    private int month = 1;
    private int day = 1;

    /**
     * A value of 0 for receiveYear, receiveMouth or receiveDay means today's year, month or day;
     * nonzero month and day are 1-based. The handler receives a result only if the finish button
     * is pressed.
     */
    @SuppressLint("InflateParams")
    public ChooseDatePopupWindow(final Context context, final int receiveYear, final int receiveMouth, final int receiveDay, Handler handler) {
        super(context);
        mHandler = handler;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the popup sets its own size below, at full width and content
        // height.
        view = inflater.inflate(R.layout.choose_date_layout, null);
        dayList_135781012 = new ArrayList<>();
        for (int i = 1; i <= 31; i++)
            dayList_135781012.add(String.valueOf(i));
        dayList_46911 = new ArrayList<>();
        for (int i = 1; i <= 30; i++)
            dayList_46911.add(String.valueOf(i));
        dayList_2_average = new ArrayList<>();
        for (int i = 1; i <= 28; i++)
            dayList_2_average.add(String.valueOf(i));
        dayList_2_leap = new ArrayList<>();
        for (int i = 1; i <= 29; i++)
            dayList_2_leap.add(String.valueOf(i));
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimation);
        // Semi-transparent black backdrop behind the popup content.
        ColorDrawable dw = new ColorDrawable(0x80000000);
        setBackgroundDrawable(dw);
        Button choose_date_layout_finish_button = (Button) view.findViewById(R.id.choose_date_layout_finish_button);
        final WheelView choose_date_layout_year_wheelview = (WheelView) view.findViewById(R.id.choose_date_layout_year_wheelview);
        final WheelView choose_date_layout_month_wheelview = (WheelView) view.findViewById(R.id.choose_date_layout_month_wheelview);
        final WheelView choose_date_layout_day_wheelview = (WheelView) view.findViewById(R.id.choose_date_layout_day_wheelview);
        choose_date_layout_year_wheelview.setVisibleItems(5);
        // Years 1971 to 2099, so the wheel has 129 entries.
        choose_date_layout_year_wheelview.setAdapter(new NumericWheelAdapter(DETAIL_YEAR, 2099));
        int selectYear = receiveYear == 0 ? Calendar.getInstance().get(Calendar.YEAR) : receiveYear;
        // Maps the wheel index to a year; for example, index 29 gives 2000.
        choose_date_layout_year_wheelview.addChangingListener((wheel, oldValue, newValue) -> year = newValue + DETAIL_YEAR);
        choose_date_layout_year_wheelview.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Gregorian leap-year rule: 2024 is a leap year, and so is 2000 because it divides
                // by 400, but 1900 would not be.
                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    // Months outside the 31-day set get the February list when month is 2 and the
                    // 30-day list otherwise.
                    if (!(month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12)) {
                        if (month == 2) {
                            choose_date_layout_day_wheelview.setAdapter(new ArrayWheelAdapter(dayList_2_leap, dayList_2_leap.size()));
                        } else {
                            choose_date_layout_day_wheelview.setAdapter(new ArrayWheelAdapter(dayList_46911, dayList_46911.size()));
                        }
                    } else {
                        choose_date_layout_day_wheelview.setAdapter(new ArrayWheelAdapter(dayList_135781012, dayList_135781012.size()));
                    }
                } else {
                    if (!(month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12)) {
                        if (month == 2) {
                            choose_date_layout_day_wheelview.setAdapter(new ArrayWheelAdapter(dayList_2_average, dayList_2_average.size()));
                        } else {
                            choose_date_layout_day_wheelview.setAdapter(new ArrayWheelAdapter(dayList_46911, dayList_46911.size()));
                        }
                    } else {
                        choose_date_layout_day_wheelview.setAdapter(new ArrayWheelAdapter(dayList_135781012, dayList_135781012.size()));
                    }
                }
                // A finished year scroll moves the month and day wheels back to their first
                // entries.
                choose_date_layout_month_wheelview.setCurrentItem(0);
                choose_date_layout_day_wheelview.setCurrentItem(0);
            }
        });
        // Starting index is the year minus 1971; for example, 2024 goes to index 53.
        choose_date_layout_year_wheelview.setCurrentItem(selectYear - DETAIL_YEAR);
        choose_date_layout_month_wheelview.setVisibleItems(5);
        choose_date_layout_month_wheelview.setCyclic(true);
        choose_date_layout_month_wheelview.setAdapter(new NumericWheelAdapter(1, 12));
        // receiveMouth is 1-based, so it is shifted down by one. Calendar.MONTH is already 0-based
        // (January is 0), so today's month is used as the index directly.
        int selectMonth = receiveMouth == 0 ? Calendar.getInstance().get(Calendar.MONTH) : receiveMouth - 1;
        // Index 0 to 11 becomes month 1 to 12.
        choose_date_layout_month_wheelview.addChangingListener((wheel, oldValue, newValue) -> month = newValue + 1);
        choose_date_layout_month_wheelview.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Same day-list choice as after a year scroll, but here only the day wheel returns
                // to its first entry and the chosen month stays.
                if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                    if (!(month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12)) {
                        if (month == 2) {
                            choose_date_layout_day_wheelview.setAdapter(new ArrayWheelAdapter(dayList_2_leap, dayList_2_leap.size()));
                        } else {
                            choose_date_layout_day_wheelview.setAdapter(new ArrayWheelAdapter(dayList_46911, dayList_46911.size()));
                        }
                    } else {
                        choose_date_layout_day_wheelview.setAdapter(new ArrayWheelAdapter(dayList_135781012, dayList_135781012.size()));
                    }
                } else {
                    if (!(month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12)) {
                        if (month == 2) {
                            choose_date_layout_day_wheelview.setAdapter(new ArrayWheelAdapter(dayList_2_average, dayList_2_average.size()));
                        } else {
                            choose_date_layout_day_wheelview.setAdapter(new ArrayWheelAdapter(dayList_46911, dayList_46911.size()));
                        }
                    } else {
                        choose_date_layout_day_wheelview.setAdapter(new ArrayWheelAdapter(dayList_135781012, dayList_135781012.size()));
                    }
                }
                choose_date_layout_day_wheelview.setCurrentItem(0);
            }
        });
        choose_date_layout_month_wheelview.setCurrentItem(selectMonth);
        choose_date_layout_day_wheelview.setVisibleItems(5);
        choose_date_layout_day_wheelview.setCyclic(true);
        // The day wheel starts with the start month's days. The list changes again after the year
        // or month wheel finishes scrolling.
        List<String> startDays = month == 2 ? ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0 ? dayList_2_leap : dayList_2_average)
                : (month == 4 || month == 6 || month == 9 || month == 11) ? dayList_46911 : dayList_135781012;
        choose_date_layout_day_wheelview.setAdapter(new ArrayWheelAdapter(startDays, startDays.size()));
        // The day index is the day minus one: receiveDay 15 gives index 14, and 0 gives today's
        // day of month minus one.
        int selectDay = receiveDay == 0 ? Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1 : receiveDay - 1;
        // Turns the index back into a 1-based day.
        choose_date_layout_day_wheelview.addChangingListener((wheel, oldValue, newValue) -> day = newValue + 1);
        choose_date_layout_day_wheelview.setCurrentItem(selectDay);
        // Sends year, month and day under the keys "year", "month" and "day" in a message whose
        // what is 7, then closes the popup. The date sent is whatever the changing listeners last
        // wrote.
        choose_date_layout_finish_button.setOnClickListener(v -> {
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("year", year);
            bundle.putInt("month", month);
            bundle.putInt("day", day);
            msg.setData(bundle);
            msg.what = 7;
            mHandler.sendMessage(msg);
            dismiss();
        });
        // Consumes every touch on the popup content. A finger lifted above the top edge of the
        // wheel container dismisses the popup without sending a message.
        view.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = view.findViewById(R.id.choose_date_layout_wheel_linearlayout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }
}
