/*
 * Offers a single-choice list of alerts and turns the pick into an "ALERT:n" phrase for the
 * hosting EditPhraseSettingActivity. The items, the preselected position and the phrase index all
 * come from the arguments bundle.
 */
package com.prisatra.aldio2.ui.Setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.R;

public class DialogSelectAlert extends DialogFragment {
    /**
     * Index of the phrase to replace, read from the arguments.
     */
    int phraseIndex;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder;

        //展開する項目を取得
        CharSequence[] items  = getArguments().getCharSequenceArray("items");
        //現在値を取得
        int value=getArguments().getInt("current");
        //index値をセット
        phraseIndex=getArguments().getInt("phraseIndex");

        builder=new AlertDialog.Builder(getActivity(),R.style.MyAlertDialogStyle);
        // value is the zero-based position shown as checked; -1 checks nothing.
        builder.setSingleChoiceItems(items, value, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The stored number is one-based: tapping the third item (item 2) yields
                // "ALERT:3".
                String returnText="ALERT:" + (item+1);
                ((EditPhraseSettingActivity)getActivity()).setPhrase(phraseIndex,returnText);
                // A tap both saves and closes, so the dialog needs no OK button.
                DialogSelectAlert.this.dismiss();
            }
        });

        builder.setTitle(R.string.Select_Alert);
        // Create the AlertDialog object and return it
        return builder.create();

    }
}
