/*
 * Stand-in for com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment (the
 * "SmoothDateRangePicker" library, not served by any registry). Written from the app's calls only.
 *
 * A framework DialogFragment with two date pickers, start and end (the end cannot go before the
 * start). "OK" reports the range to the listener with 0-based months, as DatePicker gives them.
 */
package com.leavjenn.smoothdaterangepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;

/**
 * Both pickers start at today, and the end picker's minimum date is kept at the start picker's
 * date: once here, then again on every change to the start. OK calls notifyRange, which clears
 * both pickers' focus before reading them. The listener is held only in a field set by
 * newInstance, so if the framework recreates the fragment it has no listener and OK reports
 * nothing.
 */
public class SmoothDateRangePickerFragment extends DialogFragment {

    public interface OnDateRangeSetListener {
        void onDateRangeSet(SmoothDateRangePickerFragment view, int yearStart, int monthStart,
                            int dayStart, int yearEnd, int monthEnd, int dayEnd);
    }

    private OnDateRangeSetListener listener;
    private DatePicker startPicker;
    private DatePicker endPicker;

    public SmoothDateRangePickerFragment() {
    }

    public static SmoothDateRangePickerFragment newInstance(OnDateRangeSetListener listener) {
        SmoothDateRangePickerFragment fragment = new SmoothDateRangePickerFragment();
        fragment.listener = listener;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        // The Holo theme gives the compact spinner form, so both pickers fit in one dialog.
        Context pickerContext = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);

        Calendar today = Calendar.getInstance();
        startPicker = new DatePicker(pickerContext);
        endPicker = new DatePicker(pickerContext);
        startPicker.setCalendarViewShown(false);
        endPicker.setCalendarViewShown(false);
        endPicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH), null);
        startPicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH),
                today.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        Calendar start = Calendar.getInstance();
                        start.clear();
                        start.set(year, month, day);
                        endPicker.setMinDate(start.getTimeInMillis());
                    }
                });
        Calendar start = Calendar.getInstance();
        start.clear();
        start.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        endPicker.setMinDate(start.getTimeInMillis());

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad / 2, pad, 0);
        content.addView(label(context, "Start date"));
        content.addView(startPicker);
        content.addView(label(context, "End date"));
        content.addView(endPicker);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(content);

        return new AlertDialog.Builder(context)
                .setTitle("Select date range")
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notifyRange();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void notifyRange() {
        if (listener == null) {
            return;
        }
        startPicker.clearFocus();
        endPicker.clearFocus();
        listener.onDateRangeSet(this,
                startPicker.getYear(), startPicker.getMonth(), startPicker.getDayOfMonth(),
                endPicker.getYear(), endPicker.getMonth(), endPicker.getDayOfMonth());
    }

    private static TextView label(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        return tv;
    }
}
