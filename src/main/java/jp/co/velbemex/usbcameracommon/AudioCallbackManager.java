/*
 * Captures microphone audio as raw PCM on a background thread and forwards each chunk to one
 * registered IPCMCallback. The shared instance is set up with setCallback and driven by start and
 * release. start creates an AudioThread, which opens the first audio source that initializes at
 * 44100 Hz, mono, 16-bit. It then loops, reading up to one frame of bytes and passing it through
 * callback() until mRequestStop is set. release sets that volatile flag and interrupts the thread.
 * Set the callback before start to receive the first chunks; the callback is re-read on every
 * chunk, so it can be swapped while capturing.
 */
package jp.co.velbemex.usbcameracommon;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaRecorder;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import jp.co.velbemex.usb.IPCMCallback;

public class AudioCallbackManager {
    /**
     * The capture thread tries these in this order and uses the first whose AudioRecord reaches
     * STATE_INITIALIZED.
     */
    private static final int[] AUDIO_SOURCES = new int[] {
            MediaRecorder.AudioSource.DEFAULT,
            MediaRecorder.AudioSource.MIC,
            MediaRecorder.AudioSource.CAMCORDER,
        };
	private static final String MIME_TYPE = "audio/mp4a-latm";    // AAC
	private static final String TAG = "AudioCallbackManager";

	private static AudioCallbackManager mInstance = new AudioCallbackManager();
	public static AudioCallbackManager getInstance() { return mInstance; }

	private IPCMCallback mPCMCallback = null;
    private boolean mIsCapturing = true;
	public void setCallback(IPCMCallback callback) {
		mPCMCallback = callback;
	}

	/**
	 * A thread is created only when none exists, so repeated calls while capturing do nothing; the
	 * stop flag is reset only together with a new thread.
	 */
	public void start() {
		if (mAudioThread == null) {
			mAudioThread = new AudioThread();
			mRequestStop = false;
			mAudioThread.start();
		}

        Log.i(TAG, "*** start  mRequestStop " + mRequestStop);
	}

    public void release() {
        // This is true only for the first release after a start; a second call finds mRequestStop
        // already set and skips the interrupt.
        boolean isRelease = !mRequestStop && mAudioThread != null;
        mRequestStop = true;
        Log.i(TAG, "*** release   " + isRelease);
        if (isRelease) {
            try {
                // This gives the loop, which sleeps 1 ms per pass, time to see the stop flag
                // before the interrupt forces it out.
                Thread.sleep(10);
                mAudioThread.interrupt();
            } catch (final Exception e) {
            }
        }
        // Clearing the reference lets a later start create a fresh thread.
        mAudioThread = null;
    }

	/**
	 * select the first codec that match a specific MIME type
	 * @param mimeType
	 * @return null if no codec matched
	 */
	private static final MediaCodecInfo selectAudioCodec(final String mimeType) {

        // get the list of available codecs
        final int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            // Only encoders qualify; the MIME match ignores case, and the first hit in codec-list
            // order wins.
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

    		// check if this codec is a encoder (if not an encoder then skip)
            if (!codecInfo.isEncoder()) {
            	continue;
            }
            // check supported type
            final String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }

