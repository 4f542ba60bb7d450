/*
 * Builds a bottom sheet of attachment and shortcut choices for the chat screen and routes each tap
 * to MainActivity or a system activity. When the sheet is created, engine state adjusts the rows:
 * the translate row is hidden without that app type, and the alert row is disabled without that
 * right. Actions that need storage, media or camera permissions check them first. When all are
 * granted, the sheet is dismissed and the action runs; otherwise the missing ones are requested
 * from the host activity under a request code, and the sheet stays open. Most handlers cast the
 * host to MainActivity, so it must be one.
 */
package com.prisatra.aldio2.ui.chat;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.ui.DialogCameraPermissionCheck;
import com.prisatra.aldio2.ui.MainActivity;
import com.prisatra.aldiov2engine.Const;

import java.util.ArrayList;
import java.util.List;

public class DialogSelectData extends BottomSheetDialogFragment {
    private BottomSheetDialog innerDialog;

    @Override
    public BottomSheetDialog onCreateDialog(Bundle savedInstanceState) {
        final AldioApplication app = (AldioApplication) getActivity().getApplication();

        innerDialog = new BottomSheetDialog(getActivity());
        innerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        innerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        innerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        innerDialog.setContentView(R.layout.dialog_bottom_sheet_select_offloaddata);

        innerDialog.findViewById(R.id.video).setVisibility(View.GONE);

        innerDialog.findViewById(R.id.cameraVideo).setVisibility(View.GONE);


        if (!app.engine.checkApps(Const.APPS_TYPE.Translate)) {
            innerDialog.findViewById(R.id.toTranslate).setVisibility(View.GONE);
        }



        // Disabling the row blocks its clicks. Its label is a separate view, so it is dimmed on
        // its own with 0x55000000, black at about one-third alpha.
        if (!app.engine.checkRight("alert")) {
            innerDialog.findViewById(R.id.alert).setEnabled(false);
            ((TextView) innerDialog.findViewById(R.id.select_alert_text)).setTextColor(0x55000000);
        }

        innerDialog.findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<String> permissions = new ArrayList<>();
                // From TIRAMISU on, image access is checked through READ_MEDIA_IMAGES; older
                // versions check WRITE_EXTERNAL_STORAGE instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
                // With nothing missing, the sheet closes and the document picker is started from
                // the activity, not the fragment, so the FILE_PICKED result goes to MainActivity.
                if (permissions.size() == 0) {
                    dismiss();
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    getActivity().startActivityForResult(intent, MainActivity.FILE_PICKED);
                } else {
                    // Missing permissions are requested through the activity, so its permission
                    // callback receives REQUEST_OPEN_IMAGE_FROM_DIALOG_SELECT; the picker is not
                    // opened here in that case.
                    String[] permissionArray = permissions.toArray(new String[permissions.size()]);
                    ActivityCompat.requestPermissions(getActivity(), permissionArray, MainActivity.REQUEST_OPEN_IMAGE_FROM_DIALOG_SELECT);
                }

            }
        });

        innerDialog.findViewById(R.id.video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Uses the same FILE_PICKED code as the image picker, so the result code alone
                // does not tell images from videos.
                intent.setType("video/*");
                getActivity().startActivityForResult(intent, MainActivity.FILE_PICKED);

            }
        });

        innerDialog.findViewById(R.id.cameraImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resolveActivity returns null when no installed app handles image capture; a
                // DialogCameraPermissionCheck is then shown instead of any permission check.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intent.resolveActivity(requireActivity().getPackageManager()) != null) {
                    checkCameraPermissions();
                } else {
                    DialogCameraPermissionCheck dialog = new DialogCameraPermissionCheck();
                    dialog.show(getParentFragmentManager(), "DialogNoCameraAvailable");
                }
            }
        });

        innerDialog.findViewById(R.id.cameraVideo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks WRITE_EXTERNAL_STORAGE on every API level, plus CAMERA; when both are
                // granted, the sheet closes and MainActivity.captureVideo runs.
                List<String> permissions = new ArrayList<>();
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.CAMERA);
                }

                if (permissions.size() == 0) {
                    dismiss();
                    ((MainActivity) getActivity()).captureVideo();
                } else {
                    String[] permissionArray = permissions.toArray(new String[permissions.size()]);
                    ActivityCompat.requestPermissions(requireActivity(), permissionArray, MainActivity.REQUEST_OPEN_VIDEO_CAMERA_FROM_DIALOG_SELECT);
                }


            }
        });

        // This row and the sound, alert and pinned rows close the sheet first and then call a
        // MainActivity method.
        innerDialog.findViewById(R.id.fixedPhrase).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
                ((MainActivity) getActivity()).openFixedPhraseDialog();
            }
        });

        // Sound and alert both use openOnloadDialog and differ only in the OnloadDataType passed.
        innerDialog.findViewById(R.id.sound).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
                ((MainActivity) getActivity()).openOnloadDialog(Const.OnloadDataType.SOUND);
            }
        });

        innerDialog.findViewById(R.id.alert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
                ((MainActivity) getActivity()).openOnloadDialog(Const.OnloadDataType.ALERT);
            }
        });

        innerDialog.findViewById(R.id.toTranslate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
                // Translation opens in its own activity, started from this fragment with no result
                // expected.
                Intent intent = new Intent((MainActivity) getActivity(), AssistantTranslateActivity.class);
                startActivity(intent);
            }
        });

        innerDialog.findViewById(R.id.pinned).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
                ((MainActivity) getActivity()).openPinnedDialog();
            }
        });

        return innerDialog;
    }

    /**
     * Applies the same media-permission split as the image row and adds CAMERA. When all are
     * granted, the sheet closes and MainActivity.captureImage runs; otherwise the missing
     * permissions are requested from the activity and the sheet stays open.
     */
    private void checkCameraPermissions() {
        List<String> permissions = new ArrayList<>();
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU){
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
        }
        else {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }

        if (permissions.size() == 0) {
            dismiss();
            ((MainActivity) getActivity()).captureImage();
        } else {
            String[] permissionArray = permissions.toArray(new String[0]);
            ActivityCompat.requestPermissions(requireActivity(), permissionArray, MainActivity.REQUEST_OPEN_VIDEO_CAMERA_FROM_DIALOG_SELECT);
        }

    }

}
