/*
 * Guide dialog about digital assistant settings, hosted by DigitalAssistantSettingActivity. OK
 * opens the guide page with startActivityForResult, using the host's request code, and coming back
 * from that page dismisses the dialog. Any dismissal calls the host's onCloseDialog, which
 * finishes the host. A checkbox records through app.setAllowedToShowFromUser whether the user
 * wants the dialog shown again.
 */
package com.prisatra.aldio2.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;

/**
 * デジタルアシスタント設定の案内Dialog
 */
public class DigitalAssistantSettingDialog extends DialogFragment {

    AldioApplication app;
    CheckBox doNotShowAgainCheck;

    public DigitalAssistantSettingDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        app = (AldioApplication) getActivity().getApplication();

        Dialog innerDialog = new Dialog(getActivity());

        innerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        innerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        innerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        innerDialog.setContentView(R.layout.dialog_digital_assistant_setting);

        View okButton = innerDialog.findViewById(R.id.okButton);
        okButton.setOnClickListener(view -> {
            // 「詳しい設定方法」のページを開く
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/ja/faq/guide-19.html"));
            // Started from the fragment so that this fragment's onActivityResult gets the result.
            // The dialog stays open until the user returns.
            startActivityForResult(intent, DigitalAssistantSettingActivity.DIGITAL_ASSISTANT_SETTING_REQUEST);

        });

        View closeButton = innerDialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(view -> dismiss());

        View cancelButton = innerDialog.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(view -> dismiss());

        // 「次回以降表示しない」のチェックボックス
        doNotShowAgainCheck = innerDialog.findViewById(R.id.doNotShowAgainCheck);
        // Each tap stores the current checked state at once, so the choice holds even if the
        // dialog is then closed with close or cancel.
        doNotShowAgainCheck.setOnClickListener(view -> {
            if (doNotShowAgainCheck.isChecked()) {
                app.setAllowedToShowFromUser(1, false);
            } else {
                app.setAllowedToShowFromUser(1, true);
            }
        });

        return innerDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ((DigitalAssistantSettingActivity) getActivity()).onCloseDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code closes the dialog once the user comes back from the page.
        if (requestCode == DigitalAssistantSettingActivity.DIGITAL_ASSISTANT_SETTING_REQUEST) {
            dismiss();
        }
    }


}
