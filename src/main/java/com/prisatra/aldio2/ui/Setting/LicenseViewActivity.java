/*
 * Shows the bundled license page. The screen inflates its layout through view binding, makes the
 * back button close it, locks phones (not tablets) to portrait, and loads an HTML file from the
 * app's assets into a WebView.
 */
package com.prisatra.aldio2.ui.Setting;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.databinding.ActivitySettingLicenseBinding;

public class LicenseViewActivity extends AppCompatActivity {

    AldioApplication app;

    WebView licenseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivitySettingLicenseBinding binding = ActivitySettingLicenseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        licenseView = binding.LicenseView;

        binding.backButton.setOnClickListener(v -> {
            finish();
        });

        app = (AldioApplication) getApplication();
        if( !app.isTablet ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // With its own WebViewClient set, the WebView opens tapped links itself instead of handing
        // them to an external browser.
        licenseView.setWebViewClient(new WebViewClient());
        licenseView.loadUrl("file:///android_asset/license.html");
    }



}
