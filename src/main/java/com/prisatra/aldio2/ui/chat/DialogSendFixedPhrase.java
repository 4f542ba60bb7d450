/*
 * Lists the engine's non-empty fixed phrases by title in a single-choice dialog; picking one sends
 * it through MainActivity and closes the dialog.
 */
package com.prisatra.aldio2.ui.chat;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.ui.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class DialogSendFixedPhrase extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AldioApplication app = (AldioApplication)getActivity().getApplication();

        List<String> dataList = new ArrayList<>();
        List<String[]> fixedPhrases = new ArrayList<>();

        // Scans 20 slots, so both engine arrays need at least 20 entries. Empty phrase arrays are
        // skipped, and each title and phrase are added together so positions match: with only
        // slots 0 and 3 filled, tapping position 1 sends slot 3.
        for (int i = 0; i < 20; i++) {
            if(app.engine.getFixedPhrases()[i].length != 0) {
                dataList.add(app.engine.getFixedPhraseTitles()[i]);
                fixedPhrases.add(app.engine.getFixedPhrases()[i]);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        // -1 leaves no item preselected, so the first tap makes the choice.
        builder.setSingleChoiceItems(dataList.toArray(new CharSequence[dataList.size()]), -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity) getActivity()).sendFixedPhrase(fixedPhrases.get(which));
                dismiss();
            }
        });
        builder.setTitle(R.string.Please_Select);
        AlertDialog dialog = builder.create();

        return dialog;
    }
}