        // no hit to match the specific mime type
        return null;
    }
    public void callback(byte[] pcm, int size, int bit, int channel, int samplingRate) {
    	// The field is read once into a local, so a concurrent setCallback(null) between the check
    	// and the call cannot cause a NullPointerException.
    	final IPCMCallback callback = mPCMCallback;
		if (callback != null) {
			// Exceptions thrown by the receiver are swallowed, so the capture loop keeps running.
			try {
				callback.onPCM(pcm, size, bit, channel, samplingRate);	// エンコーダーへ
			} catch (final Exception e) {
			}
		}
    }
    int getBitRate() {
    	// At 44100 Hz, 16 bits and one channel the product is exactly 705600, so the ratio is 1
    	// and this returns 64000; two channels would give 128000.
    	return (int)(64000.0f * getSampleRate() * getBit() * getChannel() / 705600.0f);
    }

    int getSamplesPerFrame() {
    	// The same scaling gives 1024 at the defaults.
    	return (int)(1024.0f * getSampleRate() * getBit() * getChannel() / 705600.0f);
    }

    int getFramesPerBuffer() {
    	// This gives 25 at the defaults, so the default capture buffer is 25 × 1024 = 25600 bytes.
    	return (int)(25.0f * getSampleRate() * getBit() * getChannel() / 705600.0f);
    }

    int getAudioFormatPcm() {
    	// Only 32 and 8 map to other encodings; any other depth, including the default 16, uses
    	// 16-bit PCM.
    	if (getBit() == 32) {
    		return AudioFormat.ENCODING_PCM_FLOAT;
    	} else if (getBit() == 8) {
    		return AudioFormat.ENCODING_PCM_8BIT;
    	} else {
    		return AudioFormat.ENCODING_PCM_16BIT;
    	}
    }
    int getAudioFormatChannel() {
    	// Any channel count other than 2 falls back to mono.
    	if (getChannel() == 2) {
    		return AudioFormat.CHANNEL_IN_STEREO;
    	} else {
    		return AudioFormat.CHANNEL_IN_MONO;
    	}
    }
    int getBit() {
    	return 16;
    }
    int getChannel() {	// mono
    	return 1;
    }
    int getSampleRate() {
    	return 44100;
    }

    /**
     * The field is volatile because release writes it from the caller's thread while the capture
     * loop reads it.
     */
    protected volatile boolean mRequestStop = false;
    protected boolean mIsEOS = false;
    protected int mTrackIndex;
	private AudioThread mAudioThread = null;
    /**
     * Thread to capture audio data from internal mic as uncompressed PCM data
     * and pass them to the PCM callback
     */
    private class AudioThread extends Thread {


    	@Override
		public void run() {
        	final int sampleRate = getSampleRate();
        	final int channel = getChannel();
        	final int bit = getBit();
        	final int SAMPLES_PER_FRAME = getSamplesPerFrame();	// bytes / frame / channel
        	final int FRAMES_PER_BUFFER = getFramesPerBuffer();		// frame / buffer / sec

            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);

            final int minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                    getAudioFormatChannel(), getAudioFormatPcm());
            int bufferSize = SAMPLES_PER_FRAME * FRAMES_PER_BUFFER;
            // A size below the platform minimum is rounded to whole frames past the minimum and
            // then doubled; for example, a minimum of 30000 gives (29 + 1) × 1024 × 2 = 61440
            // bytes.
            if (bufferSize < minBufferSize)
                bufferSize = ((minBufferSize / SAMPLES_PER_FRAME) + 1) * SAMPLES_PER_FRAME * 2;

            AudioRecord audioRecord = null;
            AudioRecord tmpAudioRecord = null;
            final ByteBuffer buf = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME).order(ByteOrder.nativeOrder());
            // try each audio source until one initializes
            for (int i = 0; i < AUDIO_SOURCES.length; i++) {
		        try {
					tmpAudioRecord = new AudioRecord(AUDIO_SOURCES[i], sampleRate,
					        getAudioFormatChannel(), getAudioFormatPcm(),
					        bufferSize);
					int state = tmpAudioRecord.getState();
			        // A source that fails to initialize is released at once and the next one is
			        // tried; an exception also moves on to the next source.
			        if (state != AudioRecord.STATE_INITIALIZED) {
			        	tmpAudioRecord.release();
			        	tmpAudioRecord = null;
			        }
				} catch (final Exception e) {
					tmpAudioRecord = null;
				}
		        if (tmpAudioRecord != null) {
		        	audioRecord = tmpAudioRecord;
		        	break;
		        }
			}

            // With no usable source the thread ends without ever calling the callback.
            if (audioRecord != null) {
                try {
                    if (mIsCapturing) {
     					// read pcm data and pass it to the callback
                    	byte[] pcm = new byte[bufferSize];
                        if (audioRecord != null) {
                            try{

                                audioRecord.startRecording();
                            }catch (Exception e){

                            }
                        }
                        try {
                            int readBytes;
	                        while (mIsCapturing && !mRequestStop && !mIsEOS) {
	                		    sleep(1);	// 音を録って送る
							    buf.clear();
							    try {
								    // Each pass reads at most one frame's worth of bytes (1024 by
								    // default), far less than the AudioRecord buffer.
								    readBytes = audioRecord.read(buf, SAMPLES_PER_FRAME);
							    } catch (final Exception e) {
								    // stop quietly when reading fails
								    break;
							    }
							    if (readBytes > 0) {
								    // pass audio data to the callback
	                			    buf.position(readBytes);
	                			    buf.flip();
	                			    // The receiver gets the buffer's whole backing array, and only
	                			    // the first readBytes bytes come from this read. The same
	                			    // array is refilled on the next pass, so receivers must
	                			    // consume or copy it before returning.
	                			    callback(buf.array(), readBytes, bit, channel, sampleRate);	// エンコーダーへ
							    }
	                        }	// end of while ！mRequestStop
                        } catch (final Exception e) {
                            // Execution also reaches this handler when release interrupts the
                            // sleep, which throws InterruptedException.
                            Log.e(TAG, "AudioThread#run Exception", e);
                        } finally {
                            if (audioRecord != null) {
                    	        // Recording is stopped here and the record is released in the
                    	        // outer finally, on both normal and exceptional exits.
                    	        audioRecord.stop();
                            }
                        }
                    }
                } catch (final Exception e) {
                } finally {
                    if (audioRecord != null) {
                    	audioRecord.release();
                    }
                }
            }	// end of if (audioRecord != null)
        }	// end of run
    }
}
