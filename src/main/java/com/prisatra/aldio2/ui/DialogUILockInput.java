/*
 * Sets and clears a numeric UI lock code kept in the Common.uiLockedNumber setting, where an empty
 * string means unlocked. The save button's label and action follow the current state: when
 * unlocked it stores the typed digits, and when locked it clears the setting only if the typed
 * text matches. Rejected input leaves the dialog open with a message in the attention text;
 * accepted input dismisses it.
 */
package com.prisatra.aldio2.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;

/**
 * UIロック/解除のダイアログ
 */
public class DialogUILockInput extends DialogFragment {

    private AldioApplication app;
    /**
     * Read by lock, unlock and setLockedNumber, so they can only run after onCreateDialog has
     * assigned it.
     */
    private EditText editText;
    private TextView attentionTextView;

    public DialogUILockInput() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        app = (AldioApplication) getActivity().getApplication();


        Dialog innerDialog = new Dialog(getActivity());

        innerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        innerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        innerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        innerDialog.setContentView(R.layout.dialog_uilock_input);

        attentionTextView = innerDialog.findViewById(R.id.attentionText);

        Button saveButton = innerDialog.findViewById(R.id.saveButton);
        ImageButton closeButton = innerDialog.findViewById(R.id.closeButton);
        editText = innerDialog.findViewById(R.id.editTextArea);

        // The label is chosen once at creation, but the click handler checks isLocked again at
        // click time.
        if (isLocked()) {
            saveButton.setText(R.string.Unlock);
        } else {
            saveButton.setText(R.string.Lock);
        }
        saveButton.setOnClickListener(view -> {
            if (isLocked()) {
                if (unlock()) {
                    dismiss();
                }
            } else {
                if (lock()) {
                    dismiss();
                }
            }
        });

        closeButton.setOnClickListener(view -> {
            dismiss(); //キャンセル
        });

        return innerDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Asks for the soft keyboard to be shown when the dialog window appears, so the code can
        // be typed right away.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    /**
     * Rejects empty input and any non-digit character: "1234" is stored, while "12a4" shows the
     * non-digit message. Any non-empty length is accepted.
     */
    private boolean lock() {

        String number = editText.getText().toString();

        if (number.length() == 0) {
            showAttention(R.string.Empty_Lock_Number);
            return false;
        }

        if (!isDigit(number)) {
            showAttention(R.string.Input_Error_Contains_Non_Digit);
            return false;
        }

        setLockedNumber();

        return true;
    }

    private boolean unlock() {
        // Exact string comparison with the stored code, so leading zeros matter: typing "123" does
        // not unlock a stored "0123".
        if (editText.getText().toString().equals(app.settings.get("Common.uiLockedNumber"))) {
            clearLockedNumber();
        } else {
            showAttention(R.string.Wrong_Lock_Number);
            return false;
        }
        return true;
    }

    private boolean isDigit(String value) {
        // Character.isDigit also accepts Unicode digits from other scripts, not only 0 to 9.
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private void showAttention(int resourceId) {
        // The message stays visible for later attempts; a successful attempt dismisses the whole
        // dialog.
        attentionTextView.setText(resourceId);
        attentionTextView.setVisibility(View.VISIBLE);
    }

    private boolean isLocked() {
        // The cast expects the setting to hold a String, and any non-empty value counts as locked.
        String locked = (String) app.settings.get("Common.uiLockedNumber");
        return locked.length() > 0 ? true : false;
    }

    private void setLockedNumber() {
        // Reads the field again instead of taking lock's local value; both are the same text at
        // this point.
        String number = editText.getText().toString();
        app.settings.set("Common.uiLockedNumber", number);
    }

    private void clearLockedNumber() {
        app.settings.set("Common.uiLockedNumber", "");
    }

}
