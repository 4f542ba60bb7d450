/*
 * Base driver for Bluetooth push-to-talk accessories. One instance per subclass name is created by
 * reflection and cached, init links it to an AccessoryManager, and subclasses override the start,
 * stop and button-decoding hooks. Button events go to AccessoryManager.requestAction with a button
 * index and an action code. Serial-port devices use startSppDevice, which runs a connect thread
 * that, once the socket connects, hands it to a read thread calling handleSppCommand in a loop;
 * status and returnCode are volatile fields those threads write. The audio helpers switch the
 * AudioManager mode and start or stop the engine's silence audio along with SCO or voice
 * recognition.
 */
package com.prisatra.aldiov2engine.accessory;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.prisatra.aldiov2engine.Const;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.UUID;

import java8.util.concurrent.CompletableFuture;

@SuppressLint("MissingPermission")
public class PTTDevice {

    public static final int OK = 0;
    public static final int E_ACCESS_ERROR = -103;
    public static final int E_START_FAIL = -104;

    public static final int IDLE = 0;
    public static final int STARTING = 1;
    public static final int STARTED = 2;
    /**
     * Only startSppDevice, stopSppDevice and the SPP threads change this, and startSppDevice
     * refuses to run unless it is IDLE.
     */
    protected volatile int status = IDLE;        //  idle, starting or started
    /**
     * Result of the last SPP attempt: OK while starting or after a cancel, E_START_FAIL if the
     * connect failed, E_ACCESS_ERROR if the open link dropped.
     */
    protected volatile int returnCode;

    protected boolean pttHolding = false;
    public BluetoothDevice mBluetoothDevice;
    protected AccessoryManager accessoryManager;
    private AudioManager audioManager;
    public int batteryLevel = BLUETOOTH_BATTERY_UNKNOWN;

    /**
     * Keyed by fully qualified class name; the map is raw, so values are cast back to PTTDevice on
     * lookup.
     */
    private static HashMap classNameToInstance = new HashMap();

    public static final int BLUETOOTH_BATTERY_UNKNOWN = -1;

    private volatile Const.BtConnectionState mState = Const.BtConnectionState.Disconnected;

    /**
     * Returns the cached instance for className or creates it with the class's no-argument
     * constructor. If the class can't be found or instantiated, the stack trace is printed, null
     * is returned and nothing is cached, so a later call tries again.
     */
    public static synchronized PTTDevice getInstance(String className) {
        PTTDevice instance = (PTTDevice)classNameToInstance.get(className);
        if (instance==null) {
            try {
                instance = (PTTDevice) Class.forName(className).newInstance();
                classNameToInstance.put(className, instance);
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
                e.printStackTrace();
            }
        }
        return instance;
    }

    /**
     * After this, getInstance builds fresh instances; instances already handed out keep their
     * state.
     */
    public static void releaseAllInstance() {
        classNameToInstance.clear();
    }

