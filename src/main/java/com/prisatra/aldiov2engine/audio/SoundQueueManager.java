/*
 * Plays chat sounds one at a time: media clips and alerts through MediaPlayer, text through one of
 * two TextToSpeech engines, and MML scores through a compiler and player. tryToPlay starts a
 * sound, queues it behind the current one, or clears everything and starts it at once; playSound
 * picks the path from the entry's class. Every finish or skip ends in tryToPlayNextQueue, which
 * polls the next entry or returns to idle. currentSound and currentSoundChatObjectId record what
 * is in progress, and the isSoundQueuePlaying checks read them.
 */
package com.prisatra.aldiov2engine.audio;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.chat.AlertSoundQueue;
import com.prisatra.aldiov2engine.chat.BaseSoundQueue;
import com.prisatra.aldiov2engine.chat.ChatClient;
import com.prisatra.aldiov2engine.chat.MediaSoundQueue;
import com.prisatra.aldiov2engine.chat.MmlSoundQueue;
import com.prisatra.aldiov2engine.chat.SoundQueue;
import com.prisatra.aldiov2engine.chat.TTSLangSoundQueue;
import com.prisatra.aldiov2engine.chat.TTSSoundQueue;
import com.prisatra.aldiov2engine.mml.MMLCompiler;
import com.prisatra.aldiov2engine.mml.MMLPlayer;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

import java8.util.concurrent.CompletableFuture;

public class SoundQueueManager {

    private Engine engine;
    private TextToSpeech tts;
    private TextToSpeech ttsLang;
    /**
     * NONE means idle; any other value makes tryToPlay queue new entries instead of playing them.
     */
    private SoundQueue.QueueType currentSound = SoundQueue.QueueType.NONE;
    /**
     * Id of the entry now playing, -1 when idle; it is compared by isSoundQueuePlaying and by the
     * setting-id range check.
     */
    private long currentSoundChatObjectId = -1;
    /**
     * Stays -1 until the engine's onInit reports; TTS entries are skipped unless it is SUCCESS.
     */
    private int tts_status = -1;
    private int tts_lang_status = -1;
    private Queue<BaseSoundQueue> audioQueue;
    private MMLPlayer mml_player;
    private MMLCompiler mml_compiler;

