/*
 * Shows a single-choice list built from the fragment arguments, with "current" preselected.
 * Tapping an item dismisses the dialog and reports the chosen index and "path" to the hosting
 * NotificationSettingActivity through onReturnValue.
 */
package com.prisatra.aldio2.ui.Setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.R;

public class VibrationPatternDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The caller must supply these arguments. path is not read here and is handed back
        // unchanged with the choice.
        final CharSequence[] items = getArguments().getCharSequenceArray("items");
        final int current = getArguments().getInt("current");
        final String path = getArguments().getString("path");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setSingleChoiceItems(items, current, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The host activity is cast to NotificationSettingActivity, so showing this dialog
                // from any other activity throws ClassCastException.
                dismiss();
                ((NotificationSettingActivity)getActivity()).onReturnValue(i, path);
            }
        });
        builder.setTitle(R.string.Select_Vibration);
        return builder.create();
    }
}