    /**
     * Static methods are hidden, not overridden, so each subclass's own isKnownDevice must be
     * called on that class; this base version matches no device.
     */
    public static boolean isKnownDevice(BluetoothDevice device, int deviceClass) {
        return false;
    }
    /**
     * Must run before the audio, button and connection-state methods, which all go through the
     * accessoryManager or audioManager set here.
     */
    public void init(AccessoryManager accessoryManager) {
        this.accessoryManager = accessoryManager;
        audioManager = (AudioManager) accessoryManager.engine.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean getPttHolding() {
        return pttHolding;
    }

    public void setPttHolding(boolean pttHolding) {
        this.pttHolding = pttHolding;
    }

    public int startDevice(BluetoothDevice device) {
        mBluetoothDevice = device;
        return OK;
    }

    public void stopDevice(boolean toDisconnect) {
    }

    public void pauseDevice() {
    }

    public void resumeDevice() {
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    /**
     * Requires startDevice to have set mBluetoothDevice first.
     */
    public String getDeviceName() {
        return mBluetoothDevice.getName();
    }
    /**
     * Sets communication mode before starting SCO; stopBluetoothSco undoes the same three steps
     * and switches the mode back to normal after SCO stops.
     */
    public void startBluetoothSco() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.startBluetoothSco();
        accessoryManager.engine.playSilenceAudio();
    }

    public void stopBluetoothSco() {
        audioManager.stopBluetoothSco();
        audioManager.setMode(AudioManager.MODE_NORMAL);
        accessoryManager.engine.stopSilenceAudio();
    }

    /**
     * Mirrors startBluetoothSco but routes audio through the engine's voice recognition on
     * mBluetoothDevice instead of SCO.
     */
    public void startVoiceRecognition() {
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        accessoryManager.engine.startVoiceRecognition(mBluetoothDevice);
        accessoryManager.engine.playSilenceAudio();
    }

    public void stopVoiceRecognition() {
        accessoryManager.engine.stopVoiceRecognition(mBluetoothDevice);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        accessoryManager.engine.stopSilenceAudio();
    }

    public void startBPHeadsetDevice() {
        accessoryManager.startBPHeadsetDevice();
    }

    public void stopBPHeadsetDevice() {
        accessoryManager.stopBPHeadsetDevice();
    }

    public static final int ACTION_PUSH = 1;
    public static final int ACTION_RELEASE = 2;
    /**
     * Action code passed to requestAction is 0 for press, 1 for release and 2 for tap; btnNumber
     * is the zero-based index each subclass's decoder picks.
     */
    public void buttonPressed(int btnNumber) {      //0...button1, 1...button2, 2...button3
        accessoryManager.requestAction(btnNumber, 0);
    }

    public void buttonReleased(int btnNumber) {     //0...button1, 1...button2, 2...button3
        accessoryManager.requestAction(btnNumber, 1);
    }

    public void buttonTapped(int btnNumber) {      //0...button1, 1...button2, 2...button3
        accessoryManager.requestAction(btnNumber, 2);
    }

    /**
     * Called repeatedly by the SPP read thread; overriding subclasses read one command per call
     * and throw IOException to end the loop and mark the link closed.
     */
    public void handleSppCommand(DataInputStream inputStream, OutputStream outputStream) throws IOException {}

    private SppConnectThread sppConnectThread;
    private SppConnectedThread sppConnectedThread;
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"); // Serial Port Service ID

    /**
     * Returns E_ACCESS_ERROR with no side effects if a connection is starting or started.
     * Otherwise it returns OK at once, and the connect thread later sets status to STARTED or back
     * to IDLE.
     */
    protected int startSppDevice(BluetoothDevice device) {
        if(status != IDLE){
            return E_ACCESS_ERROR;          //  return if a connection process running
        }
        returnCode = OK;
        status = STARTING;
        sppConnectThread = new SppConnectThread(device);
        sppConnectThread.start();
        return OK;
    }

    /**
     * Cancels both threads before forcing IDLE; cancelled threads skip their own status change, so
     * IDLE is set here.
     */
    protected void stopSppDevice() {
        stopSppConnectThread();
        stopSppConnectedThread();
        status = IDLE;
    }

    private void stopSppConnectThread() {
        if (sppConnectThread != null) {
            sppConnectThread.cancel();
            sppConnectThread = null;
        }
    }

    private void stopSppConnectedThread() {
        if (sppConnectedThread != null) {
            sppConnectedThread.cancel();
            sppConnectedThread = null;
        }
    }

    /**
     * Connects an insecure RFCOMM socket to the serial port service record on its own thread,
     * since connect() blocks.
     */
    private class SppConnectThread extends Thread {
        private BluetoothSocket btSocket = null;
        private volatile boolean cancelRequested;

        public SppConnectThread(BluetoothDevice device) {
            try {
                // On failure btSocket stays null and run reports a start failure.
                btSocket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void run() {
            try {
                if (btSocket == null) throw new IOException("socket not created");
                // Blocks until connected or until cancel closes the socket, which makes connect
                // throw.
                btSocket.connect();
            } catch (IOException cec) {                                                             //  Connect Error
                try { if (btSocket != null) btSocket.close(); } catch (IOException cec2) { }
                // A cancelled attempt leaves status to stopSppDevice and reports OK; a real
                // failure frees the slot and reports E_START_FAIL.
                if (!cancelRequested) status = IDLE;
                returnCode = cancelRequested ? OK : E_START_FAIL;

                cec.printStackTrace();
                Log.d("test","SppConnectThread start error ");
                // Wakes any thread waiting on this thread object for the connect result.
                synchronized(this) {
                    this.notify();
                }
                return;
            }
            // Any earlier read thread is cancelled so that only one read thread holds a socket at
            // a time.
            stopSppConnectedThread();
            sppConnectedThread = new SppConnectedThread(btSocket);
            sppConnectedThread.start();
            status = STARTED;
            synchronized(this) {
                this.notify();
            }
        }
        /**
         * Does nothing once the thread has finished. The flag is set before the close so that run
         * sees it when connect throws.
         */
        public void cancel() {
            if (this.isAlive()) {
                synchronized(this) {
                    cancelRequested = true;
                    try {
                        btSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private class SppConnectedThread extends Thread{
        private final BluetoothSocket bluetoothSocket;
        private volatile boolean cancelRequested;
        private InputStream inputStream=null;
        private OutputStream outputStream;

        /**
         * If either stream can't be obtained, that field stays null.
         */
        public SppConnectedThread(BluetoothSocket socket) {
            this.bluetoothSocket = socket;
            cancelRequested = false;
            try{
                inputStream= bluetoothSocket.getInputStream();
                outputStream= bluetoothSocket.getOutputStream();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
        /**
         * Loops until handleSppCommand throws, for example when cancel() closes the socket. Status
         * becomes IDLE unless cancelled (stopSppDevice sets it then), and returnCode is OK if
         * cancelled, otherwise E_ACCESS_ERROR.
         */
        public void run() {
            DataInputStream dataInputStream= new DataInputStream(inputStream);
            while (true) {
                try {
                    handleSppCommand(dataInputStream, outputStream);
                } catch (IOException e) {
                    try { bluetoothSocket.close(); } catch (IOException e2) { }
                    if (!cancelRequested) status = IDLE;
                    returnCode = cancelRequested ? OK : E_ACCESS_ERROR;
                    break;
                }
            }
        }

        /**
         * Closing the socket makes the blocked read in handleSppCommand throw, which ends run with
         * returnCode OK.
         */
        public void cancel() {
            if (this.isAlive()) {
                synchronized(this) {
                    cancelRequested = true;
                    try {
                        bluetoothSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void setBatteryLevel(int level) {
        batteryLevel = level;
    }

    /**
     * The base version completes the future at once without touching batteryLevel; devices that
     * can report battery override this.
     */
    public void getBatteryLevel(CompletableFuture<Void> future) {
        future.complete(null);
    }

    public int getNumberOfButtons() {
        return 0;
    }

    /**
     * Does nothing when state equals the current one, so repeated reports post no duplicate
     * events; the event is posted after mState is updated.
     */
    public void setConnectionState(Const.BtConnectionState state, boolean postEventNeeded) {
        if (mState != state) {      //  state changed
            mState = state;
            if (postEventNeeded)
                accessoryManager.postBtConnectionStateChangeEvents(state, this);
        }
    }

    public Const.BtConnectionState getConnectionState() {
        return mState;
    }

    public <E> void handleEvents(E event) {}

    public boolean isRecordDelayNeededForStartSampling() { return false; }
}
