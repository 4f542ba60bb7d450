/*
 * Fetches one chat image by its id, decrypts it when the channel supplies a cryptor, and shows it
 * full screen under an overlay with the talker name, a close button and a save button. onCreate
 * asks the engine for a download URL from either the peer-to-peer channel or the primary channel.
 * On success, a DownloadImageTask downloads the data, decrypts it, reads the EXIF orientation and
 * rotates the bitmap in the background. The decrypted bytes are kept in a shared field that the
 * save button later writes out. When saving reports -3, the media permission is requested, and if
 * it is still missing afterwards a dialog about album permission opens.
 */
package com.prisatra.aldio2.ui.chat;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.exifinterface.media.ExifInterface;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivityFullscreenImageBinding;
import com.prisatra.aldio2.ui.DialogAlbumPermissionCheck;
import com.prisatra.aldio2.util.AndroidIO;
import com.prisatra.aldio2.util.SaveUtil;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.User;
import com.prisatra.aldiov2engine.base.cipher.AES;
import com.prisatra.aldiov2engine.chat.ChatEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FullScreenImageActivity extends AppCompatActivity {
    AldioApplication app;

    AppCompatImageView imageView;
    ConstraintLayout upper;
    ConstraintLayout lower;
    ImageButton save;
    TextView talkerName;

    /**
     * Holds the decrypted image bytes once the background task stores them and stays null if
     * download or decryption fails; volatile makes that background write visible to onSaveClick on
     * the UI thread.
     */
    private volatile byte[] bytes;
    private String mediaAuth;

    public long id;
    public String displayName;
    public String extension;

    /**
     * Tracks whether the upper and lower overlays are showing; onClickImage flips it together with
     * their visibility.
     */
    private Boolean overlayViewable = true;

    private DialogAlbumPermissionCheck dialogAlbumPermissionCheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // delete title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // full screen
        getWindow().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // The window feature and the fullscreen flag above are set before setContentView, which
        // requestWindowFeature requires.
        ActivityFullscreenImageBinding binding = ActivityFullscreenImageBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        talkerName = binding.talkerName;
        imageView = binding.imageView;
        upper = binding.upper;
        lower = binding.lower;
        save = binding.save;
        save.setOnClickListener(v -> onSaveClick());
        imageView.setOnClickListener(v -> onClickImage());
        upper.setOnClickListener(v -> onLayoutTouch());
        lower.setOnClickListener(v -> onLayoutTouch());
        binding.close.setOnClickListener(v -> onClickClose());

        app = (AldioApplication) getApplication();

        Bundle bundle = getIntent().getExtras();
        id =  bundle.getLong("id");
        displayName =  bundle.getString("displayName");
        // Read under the key "extention" exactly as written; an intent that uses any other key
        // leaves extension null.
        extension =  bundle.getString("extention");
        

        talkerName.setText(displayName);

        upper.setVisibility(View.VISIBLE);
        lower.setVisibility(View.VISIBLE);
        overlayViewable = true;

        // Saving checks READ_MEDIA_IMAGES from API 33 (TIRAMISU) on and WRITE_EXTERNAL_STORAGE
        // below it.
        mediaAuth = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU? Manifest.permission.READ_MEDIA_IMAGES:Manifest.permission.WRITE_EXTERNAL_STORAGE;

        // Under the SAVE restriction the button is removed from the layout entirely, not just made
        // invisible.
        if(app.engine.checkRestriction(Const.RestrictionType.SAVE.getValue())){
            save.setVisibility(View.GONE);
        }

        // In peer-to-peer mode the URL is requested with the peer's tenant and user ids. In both
        // branches the download task gets the cryptor of the same channel that served the URL.
        if(app.engine.isPeerToPeer()){
            User peer = app.engine.getPeerToPeerTarget();
            app.engine.chatPeerGetUrl(app.engine.getPeerToPeerChannel(), peer.tenantId, peer.userId, id, ChatEntry.DataType.OffloadData.getValue())
                    .whenComplete((res, e) -> {
                        // Result 0 starts the download. -8 only shows a toast and leaves the empty
                        // screen open. -3 shows a toast and closes the activity, and any other
                        // code does nothing.
                        if(res.getResultCode() == 0) {
                            new FullScreenImageActivity.DownloadImageTask(imageView, app.engine.getPeerToPeerChannel().getCryptor()).execute(res.getUrl());
                        }else if(res.getResultCode() == -8){
                            // Toasts go through runOnUiThread so they work whichever thread
                            // completes the future.
                            FullScreenImageActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FullScreenImageActivity.this, R.string.Not_Open_Image_Cause_By_Option_Insufficient, Toast.LENGTH_LONG).show();
                                }
                            });
                        }else if(res.getResultCode() == -3){
                            FullScreenImageActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FullScreenImageActivity.this, R.string.Not_Open_Image, Toast.LENGTH_LONG).show();
                                }
                            });
                            finish();
                        }

                    });
        }else {
            app.engine.chatGetUrl(app.engine.getPrimaryChannel(), id, ChatEntry.DataType.OffloadData.getValue())
                    .whenComplete((res, e) -> {
                        if (res.getResultCode() == 0) {
                            new FullScreenImageActivity.DownloadImageTask(imageView, app.engine.getPrimaryChannel().getCryptor()).execute(res.getUrl());
                        }else if(res.getResultCode() == -8){
                            FullScreenImageActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FullScreenImageActivity.this, R.string.Not_Open_Image_Cause_By_Option_Insufficient, Toast.LENGTH_LONG).show();
                                }
                            });
                        }else if(res.getResultCode() == -3){
                            FullScreenImageActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FullScreenImageActivity.this, R.string.Not_Open_Image, Toast.LENGTH_LONG).show();
                                }
                            });
                            finish();
                        }
                    });
        }
    }

    public void onSaveClick(){

        // Passes whatever the download task has stored so far, which is null until it has
        // finished. Only result -3 leads to a permission request.
        int ret = SaveUtil.saveImage(this, extension, bytes, mediaAuth);
        if(ret == -3){
            ActivityCompat.requestPermissions(this,
                    new String[]{mediaAuth},
                    0);
        }
    }

    public void onClickClose() {
        finish();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is reapplied each time the window regains focus, for example after the
        // permission dialog closes.
        if (hasFocus) {
            // hide system ui
            hideSystemUI();
        }
    }
    public void onClickImage(){
        if(overlayViewable) {
            overlayViewable = !overlayViewable;
            upper.setVisibility(View.GONE);
            lower.setVisibility(View.GONE);
        }else{
            overlayViewable = !overlayViewable;
            upper.setVisibility(View.VISIBLE);
            lower.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lays content out under the system bars and hides both the status bar and the navigation bar;
     * with IMMERSIVE_STICKY, a swipe shows them only briefly.
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                // don't move layout
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        // hide navigation bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        // stay navigation bar hiding
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        // hide status bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    private void showSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public void onLayoutTouch(){

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result arrays are not inspected; the current permission state is checked directly,
        // so the dialog appears whenever the permission is still missing after any request.
        if (PermissionChecker.checkSelfPermission(this, mediaAuth) != PackageManager.PERMISSION_GRANTED) {
            dialogAlbumPermissionCheck = new DialogAlbumPermissionCheck();
            dialogAlbumPermissionCheck.show(getSupportFragmentManager(), "gotoDialog");
        }
    }

    /**
     * Runs in the background: downloads the whole body, decrypts it if a cryptor is present,
     * stores the bytes in the activity, and returns a bitmap rotated by its EXIF orientation for
     * onPostExecute to show on the UI thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        private final AES cryptor;

        public DownloadImageTask(AppCompatImageView imageView, AES cryptor) {
            // The passed view is stored into the activity's imageView field, which onPostExecute
            // then draws into.
            FullScreenImageActivity.this.imageView = imageView;
            this.cryptor = cryptor;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            String urlDisplay = urls[0];
            int orientation = 0;
            try (InputStream in = new URL(urlDisplay).openStream()) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // Reads in 1 KB chunks until read returns -1, so the full body is held in memory
                // before decryption.
                byte[] buffer = new byte[1024];
                int readLen;
                while (-1 != (readLen = in.read(buffer))) {
                    os.write(buffer, 0, readLen);
                }
                byte[] data = os.toByteArray();

                if(this.cryptor != null) {
                    data = this.cryptor.decrypt(data);
                    // A null result from decrypt ends the task with no image and no message,
                    // leaving bytes null.
                    if(data == null)
                        return null;
                }
                // Stored before decoding so that saving writes the decrypted original bytes rather
                // than the rotated bitmap.
                FullScreenImageActivity.this.bytes = data;

                // Obtain the input stream from the image data
                ByteArrayInputStream iStream = new ByteArrayInputStream(bytes);

                try (InputStream exifInputStream = iStream) {
                    // Reading the EXIF interface
                    orientation = new ExifInterface(exifInputStream).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Covers a failed download or a failed read, where bytes was never set.
            if (FullScreenImageActivity.this.bytes == null) {
                return null;
            }

            Bitmap bitmap = BitmapFactory.decodeByteArray(FullScreenImageActivity.this.bytes, 0, FullScreenImageActivity.this.bytes.length);

            // Normalize the image
            Bitmap rotatedBitmap = AndroidIO.rotateBitmap(bitmap, orientation);
            // When rotation produced a new bitmap the original is recycled; when it returned the
            // same object, nothing is freed.
            if(rotatedBitmap != bitmap){ //if rotated, original recycle.
                bitmap.recycle();
            }
            // A null bitmap after rotation shows a toast and closes the screen from the UI thread.
            if(rotatedBitmap == null){
                FullScreenImageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FullScreenImageActivity.this, R.string.Not_Open_Image, Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
                return null;
            }
            return rotatedBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result, from any failure path above, leaves the view empty.
            if(result != null)
                imageView.setImageBitmap(result);
        }
    }
}
