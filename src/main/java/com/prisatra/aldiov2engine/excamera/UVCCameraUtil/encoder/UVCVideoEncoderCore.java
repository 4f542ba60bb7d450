/*
 * Runs a MediaCodec H.264 encoder that takes its input from a Surface and passes its output to a
 * UVCVideoEncodeController. The constructor configures and starts the codec. Callers then draw
 * into getInputSurface() (or push raw bytes through bufferEncode/byteEncode) and call drainEncoder
 * to pull output. drainEncoder copies each output buffer into a byte array, divideToUnit cuts it
 * at the start codes that findStart locates, and each unit goes to the controller. After release()
 * mEncoder is null and the other methods use it unchecked, so they must not run after release().
 */
package com.prisatra.aldiov2engine.excamera.UVCCameraUtil.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 *
 * This class encodes frames with MediaCodec (H.264) and hands the encoded units to a controller.
 *
 * */
public class UVCVideoEncoderCore {
    private static final boolean VERBOSE = false;
    private static final String TAG = UVCVideoEncoderCore.class.getSimpleName();

    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    private static final int IFRAME_INTERVAL = 5;           // 5 seconds between I-frames

    private Surface mInputSurface;
    private MediaCodec mEncoder;
    /**
     * One BufferInfo is reused for every dequeueOutputBuffer call; drainEncoder reads its offset,
     * size and flags right after each dequeue, before the next call overwrites them.
     */
    private MediaCodec.BufferInfo mBufferInfo;
    private UVCVideoEncodeController controller;

    public UVCVideoEncoderCore(final int width, final int height, final int frame_rate, final int bit_rate, final UVCVideoEncodeController controller) throws IOException {
        this.controller = controller;
        mBufferInfo = new MediaCodec.BufferInfo();

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);

        // Set some properties.  Failing to specify some of these can cause the MediaCodec
        // configure() call to throw an unhelpful exception.
		format.setInteger(MediaFormat.KEY_BIT_RATE, bit_rate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, frame_rate);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

		// createEncoderByType may throw IOException, which the constructor passes on to its
		// caller.
		mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
		// Encoder input color format: surface input
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		// Both the output surface and the crypto object are null because encoded output is read
		// back from the codec's buffers.
		mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		// MediaCodec only allows createInputSurface after configure and before start, so these
		// three calls must stay in this order.
		mInputSurface = mEncoder.createInputSurface();
		mEncoder.start();
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    public void release() {
        // The null check makes a second release() call do nothing; stop() has to come before
        // release().
        if (mEncoder != null) {
            mEncoder.stop();
            mEncoder.release();
            mEncoder = null;
        }
    }

