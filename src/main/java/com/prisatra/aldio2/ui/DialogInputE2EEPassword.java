/*
 * Asks for the end-to-end encryption password of a talkgroup and logs the channel in with it. The
 * OK button stays disabled until the field holds at least one character. Pressing OK saves the
 * password under a tenant-talkgroup key, passes it to the engine and starts the talkgroup login.
 * Close and cancel instead open DialogConfirmExitE2EEAuthentication for the same channel. Every
 * dismissal notifies the MainActivity host.
 */
package com.prisatra.aldio2.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.CommServerChannel;

public class DialogInputE2EEPassword extends DialogFragment {

    public DialogInputE2EEPassword() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
        // Use `newInstance` instead as shown below
    }
    /**
     * When mustBeAuthorized is true, close and cancel are hidden and OK is restyled. Because the
     * dialog is also non-cancelable, submitting a password becomes the only way out.
     */
    public static DialogInputE2EEPassword newInstance(long ch, String name, boolean mustBeAuthorized) {
        Bundle args = new Bundle();
        args.putLong("channelId", ch);
        args.putString("groupName", name);
        args.putBoolean("mustBeAuthorized", mustBeAuthorized);
        DialogInputE2EEPassword fragment = new DialogInputE2EEPassword();
        fragment.setArguments(args);
        return fragment;
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        long channelId = bundle.getLong("channelId");
        String talkgroupName = bundle.getString("groupName");
        boolean mustBeAuthorized = bundle.getBoolean("mustBeAuthorized");

        Dialog dialog = new Dialog(getActivity());
        // Back presses and outside taps never dismiss this dialog, so leaving always goes through
        // one of its buttons.
        setCancelable(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_input_password);

        // Starts disabled because the field is empty and onTextChanged runs only after an edit.
        dialog.findViewById(R.id.okButton).setEnabled(false);
        if (mustBeAuthorized) {
            dialog.findViewById(R.id.okButton).setBackground(getResources().getDrawable(R.drawable.round_both_corner_bg_blue));
            dialog.findViewById(R.id.cancelButton).setVisibility(View.GONE);
            dialog.findViewById(R.id.closeButton).setVisibility(View.GONE);
        }

        TextInputEditText passwordView = dialog.findViewById(R.id.editPassword);
        passwordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                // Deleting back to empty disables OK again and shows the one-character hint. Any
                // non-empty text enables OK, even text made only of spaces.
                if(text.length() == 0) {
                    dialog.findViewById(R.id.okButton).setEnabled(false);
                    dialog.findViewById(R.id.passwordNeedOneCharaTextView).setVisibility(View.VISIBLE);
                } else {
                    dialog.findViewById(R.id.okButton).setEnabled(true);
                    dialog.findViewById(R.id.passwordNeedOneCharaTextView).setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        TextView inputPasswordDescription = dialog.findViewById(R.id.inputPasswordDescription);
        inputPasswordDescription.setText(getString(R.string.E2EE_input_password, talkgroupName));

        dialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String password = passwordView.getText().toString();

                AldioApplication app = (AldioApplication)(getActivity().getApplication());
                CommServerChannel channel = app.engine.getChannel(channelId, Const.ChannelPurpose.Voice);

                // The key joins the tenant id and the talkgroup id with a dash; for example,
                // tenant 3 and talkgroup 12 give "3-12".
                String key = "" + channel.getTalkgroupTenantId() + "-" + channel.getTalkgroupId();
                app.putPasswordPreferenceValue(key, password);

                // The password is stored and given to the engine before loginTalkgroup starts the
                // login with it.
                app.engine.updateE2EEPassword(channelId, password);
                channel.loginTalkgroup(password);

                dismiss();
            }
        });

        dialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Closes this dialog and opens the prompt that offers re-entry or leaving; the
                // cancel button below does the same.
                DialogConfirmExitE2EEAuthentication.newInstance(channelId, talkgroupName).show( getFragmentManager(), "DialogConfirmExitE2EEAuthentication");
            }
        });
        dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                DialogConfirmExitE2EEAuthentication.newInstance(channelId, talkgroupName).show( getFragmentManager(), "DialogConfirmExitE2EEAuthentication");
            }
        });
        return dialog;
    }

    /**
     * Runs for every dismissal, including after OK and on the switch to the exit prompt. The host
     * must be MainActivity or the cast throws ClassCastException.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        ((MainActivity) getActivity()).onInputE2EEDialogClose();
    }

}
