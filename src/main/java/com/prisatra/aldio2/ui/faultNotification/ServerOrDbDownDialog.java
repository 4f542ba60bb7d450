package com.prisatra.aldio2.ui.faultNotification;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.prisatra.aldio2.R;

import java.lang.ref.WeakReference;

/**
 * An AlertDialog that displays a "server or DB down" error message to the user.
 * Provides a button that opens a status page (provided in strings.xml), and
 * runs the given onDismiss callback when the dialog is dismissed.
 */
public class ServerOrDbDownDialog {

    // hold the activity weakly so the dialog does not keep it alive.
    private final WeakReference<Activity> activityRef;
    private final Runnable onDismiss;

    private ServerOrDbDownDialog(Builder builder) {
        this.activityRef = new WeakReference<>(builder.activity);
        this.onDismiss = builder.onDismiss;
    }

    /**
     * Runs on the UI thread. The caller wraps it in runOnUiThread and first checks that the
     * activity is not finishing.
     */
    public AlertDialog show() {
        final Activity activity = this.activityRef.get();
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.Error);
        dialog.setMessage(R.string.Server_or_DB_Down_Message);
        dialog.setNeutralButton(R.string.Close,
                (dialog1, which) -> dialog1.dismiss());
        dialog.setPositiveButton(R.string.Server_or_DB_Down_Button,
                (dialog2, which) -> {
                    String url = activity.getString(R.string.Status_Page_URL);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    activity.startActivity(i);
                });
        // Both buttons close the dialog, because an AlertDialog button dismisses it after its
        // click handler. So onDismiss runs after either choice, including after the status page is
        // opened.
        dialog.setOnDismissListener(dialog3 -> this.onDismiss.run());

        // Back and outside touches cannot close it. The user must press a button, which leads to
        // onDismiss.
        dialog.setCancelable(false);
        return dialog.show();
    }

    public static class Builder {
        private final Activity activity;
        /**
         * A no-op default lets show() call run() without a null check. Passing null to onDismiss
         * keeps this default.
         */
        private Runnable onDismiss = () -> {};

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder onDismiss(Runnable runnable) {
            if (runnable != null) {
                this.onDismiss = runnable;
            }
            return this;
        }

        public ServerOrDbDownDialog build() {
            return new ServerOrDbDownDialog(this);
        }
    }
}
