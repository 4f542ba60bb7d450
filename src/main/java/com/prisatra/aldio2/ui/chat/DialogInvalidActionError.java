package com.prisatra.aldio2.ui.chat;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.R;

/**
 * Tells the user an action cannot be done now; the reason is the "message" argument.
 */
public class DialogInvalidActionError extends DialogFragment {

    public static DialogInvalidActionError newInstance(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        DialogInvalidActionError fragment = new DialogInvalidActionError();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setMessage(requireArguments().getString("message"))
                .setPositiveButton(R.string.OK, null)
                .create();
    }
}
