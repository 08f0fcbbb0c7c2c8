/*
 * Date-picker logic over the year, month and day WheelViews inside a given view.
 * initDateTimePicker fills years from 1900 up to the later of the given year and the current year,
 * months 1 to 12, and the days of the selected month, then sets the wheel positions. After that,
 * changing the year or month rebuilds the day list, so February shows 28 or 29 days. getTime turns
 * the wheel positions back into a date string. screenheight is only stored and returned.
 */
package com.pelrorix.module_utils.CustomizeView.wheelview;

import android.view.View;

import com.pelrorix.module_utils.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

// 年月日三个滚轮(R.layout.timepicker),选出 yyyy-MM-dd
public class WheelMain {
    private static final int START_YEAR = 1900;
    private final WheelView year;
    private final WheelView month;
    private final WheelView day;
    private int screenheight; // 屏幕高度(像素),由调用方给出

    public WheelMain(View view) {
        year = view.findViewById(R.id.year);
        month = view.findViewById(R.id.month);
        day = view.findViewById(R.id.day);
    }

    public int getScreenheight() {
        return screenheight;
    }

    public void setScreenheight(int screenheight) {
        this.screenheight = screenheight;
    }

    /** month 从 0 开始(Calendar.MONTH) */
    public void initDateTimePicker(int y, int m, int d) {
        // Taking the larger year keeps the given year inside the list even if it lies in the
        // future.
        int endYear = Math.max(y, Calendar.getInstance().get(Calendar.YEAR));
        year.setItems(numbers(START_YEAR, endYear, "年"));
        month.setItems(numbers(1, 12, "月"));
        // Wheel positions are offsets from 1900, so 2024 becomes item 124; y must be at least
        // 1900.
        year.setCurrentItem(y - START_YEAR);
        month.setCurrentItem(m);
        updateDays();
        // d is 1-based, while wheel positions are 0-based.
        day.setCurrentItem(d - 1);
        // The listeners are attached last, so the initial positions above are set without them and
        // updateDays is called directly instead.
        year.setOnValueChangedListener((p, o, n) -> updateDays());
        month.setOnValueChangedListener((p, o, n) -> updateDays());
    }

    private void updateDays() {
        // The month wheel's position is already 0-based, as GregorianCalendar expects. For
        // example, year item 124 and month item 1 mean February 2024, which has 29 days.
        int max = new GregorianCalendar(START_YEAR + year.getCurrentItem(), month.getCurrentItem(), 1)
                .getActualMaximum(Calendar.DAY_OF_MONTH);
        day.setItems(numbers(1, max, "日"));
    }

    private static List<String> numbers(int from, int to, String unit) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(i + unit);
        }
        return list;
    }

    public String getTime() {
        // Positions become numbers: items 124, 1 and 4 give "2024-02-05". Locale.US keeps the
        // digits ASCII.
        return String.format(Locale.US, "%d-%02d-%02d", START_YEAR + year.getCurrentItem(),
                month.getCurrentItem() + 1, day.getCurrentItem() + 1);
    }
}
