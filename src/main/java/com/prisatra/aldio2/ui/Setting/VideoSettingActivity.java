/*
 * Shows the video settings screen: a three-row resolution list, an external camera switch and a
 * three-row external camera type list, all read from and written to app.settings. Which resolution
 * rows can be picked comes from one of two sources. While the switch is off, updateResolutionList
 * probes the device camera. While it is on, changeResolutionBasedOnExternalCameraType applies a
 * fixed table for each camera type. Both sources end in ResolutionListAdapter.updateList, whose
 * flags drive the row colors and the click handler. Camera type changes, including turning
 * external off, are posted on the default EventBus as ExternalCameraTypeChangedEvent.
 */
package com.prisatra.aldio2.ui.Setting;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivitySettingVideoBinding;
import com.prisatra.aldio2.ui.video.CameraUtils;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.events.ExternalCameraTypeChangedEvent;

import org.greenrobot.eventbus.EventBus;

public class VideoSettingActivity extends AppCompatActivity {
    AldioApplication app;
    ListView resolutionList;
    Switch externalCameraSwitch;
    ListView externalCameraTypeList;
    TextView buddyCameraInfo;
    TextView buddyCameraURL;
    TextView titleExternalCamera;

    FrameLayout externalCameraTypeTitleFrame;
    FrameLayout resolutionTitleFrame;

    /**
     * Holds the enable flags that both the camera probe and the external camera type table write
     * through updateList.
     */
    private ResolutionListAdapter resolutionListAdapter;
    private ExternalCameraTypeListAdapter externalCameraTypeListAdapter;
    private DialogNeedBuddyCamera dialogNeedBuddyCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the hardware volume keys adjust media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        final ActivitySettingVideoBinding binder = ActivitySettingVideoBinding.inflate(getLayoutInflater());
        setContentView(binder.getRoot());

        externalCameraSwitch = binder.externalCameraSwitch;
        titleExternalCamera = binder.titleExternalCamera;
        resolutionTitleFrame = binder.resolutionTitleFrame;
        resolutionList = binder.resolutionList;
        externalCameraTypeTitleFrame = binder.ExternalCameraTypeTitleFrame;
        externalCameraTypeList = binder.externalCameraTypeList;
        buddyCameraInfo = binder.buddyCameraInfo;
        buddyCameraURL = binder.buddyCameraURL;

        // The listener is attached before the stored state is applied below, so setChecked there
        // runs onExternalCameraChanged whenever it changes the switch.
        externalCameraSwitch.setOnCheckedChangeListener(this::onExternalCameraChanged);
        binder.backButton.setOnClickListener(v -> finish());

        app = (AldioApplication) getApplication();

