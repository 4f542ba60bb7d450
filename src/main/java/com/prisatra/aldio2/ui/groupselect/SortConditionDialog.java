/*
 * Single-choice dialog listing the "items" argument with the "current" index checked. On a pick it
 * dismisses itself and passes the chosen index to the target fragment's onActivityResult as the
 * result code.
 */
package com.prisatra.aldio2.ui.groupselect;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.R;

public final class SortConditionDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] items = getArguments().getCharSequenceArray("items");
        int current = getArguments().getInt("current");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setSingleChoiceItems(items, current, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                // Requires setTargetFragment before showing; data is always null.
                getTargetFragment().onActivityResult(getTargetRequestCode(), which, null);
            }
        });
        builder.setTitle(R.string.Sort_Method);
        return builder.create();
    }
}
