/*
 * Shows one chat video full screen in an ExoPlayer view, with a header overlay (talker name and
 * merge status) that a tap on the player hides or shows. onCreate reads id, path and displayName
 * from the intent extras and picks the merge-status text from the path suffix. It then builds the
 * player and asks the engine for the media URL: through the peer-to-peer channel and target user
 * when the engine is in that mode, otherwise through the primary channel. A result code of 0
 * stores the URL and hands it to the player, and -8 shows a toast. The player is released in
 * onPause and rebuilt in onResume from the stored url, and saveFile downloads that same url into a
 * new file.
 */
package com.prisatra.aldio2.ui.chat;

import android.Manifest;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.base.OffloadData;
import com.prisatra.aldio2.databinding.ActivityFullscreenVideoBinding;
import com.prisatra.aldio2.util.AndroidIO;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.base.User;
import com.prisatra.aldiov2engine.chat.ChatEntry;
import com.prisatra.aldiov2engine.outbound.ChatGetUrlRes;

import java.io.InputStream;

public class FullScreenVideoActivity extends AppCompatActivity {

    /**
     * Chat entry id sent to the engine URL lookup.
     */
    public long id;
    /**
     * Read only for its suffix, which selects the merge-status text.
     */
    public String path;
    public String displayName;
    TextView talkerName;
    TextView mergeStatus;
    ConstraintLayout upper;