        // Phones are locked to portrait; tablets keep rotation.
        if (!app.isTablet){
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Only the first three entries of CameraResolution_Values are read, so the array needs at
        // least three; the row index, 0 to 2, is what gets stored as Video.resolution.
        String[] titles = new String[3];
        for (int i = 0; i < 3; i++) {
            titles[i] = getResources().getStringArray(R.array.CameraResolution_Values)[i];
        }
        resolutionListAdapter = new ResolutionListAdapter(this, titles);
        // Clicks are forwarded to the adapter, which holds the enable flags and the setting logic.
        resolutionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                ((ResolutionListAdapter) parent.getAdapter()).onItemClick(view, pos, id);
            }
        });
        resolutionList.setAdapter(resolutionListAdapter);

        // The row index here is stored as Video.externalCameraType and read back through
        // getExternalCameraTypeByValue, so this array's order must match those type values.
        String[] externalCameraTypeTitles = new String[3];
        for (int i = 0; i < 3; i++) {
            externalCameraTypeTitles[i] = getResources().getStringArray(R.array.External_Camera_Type)[i];
        }
        externalCameraTypeListAdapter = new ExternalCameraTypeListAdapter(this, externalCameraTypeTitles);
        externalCameraTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos,
                                    long id) {
                ((ExternalCameraTypeListAdapter) parent.getAdapter()).onItemClick(view, pos, id);
            }
        });
        externalCameraTypeList.setAdapter(externalCameraTypeListAdapter);

        // Builds an HTML anchor that targets the BuddyCamera_Link string and shows the
        // Playstroe_Link string as its text; LinkMovementMethod makes the link tappable.
        String el = "<a href=\"" + getResources().getString(R.string.BuddyCamera_Link) + "\">" +  getResources().getString(R.string.Playstroe_Link) + "</a>";
        buddyCameraURL.setText(Html.fromHtml(el));
        buddyCameraURL.setMovementMethod(LinkMovementMethod.getInstance());

        // Probing cameras needs the CAMERA permission, so without it the probe waits for
        // onRequestPermissionsResult. Running the probe here, before the switch state is applied,
        // lets the camera type table override its result when external is on.
        if (PermissionChecker.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 0);
        } else {
            updateResolutionList();
        }

        // With external off, the type list, its title and the BuddyCamera views are hidden. With
        // external on, setChecked(true) fires the switch listener if the state changes, which
        // shows the type list and applies the stored type's resolution table.
        if ((int)app.settings.get("Video.external") == 0) {
            externalCameraSwitch.setChecked(false);
            externalCameraTypeList.setVisibility(View.GONE);
            externalCameraTypeTitleFrame.setVisibility(View.GONE);
            buddyCameraInfo.setVisibility(View.GONE);
            buddyCameraURL.setVisibility(View.GONE);

        } else {
            externalCameraSwitch.setChecked(true);
        }

        // 一部の設定項目は変更不可のものがある
        if (app.settings.isEnforcedSetting("Video.external")) {
            externalCameraSwitch.setEnabled(false);
            titleExternalCamera.setTextColor(Color.rgb(160,160,160));
        }
    }

    /**
     * Opens a camera to decide which of the three resolution rows can be chosen. Each row is tested
     * at the size and rate VideoFragment opens it with: row 0 1280x720 at 15 fps, row 1 1280x720 at
     * 30 fps, and row 2 1920x1080 at 15 fps. If no camera opens, all rows stay disabled.
     */
    public void updateResolutionList(){

        String[] titles = new String[3];
        for (int i = 0; i < 3; i++) {
            titles[i] = getResources().getStringArray(R.array.CameraResolution_Values)[i];
        }
        Boolean[] installedResolution = {false, false, false};

        //カメラ初期化
        Camera cam = null;
        // One CameraInfo is reused and refilled for each camera id.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraNum = Camera.getNumberOfCameras();
        // Find the first back facing camera
        for (int cameraID = 0; cameraID < cameraNum; cameraID++) {
            Camera.getCameraInfo(cameraID, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {

                try {
                    cam = Camera.open(cameraID);
                    break;
                } catch (RuntimeException exception) {
                    cam = null;
                }
            }
        }
        // Falls back to Camera.open() with no id when no back camera opened; if that throws or
        // gives null, the probe is skipped and every row stays disabled.
        if(cam == null) {
            try {
                cam = Camera.open();
            } catch (RuntimeException exception) {
                cam = null;
            }
        }
        if (cam != null) {
            // 対応している解像度を確認
            int frameType = 0;
            int width = 0;
            int height = 0;

            // Example: i = 1 gives frameType 30 at 1280x720, while i = 0 gives 15 at the same size
            // and i = 2 gives 15 at 1920x1080.
            for (int i = 0; i < 3; i++) {
                switch (i) {
                    case 2:
                        frameType = 15;
                        width = 1920;
                        height = 1080;
                        break;
                    case 1:
                    case 0:
                        frameType = i == 0 ? 15 : 30;
                        width = 1280;
                        height = 720;
                        break;
                }
                int[] fps = CameraUtils.getPreviewFpsRange(cam.getParameters(), frameType);
                boolean ret = CameraUtils.confirmSupportedPreviewSize(cam.getParameters(), width, height);
                // A row counts as available only when the first value CameraUtils returns for the
                // rate is nonzero and the size is reported as supported.
                if(fps[0] != 0 && ret) {
                    installedResolution[i] = true;
                }
            }
            // Releases the camera once all three rows are tested, so the probe does not keep it
            // open.
            cam.release();
        }

        // Replaces all three flags at once, so rows that failed the probe turn gray and ignore
        // clicks.
        if (resolutionListAdapter!=null) resolutionListAdapter.updateList(installedResolution);

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Probes only when the first requested permission was CAMERA and it was granted, and only
        // with external off. With external on, the type table already decides the rows, and a
        // probe would overwrite it.
        if (permissions.length > 0 && permissions[0].equals(android.Manifest.permission.CAMERA)) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // パーミッション許可
                if (!externalCameraSwitch.isChecked()) updateResolutionList();
            }
        }

    }

    /**
     * Stores 1 or 0 in Video.external and switches where the resolution flags come from. Turning
     * external on shows the type list, and the BuddyCamera views are left to the type table.
     * Turning it off hides all of these and runs the camera probe.
     */
    void onExternalCameraChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {

            app.settings.set("Video.external", 1);
            externalCameraTypeList.setVisibility(View.VISIBLE);
            externalCameraTypeTitleFrame.setVisibility(View.VISIBLE);

            int externalCameraType = (int)app.settings.get("Video.externalCameraType");
            changeResolutionBasedOnExternalCameraType(externalCameraType);

        } else {
            app.settings.set("Video.external", 0);
            externalCameraTypeList.setVisibility(View.GONE);
            externalCameraTypeTitleFrame.setVisibility(View.GONE);
            buddyCameraInfo.setVisibility(View.GONE);
            buddyCameraURL.setVisibility(View.GONE);
            updateResolutionList();

            // Sends -1 to mark that no external camera is in use, apart from the type values 0 to
            // 2 that the list stores.
            EventBus.getDefault().post(new ExternalCameraTypeChangedEvent(-1));

        }
    }

    /**
     * Maps a camera type to a fixed set of selectable rows: EW1_LiveShellX gets none and shows the
     * BuddyCamera text and link, Velbemex gets row 1 only, and Xacti gets all three. The stored
     * Video.resolution is not changed, so its check mark can stay on a row that turns gray. The
     * type's int value is then posted to subscribers.
     */
    private void changeResolutionBasedOnExternalCameraType(int externalCameraType){
        Const.ExternalCameraType type = Const.ExternalCameraType.getExternalCameraTypeByValue(externalCameraType);
        switch (type) {
            case EW1_LiveShellX:
                buddyCameraInfo.setVisibility(View.VISIBLE);
                buddyCameraURL.setVisibility(View.VISIBLE);
                if (resolutionListAdapter!=null) resolutionListAdapter.updateList(new Boolean[]{false, false, false});
                break;
            case Velbemex:
                buddyCameraInfo.setVisibility(View.GONE);
                buddyCameraURL.setVisibility(View.GONE);
                if (resolutionListAdapter!=null) resolutionListAdapter.updateList(new Boolean[]{false, true, false});
                break;
            case Xacti:
                buddyCameraInfo.setVisibility(View.GONE);
                buddyCameraURL.setVisibility(View.GONE);
                
                if (resolutionListAdapter!=null) resolutionListAdapter.updateList(new Boolean[]{true, true, true});
                break;
        }
        EventBus.getDefault().post(new ExternalCameraTypeChangedEvent(externalCameraType));
    }

    /**
     * Draws the resolution rows with a check mark on the stored Video.resolution index. Text is
     * gray when the setting is enforced or the row is disabled. enableList starts all false, so
     * every row is gray until updateList runs.
     */
    class ResolutionListAdapter extends BaseAdapter {
        protected LayoutInflater inflater;
        String[] list;
        Boolean[] enableList;


        public ResolutionListAdapter(Context context, String[] list) {
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.list = list;
            this.enableList = new Boolean[]{false,false,false};
        }

        @Override
        public int getCount() {
            return this.list.length;
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            // A recycled row view may be passed in, so text, mark and color are all set again on
            // every call.
            if (view == null) {
                view = inflater.inflate(R.layout.listview_language_row, null);
            }

            TextView languageNameTextView = (TextView) view
                    .findViewById(R.id.languageName);
            languageNameTextView.setText(this.list[pos]);

            AppCompatImageView imageView = view.findViewById(R.id.checkImage);
            // Compares the row index with the stored index; for example, a stored 2 marks the row
            // probed at 1920x1080.
            imageView.setVisibility(pos == (int) app.settings.get("Video.resolution") ? View.VISIBLE : View.INVISIBLE );

            if(app.settings.isEnforcedSetting("Video.resolution")) {
                languageNameTextView.setTextColor(Color.rgb(160,160,160));
            } else if (!enableList[pos]) {
                languageNameTextView.setTextColor(Color.rgb(160,160,160));

            }else {
                languageNameTextView.setTextColor(Color.BLACK);
            }

            return view;
        }

        /**
         * Keeps the given array itself, which must hold at least as many flags as there are rows.
         * The redraw goes through runOnUiThread, so it always runs on the UI thread.
         */
        void updateList(Boolean[] enableListTemp) {

            this.enableList = enableListTemp;
            new Thread(() -> runOnUiThread(ResolutionListAdapter.this::notifyDataSetChanged) ).start();

        }

        /**
         * Ignores clicks while the setting is enforced or the row is disabled. Otherwise it stores
         * the row index and redraws so the check mark moves.
         */
        void onItemClick(View v, int position, long rowId) {
            if(app.settings.isEnforcedSetting("Video.resolution")) return;
            if (!enableList[position]) return;

            app.settings.set("Video.resolution", position);
            this.notifyDataSetChanged();
        }
    }


    /**
     * Lists external camera types by position; each position is both the stored
     * Video.externalCameraType value and the value passed to getExternalCameraTypeByValue.
     */
    class ExternalCameraTypeListAdapter extends BaseAdapter {

        protected LayoutInflater inflater;
        String[] list;

        // コンストラクタ
        public ExternalCameraTypeListAdapter(Context context, String[] list) {
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.list = list;
        }

        @Override
        public int getCount() {
            return this.list.length;
        }

        @Override
        public Object getItem(int pos) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            if (view == null) {
                view = inflater.inflate(R.layout.listview_language_row, null);
            }

            TextView languageNameTextView = (TextView) view
                    .findViewById(R.id.languageName);
            languageNameTextView.setText(this.list[pos]);

            AppCompatImageView imageView = view.findViewById(R.id.checkImage);
            // The check mark goes on the row whose position equals the stored type value.
            imageView.setVisibility(pos == (int)app.settings.get("Video.externalCameraType") ? View.VISIBLE : View.INVISIBLE );

            Const.ExternalCameraType type = Const.ExternalCameraType.getExternalCameraTypeByValue(pos);

            // Android 10 以下では選択不可
            if((type == Const.ExternalCameraType.Xacti || type == Const.ExternalCameraType.Velbemex) && Build.VERSION.SDK_INT <= 29 ) {
                languageNameTextView.setTextColor(Color.rgb(160,160,160));
            } else {
                languageNameTextView.setTextColor(Color.BLACK);
            }

            return view;
        }

        /**
         * Rejects the same rows that getView grays out on SDK 29 and lower. The setting is stored
         * before changeResolutionBasedOnExternalCameraType runs, and that call updates the
         * resolution flags and posts the change event.
         */
        void onItemClick(View v, int position, long rowId) {
            Const.ExternalCameraType type = Const.ExternalCameraType.getExternalCameraTypeByValue(position);
            if((type == Const.ExternalCameraType.Xacti|| type == Const.ExternalCameraType.Velbemex) && Build.VERSION.SDK_INT <= 29 ) {
                return;
            }
            app.settings.set("Video.externalCameraType", position);

            this.notifyDataSetChanged();
            changeResolutionBasedOnExternalCameraType(position);


        }
    }

}
