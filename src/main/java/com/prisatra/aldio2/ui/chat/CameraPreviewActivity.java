/*
 * Previews, full screen, a captured photo or video given by the "uri" extra and lets the user
 * confirm or discard it. The content type decides the view: video plays in an ExoPlayer that
 * starts automatically, and anything else is decoded as a bitmap and rotated by its EXIF
 * orientation. Send and cancel only set RESULT_OK or RESULT_CANCELED with an empty intent and
 * close, so the caller must keep the URI it passed.
 */
package com.prisatra.aldio2.ui.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.exifinterface.media.ExifInterface;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.databinding.ActivityCameraPreviewBinding;
import com.prisatra.aldio2.util.AndroidIO;

import java.io.IOException;
import java.io.InputStream;

public class CameraPreviewActivity extends AppCompatActivity {
    AldioApplication app;
    PlayerView exoPlayerView;
    ImageView imageView;
    AppCompatImageView cancelButton;
    AppCompatImageView sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, hence this order.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActivityCameraPreviewBinding binding;
        binding = ActivityCameraPreviewBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        imageView = binding.imageView;
        exoPlayerView = binding.exoPlayerView;
        sendButton = binding.sendButton;
        cancelButton = binding.cancelButton;

        sendButton.setOnClickListener(view -> onClickSend());
        cancelButton.setOnClickListener(view -> onClickCancel());

        app = (AldioApplication) getApplication();

        String uriStr = getIntent().getExtras().getString("uri");
        Uri uri = Uri.parse(uriStr);

        // A type containing "video" selects the player; every other type is treated as an image.
        String mime = getContentResolver().getType(uri);
        if (mime.contains("video")) {
            exoPlayerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

            // The player created here is attached to the view and released in onDestroy.
            ExoPlayer player = new SimpleExoPlayer.Builder(this).build();
            player.setPlayWhenReady(true);
            exoPlayerView.setPlayer(player);
            MediaItem mediaItem = MediaItem.fromUri(uri);
            player.setMediaItem(mediaItem);
            player.prepare();
        } else {
            exoPlayerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                int orientation;
                // The EXIF data is read from a second stream because the bitmap decode used its
                // own; a null stream gives orientation 0.
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    if (in != null) {
                        ExifInterface ei = new ExifInterface(in);
                        orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    } else {
                        orientation = 0;
                    }
                }

                Bitmap rotatedBitmap = AndroidIO.rotateBitmap(bitmap, orientation);
                imageView.setImageBitmap(rotatedBitmap);
                // Recycles the decoded original only when rotation produced a new bitmap, since
                // otherwise the same object is now on screen.
                if (rotatedBitmap != bitmap) {
                    bitmap.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Only the video branch attaches a player; it is detached from the view before being
        // released.
        if (exoPlayerView != null && exoPlayerView.getPlayer() != null) {
            ExoPlayer player = (ExoPlayer) exoPlayerView.getPlayer();
            exoPlayerView.setPlayer(null);
            player.release();
        }
        super.onDestroy();
    }

    /**
     * The result intent carries no data, so the caller decides what sending means.
     */
    public void onClickSend() {
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }

    public void onClickCancel() {
        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
