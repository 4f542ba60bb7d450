/*
 * Shows the user's profile: display name, tenant, status and, when allowed, the device ID. It also
 * opens dialogs to rename, change status or log out. onCreate binds the views and disables rename
 * or logout when the engine reports the matching restriction. redraw fills the text on each
 * onResume, and again when a UserProfileUpdatedEvent with status 0 arrives. EventBus registration
 * lasts only from onResume to onPause. Confirming logout finishes the activity with
 * RootSettingActivity.RESULT_REAUTH.
 */
package com.prisatra.aldio2.ui.Setting;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivitySettingProfileBinding;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.events.UserProfileUpdatedEvent;
import com.prisatra.aldiov2engine.util.AldioUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProfileSettingActivity extends AppCompatActivity {
    private AldioApplication app;
    TextView displayName;
    TextView tenantName;
    TextView status;

    FrameLayout deviceIdLabel;
    FrameLayout deviceId;
    TextView deviceIdText;

    TextView logoutText;
    FrameLayout logoutButton;

    FrameLayout toNameChange;
    AppCompatImageView displayNameArrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivitySettingProfileBinding binding = ActivitySettingProfileBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        displayName = binding.displayName;
        tenantName = binding.tenantName;
        status = binding.status;

        deviceIdLabel = binding.deviceIdLabel;
        deviceId = binding.deviceId;
        deviceIdText = binding.deviceIdText;

        logoutText = binding.logoutText;
        logoutButton = binding.logout;
        toNameChange = binding.toNameChange;
        displayNameArrow = binding.displayNameArrow;

        toNameChange.setOnClickListener(this::toNameChange);
        logoutButton.setOnClickListener(v -> onLogoutButton());
        binding.backButton.setOnClickListener(v -> finish());
        binding.toStatusChange.setOnClickListener(v->toStatusChange());

        app = (AldioApplication) this.getApplication();
        if (!app.isTablet) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Disabling the frame stops its click listener from firing, so the logout dialog cannot
        // open. Greying the text only shows that state.
        if (app.engine.checkRestriction(Const.RestrictionType.LOGOUT.getValue())) {
            logoutText.setTextColor(getResources().getColor(R.color.light_gray));
            logoutButton.setEnabled(false);
        }

        if (app.engine.checkRestriction(Const.RestrictionType.MODIFYNAME.getValue())) {
            toNameChange.setEnabled(false);
            displayName.setTextColor(getResources().getColor(R.color.light_gray));
            displayNameArrow.setColorFilter(getResources().getColor(R.color.gray));
        }

        // The device ID is only shown when it was issued for the current tenant
        String hash = AldioUtil.bytesToText(AldioUtil.sha256(app.engine.getDomainName()));
        // All three conditions must hold, and the null check on the device ID runs before the
        // issuer comparison. getDeviceIdIssuer() is used without its own null check, so an issuer
        // must exist whenever a device ID is stored. It must also be in the same text form of the
        // SHA-256 digest as hash.
        if (app.engine.checkTenantOption(Const.TENANT_OPTION.DEVICE_MANAGEMENT) &&
                app.settings.getDeviceId() != null &&
                app.settings.getDeviceIdIssuer().equals(hash)) {
            deviceIdLabel.setVisibility(View.VISIBLE);
            deviceId.setVisibility(View.VISIBLE);
        } else {
            deviceIdLabel.setVisibility(View.GONE);
            deviceId.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view is rebuilt on each resume, so changes made while the activity was paused still
        // appear.
        redraw();
        // Events are received only while resumed. Updates missed while paused are covered by the
        // redraw on the next resume.
        EventBus.getDefault().register( this );
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister( this );
        super.onPause();
    }

    /**
     * Reads everything fresh from the engine and settings. A null or empty status shows the
     * Not_Set string in grey instead of dark grey.
     */
    public void redraw() {
        displayName.setText(app.engine.getCurrentDisplayName());
        tenantName.setText(app.engine.getDomainName());
        deviceIdText.setText(app.settings.getDeviceId());

        String current = app.engine.getCurrentStatus();
        if( current != null && !current.isEmpty() ) {
            status.setTextColor(getResources().getColor(R.color.dark_gray));
            status.setText(current);
        } else {
            status.setTextColor(getResources().getColor(R.color.gray));
            status.setText(R.string.Not_Set);
        }
    }

    void toNameChange(View v) {
        DialogDisplayNameEdit dialog = new DialogDisplayNameEdit();
        Bundle args = new Bundle();
        // The current name is the dialog's starting text. This screen updates afterwards only
        // through the profile-updated event or the next resume.
        args.putString("text", app.engine.getCurrentDisplayName());
        dialog.setArguments(args);
        dialog.show(this.getSupportFragmentManager(), "DialogDisplayNameEditFragment");
    }

    public void toStatusChange() {
        DialogStatusEdit.newInstance(app.engine.getCurrentStatus())
                .show(this.getSupportFragmentManager(), "dialogStatusEdit");
    }

    void onLogoutButton() {
        DialogLogout dialog = new DialogLogout();
        // Only the OK action is handled, so closing the dialog any other way leaves the user
        // logged in and the screen unchanged.
        dialog.setOkClickListener((v)->returnLogout());
        dialog.show(this.getSupportFragmentManager(), "DialogLogoutFragment");
    }

    public void returnLogout() {
        // No intent is returned; the caller acts on the result code alone.
        setResult(RootSettingActivity.RESULT_REAUTH,null);
        finish();
    }

    /**
     * Delivered on the main thread, which is required because redraw touches views. An event with
     * a nonzero status leaves the display as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserProfileUpdatedEvent(UserProfileUpdatedEvent e) {
        if (e.status == 0) {
            redraw();
        }
    }

}
