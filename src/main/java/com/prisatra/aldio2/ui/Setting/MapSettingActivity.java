/*
 * Lets the user edit the map and location settings kept in app.settings: location acquisition,
 * location upload, upload interval and map type. onCreate copies each stored value into a switch,
 * radio button or list row, and greys out or disables any value the settings mark as enforced.
 * Turning acquisition on runs a chain of checks. First the GPS provider, fixed through a Play
 * services dialog whose answer arrives in onActivityResult. Then fine location permission, asked
 * for directly or through DialogMapPermissionCheck and answered in onRequestPermissionsResult or
 * onReturnValue. From API 29 background location follows. Several of these callbacks end by
 * checking the acquire switch again, which re-enters onLocationAcquireChanged and continues the
 * chain.
 */
package com.prisatra.aldio2.ui.Setting;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivitySettingMapBinding;
import com.prisatra.aldio2.util.DurationFormat;
import com.prisatra.aldiov2engine.events.ChangeLocationAcquireEvent;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class MapSettingActivity extends AppCompatActivity {

    AldioApplication app;

    Switch locationAcquireSwitch;
    TextView titleLocationAcquire;

    Switch locationUploadSwitch;
    ListView listview;

    /**
     * The upload frame is visible only while acquisition is on; the description and link frames
     * also need background location to still be denied.
     */
    FrameLayout frameLocationUpload;
    FrameLayout frameLocationSettingDesc;
    FrameLayout frameLocationSettingLink;
    TextView titleLocationUpload;

    RadioGroup radioMapType;
    TextView titleMapTypeNormal;
    TextView titleMapTypeSatellite;
    RadioButton radioButtonMapTypeNormal;
    RadioButton radioButtonMapTypeSatellite;

    TextView locationSettingLink;

    /**
     * Adapter for the upload interval list; each row reuses the language-list row layout to show
     * one formatted interval. It reads app from the enclosing activity, so it may only draw after
     * onCreate has assigned app.
     */
    class PeriodListAdapter extends BaseAdapter {

        protected LayoutInflater inflater;
        int[] list;

        public PeriodListAdapter(Context context, int[] list) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = inflater.inflate(R.layout.listview_language_row, null);

            TextView languageName = convertView.findViewById(R.id.languageName);
            languageName.setText(DurationFormat.format(Locale.getDefault(), list[position] ));
            AppCompatImageView checkImage = convertView.findViewById(R.id.checkImage);
            // With Common.locationInterval at 60 and list {5, 30, 60, 300}, only position 2 shows
            // the check mark. INVISIBLE rather than GONE keeps the mark's space reserved in the
            // other rows.
            checkImage.setVisibility((list[position] == (Integer) app.settings.get("Common.locationInterval")) ? View.VISIBLE : View.INVISIBLE );

            int locationAcquire = (Integer)app.settings.get("Common.locationAcquire");

            // Text goes grey when acquisition is enforced off or the interval itself is enforced;
            // the row stays clickable, and onItemClick applies its own separate checks.
            if( ( app.settings.isEnforcedSetting("Common.locationAcquire") && locationAcquire == 0 ) ||
                   app.settings.isEnforcedSetting("Common.locationInterval")) {
                languageName.setTextColor(Color.rgb(0xA0, 0xA0, 0xA0));
            }
            return convertView;
        }

        /**
         * Stores the tapped interval only when acquisition and upload are both on and the interval
         * is not enforced; for example, with locationAcquire 1 and locationUpload 0, tapping 300
         * is ignored. notifyDataSetChanged then redraws the rows so the check mark moves to the
         * new entry.
         */
        void onItemClick( View view, int position, long id ) {

            if( (Integer)app.settings.get("Common.locationAcquire") == 0 ) return;
            if( (Integer)app.settings.get("Common.locationUpload") == 0 ) return;
            if( app.settings.isEnforcedSetting("Common.locationInterval") ) return;

            int value = list[position];
            app.settings.set("Common.locationInterval", value);
            notifyDataSetChanged();
        }

        /**
         * Rows are drawn straight from list, so no item object is exposed; the click listener
         * works from the position.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

    }
    private PeriodListAdapter periodListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivitySettingMapBinding binding = ActivitySettingMapBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        locationAcquireSwitch = binding.locationAcquireSwitch;
        titleLocationAcquire = binding.titleLocationAcquire;
        locationUploadSwitch = binding.locationUploadSwitch;
        listview = binding.periodList;
        titleLocationUpload = binding.titleLocationUpload;
        radioMapType = binding.radioMapType;
        titleMapTypeNormal = binding.titleMapTypeNormal;
        titleMapTypeSatellite = binding.titleMapTypeSatellite;
        radioButtonMapTypeNormal = binding.radioButtonMapTypeNormal;
        radioButtonMapTypeSatellite = binding.radioButtonMapTypeSatellite;

        frameLocationUpload = binding.frameLocationUpload;
        frameLocationSettingDesc = binding.frameLocationSettingDesc;
        frameLocationSettingLink = binding.frameLocationSettingLink;

        locationSettingLink = binding.locationSettingLink;

        // The listeners are attached before the switches are set from the stored settings below,
        // so those setChecked calls can run the handlers. app is assigned further down but still
        // before the first setChecked call, which the handlers need.
        locationAcquireSwitch.setOnCheckedChangeListener(this::onLocationAcquireChanged);
        locationUploadSwitch.setOnCheckedChangeListener(this::onLocationUploadChanged);
        radioButtonMapTypeNormal.setOnCheckedChangeListener(this::onCheckedChanged);
        radioButtonMapTypeSatellite.setOnCheckedChangeListener(this::onCheckedChanged);

        locationSettingLink.setOnClickListener(v -> {
            onClick();
        });

        binding.backButton.setOnClickListener(v -> {
            finish();
        });

        app = (AldioApplication) getApplication();
        if( !app.isTablet ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // If this setChecked actually turns the switch off, onLocationAcquireChanged runs its off
        // branch and also stores 0 for Common.locationUpload.
        if( (Integer) app.settings.get("Common.locationAcquire") == 0 ) {
            locationAcquireSwitch.setChecked(false);
            titleLocationUpload.setTextColor(Color.rgb(0xa0, 0xa0, 0xa0 ));
            frameLocationUpload.setVisibility(View.GONE);
            frameLocationSettingDesc.setVisibility(View.GONE);
            frameLocationSettingLink.setVisibility(View.GONE);
        } else {
            // If the switch changes here, the full on branch runs, including the GPS and
            // permission checks, and either check can force the switch back off.
            locationAcquireSwitch.setChecked(true);
        }

        if( (Integer)app.settings.get("Common.locationUpload") == 0 ) {
            locationUploadSwitch.setChecked(false);
        } else {
            locationUploadSwitch.setChecked(true);
        }

        // Maps the stored map type to a radio id: 0 is normal and 1 is satellite; any other value
        // leaves selectedButtonId at 0.
        int selectedButtonId = 0;
        switch( (Integer)app.settings.get("Common.mapType")  ) {
            case 0:
                selectedButtonId = R.id.radioButtonMapTypeNormal;
                break;
            case 1:
                selectedButtonId = R.id.radioButtonMapTypeSatellite;
                break;
        }
        radioMapType.check( selectedButtonId );

        if (app.settings.isEnforcedSetting("Common.mapType")) {
            radioButtonMapTypeNormal.setEnabled(false);
            radioButtonMapTypeSatellite.setEnabled(false);
            titleMapTypeNormal.setTextColor(Color.rgb(0xa0, 0xa0, 0xa0 ));
            titleMapTypeSatellite.setTextColor(Color.rgb(0xa0, 0xa0, 0xa0 ));
        }

        // The offered upload intervals, each formatted for display by DurationFormat in its row.
        int[] periodList = {5, 30, 60, 300};
        periodListAdapter = new PeriodListAdapter(this, periodList);

        // Casts the list's adapter back to PeriodListAdapter and forwards the click, so the
        // adapter decides whether a tap counts.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PeriodListAdapter adapter = (PeriodListAdapter)parent.getAdapter();
                adapter.onItemClick(view, position, id);
            }
        });
        listview.setAdapter(periodListAdapter);

        // An enforced setting keeps its switch disabled and its title grey, while the shown value
        // still comes from app.settings.
        if (app.settings.isEnforcedSetting("Common.locationAcquire")) {
            locationAcquireSwitch.setEnabled(false);
            titleLocationAcquire.setTextColor(Color.rgb(0xa0, 0xa0, 0xa0 ));
        }
        if (app.settings.isEnforcedSetting("Common.locationUpload")) {
            locationUploadSwitch.setEnabled(false);
            titleLocationUpload.setTextColor(Color.rgb(0xa0, 0xa0, 0xa0 ));
        }

        // Builds the link text from the description string followed by an underlined, coloured
        // "here"; tapping it calls onClick.
        locationSettingLink.setText(Html.fromHtml(getString(R.string.No_Background_Location_Desc2) + "<u><font color=#3D73D3>" + getString(R.string.here) + "</font></u>"));

    }

    // locationAcquire
    void onLocationAcquireChanged(CompoundButton buttonView, boolean isChecked ) {

        // These two frames are hidden first, so they reappear only when the granted path below
        // finds background location still denied.
        frameLocationSettingDesc.setVisibility(View.GONE);
        frameLocationSettingLink.setVisibility(View.GONE);

        LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // Turning the switch on with GPS off forces it off and Play services checks location settings. If the
        // problem is resolvable a system dialog opens and its answer comes to onActivityResult.
        // The permission logic below is skipped.
        if (isChecked && locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                // The switch is forced back off and the upload controls greyed out and hidden.
                // Nothing in this branch writes the stored settings, so Common.locationAcquire
                // keeps its old value until a later check of the switch.
                locationAcquireSwitch.setChecked(false);
                locationUploadSwitch.setEnabled(false);
                titleLocationUpload.setTextColor(Color.rgb(0xa0, 0xa0, 0xa0 ));
                frameLocationUpload.setVisibility(View.GONE);

            // This request only describes what the settings check must allow (updates every 10000
            // ms, none faster than 1000 ms); no location updates are started from it.
            LocationRequest locationRequest = LocationRequest.create()
                .setInterval(10000)
                .setFastestInterval(1000);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            // Asks Play services to show its location dialog whenever the settings need changing.
            builder.setAlwaysShow(true);

            Task<LocationSettingsResponse> result = LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

            // Only failures are handled. A resolvable one opens the system dialog with
            // REQUEST_CHECK_LOCATION_SETTINGS; any other failure, or a successful check, leaves
            // the switch off until the user flips it again.
            result.addOnFailureListener(this, new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (e instanceof ResolvableApiException) {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        try {
                            resolvable.startResolutionForResult(MapSettingActivity.this, REQUEST_CHECK_LOCATION_SETTINGS);
                        } catch (IntentSender.SendIntentException sendEx) {
                            sendEx.printStackTrace();
                        }
                    }
                }
            });

            return;
        }

        if (isChecked) {
            // PermissionChecker returns 0 for granted and -1 for denied, and the comparisons here
            // and below depend on those values.
            int selfPermission = PermissionChecker.checkSelfPermission( app.getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION");

            if( selfPermission == 0 ) {

                // Writes 1 and posts ChangeLocationAcquireEvent only when the stored value really
                // changes from 0, so re-entering with acquisition already stored on posts nothing.
                if( (Integer)app.settings.get("Common.locationAcquire") == 0 ) {
                    app.settings.set("Common.locationAcquire", 1);
                    EventBus.getDefault().post(new ChangeLocationAcquireEvent());
                }

                if( !app.settings.isEnforcedSetting("Common.locationUpload")) {
                    locationUploadSwitch.setEnabled(true);
                    titleLocationUpload.setTextColor(Color.rgb(0x50, 0x50, 0x50));
                }
                frameLocationUpload.setVisibility(View.VISIBLE);


                // From API 29 background location is a separate permission. When it is denied
                // (-1), the description and the app-settings link are shown so the user can grant
                // it there.
                if (Build.VERSION.SDK_INT >= 29) {
                    int selfPermissionBgLoc = PermissionChecker.checkSelfPermission( app.getApplicationContext(), "android.permission.ACCESS_BACKGROUND_LOCATION");
                    if (selfPermissionBgLoc == -1) {

                        frameLocationSettingDesc.setVisibility(View.VISIBLE);
                        frameLocationSettingLink.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                // Without fine location the switch is forced back off. From API 29
                // DialogMapPermissionCheck is shown instead of a direct request; below 29 fine
                // location is requested directly with code 6.
                locationAcquireSwitch.setChecked(false);
                locationUploadSwitch.setEnabled(false);
                titleLocationUpload.setTextColor(Color.rgb(0xa0, 0xa0, 0xa0 ));
                frameLocationUpload.setVisibility(View.GONE);

                if( Build.VERSION.SDK_INT >= 29 ) {

                    DialogMapPermissionCheck dialog = new DialogMapPermissionCheck();
                    dialog.show(getSupportFragmentManager(), "DialogMapPermissionCheck");

                } else {

                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 6);
                }

            }
        } else {

            // Turning acquisition off also clears Common.locationUpload and unchecks the upload
            // switch, so no upload setting stays on once acquisition is off.
            app.settings.set("Common.locationAcquire", 0);
            app.settings.set("Common.locationUpload", 0);

            locationUploadSwitch.setEnabled(false);
            locationUploadSwitch.setChecked(false);
            titleLocationUpload.setTextColor(Color.rgb(0xa0, 0xa0, 0xa0 ));
            frameLocationUpload.setVisibility(View.GONE);

        }
    }
    // locationUpload
    void onLocationUploadChanged(CompoundButton buttonView, boolean isChecked ) {
        // Stores 1 only when fine location is already granted. Otherwise fine location is
        // requested with code 6 and nothing is written here; a grant reaches
        // onRequestPermissionsResult, which checks the acquire switch, not this one.
        if (isChecked) {
            int selfPermission = PermissionChecker.checkSelfPermission( app.getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION");
            if( selfPermission == 0 ) {
                app.settings.set("Common.locationUpload", 1);
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 6);
            }
        } else {
            app.settings.set("Common.locationUpload", 0);
        }

    }

    /**
     * Every request here uses code 6, so results are told apart by the first permission name, not
     * by requestCode.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An interrupted request delivers empty arrays
        if( permissions.length == 0 ) {
            return;
        }

        if( permissions[0].equals("android.permission.ACCESS_FINE_LOCATION") ) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The switch was forced off earlier, so checking it re-runs
                // onLocationAcquireChanged, which now finds the permission granted, stores 1 and
                // posts the event. Above API 29 background location is then asked for in a
                // separate request.
                locationAcquireSwitch.setChecked(true);
                if( Build.VERSION.SDK_INT > 29 ) {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, 6);
                }
            } else {
                // On denial the acquire switch and the upload controls are set back to their off
                // state.
                locationAcquireSwitch.setChecked(false);

                locationUploadSwitch.setEnabled(false);
                titleLocationUpload.setTextColor(Color.rgb(0xa0, 0xa0, 0xa0 ));
                frameLocationUpload.setVisibility(View.GONE);
            }
        } else if( permissions[0].equals("android.permission.ACCESS_BACKGROUND_LOCATION") ) {
            // Once background location is granted, the hint and the settings link are no longer
            // needed.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                frameLocationSettingDesc.setVisibility(View.GONE);
                frameLocationSettingLink.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Takes an int answer: 0 keeps acquisition off. Any other value requests permissions: fine and
     * background together on API 29, fine alone above 29, with background asked for after the
     * grant in onRequestPermissionsResult.
     */
    public void onReturnValue( int returnValue ) {
        if( returnValue == 0 ) {
            locationAcquireSwitch.setChecked(false);
        } else {
            if( Build.VERSION.SDK_INT == 29 ) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION" }, 6);
            } else if( Build.VERSION.SDK_INT > 29 ){
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 6);
            }
        }
    }

    /**
     * Request code passed to startResolutionForResult and matched in onActivityResult.
     */
    private static final int REQUEST_CHECK_LOCATION_SETTINGS = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case REQUEST_CHECK_LOCATION_SETTINGS:

                // When the user accepts the settings change, checking the switch re-runs
                // onLocationAcquireChanged, which repeats the GPS check and, if it passes, goes on
                // to the permission checks; ChangeLocationAcquireEvent is posted as well.
                if (resultCode == RESULT_OK) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            locationAcquireSwitch.setChecked(true);
                            EventBus.getDefault().post(new ChangeLocationAcquireEvent());
                        }
                    });
                }

        }

    }


    /**
     * Shared by both radio buttons: a change fires for the button being checked and for the one
     * being unchecked, and only the checked one writes Common.mapType (0 normal, 1 satellite).
     * radioMapType.check keeps the group's selection matched to the tapped button.
     */
    public void onCheckedChanged(CompoundButton radioButton, boolean isChecked) {
        if (isChecked) {
            int mapType = 0;
            switch( radioButton.getId() ) {
                case R.id.radioButtonMapTypeNormal:
                    mapType = 0;
                    break;
                case R.id.radioButtonMapTypeSatellite:
                    mapType = 1;
                    break;
            }

            radioMapType.check(radioButton.getId());
            app.settings.set("Common.mapType", mapType);
        }
    }

    /**
     * Opens the system app-details screen for this package, where location permissions such as
     * background access can be changed.
     */
    public void onClick() {
        String packageUri = "package:" + getPackageName();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(packageUri));
        startActivity(intent);
    }
}
