/*
 * Wraps DateTimePickerDialog in a DialogFragment, presets it from the "initialDate" argument and
 * hands on the listener that the caller sets through setOnDateTimeSetListener before showing.
 */
package com.prisatra.aldio2.ui.chat;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.ui.DateTimePicker;
import com.prisatra.aldio2.ui.DateTimePickerDialog;

import java.util.Date;

public class DialogSelectDateTime extends DialogFragment {
    private DateTimePicker.OnDateTimeSetListener onDateTimeSetListener;

    public void setOnDateTimeSetListener(DateTimePicker.OnDateTimeSetListener listener) {
        this.onDateTimeSetListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DateTimePickerDialog dialog = new DateTimePickerDialog(getContext());
        // requireArguments throws when no arguments were set; a missing or non-Date value falls
        // back to the current time.
        Object data = requireArguments().get("initialDate");
        dialog.setDate(data instanceof Date ? (Date)data : new Date());

        dialog.setOnDateTimeSetListener(this.onDateTimeSetListener);

        return dialog;
    }
}
