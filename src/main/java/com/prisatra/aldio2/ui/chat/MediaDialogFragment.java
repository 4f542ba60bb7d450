/*
 * A full-screen dialog plays one chat audio entry, with a play/pause button, a seek bar in percent
 * (0–100) and a mm:ss.mmm time label. It reads the public channel, id, duration (in ms) and
 * displayName fields, which must be set before onCreateDialog runs. onCreateDialog formats the
 * total time and asks the engine for the URL, and onGetUrl then builds the player on the main
 * thread and starts it. While isPlaying is true, a Timer ticks every 100 ms and updates the bar
 * and label through the handler; a tick that finds isPlaying false cancels the timer. Moving the
 * bar seeks only while paused, and the ended state resets the controls to PLAY at 100.
 */
package com.prisatra.aldio2.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.DialogMediaBinding;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.User;
import com.prisatra.aldiov2engine.outbound.ChatGetUrlRes;

import java.util.Timer;
import java.util.TimerTask;

public class MediaDialogFragment extends DialogFragment implements Player.EventListener, SeekBar.OnSeekBarChangeListener, Player.Listener {

    /**
     * Null until a URL arrives and prepareExoPlayerFromURL succeeds.
     */
    private ExoPlayer exoPlayer = null;
    /**
     * Drives the Timer: pause, end and destroy set it false, and the next tick then stops the
     * timer.
     */
    private boolean isPlaying = false;
    /**
     * Created with the fragment on the main thread; Timer ticks and engine callbacks post their UI
     * work here.
     */
    private Handler handler = new Handler();
    private Timer timer;
    /**
     * Total length text that every label update ends with.
     */
    private String maxTime;

    AldioApplication app;
    public CommServerChannel channel;
    public long id;
    public int duration;
    public String displayName;

