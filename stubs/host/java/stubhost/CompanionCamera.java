package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;

/**
 * Stand-in for the companion camera app (com.prisatra.buddycamera, another app on the device): its CameraService as
 * the app binds it over a Messenger. Info (3) answers the camera's size, rate and device name. Start (1) hands over
 * two pipes (real OS FIFOs, which block as a device's pipes do) and the shared memory, then streams the camera's
 * frames in a loop at its rate: each frame is written into the memory after the previous one, its size sent on the
 * first pipe and the app's ack read from the second; a frame that no longer fits is preceded by a 0, whose ack is the
 * room left, and goes to the memory's start. Stop (2) ends the stream and closes its pipe ends.
 */
public class CompanionCamera extends Handler {
    public static final ComponentName SERVICE = new ComponentName("com.prisatra.buddycamera", "com.prisatra.buddycamera.CameraService");
    private static final int WIDTH = 1280, HEIGHT = 720, RATE = 30, MEMORY_SIZE = 1 << 20;
    private static final byte CODEC_H264 = 1;

    private final List<byte[]> frames;
    private volatile Thread stream;

    private CompanionCamera(List<byte[]> frames) {
        super(Looper.getMainLooper());
        this.frames = frames;
    }

    /** Installs the companion app (version 2) on the host and lets the app bind its service; the camera sends these frames. */
    public static void install(Application application, List<byte[]> frames) {
        PackageInfo companion = new PackageInfo();
        companion.packageName = SERVICE.getPackageName();
        companion.versionCode = 2;
        shadowOf(application.getPackageManager()).installPackage(companion);
        shadowOf(application).setComponentNameAndServiceForBindService(SERVICE, new Messenger(new CompanionCamera(frames)).getBinder());
    }

    @Override
    public void handleMessage(Message message) {
        Bundle data = new Bundle();
        try {
            if (message.what == 3) {
                data.putShort("status", (short) 0);
                data.putByte("codec", CODEC_H264);
                data.putShort("width", (short) WIDTH);
                data.putShort("height", (short) HEIGHT);
                data.putInt("rateDenominator", 1);
                data.putInt("rateNumerator", RATE);
                data.putString("device", "Companion camera");
            } else if (message.what == 1 && stream == null) {
                start(data);
            } else if (message.what == 2 && stream != null) {
                stream.interrupt();
                stream = null;
                return;
            } else {
                return;
            }
            Message reply = Message.obtain(null, message.what);
            reply.setData(data);
            message.replyTo.send(reply);
        } catch (IOException | RemoteException | InterruptedException | android.system.ErrnoException e) {
            Log.e("CompanionCamera", "request " + message.what + " failed", e);
        }
    }

    /** Makes the pipes and memory, puts the app's ends in data and starts the stream on its own thread. */
    private void start(Bundle data) throws IOException, android.system.ErrnoException, InterruptedException {
        File dir = Files.createTempDirectory("companion").toFile();
        File sizes = fifo(dir, "sizes"), acks = fifo(dir, "acks");
        SharedMemory memory = SharedMemory.create("camera", MEMORY_SIZE);
        ByteBuffer shared = memory.mapReadWrite();
        Thread thread = new Thread(() -> {
            // Each open waits for the app's end to be open, as a FIFO's does.
            try (FileOutputStream out = new FileOutputStream(sizes)) {
                try (DataInputStream in = new DataInputStream(new FileInputStream(acks))) {
                    send(shared, new DataOutputStream(out), in);
                }
            } catch (IOException | InterruptedException e) {
                Log.i("CompanionCamera", "stream ended: " + e);
            }
        }, "companion-camera");
        stream = thread;
        thread.start();
        data.putParcelable("outPipe", ParcelFileDescriptor.open(sizes, ParcelFileDescriptor.MODE_READ_ONLY));
        data.putParcelable("inPipe", ParcelFileDescriptor.open(acks, ParcelFileDescriptor.MODE_WRITE_ONLY));
        data.putParcelable("SharedMemory", memory);
    }

    private void send(ByteBuffer shared, DataOutputStream sizes, DataInputStream acks) throws IOException, InterruptedException {
        int index = 0;
        for (int n = 0; !Thread.currentThread().isInterrupted(); n = (n + 1) % frames.size()) {
            byte[] frame = frames.get(n);
            if (index + frame.length > shared.capacity()) {
                sizes.writeInt(0);
                acks.readInt();
                index = 0;
            }
            shared.position(index);
            shared.put(frame);
            sizes.writeInt(frame.length);
            if (acks.readInt() != frame.length) throw new IOException("wrong ack");
            index += frame.length;
            Thread.sleep(1000 / RATE);
        }
    }

    private static File fifo(File dir, String name) throws IOException, InterruptedException {
        File file = new File(dir, name);
        if (new ProcessBuilder("mkfifo", file.getPath()).inheritIO().start().waitFor() != 0) throw new IOException("mkfifo " + file);
        return file;
    }
}
