/*
 * Drives a camera that runs in a separate Android service: it binds to that service, sends it
 * numbered request messages through a Messenger, and handles the replies on its own Handler. The
 * service's Messenger arrives asynchronously in serviceMessenger, so each request is queued as a
 * completion callback and sent once binding finishes, and a RemoteException discards that future
 * so the next request binds again. A start reply carries two pipes and a shared memory region. A
 * background thread then reads frame sizes from one pipe, copies each frame out of shared memory,
 * hands it to the Engine with a timestamp, and acknowledges it on the other pipe. Info requests
 * are answered through the single future field, which the reply handler completes.
 */
package com.prisatra.aldiov2engine.excamera;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.system.ErrnoException;
import android.util.Log;

import com.prisatra.aldiov2engine.Engine;
import com.prisatra.lib.Ashmem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

import java8.util.concurrent.CompletableFuture;

public class CameraManager {
    private Engine engine;
    private ServiceConnection connection = null;
    /**
     * Epoch millis of the first size read in the current streaming session; zero means no session
     * has started, and it is set back to zero when the stream ends.
     */
    private long startTime = 0;
    /**
     * Completed by onServiceConnected with the service's Messenger; callers check isDone to decide
     * whether to bind, and it is replaced with a fresh future after a failed send.
     */
    private CompletableFuture<Messenger> serviceMessenger = new CompletableFuture<>();
    private Messenger selfMessenger;
    /**
     * Only the latest getExternalCameraInfo call's future is held here, so an info reply completes
     * whichever request was made last.
     */
    private CompletableFuture<Bundle> future;

