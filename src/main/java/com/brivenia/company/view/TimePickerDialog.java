/*
 * Shows an alert dialog with a date picker stacked above a 24-hour time picker inside a scroll
 * view. On confirm it copies the chosen values into fields that the getters then return. The
 * listener runs only after those fields are set, so calling getYear and the other getters from
 * positiveListener gives the new choice. Before any confirm the getters return 0, and a cancel
 * leaves the last confirmed values in place.
 */
package com.brivenia.company.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

/**
 * 日期加时间选择对话框；点确定后可通过getYear等取得所选值（月份从1开始）
 */
public class TimePickerDialog {

    public interface TimePickerDialogInterface {
        void positiveListener();

        void negativeListener();
    }

    private Context mContext;
    private TimePickerDialogInterface mListener;
    private int mYear, mMonth, mDay, mHour, mMinute;

    public TimePickerDialog(Context context) {
        mContext = context;
    }

    public void setListener(TimePickerDialogInterface listener) {
        mListener = listener;
    }

    public void showDateAndTimePickerDialog() {
        final DatePicker datePicker = new DatePicker(mContext);
        final TimePicker timePicker = new TimePicker(mContext);
        timePicker.setIs24HourView(true);
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        // The scroll view keeps both pickers reachable when the dialog is shorter than their
        // combined height.
        ScrollView scrollView = new ScrollView(mContext);
        scrollView.addView(layout);

        new AlertDialog.Builder(mContext)
                .setTitle("选择时间")
                .setView(scrollView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mYear = datePicker.getYear();
                        // DatePicker counts months from 0, so adding 1 stores March as 3 rather
                        // than 2.
                        mMonth = datePicker.getMonth() + 1;
                        mDay = datePicker.getDayOfMonth();
                        // getCurrentHour and getCurrentMinute return Integer objects, which are
                        // unboxed into the int fields here.
                        mHour = timePicker.getCurrentHour();
                        mMinute = timePicker.getCurrentMinute();
                        // The listener is optional. With none set, confirm still records the
                        // values and cancel does nothing.
                        if (mListener != null) {
                            mListener.positiveListener();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.negativeListener();
                        }
                    }
                })
                .show();
    }

    public int getYear() {
        return mYear;
    }

    public int getMonth() {
        return mMonth;
    }

    public int getDay() {
        return mDay;
    }

    public int getHour() {
        return mHour;
    }

    public int getMinute() {
        return mMinute;
    }
}
