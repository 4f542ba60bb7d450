/*
 * Shows a full-screen, untitled dialog with a transparent background that sends the user to this
 * app's system details settings page, where the microphone permission can be granted. The OK
 * button opens that page and then dismisses; the close and cancel buttons only dismiss. Every
 * dismissal, whichever button caused it, reaches onDismiss, which runs the optional callback
 * passed to the constructor.
 */
package com.prisatra.aldio2.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;

/**
 * マイクアクセス許可 確認Dialog
 */
public class DialogMicPermissionCheck extends DialogFragment {

    private Dialog innerDialog;
    /**
     * Run after each dismissal. It stays null with the no-arg constructor, and because only a
     * constructor sets it, an instance the framework recreates through the no-arg constructor has
     * no callback.
     */
    private Runnable dismissListener;

    public DialogMicPermissionCheck() {
    }

    public DialogMicPermissionCheck(Runnable dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AldioApplication app = (AldioApplication) getActivity().getApplication();

        innerDialog = new Dialog(getActivity());

        // The no-title feature must be requested before setContentView below, because requesting a
        // window feature after content has been added throws.
        innerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        innerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A transparent window background means only what the layout itself draws is visible,
        // instead of the default dialog background.
        innerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        innerDialog.setContentView(R.layout.dialog_mic_permission_check);

        View okButton = innerDialog.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Builds a "package" URI from this app's package name, so the settings screen
                // opens on this app's entry rather than on a list of apps.
                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                intent.setData(uri);
                getContext().startActivity(intent);
                // Dismissing here also runs dismissListener through onDismiss, right after the
                // settings screen is started.
                DialogMicPermissionCheck.this.dismiss();
            }
        });

        View closeButton = innerDialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogMicPermissionCheck.this.dismiss();
            }
        });

        View cancelButton = innerDialog.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogMicPermissionCheck.this.dismiss();
            }
        });

        return innerDialog;

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The null check covers instances built with the no-arg constructor.
        if(dismissListener != null){
            dismissListener.run();
        }
    }
}