    public CameraManager(Engine engine) {
        this.engine = engine;

        // new Handler() attaches to the constructing thread's Looper, so replies are handled on
        // that thread and the constructor must run on a thread that has a Looper.
        selfMessenger = new Messenger(new ResponseHandler());

        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder ibinder) {
                // Completing the future runs every send that whenComplete queued while the binding
                // was pending.
                serviceMessenger.complete(new Messenger(ibinder));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };


    }

    /**
     * Starts the service before binding, using a foreground start from API 26; bind flags of 0
     * mean the binding does not create the service itself, so the start call is what brings it up.
     */
    private void bindService() {
        Intent serviceIntent = new Intent("com.prisatra.buddycamera.CONNECT");
        serviceIntent.setClassName("com.prisatra.buddycamera", "com.prisatra.buddycamera.CameraService");
        if (Build.VERSION.SDK_INT < 26) {
            engine.startService(serviceIntent);
        } else {
            engine.startForegroundService(serviceIntent);
        }
        engine.bindService(serviceIntent, connection, 0);
    }

    public void startExternalCamera() {
        // Binding happens only while no Messenger is held; calls made before the connection
        // arrives bind again, and each adds its send to the same pending future.
        if (!serviceMessenger.isDone()) {
            bindService();
        }
        // whenComplete runs at once on this thread if the Messenger is already there, otherwise on
        // the thread that completes the future.
        serviceMessenger.whenComplete((messenger, throwable) -> {
            // The message has no target handler; replyTo routes the service's answer to
            // ResponseHandler, where what 1 starts the frame loop.
            Message message = Message.obtain(null, 1);
            message.replyTo = selfMessenger;
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
                // Replacing the future makes the next call bind anew instead of reusing the
                // Messenger whose send failed.
                serviceMessenger = new CompletableFuture<>();
            }
        });

    }

    public void stopExternalCamera() {
        if (!serviceMessenger.isDone()) {
            bindService();
        }
        serviceMessenger.whenComplete((messenger, throwable) -> {
            // Same send path as start but with what=2; ResponseHandler has no case for that code,
            // so any reply carrying it is ignored.
            Message message = Message.obtain(null, 2);
            message.replyTo = selfMessenger;
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
                serviceMessenger = new CompletableFuture<>();
            }
        });

    }

    public CompletableFuture<Bundle> getExternalCameraInfo() {
        // The future is created before binding, so the reply handler or the failure branch below
        // has an object to complete.
        future = new CompletableFuture<>();
        if (!serviceMessenger.isDone()) {
            bindService();
        }
        serviceMessenger.whenComplete((messenger, throwable) -> {
            Message message = Message.obtain(null, 3);
            message.replyTo = selfMessenger;
            try {
                messenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
                serviceMessenger = new CompletableFuture<>();
                Bundle bundle = new Bundle();
                // A status of -5 gives the caller a completed result on send failure instead of
                // leaving the future pending.
                bundle.putShort("status", (short) -5);
                future.complete(bundle);
            }
        });

        return future;
    }

    /**
     * Runs on the Looper thread chosen at construction; what codes other than 1 and 3 fall through
     * the switch and are ignored.
     */
    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            Bundle data;
            switch (msg.what) {
                case 1: //startCamera
                    data = msg.getData();
                    newLoop(data);
                    break;
                case 3: //getInfo
                    future.complete(msg.getData());
                    break;
            }
        }

        /**
         * Mapped view of the shared frame memory; newLoop sets it before the reader thread starts,
         * and only that thread reads it.
         */
        ByteBuffer sharedBuffer;

        /**
         * Each close is tried separately, so a failure on the input stream still lets the output
         * stream close.
         */
        private void closeStreams(DataInputStream dis, DataOutputStream dos) {
            try {
                dis.close();
            } catch (IOException ignored) {
            }
            try {
                dos.close();
            } catch (IOException ignored) {
            }
        }

        private void newLoop(Bundle data) {
            ParcelFileDescriptor outFD = data.getParcelable("outPipe");
            ParcelFileDescriptor inFD = data.getParcelable("inPipe");

            // Sizes are read from the descriptor under outPipe and acknowledgements are written to
            // the one under inPipe; the AutoClose streams close their descriptors when they are
            // closed.
            DataInputStream dis = new DataInputStream(new ParcelFileDescriptor.AutoCloseInputStream(outFD));
            DataOutputStream dos = new DataOutputStream(new ParcelFileDescriptor.AutoCloseOutputStream(inFD));

            ParcelFileDescriptor ashmemFD = data.getParcelable("ashmem");
            // With no ashmem descriptor the frames come in a SharedMemory parcel, which is only
            // used from API 29; below that the session ends at once with both streams closed.
            if (ashmemFD == null) {
                //SharedMemory
                if (Build.VERSION.SDK_INT < 29) {
                    closeStreams(dis, dos);
                    return;
                } else {
                    try {
                        Log.d("EXCAMERA", "Use SharedMemory");

                        SharedMemory mem = data.getParcelable("SharedMemory");
                        // A read-only mapping is enough because this side only copies frames out.
                        sharedBuffer = mem.mapReadOnly();
                    } catch (ErrnoException e) {
                        e.printStackTrace();
                        closeStreams(dis, dos);
                        return;
                    }
                }
            } else {
                //Ashmem
                Log.d("EXCAMERA", "Use ashmem");
                // Otherwise the ashmem descriptor is wrapped and its ByteBuffer is used directly
                // as the frame area.
                sharedBuffer = Ashmem.fromFd(ashmemFD.getFd()).getByteBuffer();
            }

            (new Thread(new Runnable() {
                @Override
                public void run() {

                    // size is the whole capacity of the shared area; index is the offset where the
                    // next frame starts inside it.
                    int size = sharedBuffer.capacity();
                    int index = 0;
                    while (true) {
                        try {
                            // Blocks until the next size arrives; an IOException, such as the pipe
                            // closing, ends the loop below.
                            int receiveSize = dis.readInt();
                            if (startTime == 0) {
                                startTime = System.currentTimeMillis();
                            }
                            if (receiveSize == 0) {
                                //区切りを受信したので、残り容量を送ってバッファの先頭から読み直す
                                dos.writeInt(size - index);
                                index = 0;
                                continue;
                            }
                            // A new array per frame gives both Engine calls their own copy,
                            // independent of later writes to the shared memory.
                            byte[] buf = new byte[receiveSize];

                            // The Buffer cast binds to Buffer.position(int), which every Java
                            // level has, rather than the covariant ByteBuffer override added in
                            // Java 9 that older runtimes lack.
                            try {
                                ((Buffer) sharedBuffer).position(index);
                                // Copies receiveSize bytes starting at index; a 250-byte frame at
                                // index 600 covers bytes 600 to 849.
                                sharedBuffer.get(buf);
                            } catch (Exception e) {
                                // If position or get throws, only index and size are logged, and
                                // buf, still zero-filled, goes on to the Engine.
                                Log.d("EXCAMERA", "" + index + " " + receiveSize);
                            }
                            // Milliseconds since the first size of this session, used as the
                            // sample timestamp for both Engine calls.
                            int duration = (int) (System.currentTimeMillis() - startTime);

                            engine.videoSendSample(buf, 0, receiveSize, duration);
                            engine.invokeOnVideoSample(null, (byte) 0, duration, buf);

                            // Echoing the size acknowledges the frame, so the other side knows
                            // those bytes have been consumed.
                            dos.writeInt(receiveSize);

                            // Frames are packed back to back, so after the 250-byte frame above,
                            // index becomes 850.
                            index += receiveSize;
                        } catch (IOException e) {
                            // Resetting startTime lets the timestamps of the next session start
                            // from zero again.
                            startTime = 0;
                            closeStreams(dis, dos);
                            break;
                        }
                    }


                }

            })).start();

        }
    }
}
