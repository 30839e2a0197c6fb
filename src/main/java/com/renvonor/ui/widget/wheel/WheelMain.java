package com.renvonor.ui.widget.wheel;

import android.view.View;
import android.widget.NumberPicker;

import com.galmeto.priralix.R;

import java.util.Calendar;
import java.util.Locale;

/**
 * Date picker on the inflated R.layout.timepicker view: three NumberPickers for year, month
 * (1-12) and day. The day range follows the chosen year and month, so only real dates can be
 * picked.
 */
public class WheelMain {
    private static final int START_YEAR = 1900;

    /**
     * Screen height in px, set by the caller after construction. The NumberPickers size
     * themselves, so it is only kept here.
     */
    public int screenheight;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    public WheelMain(View view) {
        yearPicker = (NumberPicker) view.findViewById(R.id.timepicker_year);
        monthPicker = (NumberPicker) view.findViewById(R.id.timepicker_month);
        dayPicker = (NumberPicker) view.findViewById(R.id.timepicker_day);
    }

    /**
     * month is 1-12. Values outside the ranges are clamped by the pickers; years run from 1900
     * to the current year.
     */
    public void initDateTimePicker(int year, int month, int day) {
        yearPicker.setMinValue(START_YEAR);
        yearPicker.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setValue(year);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        monthPicker.setValue(month);

        dayPicker.setMinValue(1);
        updateDayRange();
        dayPicker.setValue(day);

        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(listener);
        monthPicker.setOnValueChangedListener(listener);
    }

    /**
     * The chosen date as yyyy-MM-dd, e.g. "1990-05-03".
     */
    public String getTime() {
        return String.format(Locale.US, "%04d-%02d-%02d", yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
    }

    /**
     * Sets the last day to the length of the chosen month; a day past it becomes the last day
     * (setMaxValue clamps the value).
     */
    private void updateDayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
