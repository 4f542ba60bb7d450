/*
 * Shows a full-screen prompt for a talkgroup whose end-to-end encryption password entry was left,
 * offering to re-enter the password or give up. The channel id and talkgroup name travel in the
 * fragment arguments set by newInstance, so they survive re-creation. Re-entering dismisses this
 * dialog and opens the password dialog again. The close and exit buttons both hand the engine a
 * login result of -24 with no payload for the channel's voice purpose.
 */
package com.prisatra.aldio2.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.CommServerChannel;

public class DialogConfirmExitE2EEAuthentication extends DialogFragment {

    public DialogConfirmExitE2EEAuthentication() {
        // Empty constructor is required for DialogFragment
        // Make sure not to add arguments to the constructor
        // Use `newInstance` instead as shown below
    }
    /**
     * Passes values through the arguments Bundle rather than constructor fields, because the
     * framework re-creates fragments with the empty constructor and restores only the arguments.
     */
    public static DialogConfirmExitE2EEAuthentication newInstance(long ch, String name) {
        Bundle args = new Bundle();
        args.putLong("channelId", ch);
        args.putString("groupName", name);
        DialogConfirmExitE2EEAuthentication fragment = new DialogConfirmExitE2EEAuthentication();
        fragment.setArguments(args);
        return fragment;
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity());
        // The no-title feature has to be requested before setContentView below, because Android
        // rejects requestFeature once content has been added.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_confirm_exit_e2ee_authentication);

        Bundle bundle = getArguments();
        long channelId = bundle.getLong("channelId");
        String talkgroupName = bundle.getString("groupName");
        TextView exitAuthenticationDescription = dialog.findViewById(R.id.exitAuthenticationDescription);
        // The format string receives the talkgroup name as both of its arguments.
        exitAuthenticationDescription.setText(getString(R.string.E2EE_exit_authentication, talkgroupName, talkgroupName));

        dialog.findViewById(R.id.reinputButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Passing false lets the reopened password dialog keep its cancel and close
                // buttons, so the user can come back to this prompt again.
                DialogInputE2EEPassword.newInstance(channelId, talkgroupName, false).show( getFragmentManager(), "DialogInputPassword");
            }
        });
        dialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AldioApplication app = (AldioApplication)(getActivity().getApplication());
                // The channel is looked up by id, for the voice purpose, at click time; this
                // dialog keeps no reference to it.
                CommServerChannel channel = app.engine.getChannel(channelId, Const.ChannelPurpose.Voice);
                app.engine.onLoginTalkgroupCompleted(channel, (short) -24, null);
            }
        });
        dialog.findViewById(R.id.exitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AldioApplication app = (AldioApplication)(getActivity().getApplication());
                CommServerChannel channel = app.engine.getChannel(channelId, Const.ChannelPurpose.Voice);
                app.engine.onLoginTalkgroupCompleted(channel, (short) -24, null);
            }
        });

        return dialog;
    }

}
