/*
 * Lets callers read and write a DatePicker and TimePicker pair as a single Date. The date and the
 * time are set separately, and getDatetime combines them with seconds and milliseconds set to
 * zero. Hours and minutes go through setHour/getHour on API 23 and later and through the
 * deprecated current-hour methods below that, which the SuppressWarnings covers.
 * OnDateTimeSetListener is the callback type that DateTimePickerDialog uses to deliver the result.
 */
package com.prisatra.aldio2.ui;

import android.os.Build;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.annotation.NonNull;

import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("deprecation")
public class DateTimePicker {

    public interface OnDateTimeSetListener {
        void onDateTimeSet(Date date);
    }


    private final DatePicker datePicker;
    private final TimePicker timePicker;


    public DateTimePicker(DatePicker datePicker, TimePicker timePicker) {
        this.datePicker = datePicker;
        this.timePicker = timePicker;
    }

    /**
     * Only the year, month and day of date reach the picker, read in the default time zone; its
     * time of day is ignored.
     */
    public void setDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        datePicker.updateDate(year, month, day);
    }

    /**
     * hour is 0 to 23 with both APIs, whatever the 12- or 24-hour display mode.
     */
    public void setTime(int hour, int minute) {
        if (Build.VERSION.SDK_INT >= 23) {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);
        }
    }

    /**
     * Starts from the current time and overwrites every field down to the minute, then zeroes the
     * rest; for example, hour 14 and minute 5 give 14:05:00.000 on the picked day.
     */
    public Date getDatetime() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, datePicker.getYear());
        // DatePicker and Calendar both count months from 0, so the value is copied as is.
        calendar.set(Calendar.MONTH, datePicker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());

        if (Build.VERSION.SDK_INT >= 23) {
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            calendar.set(Calendar.MINUTE, timePicker.getMinute());
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
        }

        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTime();
    }

    public void setIs24HourView(boolean is24HourView) {
        timePicker.setIs24HourView(is24HourView);
    }

    public boolean is24HourView() {
        return timePicker.is24HourView();
    }

    public void setMaxDate(long maxDate) {
        datePicker.setMaxDate(maxDate);
    }

    /**
     * visibility is a View constant such as VISIBLE or GONE; only the chosen picker is changed.
     */
    public void setVisibility(@NonNull PickerType type, int visibility) {
        switch (type) {
            case DATE:
                datePicker.setVisibility(visibility);
                break;
            case TIME:
                timePicker.setVisibility(visibility);
                break;
        }
    }

    public enum PickerType {
        DATE, TIME
    }
}