    MediaPlayer mediaPlayer;
    /**
     * TTS progress callbacks are posted here so that the queue is advanced on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SoundQueueManager(Engine engine) {
        this.engine = engine;
        audioQueue = new LinkedList<BaseSoundQueue>();
        // Engine is passed as the Context that each TextToSpeech needs.
        tts = new TextToSpeech(engine, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                tts_status = status;
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // Finished and failed utterances both advance the queue.
                mainHandler.post(() -> tryToPlayNextQueue());
            }

            @Override
            public void onError(String utteranceId) {
                mainHandler.post(() -> tryToPlayNextQueue());
            }
        });

        ttsLang = new TextToSpeech(engine, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                tts_lang_status = status;
            }
        });
        ttsLang.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // ttsLang reports back the same way, so either engine finishing moves the queue
                // on.
                mainHandler.post(() -> tryToPlayNextQueue());
            }

            @Override
            public void onError(String utteranceId) {
                mainHandler.post(() -> tryToPlayNextQueue());
            }
        });

        mml_player = new MMLPlayer();
        mml_compiler = new MMLCompiler();

    }

    /**
     * Shuts down both TTS engines and the MML player; the TextToSpeech objects cannot speak after
     * shutdown.
     */
    public void release() {
        mml_player.Release();
        tts.shutdown();
        ttsLang.shutdown();
        if ( this.mediaPlayer != null ) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    private CompletableFuture<Boolean> playMml(String score) {
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        // A null result from the compiler means the score did not compile; the caller then gets a
        // future already completed with false instead of a player result.
        ByteBuffer[] audioData = mml_compiler.compile(score);
        if (audioData == null) {
            //compile error
            future.complete(false);
            return future;
        }
        return mml_player.play(audioData);
    }

    public void updateCliantIdToServerId(Long clientId, Long serverId ){
        // Only the first queued entry with the client id is renamed, and the current id is checked
        // only when no queued entry matched. Both ids are unboxed, so neither may be null.
        for ( BaseSoundQueue q: this.audioQueue ) {
            if ( q.id == clientId.longValue() ) {
                q.id = serverId;
                return;
            }
        }
        if ( this.currentSoundChatObjectId == clientId ){
            this.currentSoundChatObjectId = serverId;
            return;
        }
    }

    public void stopSoundQueue( Boolean  clearQueue ) {
        // clearQueue is unboxed, so null throws. With false, the queued entries stay but are not
        // started here.
        if ( clearQueue ) {
            this.audioQueue.clear();
        }

        switch (this.currentSound) {
            // Media and alert sounds share the one MediaPlayer, so either kind is stopped and
            // released the same way.
            case MEDIA:
            case ALERT:
                if ( this.mediaPlayer != null ) {
                    this.mediaPlayer.stop();
                    this.mediaPlayer.release();
                    this.mediaPlayer = null;
                }
                break;
            case TTS:
                this.tts.stop();
                break;
            case TTSLang:
                this.ttsLang.stop();
                break;
            case MML:
                this.mml_player.stop();
                break;
        }

        // Reset even for NONE, so the next tryToPlay plays straight away.
        this.currentSound = SoundQueue.QueueType.NONE;
        this.currentSoundChatObjectId = -1;
    }

    public void setTtsLanguage(Locale locale) {
        if ( this.tts_status == TextToSpeech.SUCCESS ) {
            this.tts.setLanguage(locale);
        }
    }

    public boolean isSoundQueuePlaying(long chatObjectId) {
        return this.currentSound != SoundQueue.QueueType.NONE && chatObjectId == this.currentSoundChatObjectId;
    }

    public boolean isSoundQueuePlaying() {
        return this.currentSound != SoundQueue.QueueType.NONE ;
    }

    public boolean isPlayingSettingSound(){
        // True when the current id falls inside ChatClient's inclusive setting-client range.
        return ChatClient.MIN_SETTING_CLIENT_ID <= this.currentSoundChatObjectId && this.currentSoundChatObjectId <= ChatClient.MAX_SETTING_CLIENT_ID;
    }

    public void tryToPlay(BaseSoundQueue newQueue, boolean interrupt, boolean forced) {
        // Interrupt only matters while something plays: it empties the queue and stops the current
        // sound before starting the new one.
        if (interrupt && this.currentSound != SoundQueue.QueueType.NONE) {
            // If the current sound is playing, stop the sound playback and play the new sound.
            this.stopSoundQueue(true);
            this.playSound(newQueue, forced);
        } else if ( this.currentSound != SoundQueue.QueueType.NONE) {
            // add Queue
            audioQueue.offer(newQueue);
        } else {
            this.playSound(newQueue, forced);
        }
    }

    public void tryToPlayNextQueue() {
        // An empty queue returns the manager to idle; every completion and skip path ends here.
        BaseSoundQueue baseQueue = audioQueue.poll();
        if (baseQueue == null) {
            this.currentSound = SoundQueue.QueueType.NONE;
            this.currentSoundChatObjectId = -1;
            return;
        }

        this.playSound(baseQueue, false);
    }

    public void playSound(BaseSoundQueue baseQueue, boolean forced) {
        // The id is recorded before any check, so a skipped entry is briefly current. Each skip
        // calls tryToPlayNextQueue directly, so a run of skipped entries recurses once per entry.
        this.currentSoundChatObjectId = baseQueue.id;

        if (baseQueue instanceof MediaSoundQueue) {
            this.currentSound = SoundQueue.QueueType.MEDIA;
            MediaSoundQueue queue = (MediaSoundQueue) baseQueue;

            int resId = queue.getMediaSound();
            if (resId == 0) {
                this.tryToPlayNextQueue();
                return;
            }

            // Skipped when effects are off, or when master is off unless forced.
            if (!this.engine.getEffectEnabled() || (!this.engine.getMasterEnabled() && !forced)) {
                this.tryToPlayNextQueue();
                return;
            }

            float volume = this.engine.getEffectVolume() / 100.0f;
            this.mediaPlayer = MediaPlayer.create(this.engine, resId);
            this.mediaPlayer.setVolume(volume, volume);
            // Completion releases the player and starts the next entry.
            this.mediaPlayer.setOnCompletionListener(val -> {
                val.release();
                this.tryToPlayNextQueue();
            });
            this.mediaPlayer.start();
        } else if (baseQueue instanceof TTSSoundQueue) {
            this.currentSound = SoundQueue.QueueType.TTS;
            TTSSoundQueue queue = (TTSSoundQueue)baseQueue;

            String text = queue.getText();
            if ( this.tts_status != TextToSpeech.SUCCESS ) {
                this.tryToPlayNextQueue();
                return;
            }

            if (text == null ) {
                this.tryToPlayNextQueue();
                return;
            }

            if (!this.engine.getEffectEnabled() || (!this.engine.getMasterEnabled() && !forced)) {
                this.tryToPlayNextQueue();
                return;
            }

            // Effect volume is a percentage; 75 becomes 0.75 for the engine's volume parameter.
            float volume = this.engine.getEffectVolume() / 100.0f;

            Bundle bundle = new Bundle();
            bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);

            // QUEUE_FLUSH drops anything the engine still has queued; the end is reported through
            // onDone with this same utterance id every time.
            this.tts.speak(text, TextToSpeech.QUEUE_FLUSH, bundle, "messageID" );
        } else if (baseQueue instanceof TTSLangSoundQueue) {
            this.currentSound = SoundQueue.QueueType.TTSLang;
            TTSLangSoundQueue queue = (TTSLangSoundQueue)baseQueue;

            String text = queue.getTranslatedText();
            // Same skip rules as plain TTS, but using the second engine's init status.
            if ( this.tts_lang_status != TextToSpeech.SUCCESS ||
                    text == null ||
                    (!this.engine.getEffectEnabled() || (!this.engine.getMasterEnabled() && !forced))
            ) {
                this.tryToPlayNextQueue();
                return;
            }
            float volume = this.engine.getEffectVolume() / 100.0f;

            // Each entry sets its own locale on the second engine before speaking.
            ttsLang.setLanguage(queue.getLocale());

            Bundle bundle = new Bundle();
            bundle.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
            this.ttsLang.speak(text, TextToSpeech.QUEUE_FLUSH, bundle, "messageID" );
        } else if (baseQueue instanceof AlertSoundQueue) {
            this.currentSound = SoundQueue.QueueType.ALERT;
            AlertSoundQueue queue = (AlertSoundQueue) baseQueue;

            int resId = queue.getAlertSound();
            if (resId == 0) {
                this.tryToPlayNextQueue();
                return;
            }
            int volumeValue = 0;
            // Push alerts follow the alert switch and volume, and other alerts the effect switch
            // and volume; neither branch checks master or forced.
            if (queue.getIsPush()) {
                if ( !this.engine.getAlertEnabled()) {
                    this.tryToPlayNextQueue();
                    return;
                }
                volumeValue = this.engine.getAlertVolume();
            }else {
                if ( !this.engine.getEffectEnabled()) {
                    this.tryToPlayNextQueue();
                    return;
                }
                volumeValue = this.engine.getEffectVolume();
            }

            float volume = volumeValue / 100.0f;
            this.mediaPlayer = MediaPlayer.create(this.engine, resId);
            this.mediaPlayer.setVolume(volume, volume);
            this.mediaPlayer.setOnCompletionListener(val -> {
                val.release();
                this.tryToPlayNextQueue();
            });
            this.mediaPlayer.start();
        } else if (baseQueue instanceof MmlSoundQueue) {
            this.currentSound = SoundQueue.QueueType.MML;
            MmlSoundQueue queue = (MmlSoundQueue) baseQueue;
            // Scores that are blank after trimming are skipped, like disabled sound.
            String text = queue.getScoreText().trim();
            if ( text.isEmpty() ||
                    (!this.engine.getEffectEnabled() || (!this.engine.getMasterEnabled() && !forced))
            ) {
                this.tryToPlayNextQueue();
                return;
            }

            int volumeValue = this.engine.getEffectVolume();;
            // The player takes the raw effect volume value, not the 0 to 1 fraction used by the
            // other paths.
            this.mml_player.setVolume(volumeValue);

            CompletableFuture<Boolean> playResult = this.playMml(text);
            // A true result advances the queue, and so does a tune that can't be played (false at once).
            boolean unplayable = playResult.isDone();
            // whenComplete on an already completed future runs the callback at once in this
            // thread; otherwise it runs in the thread that completes the future.
            playResult.whenComplete((success, error) ->{
                if ( unplayable || success) {
                    this.tryToPlayNextQueue();
                }
            });
        }
    }
}
