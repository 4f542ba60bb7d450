/*
 * Captures 16 kHz mono 16-bit microphone audio on a daemon thread, applies gain, Opus-encodes each
 * 320-sample (20 ms) frame and hands the encoded bytes to the VoiceClientInterface. Push-to-talk
 * recording, vox and background mic are three flags sharing one AudioRecord, and it keeps running
 * while any of them is set. isRunning and a one-permit semaphore decide when the reading thread
 * may pass. While recording or voxing, raw frames are also posted on EventBus between Start and
 * End markers. In vox mode, frame peak level and the Opus activity probability decide when the
 * engine's hold-talk starts and stops, and encoded frames pass through a ring buffer gated by
 * startSamplingTime.
 */
package com.prisatra.aldiov2engine.audio;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import androidx.core.content.PermissionChecker;

import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.base.InSpeechAlertTimer;
import com.prisatra.aldiov2engine.codec.opus.AnalysisInfo;
import com.prisatra.aldiov2engine.codec.opus.OpusEncoder;
import com.prisatra.aldiov2engine.events.onAudioFrameEvent;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class VoiceRecorder {
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int IN_CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    /**
     * Added to the current time by startSampling, so frames read in the first 300 ms after
     * sampling is requested are not sent.
     */
    private static final long RECORD_DELAY = 300; // in ms

    private AudioRecord audioRecord;
    private AcousticEchoCanceler aec;

    private RecordingThread recordingThread;
    /**
     * Long.MAX_VALUE means sampling has not started: the thread's checks of now >=
     * startSamplingTime cannot pass until startSampling sets a real time, and stopRecording puts
     * this value back.
     */
    private long startSamplingTime = Long.MAX_VALUE;

    /**
     * The recording thread acquires and at once releases this permit on every loop, so it only
     * passes while the permit is free; startRecordingWorker frees it and stopRecordingWorker takes
     * it back.
     */
    private Semaphore waitSemaphore = new Semaphore(1); // blocks the recording thread while idle

    private Engine engine;
    private VoiceClientInterface voiceClient;

    private AtomicBoolean isRecording = new AtomicBoolean(false);
    /**
     * startSampling ignores any seq lower than the one stored by the last startRecording.
     */
    private int startedSeq = 0;

    private OpusEncoder encoder_autoBitrate;
    private OpusEncoder encoder_lowBitrate;
    /**
     * Only the reference is swapped by restartEncoder and startRecordingWorker; the recording
     * thread reads it once per frame, so a swap takes effect on the next frame.
     */
    private OpusEncoder encoder;

    /**
     * Reused in place for every read; the same array goes out with each Frame event and to the
     * echo player, and the next read overwrites it.
     */
    private short frame[]; // 20 ms
    /**
     * Only the first encodedLength bytes are valid after each encode.
     */
    private byte output[];
    /**
     * Filled by each encode; vox mode 0 reads its activityProbablity.
     */
    private AnalysisInfo info = new AnalysisInfo();

    /**
     * Set from getMicVolume() / 100 each time a worker starts, e.g. 150 gives 1.5, and exactly 100
     * gives 1.0 so the scaling loop is skipped.
     */
    private float gain;

    private AtomicBoolean isVoxing = new AtomicBoolean(false);
    private AtomicBoolean isBackgroundMic = new AtomicBoolean(false);

    private AtomicBoolean isRunning = new AtomicBoolean(false);

    /**
     * Holds copies of encoded frames paired with their lengths while vox has triggered.
     */
    private RingBuffer<Pair<byte[], Integer>> ringBuffer;
    private boolean inVox = false;
    /**
     * Counts consecutive quiet frames after vox has triggered; any loud frame resets it.
     */
    private int voxCount = 0;

    private EchoVoicePlayer echoVoicePlayer;
    private InSpeechAlertTimer inSpeechAlertTimer;
    private int echoMode = 0; // 0: silent echo frames on listed models only, 1: echo on all devices

    public interface VoiceClientInterface {
        void onSample(byte[] buffer, int length);
        int getMicVolume();
    }

    public VoiceRecorder(VoiceClientInterface voiceClient, Engine engine) {
        this.voiceClient = voiceClient;
        this.engine = engine;

        encoder_autoBitrate = new OpusEncoder();
        encoder_autoBitrate.init(-1000);

        encoder_lowBitrate = new OpusEncoder();
        encoder_lowBitrate.init(10000);

        // The auto-bitrate encoder is the default until a worker start or restartEncoder picks
        // one.
        encoder = encoder_autoBitrate;

        frame = new short[320];
        output = new byte[640];

        try {
            // Takes the only permit so the recording thread, once started, blocks until a worker
            // releases it.
            waitSemaphore.acquire();
        } catch (InterruptedException ignore) {
        }

        ringBuffer = new RingBuffer<>(25, true);

        inSpeechAlertTimer = new InSpeechAlertTimer(engine);
    }
    //  state = 0, echo only on models that need it
    //  state = 1, echo on all android devices
    public void setEchoMode (int state) {
        echoMode = state;

        // The echo player is only created here, so callers set the mode before starting the
        // recorder.
        if (echoVoicePlayer == null)
            echoVoicePlayer = new EchoVoicePlayer(engine);

        // Plays at once only if vox or background mic is already active; otherwise
        // startRecordingWorker starts playback.
        if (isNeedEcho()) {
            if (isVoxing.get() || isBackgroundMic.get())
                echoVoicePlayer.play();
        } else
            echoVoicePlayer.stop();
    }

    /**
     * True only when the engine allows echo and either mode 1 is set or the device model is the
     * listed one.
     */
    private Boolean isNeedEcho () {
        boolean status = false;
        if (engine.getCanEcho()) {
            if (echoMode == 1 || isNeedEchoModel())
                status = true;
        }
        return status;
    }

    private Boolean isNeedEchoModel () {
        boolean status = false;
        if (Build.MODEL.equals("Lenovo TB-8505F"))
            status = true;
        return status;
    }

    public Boolean open() {
        if (audioRecord != null) {
            return false;
        }
        if (PackageManager.PERMISSION_GRANTED != PermissionChecker.checkSelfPermission(
                engine.getApplicationContext(),
                Manifest.permission.RECORD_AUDIO)) {
            return false;
        }

        // Uses twice the platform minimum buffer for 16 kHz mono PCM16.
        final int bufferSize = 2 * AudioRecord.getMinBufferSize(16000, IN_CHANNEL_CONFIG, AUDIO_FORMAT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 16000, IN_CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize);

        enableAec();

        recordingThread = new RecordingThread();
        recordingThread.setName("RecordingThread");
        recordingThread.setDaemon(true);
        // The thread starts now but waits on the semaphore until a worker starts; as a daemon it
        // does not keep the process alive.
        recordingThread.start();

        return true;
    }

    private void enableAec() {
        // The skip list is keyed by manufacturer and device joined with one space.
        String manufacturerDevice = Build.MANUFACTURER + " " + Build.DEVICE;
        if (Const.DEVICE_LIST_TO_DISABLE_AEC.contains(manufacturerDevice))
            return;

        if (!AcousticEchoCanceler.isAvailable())
            return;

        // The canceler is bound to this recorder's session; create can yield null, and then no AEC
        // is attached.
        aec = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
        if (aec == null)
            return;

        aec.setEnabled(true);
    }

    /**
     * isGood true selects encoder_lowBitrate and false the auto-bitrate one; nothing is
     * re-initialised.
     */
    public void restartEncoder(boolean isGood) {
        if (isGood) {
            encoder = encoder_lowBitrate;
        } else {
            encoder = encoder_autoBitrate;
        }
    }

    public void activateVox(boolean active, Boolean isSlow) {
        if (active) {
            // compareAndSet lets a repeated activate only re-pick the encoder instead of starting
            // again.
            if (isVoxing.compareAndSet(false, true))  {
                if (startRecordingWorker(isSlow) == 0) {
                    // empty packet indicating the start of voice
                    EventBus.getDefault().post(new onAudioFrameEvent(onAudioFrameEvent.EventType.Start, null));
                }else {
                    // A failed start clears the flag so a later activate can retry, and no Start
                    // event is posted.
                    isVoxing.set(false);
                }

            } else {
                restartEncoder(isSlow);
            }
        } else {
            if (isVoxing.compareAndSet(true, false)) {
                // End is posted before the worker stops; stopRecordingWorker returns 2 and leaves
                // the recorder running if recording or background mic is still set.
                EventBus.getDefault().post(new onAudioFrameEvent(onAudioFrameEvent.EventType.End, null));
                stopRecordingWorker();
            }
        }
    }

    public void activateBackgroundMic(boolean active, Boolean isSlow) {
        if (active) {
            // Background mic posts no Start or End events; its encoded frames reach onSample only
            // after startSampling has set a time.
            if (isBackgroundMic.compareAndSet(false, true)) {
                if (startRecordingWorker(isSlow) != 0)
                    isBackgroundMic.set(false);
            } else {
                restartEncoder(isSlow);
            }
        } else {
            if (isBackgroundMic.compareAndSet(true, false)) {
                stopRecordingWorker();
            }
        }
    }

    /**
     * Returns 0 when started or already recording, -3 when the recorder cannot be opened, and 2
     * when the recorder is not initialised; Start is posted before the worker result is known.
     */
    public short startRecording(int seq, boolean isBandwidthGood) {
        if (isRecording.compareAndSet(false, true)) {
            if (audioRecord != null || open()) { // recorder is open
                this.startedSeq = seq;

                EventBus.getDefault().post(new onAudioFrameEvent(onAudioFrameEvent.EventType.Start, null)); // empty packet indicating the start of voice

                short status = startRecordingWorker(isBandwidthGood);
                if (status != 0)
                    isRecording.set(false);
                else {
                    // The in-speech alert timer runs only after a successful start; stopRecording
                    // cancels it.
                    inSpeechAlertTimer.start();
                }
                return status;
            }

            isRecording.set(false);

            return -3;
        }
        return 0;
    }

    /**
     * Gain is refreshed on every call, but encoder choice, startRecording, releasing the permit
     * and echo playback only happen when isRunning goes from false to true.
     */
    private short startRecordingWorker(boolean isBandwidthGood) {
        if (audioRecord == null)
            return -3;

        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.d("AUDIO", "BUSY");
            return 2;
        }

        gain = voiceClient.getMicVolume() / 100.0f;

        if (isRunning.compareAndSet(false,true)) {

            if (isBandwidthGood)
                encoder = encoder_lowBitrate;
            else
                encoder = encoder_autoBitrate;

            audioRecord.startRecording();

            // If the recorder did not enter the recording state, the permit stays taken and the
            // thread stays blocked.
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING)
                waitSemaphore.release();

            if (isNeedEcho())
                echoVoicePlayer.play();
        }


        return 0;
    }

    /**
     * Returns -3 if the recorder was never opened, and 0 if no recording was in progress.
     */
    public short stopRecording(int seq) {
        if (audioRecord == null) {
            return -3;
        }

        if (isRecording.compareAndSet(true, false)) {
            inVox = false;
            inSpeechAlertTimer.cancel();

            // reset sampling time
            startSamplingTime = Long.MAX_VALUE;

            // While vox is on, vox owns the End event and the worker, so only the recording state
            // is cleared here.
            if (isVoxing.get())
                return 0;

            // empty packet indicating the end of voice
            EventBus.getDefault().post(new onAudioFrameEvent(onAudioFrameEvent.EventType.End, null));
            return stopRecordingWorker();
        }
        return 0;
    }

    private short stopRecordingWorker() {
        // While recording, vox or background mic is still active, the shared recorder keeps running
        // and 2 is returned.
        if (isVoxing.get() || isBackgroundMic.get() || isRecording.get()) {
            return 2;
        }

        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Log.d("AUDIO", "BUSY");
            return 2;
        }

        // isRunning is cleared before stopping so a later start can run the full start path again.
        if (isRunning.compareAndSet(true, false)) {
            if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();

                // wait for recording thread stop
                try {
                    // Stopping ends the pending read, and taking the permit back makes the thread
                    // block at its next loop; this may wait briefly while the thread holds the
                    // permit.
                    waitSemaphore.acquire();
                } catch (InterruptedException ignore) {
                }
            }
            if (echoVoicePlayer != null) {
                echoVoicePlayer.stop();
            }
        }

        return 0;
    }

    /**
     * Stale seq values from earlier recordings are ignored.
     */
    public void startSampling(int seq) {
        if (seq < startedSeq) {
            return;
        }

        // Example: at now = 1000 with a reaction sound enabled and no echo, startSamplingTime
        // becomes 1300, and frames read before then are not sent.
        if (!engine.getCanEcho() && engine.getReactionEnabled() && engine.getReactionVolume() != 0)
            startSamplingTime = System.currentTimeMillis() + RECORD_DELAY;
        else if (engine.accessoryManager.isRecordDelayNeededForStartSampling())
            startSamplingTime = System.currentTimeMillis() + RECORD_DELAY;
        else
            startSamplingTime = System.currentTimeMillis();
    }

    public boolean isRecording() {
        return isRecording.get();
    }

    class RecordingThread extends Thread {
        @Override
        public void run() {
            // The loop never exits; when no worker is running it parks on the semaphore.
            while (true) {
                try {
                    VoiceRecorder.this.waitSemaphore.acquire();
                    VoiceRecorder.this.waitSemaphore.release();
                } catch (InterruptedException ignore) {
                }
                // Blocks for up to 320 samples; a zero or negative result skips the frame.
                int length = VoiceRecorder.this.audioRecord.read(VoiceRecorder.this.frame, 0, 320);
                if (length <= 0)
                    continue;

                long now = System.currentTimeMillis();

                if (VoiceRecorder.this.gain != 1) {
                    // Gain
                    for (int j = 0; j < 320; j++) {
                        // Scales and clamps to the short range, e.g. 20000 at gain 2.0 gives
                        // 40000, clamped to 32767.
                        float sample = (float) VoiceRecorder.this.frame[j] * VoiceRecorder.this.gain;
                        if (sample > Short.MAX_VALUE)
                            sample = Short.MAX_VALUE;
                        else if (sample < Short.MIN_VALUE)
                            sample = Short.MIN_VALUE;

                        VoiceRecorder.this.frame[j] = (short) sample;
                    }
                }

                // Background mic alone produces no Frame events.
                if (VoiceRecorder.this.isRecording.get() || VoiceRecorder.this.isVoxing.get())
                    EventBus.getDefault().post(new onAudioFrameEvent(onAudioFrameEvent.EventType.Frame, VoiceRecorder.this.frame));

                // Encode to OPUS frame
                int encodedLength = VoiceRecorder.this.encoder.encode(VoiceRecorder.this.frame, 320, VoiceRecorder.this.output, VoiceRecorder.this.info, !VoiceRecorder.this.isRecording.get());

                if (VoiceRecorder.this.isVoxing.get()) {
                    // Auto Voice Activation (AVA)
                    int avaMode = VoiceRecorder.this.engine.getVoxMode();
                    // Example: sensitivity 50 gives 0.05 + 0.89 = 0.94; vox level 10 gives (7.5 +
                    // 25) * 100 = 3250; disconnect time 1000 gives 50 frames.
                    double prob = (double) VoiceRecorder.this.engine.getVoxSensitivity() / 1000 + 0.89;
                    double level = ((double) VoiceRecorder.this.engine.getVoxLevel() * 0.75 + 25.0) * 100;
                    int max = VoiceRecorder.this.engine.getVoxDisconnectTime() / 20; // frames of silence before release

                    // Peak absolute sample of the frame, compared with level.
                    int absLevel = 0;
                    for (short value : VoiceRecorder.this.frame) {
                        if (absLevel < Math.abs(value))
                            absLevel = Math.abs(value);
                    }

                    switch (avaMode) {
                        case 0:
                            // Auto Voice Activation (AVA) control - Opus
                            if (!VoiceRecorder.this.isRecording.get()) {
                                // Triggers only while not recording and only if both probability
                                // and peak exceed their thresholds; the ring buffer is cleared so
                                // only frames from the trigger onward are queued.
                                if (VoiceRecorder.this.info.activityProbablity > prob && absLevel > level) {
                                    VoiceRecorder.this.voxCount = 0;
                                    VoiceRecorder.this.inVox = true;
                                    VoiceRecorder.this.ringBuffer.clear();

                                    VoiceRecorder.this.engine.startScreenHoldTalk(null);
                                }
                            } else if (VoiceRecorder.this.inVox) {
                                // With max 50, the 51st consecutive quiet frame calls
                                // stopScreenHoldTalk, and each further quiet frame calls it again.
                                if (VoiceRecorder.this.info.activityProbablity <= prob || absLevel <= level) {
                                    VoiceRecorder.this.voxCount++;
                                    if (VoiceRecorder.this.voxCount > max)
                                        VoiceRecorder.this.engine.stopScreenHoldTalk();
                                } else {
                                    VoiceRecorder.this.voxCount = 0;
                                }
                            }
                            // end of AVA - Opus
                            break;

                        case 1:
                            // Auto Voice Activation (AVA) control - Voice Power
                            if (!VoiceRecorder.this.isRecording.get()) {
                                // Same as mode 0 but uses the peak level alone.
                                if (absLevel > level) {
                                    VoiceRecorder.this.voxCount = 0;
                                    VoiceRecorder.this.inVox = true;
                                    VoiceRecorder.this.ringBuffer.clear();

                                    VoiceRecorder.this.engine.startScreenHoldTalk(null);
                                }
                            } else if (VoiceRecorder.this.inVox) {
                                if (absLevel <= level) {
                                    VoiceRecorder.this.voxCount++;
                                    if (VoiceRecorder.this.voxCount > max)
                                        VoiceRecorder.this.engine.stopScreenHoldTalk();
                                } else {
                                    VoiceRecorder.this.voxCount = 0;
                                }
                            }
                            // end of AVA - VP
                            break;

                        default:
                            break;
                    }
                }

                if (VoiceRecorder.this.isVoxing.get()) {
                    if (VoiceRecorder.this.engine.getCanEcho()) {
                        // Mode 1 echoes the real frame; mode 0 on the listed model submits a
                        // zeroed frame instead.
                        if (echoMode == 1)
                            VoiceRecorder.this.echoVoicePlayer.submitFrame(VoiceRecorder.this.frame);
                        else if (echoMode == 0 && isNeedEchoModel()){
                            short frame_fix[] = new short [320];
                            VoiceRecorder.this.echoVoicePlayer.submitFrame(frame_fix);
                        }

                    }

                    if(VoiceRecorder.this.inVox) {
                        // put data into RingBuffer
                        VoiceRecorder.this.ringBuffer.offer(Pair.create(VoiceRecorder.this.output.clone(), encodedLength));

                        // buffered frames are sent only once sampling has started
                        if (now >= VoiceRecorder.this.startSamplingTime) {
                            Pair<byte[], Integer> pair = VoiceRecorder.this.ringBuffer.poll();
                            VoiceRecorder.this.voiceClient.onSample(pair.first, pair.second);
                        }

                    }
                } else {
                    // sample
                    if (now >= VoiceRecorder.this.startSamplingTime) {
                        // This path covers push-to-talk and background mic, both gated by
                        // startSamplingTime.
                        if (VoiceRecorder.this.engine.getCanEcho()) {
                            if (echoMode == 1)
                                VoiceRecorder.this.echoVoicePlayer.submitFrame(VoiceRecorder.this.frame);
                            else if (echoMode == 0 && isNeedEchoModel()) {
                                short frame_fix[] = new short[320];
                                VoiceRecorder.this.echoVoicePlayer.submitFrame(frame_fix);
                            }
                        }

                        // output is passed without copying and is overwritten by the next encode.
                        VoiceRecorder.this.voiceClient.onSample(VoiceRecorder.this.output, encodedLength);
                    }
                }
            }
        }
    }
}
