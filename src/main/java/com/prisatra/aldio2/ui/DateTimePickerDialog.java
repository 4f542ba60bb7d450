/*
 * Shows a dialog with one picker, date or time, visible at a time. The neutral button shows the
 * hidden part's current value and switches to that picker when tapped. OK passes the combined Date
 * to the listener and closes; Cancel only closes. The click listeners go directly on the buttons
 * in onStart, so the neutral tap switches pickers without going through the dialog's default
 * handling. Each onStart opens on the date picker.
 */
package com.prisatra.aldio2.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.prisatra.aldio2.R;
import com.prisatra.aldiov2engine.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimePickerDialog extends AlertDialog {

    private final DateTimePicker picker;
    private DateTimePicker.OnDateTimeSetListener onDateTimeSetListener;

    /**
     * Built once from string resources; they format only the neutral button's label.
     */
    private final SimpleDateFormat dateFormatMDE;
    private final SimpleDateFormat dateFormatYMDE;
    private final SimpleDateFormat timeFormat12Hour;
    private final SimpleDateFormat timeFormat24Hour;

    /**
     * Stays null until onStart calls showDatePicker; until then the neutral button does nothing.
     */
    private DateTimePicker.PickerType currentPickerType;

    public DateTimePickerDialog(Context context) {
        super(context);

        View dateTimeDialogView = View.inflate(context, R.layout.dialog_datetime_picker, null);
        setView(dateTimeDialogView);

        picker = new DateTimePicker(dateTimeDialogView.findViewById(R.id.date_picker),
                dateTimeDialogView.findViewById(R.id.time_picker));

        // Future dates cannot be picked, and the time starts at midnight in 12-hour display.
        picker.setMaxDate(System.currentTimeMillis());
        picker.setIs24HourView(false); // Explicitly set to 12-hour view
        picker.setTime(0, 0); // Set time to 12:00 AM

        // Initialize formatters once for reuse
        dateFormatMDE = new SimpleDateFormat(context.getString(R.string.Format_Date_MDE), Locale.getDefault());
        dateFormatYMDE = new SimpleDateFormat(context.getString(R.string.Format_Date_YMDE_2Line), Locale.getDefault());
        timeFormat12Hour = new SimpleDateFormat(context.getString(R.string.Format_Time_HM_12Hour), Locale.getDefault());
        timeFormat24Hour = new SimpleDateFormat(context.getString(R.string.Format_Time_HM_24Hour), Locale.getDefault());

        // Set buttons; click listeners are attached in onStart
        setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.OK), (OnClickListener) null);
        setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.Cancel), (OnClickListener) null);

        // Set the center button with no listener initially
        setButton(AlertDialog.BUTTON_NEUTRAL, "dummy", (OnClickListener) null);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Configure the positive button
        getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
            if (onDateTimeSetListener != null) {
                onDateTimeSetListener.onDateTimeSet(picker.getDatetime());
            }
            dismiss();
        });

        // Configure the negative button
        getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(view -> dismiss());

        // Each tap switches to the other picker, which also relabels this button with the part
        // that is now hidden.
        getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(view -> {
            if (currentPickerType ==DateTimePicker.PickerType.DATE) {
                showTimePicker();
            }else if(currentPickerType ==DateTimePicker.PickerType.TIME){
                showDatePicker();
            }
        });

        // Keeps the formatted date or time exactly as formatted and aligns it to the left.
        getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(false);
        getButton(AlertDialog.BUTTON_NEUTRAL).setGravity(Gravity.START | Gravity.CENTER_VERTICAL);


        showDatePicker();
    }

    public void setOnDateTimeSetListener(DateTimePicker.OnDateTimeSetListener onDateTimeSetListener) {
        this.onDateTimeSetListener = onDateTimeSetListener;
    }

    /**
     * Only the date part of date is applied; the time stays as it was.
     */
    public void setDate(Date date){
        picker.setDate(date);
    }

    /**
     * While the date is visible, the label shows the time, in 24- or 12-hour form to match the
     * picker.
     */
    public void showDatePicker() {
        picker.setVisibility(DateTimePicker.PickerType.DATE, View.VISIBLE);
        picker.setVisibility(DateTimePicker.PickerType.TIME, View.GONE);
        if(picker.is24HourView()){
            getButton(AlertDialog.BUTTON_NEUTRAL).setText(timeFormat24Hour.format(picker.getDatetime()));
        }else{
            getButton(AlertDialog.BUTTON_NEUTRAL).setText(timeFormat12Hour.format(picker.getDatetime()));
        }
        currentPickerType = DateTimePicker.PickerType.DATE;
    }

    /**
     * While the time is visible, the label shows the date: the short MDE format when
     * DateUtil.isThisYear is true, otherwise the two-line format with the year.
     */
    public void showTimePicker() {
        picker.setVisibility(DateTimePicker.PickerType.DATE, View.GONE);
        picker.setVisibility(DateTimePicker.PickerType.TIME, View.VISIBLE);
        if(DateUtil.isThisYear(picker.getDatetime())){
            getButton(AlertDialog.BUTTON_NEUTRAL).setText(dateFormatMDE.format(picker.getDatetime()));
        }else{
            getButton(AlertDialog.BUTTON_NEUTRAL).setText(dateFormatYMDE.format(picker.getDatetime()));
        }
        currentPickerType = DateTimePicker.PickerType.TIME;
    }
}
