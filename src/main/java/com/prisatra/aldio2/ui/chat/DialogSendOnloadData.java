/*
 * Shows a single-choice list of the strings passed in the "items" argument. A tap hands the chosen
 * position and the data type read from the "type" argument to the hosting MainActivity, then
 * closes the dialog.
 */
package com.prisatra.aldio2.ui.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.R;
import com.prisatra.aldio2.ui.MainActivity;
import com.prisatra.aldiov2engine.Const;

public class DialogSendOnloadData extends DialogFragment {
    int phraseIndex;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final CharSequence [] items = getArguments().getCharSequenceArray("items");
        final Const.OnloadDataType type = Const.OnloadDataType.getEnum(getArguments().getString("type"));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        // Passing -1 leaves no item preselected, so any tap is a real choice.
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity)getActivity()).sendOnloadData(type, String.valueOf(which+1));
                dismiss();
            }
        });
        builder.setTitle(R.string.Please_Select);
        return builder.create();
    }
}
