/*
 * Base activity for the sign-in screens: it shows error dialogs and ends each screen with an
 * activity result for its caller. Subclasses report success through onAuthSucceed and cancellation
 * through onAuthCanceled or onReAuthentication. Failures go through onAuthFinished, whose dialog
 * runs a callback on confirm or cancel. onActivityResult passes child results up to this screen's
 * own caller, except that StartActivity stays open on cancel, error and unlisted results. Back
 * presses are ignored, and a touch outside a focused text field hides the keyboard.
 */
package com.prisatra.aldio2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.prisatra.aldio2.R;
import com.prisatra.aldio2.ui.easylogin.DialogEasyLoginError;
import com.prisatra.aldio2.ui.faultNotification.ServerOrDbDownDialog;

import java.util.Objects;

public class BaseAuthActivity extends AppCompatActivity {
    public static final int RESULT_SECOND_PHASE = 1;
    /**
     * Used both as the request code when starting OverrideActivity and as the result code returned
     * to the caller for re-authentication.
     */
    public static final int RESULT_OVERRIDE = 2;

    /**
     * Runs on the given activity's UI thread, so callers on other threads can use it. The fragment
     * is shown on this activity's fragment manager under a fixed tag.
     */
    public void showEasyLoginErrorDialog(String message, int activityInt, Activity activity) {
        activity.runOnUiThread(() -> {
            DialogEasyLoginError dialogEasyLoginError = new DialogEasyLoginError();
            Bundle extras = new Bundle();
            extras.putString("message", message);
            extras.putInt("activityInt", activityInt);
            dialogEasyLoginError.setArguments(extras);
            dialogEasyLoginError.show(getSupportFragmentManager(), "DialogEasyLoginError");
        });
    }

    /**
     * Follows the same pattern as the easy-login dialog: status, device ID and the screen selector
     * travel as fragment arguments, and the activity is also passed to the dialog's constructor.
     */
    public void showDeviceManagementErrorDialog(int activityInt, short status, String deviceId, Activity activity) {
        activity.runOnUiThread(() -> {
            DialogDeviceManagement dialogDeviceManagementError = new DialogDeviceManagement(activity);
            Bundle extras = new Bundle();
            extras.putShort("status", status);
            extras.putString("deviceId", deviceId);
            extras.putInt("activityInt", activityInt);
            dialogDeviceManagementError.setArguments(extras);
            dialogDeviceManagementError.show(getSupportFragmentManager(), "DialogDeviceManagementError");
        });
    }

    /**
     * A single action run when a status dialog is confirmed or cancelled; callers pass method
     * references such as onAuthCanceled.
     */
    public static interface AlertDialogCallback {
        public void onButtonClicked();
    }

