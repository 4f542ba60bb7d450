/*
 * Shows a dialog pinned to the bottom of the screen with a QR code of the easy-login URL from the
 * "url" argument, plus buttons to share, copy or save it. The QR bitmap is encoded once when the
 * dialog is built. The save button reuses it, compresses it to PNG and hands the bytes to
 * SaveUtil. When saving reports a missing permission, the media permission chosen in onCreate is
 * requested. The result callback then opens DialogAlbumPermissionCheck if that permission is still
 * not granted.
 */
package com.prisatra.aldio2.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.AndroidRuntimeException;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.util.SaveUtil;
import com.prisatra.aldio2.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class DialogEasyLoginFromClient extends DialogFragment {
    private String url;
    private ImageView imageView;
    private Bitmap bitmapQr;
    private Dialog innerDialog;
    private String mediaAuth;
    private byte[] bytes;
    private String extension;
    private DialogAlbumPermissionCheck dialogAlbumPermissionCheck;
    /**
     * Width and height, in pixels, passed to the QR encoder.
     */
    private int size;

    public DialogEasyLoginFromClient() {
        size  = 150;
        extension = "png";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getArguments().getString("url");
        // API 33 and later use READ_MEDIA_IMAGES, and earlier releases use WRITE_EXTERNAL_STORAGE.
        // The same value goes to SaveUtil, the permission request and the recheck in
        // onRequestPermissionsResult.
        mediaAuth = (Build.VERSION.SDK_INT >= 33) ?
                Manifest.permission.READ_MEDIA_IMAGES :
                Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        innerDialog = new Dialog(getActivity());
        innerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        innerDialog.setContentView(R.layout.dialog_easy_login);
        innerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Full width and content height, anchored to the bottom, with a transparent window so the
        // layout's own background shows through.
        innerDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        innerDialog.getWindow().setGravity(Gravity.BOTTOM);

        try {
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            Map<EncodeHintType, Object> hintMap = new HashMap<>();
            hintMap.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // Fixes the QR symbol version and removes the quiet-zone margin. A URL too long for
            // version 9 makes encoding fail with WriterException, which is rethrown below as an
            // unchecked exception, so creating the dialog fails.
            hintMap.put(EncodeHintType.QR_VERSION, 9);
            hintMap.put(EncodeHintType.MARGIN, 0);
            bitmapQr = barcodeEncoder.encodeBitmap(url, BarcodeFormat.QR_CODE, size, size, hintMap);
            imageView = innerDialog.findViewById(R.id.qrView);
            imageView.setImageBitmap(bitmapQr);
        } catch (WriterException e) {
            throw new AndroidRuntimeException("Barcode Error.", e);
        }

        innerDialog.findViewById(R.id.exitEasyLoginDialogButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        innerDialog.findViewById(R.id.shareUrlButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringUtil.openShareStringTab(url, getActivity());
            }
        });

        innerDialog.findViewById(R.id.copyLinkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager)v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Without a clipboard service the tap does nothing and no toast appears.
                if( cm == null ){
                    return;
                }
                ClipData clipData = ClipData.newPlainText("url", url);
                cm.setPrimaryClip(clipData);
                Toast.makeText( getContext(), R.string.Copied_Message, Toast.LENGTH_SHORT).show();
            }
        });

        innerDialog.findViewById(R.id.strageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 100 has no effect for PNG, which is lossless. The resulting bytes are
                // kept in a field.
                bitmapQr.compress(Bitmap.CompressFormat.PNG, 100, baos);
                bytes = baos.toByteArray();
                int save = SaveUtil.saveImage(v.getContext(), extension, bytes, mediaAuth);
                // -3: saving failed because the permission is missing
                if (save == -3) {
                    // Request code 0 is not checked in the result callback. A granted permission
                    // does not retry the save, so the user has to tap again.
                    requestPermissions(new String[]{mediaAuth}, 0);
                }
            }
        });
        return innerDialog;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Ignores the result arrays and rechecks the permission directly; if it is not granted,
        // the album permission dialog is shown on the parent fragment manager.
        int check = PermissionChecker.checkSelfPermission(getContext(), mediaAuth);
        if (check != PackageManager.PERMISSION_GRANTED) {
            dialogAlbumPermissionCheck = new DialogAlbumPermissionCheck();
            dialogAlbumPermissionCheck.show(this.getParentFragmentManager(), "gotoDialog");
        }
    }


}
