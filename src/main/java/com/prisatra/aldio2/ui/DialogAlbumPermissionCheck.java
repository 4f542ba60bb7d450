/*
 * Shows a full-screen, titleless dialog with a transparent window background, built from
 * dialog_album_permission_check. OK opens this app's page in the system settings and closes the
 * dialog; the close and cancel buttons only close it.
 */
package com.prisatra.aldio2.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.R;

public class DialogAlbumPermissionCheck extends DialogFragment {
    private Dialog innerDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        innerDialog = new Dialog(getActivity());
        // requestFeature has to come before setContentView, because window features cannot be
        // changed once content is added.
        innerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        innerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        innerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        innerDialog.setContentView(R.layout.dialog_album_permission_check);

        innerDialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package: URI with this app's package name makes the settings screen open on
                // this app's details.
                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                intent.setData(uri);
                getContext().startActivity(intent);
                // Dismissed after the settings activity has been started.
                dismiss();
            }
        });
        innerDialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        innerDialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return innerDialog;
    }
}
