package com.prisatra.aldio2.ui.easylogin;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.R;
import com.prisatra.aldio2.ui.BaseAuthActivity;

/**
 * Shows an easy-login error (the "message" argument). OK sends the host sign-in screen back to
 * authentication, the same way DialogDeviceManagement closes it; the host (EasyLoginActivity or
 * EasyLoginOverrideActivity, "activityInt" 1 or 2) is a BaseAuthActivity.
 */
public class DialogEasyLoginError extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        setCancelable(false);
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.Error)
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    if (getActivity() instanceof BaseAuthActivity) {
                        ((BaseAuthActivity) getActivity()).onReAuthentication();
                    }
                })
                .create();
    }
}
