/*
 * Builds a plain AlertDialog with a title, a message and an OK button, shown through a
 * DialogFragment so it is recreated along with its host activity.
 */
package com.prisatra.aldio2.ui;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.R;

/**
 * Explains the header's limited-communication icon: the active group is in limited mode.
 */
public class DialogCommLimited extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A null listener still closes the dialog when OK is tapped, since AlertDialog dismisses
        // itself after a button press.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.Restricted)
                .setMessage(R.string.Comm_Limited_Message)
                .setPositiveButton(R.string.OK, null)
                .create();
    }
}
