/*
 * Lists the PTT accessories the engine currently holds, each row with a battery level and a
 * disconnect button, and lets the user start a GATT scan. The activity is registered on EventBus
 * from onCreate to onDestroy; each Bluetooth connection state event may show a toast, and every
 * one rebuilds the list. Each rebuild starts an asynchronous battery query for all listed devices.
 * The shared isRetrievingBattery flag makes rows show a retrieving text until every query
 * finishes, and then the list is redrawn on the UI thread.
 */
package com.prisatra.aldio2.ui.Setting;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivitySettingBluetoothDeviceBinding;
import com.prisatra.aldiov2engine.Const.BtConnectionState;
import com.prisatra.aldiov2engine.accessory.PTTDevice;
import com.prisatra.aldiov2engine.events.BtConnectionStateChangeEvent;

import java.util.ArrayList;
import java.util.List;

import java8.util.concurrent.CompletableFuture;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BluetoothDeviceSettingActivity extends AppCompatActivity {

    ListView connectedDeviceList;
    TextView bluetoothHelpLink;

    /**
     * Most recent toast, kept so that the next one can cancel it instead of queueing behind it.
     */
    private Toast toast;
    private AldioApplication app;
    private DeviceListAdapter deviceListAdapter;

    /**
     * True from the start of a battery query until all of its futures complete; getView reads it
     * to choose the battery text.
     */
    private boolean isRetrievingBattery = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivitySettingBluetoothDeviceBinding binding = ActivitySettingBluetoothDeviceBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        connectedDeviceList = binding.connectedDeviceLIst;
        bluetoothHelpLink = binding.bluetoothHelpLink;
        View closeButton = binding.backButton;
        View scanPTTButtonButton = binding.scanPTTButton;

        scanPTTButtonButton.setOnClickListener(this::scanPTTButton);
        closeButton.setOnClickListener(v -> finish());

        app = (AldioApplication) getApplication();
        EventBus.getDefault().register(this);

        deviceListAdapter = new DeviceListAdapter(this);
        connectedDeviceList.setAdapter(deviceListAdapter);

        bluetoothHelpLink.setLinksClickable(true);

        // Wraps the help text in an anchor that points at the help URL; Html.fromHtml turns it
        // into a link span, and LinkMovementMethod makes that span respond to taps.
        String customURLFormat = "<a href=\"%s\">%s</a>";
        String url = getResources().getString(R.string.Bluetooth_Help_Link_Url);
        String finalURL = String.format(customURLFormat, url, getResources().getString(R.string.Bluetooth_Help_Link_Text));

        bluetoothHelpLink.setText(Html.fromHtml(finalURL));
        bluetoothHelpLink.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onDestroy() {
        // Unregistering before teardown stops the bus from delivering events to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    void scanPTTButton(View v)
    {
        try {
            // Blocks the calling thread for half a second before the scan starts.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Only -5 and -3, which give the not-supported toast, and 4, which gives the connected
        // toast, produce feedback; any other result shows nothing.
        short result = app.engine.scanGATTDevice();

        // Status codes returned by the engine's GATT scan
        if(result == -5 || result == -3)
        {
            showToast(R.string.BLE_Not_Correspond, Toast.LENGTH_SHORT);
        }
        else if(result == 4)
        {
            showToast(R.string.BLE_Connected,Toast.LENGTH_SHORT);
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so the toasts and adapter updates here
     * run where views may be touched. Other states show no toast but still refresh the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveBtConnectionStateChangeEvent(BtConnectionStateChangeEvent e)
    {
        BtConnectionState state = e.state;

        if(state == BtConnectionState.Connected)
        {
            showToast(getResources().getString(R.string.Bluetooth_Connected, e.deviceName), Toast.LENGTH_SHORT);
        }
        else if(state == BtConnectionState.Disconnected)
        {
            showToast(getResources().getString(R.string.Bluetooth_Disconnected, e.deviceName), Toast.LENGTH_SHORT);
        }
        else if(state == BtConnectionState.Connecting)
        {
            showToast(R.string.Connecting, Toast.LENGTH_LONG);
        }

        deviceListAdapter.updateList();
    }

    /**
     * Returns null for the placeholder row or for any position past the end of the current list.
     */
    private PTTDevice getPTTDevice(int position)
    {
        return (PTTDevice) deviceListAdapter.getItem(position);
    }

    /**
     * Stops the device, then removes it from the engine's device list; the rows change only when
     * updateList next runs.
     */
    private void disconnectDevice(PTTDevice dev)
    {
        dev.stopDevice(true);
        app.engine.removePTTDevice(dev);
    }

    private void getBatteryLevel(List<PTTDevice> devices) {

        this.isRetrievingBattery = true;

        // Creates one future per device and hands each one to that device's battery query.
        List<CompletableFuture<Void>> futures = new ArrayList<>();
        for (PTTDevice d : devices) {
            CompletableFuture<Void> future = new CompletableFuture<>();
            d.getBatteryLevel(future);
            futures.add(future);
        }
        // allOf completes once every per-device future has completed, normally or exceptionally;
        // with no devices it is already complete, so the callback runs at once on this thread.
        CompletableFuture<Void> allOf = CompletableFuture.allOf(futures.toArray(new CompletableFuture[futures.size()]));

        // The callback may run on whichever thread completed the last future, so the flag is reset
        // here and the redraw is posted to the UI thread. The null check covers the first call,
        // which comes from the adapter's constructor before deviceListAdapter is assigned.
        allOf.whenComplete((v, e) -> {
            this.isRetrievingBattery = false;
            runOnUiThread(() -> {
                if (deviceListAdapter != null) deviceListAdapter.notifyDataSetChanged();
            });
        });
    }

    /**
     * Both overloads cancel any toast still showing, so that rapid events replace each other
     * instead of queueing.
     */
    private void showToast(int resId, int toastLength)
    {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(this, resId, toastLength);
        toast.show();
    }

    private void showToast(String message, int toastLength)
    {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(this, message, toastLength);
        toast.show();
    }
    /**
     * Mirrors the engine's named devices as rows; when none are listed, it reports a single row
     * that shows a not-connected message.
     */
    class DeviceListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<PTTDevice> deviceList;

        public DeviceListAdapter(Context context) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            deviceList = new ArrayList<>();
            updateList();
        }

        @Override
        public int getCount() {
            // An empty list still yields 1 so that the placeholder row is drawn; for example, 0
            // devices gives 1 row and 3 devices give 3.
            return deviceList.size() > 0 ? deviceList.size() : 1;
        }

        @Override
        public Object getItem(int position) {
            return position < deviceList.size() ? deviceList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                // convertView is reused when it is given, so every view property set below must be
                // set in both branches.
                v = inflater.inflate(R.layout.listview_devicelist_row, null);
            }

            TextView rowName = v.findViewById(R.id.rowName);
            TextView batteryLevelText = v.findViewById(R.id.batteryLevelText);
            Button disconnectButton = v.findViewById(R.id.disconnectButton);

            if (deviceList.size() > 0) {
                rowName.setText(deviceList.get(position).getDeviceName());
                int batteryLevel = deviceList.get(position).batteryLevel;
                // The battery text is the retrieving text while a query runs, then the unavailable
                // text for -1, and otherwise the level with a percent sign, for example 80 becomes
                // "80%".
                if(isRetrievingBattery) batteryLevelText.setText(getString(R.string.Battery_Level, getString(R.string.Retrieving_Data)));
                else if(batteryLevel == -1) batteryLevelText.setText(getString(R.string.Battery_Level, getString(R.string.Unavailable_Data)));
                else batteryLevelText.setText(getString(R.string.Battery_Level, batteryLevel + "%"));
                batteryLevelText.setVisibility(View.VISIBLE);

                // The position is stored on the button because recycled rows reuse it; the click
                // reads the tag at click time and looks up the device through the adapter.
                disconnectButton.setTag(position);
                disconnectButton.setOnClickListener((x) -> {
                    int pos = (int)x.getTag();
                    BluetoothDeviceSettingActivity.this.disconnectDevice(BluetoothDeviceSettingActivity.this.getPTTDevice(pos));
                });
                disconnectButton.setVisibility(View.VISIBLE);

            } else {
                rowName.setText(getString(R.string.Device_Not_connected));
                batteryLevelText.setVisibility(View.GONE);
                disconnectButton.setVisibility(View.GONE);
            }

            return v;
        }

        public void updateList() {
            // Empties the old list, then replaces it with a fresh one built from the engine's
            // current devices.
            if (deviceList != null)
                deviceList.clear();

            deviceList = new ArrayList<>();
            for (PTTDevice d : app.engine.getCurrentPTTDevices()) {
                // Devices with an empty name are left out of the list.
                if (!d.getDeviceName().isEmpty()) {
                    deviceList.add(d);
                }
            }
            // Every rebuild starts a new battery query, then redraws the rows, which show the
            // retrieving text while that query is still running.
            getBatteryLevel(deviceList);
            notifyDataSetChanged();
        }

    }

}
