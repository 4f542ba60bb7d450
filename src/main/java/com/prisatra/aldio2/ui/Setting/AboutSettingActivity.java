/*
 * Lays out the About settings screen from its view binding. It fills in the installed version name
 * and wires a back button, plus a privacy policy link that opens an ACTION_VIEW intent.
 */
package com.prisatra.aldio2.ui.Setting;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivitySettingAboutBinding;

/**
 * Shows the app version and opens the privacy policy page in the browser.
 */
public class AboutSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySettingAboutBinding binding = ActivitySettingAboutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Phones are locked to portrait; on tablets the requested orientation is left unchanged.
        if (!((AldioApplication) getApplication()).isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // If looking up this app's own package info throws, the version field is cleared and
        // onCreate goes on.
        try {
            binding.version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            binding.version.setText("");
        }

        binding.backButton.setOnClickListener(view -> finish());
        binding.privacyPolicyLink.setOnClickListener(view ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.Privacy_Policy_URL)))));
    }
}