    /**
     * Splits size bytes into chunks no larger than each input buffer's capacity, and every chunk
     * gets the same PTS. Example with size 10000 and a capacity of 4096: chunks of 4096, 4096 and
     * 1808 bytes, with remain_data reaching 10000 and ending the loop.
     */
    public void bufferEncode(final ByteBuffer bytebuffer,final int size,final long timeMills){


        //Encode
        ByteBuffer[] inputbuffers = mEncoder.getInputBuffers();
        int remain_data = 0;
        while (remain_data < size)
        {
            // Waits up to 10000 microseconds for a free input buffer; a negative index leaves
            // remain_data unchanged, so the loop simply tries again.
            int inputbuffer_index = mEncoder.dequeueInputBuffer(10000);
            if (inputbuffer_index >= 0)
            {
                ByteBuffer inputbuffer = inputbuffers[inputbuffer_index];
                inputbuffer.clear();
                int read_data = inputbuffer.remaining();
                // Caps the last chunk at whatever is left, so remain_data ends exactly at size.
                if ((remain_data + read_data) >= size)
                    read_data = size - remain_data;
                if(read_data>0){
                    if(bytebuffer!=null) {
                        // copy only the next chunk [remain_data, remain_data + read_data)
                        bytebuffer.limit(remain_data+read_data);
                        bytebuffer.position(remain_data);
                        inputbuffer.put(bytebuffer);
                    }
                }
                remain_data += read_data;
                if (size <= 0)
                {
                    mEncoder.queueInputBuffer(
                            inputbuffer_index,
                            0,
                            0,
                            timeMills,                           //PTS
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    break;
                }
                // Each chunk is queued at offset 0 with no flags.
                mEncoder.queueInputBuffer(
                        inputbuffer_index,
                        0,
                        read_data,
                        timeMills,
                        0);
            }
        }
    }

    /**
     * Uses the same chunking as bufferEncode, but copies from a byte array starting at offset
     * remain_data.
     */
    public void byteEncode(final byte[] bytes,final int size,final long timeMills){


        //Encode
        ByteBuffer[] inputbuffers = mEncoder.getInputBuffers();
        int remain_data = 0;
        while (remain_data < size)
        {
            int inputbuffer_index = mEncoder.dequeueInputBuffer(10000);
            if (inputbuffer_index >= 0)
            {
                ByteBuffer inputbuffer = inputbuffers[inputbuffer_index];
                inputbuffer.clear();
                int read_data = inputbuffer.remaining();
                if ((remain_data + read_data) >= size)
                    read_data = size - remain_data;
                if(read_data>0){
                    if(bytes!=null) inputbuffer.put(bytes, remain_data, read_data);
                }
                remain_data += read_data;
                if (size <= 0)
                {
                    mEncoder.queueInputBuffer(
                            inputbuffer_index,
                            0,
                            0,
                            timeMills,                           //PTS
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    break;
                }
                mEncoder.queueInputBuffer(
                        inputbuffer_index,
                        0,
                        read_data,
                        timeMills,
                        0);
            }
        }
    }

    /**
     * extracting encoded data and pass them to the controller
     * @param endOfStream
     */
    public void drainEncoder(final boolean endOfStream,final long timeMills) {
        // signalEndOfInputStream is the end-of-input call for Surface input; the loop below then
        // keeps polling until the end-of-stream buffer comes out.
        if (endOfStream) {
            mEncoder.signalEndOfInputStream();
        }

        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
        // Without endOfStream the loop stops at the first TRY_AGAIN_LATER (after a 10 ms wait).
        // With endOfStream it only stops on a buffer flagged END_OF_STREAM.
        while (true) {
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, 10000);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;      // out of while
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = mEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
            } else if (encoderStatus < 0) {
                // let's ignore it
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            } else {
                // A non-negative status is an index into the output buffer array.
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                // It's usually necessary to adjust the ByteBuffer values to match BufferInfo.
                encodedData.position(mBufferInfo.offset);
                // Limits the view to the valid bytes; for example, offset 0 and size 1200 expose
                // bytes 0 to 1199.
                encodedData.limit(mBufferInfo.offset + mBufferInfo.size);

                if (encodedData.remaining() != 0) {
                    // The data is copied out before releaseOutputBuffer below, because the codec
                    // may reuse the buffer once it is released.
                    byte[] buff = new byte[encodedData.remaining()];
                    encodedData.get(buff);
                    divideToUnit(buff,timeMills);
                } else {
                    Log.d("TEST", "Zero Sample");
                }
                // false means the buffer is not rendered to a surface, only handed back to the
                // codec.
                mEncoder.releaseOutputBuffer(encoderStatus, false);

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    }
                    break;      // out of while
                }
            }
        }
    }

    // splits the encoded data at start codes and passes each unit to the controller
    private void divideToUnit(byte[] result,final long timeMills){
        // When the first search finds no start code (count 0), nothing is passed to the
        // controller.
        Pair<Integer, Integer> info = findStart(result, 0);
        if ((int)info.second != 0) {
            do {
                // first + second is the position of the 0x01 byte that ends the start code.
                int startPoint = (int)info.first + (int)info.second;
                // The next search begins just past that 0x01 byte.
                info = findStart(result, startPoint+1);
                // Sends the bytes from the first of the three zeros before 0x01 up to the first
                // zero of the next start code, or up to the end of the array. Example with start
                // codes at 0 and 10 in 20 bytes: (0, 10), then (10, 10). The flag is always 5, and
                // the timestamp is timeMills divided by 1,000,000.
                controller.onEncoded(result,startPoint-3,(int)info.first-(startPoint-3),5,(int)(timeMills/1000/1000));
            }
            while ((int)info.second != 0);
        }
    }

    // returns (offset of the leading zeros, count of zeros) of the next start code, or (end, 0)
    private Pair<Integer, Integer> findStart(byte[] source, int from) {
        int index, length;
        index = from;
        length = source.length;
        int currentStart = 0;
        // Counts consecutive zero bytes. A 0x01 byte after at least three zeros returns the offset
        // of the first zero in that run and the run length. If the array ends first, the result is
        // (source.length, 0), or (from, 0) when from is already past the end.
        for (; index < length; index++) {
            // This test has to come before the reset below, because a 0x01 byte sets currentStart
            // back to 0.
            if (source[index] == 1 && currentStart > 2) {
                return Pair.create(index - currentStart, currentStart);
            }

            if (source[index] == 0) {
                currentStart++;
            } else {
                currentStart = 0;
            }
        }
        return Pair.create(index, 0);
    }

}
