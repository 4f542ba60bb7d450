/*
 * A confirmation dialog whose OK button calls setPeerToPeerTarget on the application's engine and
 * then connects to every group in the current talk group list. The close and cancel buttons only
 * dismiss it. It reads the application through getActivity, so it must be created while attached
 * to an activity whose application is AldioApplication.
 */
package com.prisatra.aldio2.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldiov2engine.base.GroupEntry;

import java.util.HashMap;

public class DialogBackToGroupTalk extends DialogFragment {
    private Dialog innerDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast fails if the application is not an AldioApplication, and getActivity is null
        // when the fragment is detached.
        AldioApplication app = (AldioApplication) getActivity().getApplication();

        innerDialog = new Dialog(getActivity());
        // Window features have to be requested before setContentView.
        innerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        innerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        innerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        innerDialog.setContentView(R.layout.dialog_back_to_group_talk);

        innerDialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called with zeros and null before the group list is read, so connectAll sees the
                // state that follows this call.
                app.engine.setPeerToPeerTarget(0, 0, null);
                HashMap<Long, GroupEntry> talkGroupList = app.engine.getCurrentTalkGroupList();
                // Passes the map exactly as getCurrentTalkGroupList returned it, keyed by Long.
                app.engine.connectAll(talkGroupList);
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