    Button playPauseButton;
    SeekBar seekBar;
    TextView talkerName, timeLabel;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState ) {
        DialogMediaBinding binding = DialogMediaBinding.inflate(getLayoutInflater());
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(binding.getRoot());

        playPauseButton = binding.playPause;
        seekBar = binding.seekBar;
        talkerName = binding.talkerName;
        timeLabel = binding.timeLabel;

        playPauseButton.setOnClickListener(v -> onPlayPauseClick());
        binding.closeButton.setOnClickListener(v -> onCloseClick());

        talkerName.setText(this.displayName);

        // For example, a duration of 125430 gives msec 430, sec 125 and min 2, so the text is
        // "02:05.430".
        int maxMsec = this.duration % 1000;
        int maxSec = this.duration / 1000;
        int maxMin = maxSec / 60;
        this.maxTime = String.format("%02d:%02d.%03d", maxMin, maxSec % 60, maxMsec);

        timeLabel.setText("00:00.000 / " + maxTime);
        seekBar.setOnSeekBarChangeListener(this);
        // Stays disabled until onGetUrl has a player ready.
        seekBar.setEnabled(false);
        // A zero duration requests no URL, so the player stays null and a play click shows the
        // same toast.
        if (this.duration == 0) {
            Toast.makeText(getContext(), R.string.No_Audio_Data, Toast.LENGTH_SHORT).show();
        } else {
            if (app.engine.isPeerToPeer()) {
                User target = app.engine.getPeerToPeerTarget();
                app.engine.chatPeerGetUrl(app.engine.getPeerToPeerChannel(), target.tenantId, target.userId, id, (byte)0)
                        .whenComplete((ChatGetUrlRes output, Throwable throwable) -> {
                            // May run off the main thread; onGetUrl posts its UI work. Only the
                            // URL is acted on.
                            onGetUrl(output.getResultCode(), output.getUrl());
                        });
            } else {
                app.engine.chatGetUrl(channel, id, (byte) 0).whenComplete((ChatGetUrlRes output, Throwable throwable) -> {
                    onGetUrl(output.getResultCode(), output.getUrl());
                });
            }
        }

        return dialog;
    }

    /**
     * Formats like maxTime, e.g. 61500 ms becomes "01:01.500".
     */
    private void redrawCurrentTime(int ms) {

        int currentMsec = ms % 1000;
        int currentSec = ms / 1000;
        int currentMin = currentSec / 60;
        String currentTime = String.format("%02d:%02d.%03d", currentMin, currentSec % 60, currentMsec);
        timeLabel.setText(currentTime + " / " + maxTime);
    }

    /**
     * Cancels any running Timer so only one ticks; a cancelled Timer cannot be reused, so a new
     * one is made. The first tick is immediate, then one every 100 ms.
     */
    private void updateTimerStart() {
        isPlaying = true;
        if (timer != null) timer.cancel();
        timer = new Timer();
        UpdateSeekBarTask timerTask = new UpdateSeekBarTask();
        timer.schedule(timerTask,0, 100);
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        app = (AldioApplication)getActivity().getApplication();
        // The instance is kept across configuration changes, so the public fields and the player
        // survive a rotation.
        this.setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isPlaying = false;
        if (timer != null) timer.cancel();
        if (exoPlayer != null) exoPlayer.release();
    }

    void onPlayPauseClick() {
        if (exoPlayer == null) {
            Toast.makeText(getContext(), R.string.No_Audio_Data, Toast.LENGTH_SHORT).show();
        } else {
            // In READY, playWhenReady true means playing. Pausing clears isPlaying, and the next
            // tick cancels the timer.
            if (exoPlayer.getPlaybackState() == ExoPlayer.STATE_READY) {
                if (exoPlayer.getPlayWhenReady()) {
                    // Playing
                    isPlaying = false;
                    exoPlayer.setPlayWhenReady(false);
                    playPauseButton.setText("PLAY");
                    playPauseButton.setBackground(getResources().getDrawable(R.drawable.round_corner_bottom_bg_blue));
                } else {
                    // Paused
                    exoPlayer.setPlayWhenReady(true);
                    playPauseButton.setText("PAUSE");
                    playPauseButton.setBackground(getResources().getDrawable(R.drawable.round_corner_bottom_bg_light_gray));
                    updateTimerStart();
                }
            } else if (exoPlayer.getPlaybackState() == ExoPlayer.STATE_ENDED) {
                // After an end, a bar still at 100 restarts from 0; otherwise it plays from the
                // chosen percent. For example, 40 of 50000 ms seeks to 20000. Buffering and idle
                // states ignore the click.
                int currentProgress = seekBar.getProgress();
                double val = currentProgress;
                double newDuration = (currentProgress == 100) ? 0 : val * this.duration / 100;
                exoPlayer.seekTo((long) newDuration);
                exoPlayer.setPlayWhenReady(true);
                playPauseButton.setText("PAUSE");
                playPauseButton.setBackground(getResources().getDrawable(R.drawable.round_corner_bottom_bg_light_gray));
                updateTimerStart();
            }
        }
    }

    void onCloseClick() {
        // The target fragment, if set, must be a ChatFragment or the cast throws.
        ChatFragment fragment = (ChatFragment)getTargetFragment();
        if (fragment != null) fragment.onCloseDialog();
        dismiss();
    }

    /**
     * result is not checked; only a null url stops playback setup.
     */
    public void onGetUrl(short result, String url) {
        if (url == null) {
            handler.post(new Runnable() {
                @Override public void run() {
                    Toast.makeText(getContext(), R.string.No_Audio_Data, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override public void run() {
                    // Returns false when the fragment has no context, and then nothing starts.
                    if (prepareExoPlayerFromURL(Uri.parse(url))) {
                        exoPlayer.setPlayWhenReady(true);
                        seekBar.setEnabled(true);
                        playPauseButton.setTextColor(Color.WHITE);
                        playPauseButton.setText("PAUSE");
                        playPauseButton.setBackground(getResources().getDrawable(R.drawable.round_corner_bottom_bg_light_gray));
                        updateTimerStart();
                    }
                }
            });
        }
    }

    private boolean prepareExoPlayerFromURL(Uri uri){
        Context context = getContext();
        if (context != null) {
            // Releasing first keeps a single live player if a URL arrives twice.
            if (exoPlayer != null) exoPlayer.release();
            exoPlayer = new SimpleExoPlayer.Builder(context).build();
            MediaItem mediaItem = MediaItem.fromUri(uri);
            // Registers this fragment so onPlayerStateChanged sees the ended state.
            exoPlayer.addListener(this);
            exoPlayer.setMediaItem(mediaItem);
            exoPlayer.prepare();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == ExoPlayer.STATE_ENDED) {
            // The setProgress(100) below triggers onProgressChanged, which skips seeking because
            // the state is already ENDED.
            timeLabel.setText(maxTime + " / " + maxTime);
            isPlaying = false;
            playPauseButton.setText("PLAY");
            playPauseButton.setBackground(getResources().getDrawable(R.drawable.round_corner_bottom_bg_blue));
            seekBar.setProgress(100);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (exoPlayer == null) return;
        // Seeks only while paused and not ended, so the timer's own setProgress calls during
        // playback never feed back into seeks. fromUser is ignored. For example, 25 with a
        // duration of 8000 seeks to 2000.
        if (!isPlaying && exoPlayer.getPlaybackState() != ExoPlayer.STATE_ENDED) {
            double val = progress;
            double newDuration = val * this.duration / 100;
            exoPlayer.seekTo((long) newDuration);
            redrawCurrentTime((int)newDuration);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Timer runs this on its own thread; the post moves player and view access to the main thread.
     */
    class UpdateSeekBarTask extends TimerTask {
        public void run() {
            handler.post(new Runnable() {
                public void run() {
                    if (!isPlaying) {
                        timer.cancel();
                        return;
                    }
                    long currentTime = exoPlayer.getCurrentPosition();
                    double current = currentTime;
                    // Truncated percent, e.g. 3300 of 10000 ms gives 33. duration is non-zero
                    // here, since a zero duration never requests a URL.
                    int val = (int)(current / duration * 100);
                    seekBar.setProgress(val);
                    redrawCurrentTime((int) currentTime);
                }
            });
        }
    }
}
