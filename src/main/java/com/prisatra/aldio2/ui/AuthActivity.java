/*
 * Runs SAML sign-in in an embedded AuthWebView and reports the outcome to the calling activity as
 * an activity result. onCreate passes the dispatch URL from the launching intent to the web view,
 * registers this activity as its listener and starts authentication. The web view then calls back
 * with one of three things: a failure status, a success with user credentials, or a request to
 * check device management. The device-management path asks the engine either to log in with a
 * stored device ID or to issue one. It parses the JSON reply, then finishes sign-in, shows a
 * dialog, opens OverrideActivity, or reports an error through the base class's status dialog.
 */
package com.prisatra.aldio2.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivityAuthBinding;
import com.prisatra.aldiov2engine.AuthWebView;
import com.prisatra.aldiov2engine.base.LoginResponse;
import com.prisatra.aldiov2engine.util.AldioUtil;
import com.prisatra.aldiov2engine.util.FaultNotification;

import java.util.Objects;

public class AuthActivity extends BaseAuthActivity implements AuthWebView.AldioAuthListener {

    /**
     * Set in onCreate before authentication starts; gives access to the tablet flag, settings and
     * engine used by the callbacks below.
     */
    private AldioApplication app;
    private ActivityAuthBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAuthBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);
        app = (AldioApplication) getApplication();

        // Phones are locked to portrait, while tablets keep the default orientation handling.
        if (!app.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        // May be null if the launcher supplied no such extra; it goes to the web view unchanged.
        String dispatchUrl = intent.getStringExtra("dispatchUrl");

        binding.webView.setDispatchUrl(dispatchUrl);
        binding.webView.setAldioAuthListener(this);
        // Called last, so the web view already has its URL and listener when authentication
        // begins.
        binding.webView.startAuthentication();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * RETURN CANCEL
     */
    @Override
    public void onBackPressed() {
        // Unlike the base class, whose back handling does nothing, back here ends sign-in with a
        // canceled result and an empty intent.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onHtmlBackPressed() {
        // Back navigation requested from the web content ends sign-in the same way as the hardware
        // back button.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onAuthFinished(short status) {
        int title = R.string.Sign_In_Error;
        int message = 0;
        AlertDialogCallback callback;
        if (FaultNotification.anyInstanceDown(status)) {
            onServerOrDbDown(this::onAuthCanceled);
            return;
        }
        // The title stays Sign_In_Error for every case except -6, which switches to the network
        // error title.
        switch (status) {
            case -23: {
                message = R.string.SAML_Authentication_Error_Description;
                callback = () -> {
                    setResult(Activity.RESULT_CANCELED, new Intent());
                    finish();
                };
                break;
            }
            case -15: {
                message = R.string.Sign_In_Error_license_insufficient;
                callback = () -> {
                    setResult(Activity.RESULT_CANCELED, new Intent());
                    finish();
                };
                break;
            }
            // Connection fail
            case -6: {
                title = R.string.Network_Error;
                message = R.string.Network_Error_Network_Status;
                callback = () -> {
                    setResult(Activity.RESULT_CANCELED, new Intent());
                    finish();
                };
                break;
            }
            default:
                message = R.string.SAML_Authentication_Error_NoMethod;
                // Only this branch retries, restarting authentication in the same web view.
                callback = () -> binding.webView.startAuthentication();
                break;
        }
        AlertDialogCallback finalCallback = callback;
        // The Retry button and cancelling the dialog (back or an outside tap) run the same
        // callback, so for -23, -15 and -6 either choice ends sign-in as canceled.
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.Retry, (dialog, which) -> finalCallback.onButtonClicked())
                .setCancelable(true)
                .setOnCancelListener(dialog -> finalCallback.onButtonClicked())
                .show();
    }

    @Override
    public void onAuthFinished(String dispatchUrl, String username, String token, int tenantId, int userId, String serverId) {
        onAuthSucceed(dispatchUrl, username, token, tenantId, userId, -1);
    }

    @Override
    public void onCheckDeviceManagement(String dispatchUrl, String loginId, String username) {
        String deviceId = app.settings.getDeviceId();
        if (deviceId != null) {
            Objects.requireNonNull(app.engine).loginWithDeviceId(dispatchUrl, loginId, deviceId, (body, responseCode) -> {
                if (responseCode != 200) {
                    // -1004 keeps its own dispatch error message; any other failed response code
                    // is shown as the generic network error -6.
                    if (responseCode == -1004) {
                        onAuthFinished((short) -1004, this, this::onAuthCanceled);
                    } else {
                        onAuthFinished((short) -6, this, this::onAuthCanceled);
                    }
                    return;
                }
                Gson gson = new Gson();
                LoginResponse res;
                try {
                    // Gson returns null for an empty body, which the null check below treats like
                    // malformed JSON.
                    res = gson.fromJson(body, LoginResponse.class);
                } catch (JsonSyntaxException e) {
                    onAuthFinished((short) -3, this, this::onAuthCanceled);
                    return;
                }
                if (res == null) {
                    onAuthFinished((short) -3, this, this::onAuthCanceled);
                    return;
                }
                switch (res.status) {
                    case 0:
                        // Success needs every login-result field; a partial result is reported as
                        // status -3.
                        if (res.loginResultAllFieldsNonNull()) {
                            onAuthSucceed(dispatchUrl, res.loginResult.username, res.loginResult.token, res.loginResult.tenantId, res.loginResult.userId, -1);
                        } else {
                            onAuthFinished((short) -3, this, this::onAuthCanceled);
                        }
                        break;
                    // -68 and -66 go to the device-management dialog with the stored device ID
                    // instead of the generic status dialog.
                    case -68:
                    case -66:
                        showDeviceManagementErrorDialog(DialogDeviceManagement.SAML, res.status, deviceId, this);
                        break;
                    // Status 7 opens OverrideActivity with the JWT from overwriteCheck. Its result
                    // comes back through the base class's onActivityResult, which forwards it to
                    // this activity's caller.
                    case 7:
                        if (Objects.nonNull(res.overwriteCheck)) {
                            String jwtToken = res.overwriteCheck.jwtToken;
                            if (Objects.nonNull(jwtToken) && Objects.nonNull(username) && Objects.nonNull(deviceId)) {
                                Intent intent = new Intent(this, OverrideActivity.class);
                                intent.putExtra("dispatchUrl", dispatchUrl);
                                intent.putExtra("jwtToken", jwtToken);
                                intent.putExtra("username", username);
                                // REORDER_TO_FRONT brings an existing OverrideActivity instance
                                // forward instead of stacking a second one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivityForResult(intent, RESULT_OVERRIDE);
                            } else {
                                onAuthFinished((short) -3, this, this::onAuthCanceled);
                            }
                        } else {
                            onAuthFinished((short) -3, this, this::onAuthCanceled);
                        }
                        break;
                    default:
                        onAuthFinished((short) -3, this, this::onAuthCanceled);
                        break;
                }
            });
        } else {
            // No device ID is stored yet, so the engine is asked to issue one for this login.
            Objects.requireNonNull(app.engine).issueDeviceId(dispatchUrl, loginId, (body, responseCode) -> {
                if (responseCode != 200) {
                    if (responseCode == -1004) {
                        onAuthFinished((short) -1004, this, this::onAuthCanceled);
                    } else {
                        onAuthFinished((short) -6, this, this::onAuthCanceled);
                    }
                    return;
                }
                Gson gson = new Gson();
                LoginResponse res;
                try {
                    res = gson.fromJson(body, LoginResponse.class);
                } catch (JsonSyntaxException e) {
                    onAuthFinished((short) -3, this, this::onAuthCanceled);
                    return;
                }
                if (res == null) {
                    onAuthFinished((short) -3, this, this::onAuthCanceled);
                    return;
                }
                switch (res.status) {
                    case 0:
                        // Both fields must be present. The ID is stored as received, but the
                        // issuer is stored only as the text form of its SHA-256 digest.
                        if (res.deviceId != null && res.deviceIdIssuer != null) {
                            app.settings.setDeviceId(res.deviceId);
                            byte[] hash = AldioUtil.sha256(res.deviceIdIssuer);
                            String deviceIdIssuer = AldioUtil.bytesToText(hash);
                            app.settings.setDeviceIdIssuer(deviceIdIssuer);
                            // Successful issuance does not finish sign-in here; it opens the
                            // device-management dialog with status 0 and the new ID.
                            showDeviceManagementErrorDialog(DialogDeviceManagement.SAML, res.status, res.deviceId, this);
                        } else {
                            onAuthFinished((short) -3, this, this::onAuthCanceled);
                        }
                        break;
                    case -67:
                        // -67 is passed through so the base dialog shows the too-many-devices
                        // message.
                        onAuthFinished((short) -67, this, this::onAuthCanceled);
                        break;
                    default:
                        onAuthFinished((short) -3, this, this::onAuthCanceled);
                        break;
                }
            });
        }
    }
}
