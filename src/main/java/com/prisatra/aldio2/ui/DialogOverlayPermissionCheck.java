/*
 * Full-screen, untitled dialog that guides the user to the system screen for letting this app draw
 * over other apps. OK opens that screen for this app's package and dismisses; close and cancel
 * only dismiss. No callback runs on dismissal.
 */
package com.prisatra.aldio2.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;

public class DialogOverlayPermissionCheck extends DialogFragment {

    private Dialog innerDialog;

    public DialogOverlayPermissionCheck() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AldioApplication app = (AldioApplication) getActivity().getApplication();

        innerDialog = new Dialog(getActivity());

        // The feature request must come before setContentView below, or the window throws.
        innerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        innerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        innerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        innerDialog.setContentView(R.layout.dialog_overlay_permission_check);

        View okButton = innerDialog.findViewById(R.id.okButton);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_MANAGE_OVERLAY_PERMISSION exists only from API 23 (M). Below that,
                // tapping OK does nothing and the dialog stays open until close or cancel is
                // pressed.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // オーバーレイ権限設定
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getActivity().getPackageName()));
                    getContext().startActivity(intent);
                    DialogOverlayPermissionCheck.this.dismiss();
                }
            }
        });

        View closeButton = innerDialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogOverlayPermissionCheck.this.dismiss();
            }
        });

        View cancelButton = innerDialog.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogOverlayPermissionCheck.this.dismiss();
            }
        });

        return innerDialog;
    }
}
