/*
 * Shows a non-cancelable error for a device-management status, with the device id and a button
 * that either deletes or copies that id. The status, the device id and the host kind arrive as the
 * "status", "deviceId" and "activityInt" arguments. The status picks the message, the button label
 * and the button background. The chosen action runs from either the id button or the label button.
 * Closing or cancelling calls onReAuthentication on the host activity, whose class is picked from
 * activityInt.
 */
package com.prisatra.aldio2.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.DialogDeviceManagementErrorBinding;
import com.prisatra.aldio2.ui.easylogin.EasyLoginActivity;
import com.prisatra.aldio2.ui.easylogin.EasyLoginOverrideActivity;

public class DialogDeviceManagement extends DialogFragment {

    /**
     * Host kinds for the activityInt argument. handleReAuthentication casts getActivity() to the
     * class matching the value, so the value must match the real host or the cast throws
     * ClassCastException.
     */
    public static final int ID_PASSWORD = 0;
    public static final int EASYLOGIN = 1;
    public static final int EASYLOGIN_OVERRIDE = 2;
    public static final int SECOND_PHASE = 3;
    public static final int SAML = 4;
    private AldioApplication app;
    private DialogDeviceManagementErrorBinding binding;
    private Activity context;

    public DialogDeviceManagement(Activity context) {
        this.context = context;
    }

    /** Used when the fragment manager re-creates the dialog, as on a rotation. */
    public DialogDeviceManagement() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // Kept in a field because handleDeviceIdButton reads and changes the settings after
        // creation.
        app = (AldioApplication) requireActivity().getApplication();

        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        binding = DialogDeviceManagementErrorBinding.inflate(getLayoutInflater());
        dialog.setContentView(binding.getRoot());

        short status = getArguments().getShort("status");
        String deviceId = getArguments().getString("deviceId");
        // Shows the first and last 16 characters on two lines, so the id must hold at least 16
        // characters. For a 40-character id the second part starts at index 24. Ids shorter than
        // 32 characters show overlapping halves: a 20-character id shows indices 0–15 and 4–19.
        String sub = deviceId.substring(0, 16) + "\n" + deviceId.substring(deviceId.length()-16);
        String message = null;
        String deviceIdButtonLabel = null;
        Drawable drawableFile = null;
        int activityInt = getArguments().getInt( "activityInt");

        // -68: no such device, -66: device not yet approved
        if (status == -68) {
            message = getResources().getString(R.string.Device_Management_Error_No_Such);
            deviceIdButtonLabel = getResources().getString(R.string.Delete_Id);
            drawableFile = ResourcesCompat.getDrawable(getResources(), R.drawable.button_device_id_delete, null);
        } else if (status == -66) {
            message = getResources().getString(R.string.Device_Management_Error_Unapproved);
            deviceIdButtonLabel = getResources().getString(R.string.Copy_Id);
            drawableFile = ResourcesCompat.getDrawable(getResources(), R.drawable.button_device_id_copy, null);
        } else {
            message = getResources().getString(R.string.Device_Management_Issue_DeviceId);
            deviceIdButtonLabel = getResources().getString(R.string.Copy_Id);
            drawableFile = ResourcesCompat.getDrawable(getResources(), R.drawable.button_device_id_copy, null);
        }

        binding.message.setText(message);
        binding.deviceIdButton.setText(sub);
        binding.CopyButton.setText(deviceIdButtonLabel);
        binding.CopyButton.setBackground(drawableFile);

        // Back presses and outside taps do nothing, so the close and cancel buttons are the only
        // exits, and both run re-authentication.
        setCancelable(false);
        binding.deviceIdButton.setOnClickListener( v -> {handleDeviceIdButton(status, deviceId);});
        binding.CopyButton.setOnClickListener( v -> {handleDeviceIdButton(status, deviceId);});
        binding.closeButton.setOnClickListener( v -> {handleReAuthentication(activityInt );});

        binding.cancelButton.setOnClickListener( v -> {
            handleReAuthentication(activityInt );
        });

        return dialog;
    }

    /**
     * Any value not listed, including ID_PASSWORD, falls through to StartActivity.
     */
    private void handleReAuthentication(int activityInt) {
        if( activityInt == EASYLOGIN ){
            ((EasyLoginActivity)getActivity()).onReAuthentication();
        } else if ( activityInt == EASYLOGIN_OVERRIDE ) {
            ((EasyLoginOverrideActivity)getActivity()).onReAuthentication();
        }else if ( activityInt == SECOND_PHASE) {
            ((SecondPhaseActivity)getActivity()).onReAuthentication();
        }else if ( activityInt == SAML) {
            ((AuthActivity)getActivity()).onReAuthentication();
        }else{
            ((StartActivity)getActivity()).onReAuthentication();
        }
    }

    /**
     * For -68 the stored device id and its issuer are cleared from settings and the id text turns
     * white. Any other status copies the full id, not the shortened display, to the clipboard.
     * Either way a long toast reports the result, and the dialog stays open.
     */
    private void handleDeviceIdButton(short status, String deviceId) {
        String bodyMessage = null;

        if(status == -68){
            app.settings.setDeviceId(null);
            app.settings.setDeviceIdIssuer(null);
            bodyMessage = getString(R.string.Device_Id_Delete);
            binding.deviceIdButton.setTextColor(getResources().getColor(R.color.white));
        }else{
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("", deviceId);
            clipboard.setPrimaryClip(clip);
            bodyMessage = getString(R.string.Device_Id_Copy);
        }
        Toast.makeText(getContext(), bodyMessage, Toast.LENGTH_LONG).show();
    }


}
