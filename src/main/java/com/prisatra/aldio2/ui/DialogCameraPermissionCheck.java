/*
 * A single dialog class that shows one of four messages, chosen by the tag the fragment was shown
 * with. Every variant except "DialogNoCameraAvailable" uses OK to open this app's system settings
 * page. The no-camera variant turns OK into a gray Close button that only dismisses, and hides
 * cancel. With no tag, the layout's own texts stay and OK has no listener, while close and cancel
 * always dismiss.
 */
package com.prisatra.aldio2.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.DialogCameraPermissionCheckBinding;

public class DialogCameraPermissionCheck extends DialogFragment {
    private DialogCameraPermissionCheckBinding binding;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated before the dialog exists so that its root can become the dialog's content and
        // its views can be changed by setLayout.
        binding = DialogCameraPermissionCheckBinding.inflate(getLayoutInflater());
        String tag = getTag();
        Dialog dialog = new Dialog(requireActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(binding.getRoot());

        // The tag is the one given to show(); without it the texts are left as the layout defines
        // them and OK does nothing.
        if(tag != null) {
            this.setLayout(tag);
            binding.okButton.setOnClickListener(view -> onClickOK(tag));
        }

        binding.closeButton.setOnClickListener(view -> this.dismiss());
        binding.cancelButton.setOnClickListener(view -> this.dismiss());

        return dialog;
    }

    private void setLayout(String tag) {
        // Tags not listed below, such as a plain camera-permission tag, get the default texts.
        switch(tag) {
            case "DialogCameraPermissionCheckSendImage": {
                binding.title.setText(R.string.No_Camera_Permission_Send_Image);
                binding.desc.setText(R.string.No_Camera_Permission_Desc_Send_Image);
            } break;
            case "DialogImagePermissionCheck": {
                binding.title.setText(R.string.File_Permission_Error);
                binding.desc.setText(R.string.No_File_Permission_Desc);
            } break;
            case "DialogNoCameraAvailable": {
                binding.title.setText(R.string.No_Camera_Available);
                binding.desc.setText(R.string.No_Camera_Available_Desc);
                binding.okButton.setText(R.string.Close);
                binding.okButton.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.round_corner_bottom_bg_light_gray, null));
                binding.cancelButton.setVisibility(View.GONE);
            } break;
            default: {
                binding.title.setText(R.string.No_Camera_Permission);
                binding.desc.setText(R.string.No_Camera_Permission_Desc);
            }
        }
    }
    /**
     * Only the "DialogNoCameraAvailable" tag closes without opening settings; every other tag
     * opens this app's details page first.
     */
    private void onClickOK(String tag) {
        if(tag.equals("DialogNoCameraAvailable")) {
            this.dismiss();
        } else {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // requireContext throws IllegalStateException if the fragment is no longer attached
            // when OK is tapped.
            Uri uri = Uri.fromParts("package", requireContext().getPackageName(), null);
            intent.setData(uri);
            requireContext().startActivity(intent);
            this.dismiss();
        }
    }
}