    /**
     * RESULT_OVERRIDE
     */
    public void onReAuthentication() {
        setResult(RESULT_OVERRIDE, new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * No args cancel authentication
     * RESULT_CANCELED
     */
    public void onAuthCanceled() {
        setResult(RESULT_CANCELED, new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Shows an error dialog for the status received from the server
     * and runs the callback when the dialog is confirmed or canceled.
     * An unknown status finishes this activity with result 3.
     *
     * @param status   서버로 부터 받은 status
     * @param activity This activity for runOnUiThread
     * @param callback Callback For some event
     */
    public void onAuthFinished(short status, Activity activity, AlertDialogCallback callback) {
        // All work, including finishing on an unlisted status, runs on the given activity's UI
        // thread, so network callbacks can call this directly.
        activity.runOnUiThread(() -> {
            // Network_Error stays as the title only for -1004 and -6; every other listed status
            // switches to Sign_In_Error.
            int title = R.string.Network_Error;
            int message = 0;
            switch (status) {
                case -1004: {
                    message = R.string.Dispatch_Error_Network_Status;
                    break;
                }
                case -70: {
                    message = R.string.Sign_In_Error_Connection_Destination;
                    title = R.string.Sign_In_Error;
                    break;
                }
                case -67: {
                    message = R.string.Device_Management_Error_Too_Many;
                    title = R.string.Sign_In_Error;
                    break;
                }
                case -41: {
                    message = R.string.Two_Phase_Method_Error_NoMethod;
                    title = R.string.Sign_In_Error;
                    break;
                }
                case -21: {
                    message = R.string.Two_Phase_Method_Error_Timeout;
                    title = R.string.Sign_In_Error;
                    break;
                }
                case -6:
                    message = R.string.Network_Error_Network_Status;
                    break;
                case -3: {
                    message = R.string.Sign_In_Error_Id_Password;
                    title = R.string.Sign_In_Error;
                    break;
                }
                case -1: {
                    message = R.string.Two_Phase_Method_Error_Unknown;
                    title = R.string.Sign_In_Error;
                    break;
                }
                default: {
                    // An unlisted status shows no dialog and never runs the callback; the screen
                    // closes at once with MainActivity.RESULT_ERROR and an empty intent.
                    setResult(MainActivity.RESULT_ERROR, new Intent());
                    finish();
                    return;
                }
            }
            // Every listed case sets both ids, so this check only matters if a case is added
            // without a message.
            if (title != 0 && message != 0) {
                // The OK button and a cancel by back or an outside tap run the same callback; with
                // a null callback the dialog simply closes.
                new AlertDialog.Builder(activity)
                        .setTitle(title).setMessage(message)
                        .setPositiveButton(R.string.OK,
                                (dialog, which) -> {
                                    if (callback != null) {
                                        callback.onButtonClicked();
                                    }
                                })
                        .setCancelable(true)
                        .setOnCancelListener((dialog) -> {
                            if (callback != null) {
                                callback.onButtonClicked();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * The runnable runs when the server-down dialog is dismissed; AuthActivity passes
     * onAuthCanceled so that dismissal ends sign-in.
     */
    public void onServerOrDbDown(Runnable runnable) {
        runOnUiThread(() -> new ServerOrDbDownDialog.Builder(this)
                .onDismiss(runnable)
                .build()
                .show());
    }

    /**
     * Returns the credentials to the caller with RESULT_OK under the extra keys below.
     * AuthActivity passes -1 for easyLoginTalkgroupId.
     */
    public void onAuthSucceed(String dispatchUrl, String username, String token, int tenantId, int userId, int easyLoginTalkgroupId) {
        /**
         * return the user information
         * RESULT_OK
         */
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("dispatchUrl", dispatchUrl);
        intent.putExtra("username", username);
        intent.putExtra("token", token);
        intent.putExtra("tenantId", tenantId);
        intent.putExtra("userId", userId);
        intent.putExtra("easyLoginTalkgroupId", easyLoginTalkgroupId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super receives null instead of data; the child's extras are copied below only for
        // RESULT_OK and RESULT_QRSCAN.
        super.onActivityResult(requestCode, resultCode, null);
        Intent intent = new Intent();
        switch (resultCode) {
            case RESULT_OK: {
                /*
                 * Authentication Success
                 * return the user information received
                 * close this Activity
                 */
                intent.putExtras(data);
                setResult(RESULT_OK, intent);
                finish();
                break;
            }
            case RESULT_CANCELED: {
                /*
                 * Authentication Canceled
                 * close this Activity
                 */
                if (this instanceof StartActivity) return;
                setResult(RESULT_CANCELED, intent);
                finish();
                break;
            }
            case MainActivity.RESULT_ERROR: {
                if (this instanceof StartActivity) return;
                setResult(MainActivity.RESULT_ERROR, intent);
                finish();
                break;
            }
            // A QR-scan result is forwarded with its extras even from StartActivity.
            case MainActivity.RESULT_QRSCAN: {
                intent.putExtras(data);
                setResult(MainActivity.RESULT_QRSCAN, intent);
                finish();
                break;
            }
            default: {
                // Any other result is returned as RESULT_OVERRIDE
                if (this instanceof StartActivity) return;
                setResult(RESULT_OVERRIDE, intent);
                finish();
                break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                clearFocusAndIME(view);
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Do nothing
    }

    public void clearFocusAndIME(View view) {
        // A null view, e.g. when nothing has focus, is ignored.
        if (Objects.isNull(view)) return;
        view.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