    /**
     * Whether the upper overlay is visible; it starts true and onPlayerClick flips it.
     */
    private Boolean systemViewable = true;
    AldioApplication app;
    /**
     * Null from onPause until the next onResume; setMediaSource's posted task checks for this.
     */
    private ExoPlayer exoPlayer = null;
    /**
     * Created during activity construction on the main thread, so posted tasks run on the main
     * thread.
     */
    private Handler handler = new Handler();
    /**
     * Set only from a successful engine result; onResume and saveFile reuse it.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Must run before setContentView below, because a window feature cannot be requested once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ActivityFullscreenVideoBinding binding = ActivityFullscreenVideoBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        talkerName = binding.talkerName;
        mergeStatus = binding.mergeStatus;
        upper = binding.upper;

        PlayerView playerRoot = binding.exoplayer;
        playerRoot.setOnClickListener(v -> onPlayerClick());
        binding.close.setOnClickListener(v -> finish());

        // The launching intent must supply these extras; a missing bundle, or a missing path,
        // throws in this method.
        Bundle bundle = getIntent().getExtras();
        this.id = bundle.getLong("id");
        this.path = bundle.getString("path");
        this.displayName = bundle.getString("displayName");

        // Cleared first, so a path with none of the three suffixes shows no status. At most one
        // suffix can match, e.g. "clip:ERROR.mp4" selects only the failed text.
        mergeStatus.setText("");

        talkerName.setText(displayName);
        if (path.endsWith(":ORIGINAL.mp4")) {
            mergeStatus.setText(R.string.Merge_Video_With_Audio_Processing);
        }
        if (path.endsWith(":WITHAUDIO.mp4")) {
            mergeStatus.setText(R.string.Merge_Video_With_Audio_Completed);
        }
        if (path.endsWith(":ERROR.mp4")) {
            mergeStatus.setText(R.string.Merge_Video_With_Audio_Failed);
        }

        app = (AldioApplication)getApplication();
        // The player is built before the URL request, so the task posted by setMediaSource finds a
        // player when the result arrives, unless the activity was paused in between.
        initializePlayer();

        app.engine.checkRestriction(Const.RestrictionType.SAVE.getValue());

        if (app.engine.isPeerToPeer()) {
            User targetUser = app.engine.getPeerToPeerTarget();
            // The callback may run on the thread that completes the future, so UI work goes
            // through runOnUiThread or the handler in setMediaSource.
            app.engine.chatPeerGetUrl(app.engine.getPeerToPeerChannel(), targetUser.tenantId, targetUser.userId, id, ChatEntry.DataType.OffloadData.getValue())
                    .whenComplete((ChatGetUrlRes result, Throwable error) -> {
                        // Only codes 0 and -8 are handled; any other result code leaves the player
                        // without media and shows nothing.
                        if (result.getResultCode() == 0) {
                            this.url = result.getUrl();
                            setMediaSource(this.url);
                        } else if (result.getResultCode() == (-8)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FullScreenVideoActivity.this, R.string.Not_Open_Video_Cause_By_Option_Insufficient, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
        } else {
            // Same flow as the peer-to-peer branch, but with only the channel and entry id.
            app.engine.chatGetUrl(app.engine.getPrimaryChannel(), id, ChatEntry.DataType.OffloadData.getValue())
                    .whenComplete((ChatGetUrlRes result, Throwable error) -> {
                        if (result.getResultCode() == 0) {
                            this.url = result.getUrl();
                            setMediaSource(this.url);
                        } else if (result.getResultCode() == (-8)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(FullScreenVideoActivity.this, R.string.Not_Open_Video_Cause_By_Option_Insufficient, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Each tap hides the overlay when it is visible and shows it when it is hidden, keeping
     * systemViewable in step.
     */
    public void onPlayerClick() {

        if (systemViewable) {
            systemViewable = !systemViewable;
            upper.setVisibility(View.GONE);
        } else {
            systemViewable = !systemViewable;
            upper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When the permission is not granted, this only requests it with request code 0 and returns
     * without saving.
     */
    public void onSaveClick() {
        if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
            saveFile();
        } else {
            ActivityCompat.requestPermissions(FullScreenVideoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        }
    }

    /**
     * Streams url through the engine. A nonzero result returns without any message. Otherwise a
     * new OffloadData file, typed from the response content type, receives the stream through the
     * content resolver, and a toast on the UI thread reports whether that worked.
     */
    private void saveFile() {
        app.engine.downloadStream(url, new Engine.StreamResultListener() {
            @Override
            public void onResponse(InputStream stream, String contentType, short result) {
                if (result != 0) return;
                // The enum comes from the MIME type the server sent, not from the path suffix.
                OffloadData offloadData = new OffloadData(Const.OffloadDataType.getEnumFromMimeType(contentType));
                offloadData.createFile(FullScreenVideoActivity.this);
                boolean success = AndroidIO.saveStreamToContentResolver(FullScreenVideoActivity.this, stream, offloadData.getType(), offloadData.getAbsolutePath());
                if (success) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FullScreenVideoActivity.this, R.string.Saved, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(FullScreenVideoActivity.this, "error occured", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Normally onPause has already released and nulled the player, so this release only covers
        // a player that is still present.
        super.onDestroy();
        if (exoPlayer != null) {
            exoPlayer.release();
        }
    }

    /**
     * Called from the engine callback and from onResume. The player calls are posted to the
     * main-thread handler and skipped when the player has been released.
     */
    private void setMediaSource(String url) {

        Uri mediaUri = Uri.parse(url);
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, app.getApplicationName()));
        MediaItem mediaItem = MediaItem.fromUri(mediaUri);
        handler.post(new Runnable() {
            @Override public void run() {
                if (exoPlayer == null) return;
                exoPlayer.setMediaItem(mediaItem);
                exoPlayer.prepare();
            }
        });
    }

    /**
     * Play with the ExoPlayer.
     */
    private void initializePlayer() {
        // playWhenReady is set before any media exists, so playback starts as soon as
        // setMediaSource prepares a ready item.
        exoPlayer = new SimpleExoPlayer.Builder(this).build();
        exoPlayer.setPlayWhenReady(true);

        PlayerView playerView = findViewById(R.id.exoplayer);
        playerView.setPlayer(exoPlayer);
    }


    /**
     * Release the player when the activity is no longer in the foreground.
     */
    @Override
    public void onPause() {
        // Nulling the field lets onResume rebuild the player and turns any setMediaSource task
        // still pending into a no-op.
        super.onPause();
        // Release the player.
        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate. The player built there is non-null, so it is
        // not built twice.
        if (exoPlayer == null) {
            initializePlayer();
            // url is still null until the engine answers; an answer that arrives later calls
            // setMediaSource itself.
            if (url != null) {
                setMediaSource(url);
            }
        }
    }


    /**
     * Hide the system UI when the activity gets the focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs whenever the window regains focus, so the bars are hidden again after a dialog or a
        // return from another app.
        if (hasFocus) {
            hideSystemUI();
        }
    }


    /**
     * Hide the system UI to give the video playback full-screen capability.
     */
    private void hideSystemUI() {
        // IMMERSIVE_STICKY lets a swipe reveal the bars briefly without clearing these flags; the
        // LAYOUT flags keep the video laid out behind them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    /**
     * Show the system UI if the player exits full-screen.
     */
    private void showSystemUI() {
        // Keeps only the three LAYOUT flags, so the bars return while the content stays laid out
        // behind them and does not resize.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
