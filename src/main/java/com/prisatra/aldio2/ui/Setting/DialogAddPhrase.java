/*
 * Builds a bottom sheet offering four kinds of phrase to add: text, sound, alert and MML. Picking
 * one calls the matching show method on the hosting EditPhraseSettingActivity with -1, then closes
 * the sheet. The alert entry is disabled when the engine denies the alert right, and the MML entry
 * when the MML restriction is active. Every click handler casts getActivity() to
 * EditPhraseSettingActivity, so the sheet must be shown from that activity.
 */
package com.prisatra.aldio2.ui.Setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldiov2engine.Const;

public class DialogAddPhrase extends BottomSheetDialogFragment{
    private BottomSheetDialog innerDialog;

    @Override
    public BottomSheetDialog onCreateDialog(Bundle savedInstanceState){
        AldioApplication app = (AldioApplication)(getActivity().getApplication());
        innerDialog = new BottomSheetDialog(getActivity());
        // requestFeature has to run before setContentView below, because a window feature cannot
        // be requested once content has been added.
        innerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        innerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        innerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        innerDialog.setContentView(R.layout.dialog_bottom_sheet_addphrase);

        // アラート権限チェック
        if(!app.engine.checkRight("alert")){
            // The entry is disabled and its text drawn in translucent black (alpha 0x55), so it
            // looks inactive.
            View alertButton = innerDialog.findViewById(R.id.alert);
            alertButton.setEnabled(false);
            TextView addAlertText = innerDialog.findViewById(R.id.add_alert_text);
            addAlertText.setTextColor(0x55000000);
        }
        // 制限チェック(MML)
        if(app.engine.checkRestriction(Const.RestrictionType.MML.getValue())){
            // The MML entry gets the same treatment as alert, but here the condition is that the
            // restriction is active, not that a right is missing.
            View alertButton = innerDialog.findViewById(R.id.mml);
            alertButton.setEnabled(false);
            TextView addMmlText = innerDialog.findViewById(R.id.add_mml_text);
            addMmlText.setTextColor(0x55000000);
        }

        View textButton = innerDialog.findViewById(R.id.text);
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditPhraseSettingActivity)getActivity()).showEditText(-1);
                dismiss();
            }
        });
        View soundButton = innerDialog.findViewById(R.id.sound);
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditPhraseSettingActivity)getActivity()).showSelectSound(-1);
                dismiss();
            }
        });

        // The listener is attached even when the button was disabled above; a disabled view does
        // not deliver clicks, so it fires only when alerts are allowed.
        View alertButton = innerDialog.findViewById(R.id.alert);
        alertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditPhraseSettingActivity)getActivity()).showSelectAlert(-1);
                dismiss();
            }
        });

        // The MML listener likewise fires only if the restriction check left the button enabled.
        View mmlButton = innerDialog.findViewById(R.id.mml);
        mmlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditPhraseSettingActivity)getActivity()).showEditMml(-1);
                dismiss();
            }
        });
        // The dialog built here is returned to the fragment, which shows and dismisses it.
        return innerDialog;
    }

}
