/*
 * Shows a borderless full-screen dialog with a text field filled from the arguments. Save trims
 * the text and passes it, with its position, back to the host activity; Close only dismisses. The
 * arguments must carry position and status.
 */
package com.prisatra.aldio2.ui.Setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.R;

/**
 * Edits the fixed status at "position" (start text "status") and hands the result to the
 * FixedStatusSettingActivity host. Uses the phrase text editor layout.
 */
public class DialogFixedStatusEdit extends DialogFragment {
    private Dialog innerDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        innerDialog = new Dialog(getActivity());
        // Window features must be requested before setContentView, which is why this comes first;
        // a later call would throw.
        innerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        innerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        innerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        innerDialog.setContentView(R.layout.dialog_phrase_edit_text);

        EditText editTextArea = innerDialog.findViewById(R.id.editTextArea);
        // getArguments() must have been set by the caller; a missing position reads as 0.
        final int position = getArguments().getInt("position");
        editTextArea.setText(getArguments().getString("status"));

        innerDialog.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leading and trailing horizontal spaces are dropped, as DialogStatusEdit does.
                String status = editTextArea.getText().toString().replaceFirst("^[\\h]+", "").replaceFirst("[\\h]+$", "");
                ((FixedStatusSettingActivity) getActivity()).setStatus(position, status);
                // Dismissed only after setStatus has returned, so the host already holds the new
                // text; for example, a field holding "  Busy  " saves "Busy".
                dismiss();
            }
        });

        innerDialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return innerDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs once the dialog exists, so the soft keyboard is asked to show when the dialog
        // appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
