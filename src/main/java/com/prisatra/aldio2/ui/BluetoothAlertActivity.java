/*
 * Shows a dialog for a disconnected Bluetooth device and repeats a sound and/or vibration alert
 * every five seconds until the configured period runs out or the dialog closes. onCreate seeds the
 * device list from the launching intent and subscribes to Bluetooth events. Further disconnects
 * are added to the list and reconnects removed, and the dialog closes once the last listed device
 * reconnects. Any dismissal of the dialog runs stopAlert, which cancels the timer and finishes the
 * activity, and onDestroy clears the engine's showing flag.
 */
package com.prisatra.aldio2.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.chat.ChatClient;
import com.prisatra.aldiov2engine.chat.TTSLangSoundQueue;
import com.prisatra.aldiov2engine.events.BluetoothAlertEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 블루투스 디바이스 연결 해제 알림을 표시하는 Activity 입니다.
 */
public class BluetoothAlertActivity extends AppCompatActivity {
    AldioApplication app;
    AlertDialog dialogBluetoothAlert;
    Handler handler;
    Runnable task;
    /**
     * Devices still disconnected, unique by address; the dialog names only the first entry.
     */
    private List<DeviceDetail> deviceList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_background);

        app = (AldioApplication) getApplication();
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        deviceList = new ArrayList<>();
        deviceList.add(new DeviceDetail(intent.getStringExtra("deviceName"), intent.getStringExtra("deviceAd")));

        showAlertDialog();
        startAlert();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cleared in every destroy, however the activity was closed.
        app.engine.setBluetoothAlertShowing(false);
        if (handler != null) {
            handler.removeCallbacks(task);
        }
        closeAlertDialog();
    }

    /**
     * 디바이스 알림 대화창을 표시합니다.
     */
    public void showAlertDialog() {
        dialogBluetoothAlert = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.Bluetooth_Alert_Popup_Title))
                .setMessage(getString(R.string.Bluetooth_Alert_Popup_Message, deviceList.get(0).deviceName))
                .setPositiveButton("OK", null)
                .create();
        dialogBluetoothAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stopAlert();
            }
        });

        // Back and outside taps cannot dismiss it. Only the OK button or closeAlertDialog can, and
        // either one runs stopAlert through the dismiss listener.
        dialogBluetoothAlert.setCancelable(false);
        dialogBluetoothAlert.show();
    }

    /**
     * 디바이스 알림 대화창을 닫습니다.
     */
    public void closeAlertDialog() {
        if (dialogBluetoothAlert != null) {
            dialogBluetoothAlert.dismiss();
        }
        // Nulling the field turns later closes and message updates into no-ops.
        dialogBluetoothAlert = null;
    }


    /**
     * 표시할 연결 해제된 디바이스 목록이 바뀔 경우 대화창을 업데이트 합니다.
     */
    private void updateDialogMessage() {
        if (dialogBluetoothAlert != null) {
            // Always names the first listed device, so a removal changes the text only when that
            // first entry was removed.
            dialogBluetoothAlert.setMessage(getString(R.string.Bluetooth_Alert_Popup_Message, deviceList.get(0).deviceName));
        }
    }

    /**
     * 주기적으로 디바이스 알림이 울리도록 타이머를 설정 합니다.
     */
    public void startAlert() {
        // alertOption is a bit set of the Sound and Vib flags. A value of 0 means no alert, so the
        // activity finishes without starting the timer.
        int alertOption = (Integer) app.settings.get("Common.alertOption");
        if (alertOption == 0) {
            finish();
            return;
        }

        // Number of five-second rounds in the period, e.g. an alertPeriod of 12 gives 12000 / 5000
        // = 2 rounds. A period under 5 gives 0, yet one round still plays, because count is
        // already 1 at the first check.
        final int times = (int) ((((Integer) app.settings.get("Common.alertPeriod")) * 1000) / 5000L);

        // Bound to the thread running onCreate, so every round runs on the main thread.
        handler = new Handler();
        task = new Runnable() {
            // Held in the runnable, so the count of rounds played survives each re-post.
            int count = 0;

            @Override
            public void run() {
                count++;

                if ((alertOption & BluetoothAlertEvent.AlertOption.Sound.getValue()) != 0) {
                    app.engine.tryToPlay(new TTSLangSoundQueue(getString(R.string.Bluetooth_Alert_Disconnected_Message), ChatClient.MIN_SETTING_CLIENT_ID, Locale.getDefault()), true);
                }

                // The pattern is no delay, 500 ms on, 550 ms off, 500 ms on, 550 ms off; -1 means
                // it does not repeat.
                if ((alertOption & BluetoothAlertEvent.AlertOption.Vib.getValue()) != 0) {
                    ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[]{0, 500, 550, 500, 550}, -1);
                }

                // After the last round the dialog is closed, which through the dismiss listener
                // stops the timer and finishes the activity.
                if (count >= times) {
                    closeAlertDialog();
                } else {
                    handler.postDelayed(this, 5000L);
                }
            }
        };

        handler.post(task);
    }

    /**
     * 디바이스 알림 타이머를 해지합니다.
     */
    public void stopAlert() {
        if (handler != null) {
            // Drops any pending round; handler is then nulled so onDestroy skips its own removal.
            handler.removeCallbacks(task);
            handler = null;
        }
        deviceList.clear();
        finish();
    }

    /**
     * 블루투스 연결/해제 이벤트를 받아 디바이스 목록을 업데이트 합니다.
     *
     * @param event 블루투스 연결/해제 이벤트.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveBluetoothAlertEvent(BluetoothAlertEvent event) {
        // Other connection states are ignored.
        if (event.state == Const.BtConnectionState.Disconnected) {
            for (DeviceDetail device : deviceList) {
                // A device already listed is not added twice. A new one is appended without
                // refreshing the message, which keeps naming the first device.
                if (device.deviceAd.equals(event.deviceAd)) {
                    return;
                }
            }
            deviceList.add(new DeviceDetail(event.deviceName, event.deviceAd));
        } else if (event.state == Const.BtConnectionState.Connected) {
            for (DeviceDetail device : deviceList) {
                if (device.deviceAd.equals(event.deviceAd)) {
                    // The method returns right after the removal, so the for-each iterator never
                    // advances over the changed list, which would throw
                    // ConcurrentModificationException.
                    deviceList.remove(device);
                    // When the last listed device reconnects, closing the dialog also finishes the
                    // activity.
                    if (deviceList.size() == 0) {
                        closeAlertDialog();
                        return;
                    }
                    updateDialogMessage();
                    return;
                }
            }
        }
    }

    /**
     * Devices are matched by deviceAd only; the name is used just for the dialog message.
     */
    private class DeviceDetail {
        public String deviceName, deviceAd;

        public DeviceDetail(String deviceName, String deviceAd) {
            this.deviceName = deviceName;
            this.deviceAd = deviceAd;
        }
    }
}
