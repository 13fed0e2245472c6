/*
 * Checks that the date popup's day wheel starts with the number of days in the month it opens on,
 * in leap and common years. days builds the popup for the first of that month and counts the items
 * of the day wheel's private adapter, read by reflection.
 */
package com.zalrelia.yunma.views;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.yunma.views.wheelview.WheelAdapter;
import com.zalrelia.yunma.views.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ChooseDatePopupWindowTest {

    private static int days(int year, int month) {
        ChooseDatePopupWindow popup = new ChooseDatePopupWindow(RuntimeEnvironment.getApplication(), year, month, 1, new Handler(Looper.getMainLooper()));
        WheelView day = popup.getContentView().findViewById(R.id.choose_date_layout_day_wheelview);
        WheelAdapter adapter = ReflectionHelpers.getField(day, "adapter");
        return adapter.getItemsCount();
    }

    @Test
    public void theDayWheelOpensWithTheStartMonthsDays() {
        // 2023 is a common year and 2024 a leap year, so February has 28 and then 29 days.
        assertEquals(28, days(2023, 2));
        assertEquals(29, days(2024, 2));
        assertEquals(30, days(2024, 4));
        assertEquals(31, days(2024, 5));
    }
}
