/*
 * Drives the login screen: it enables the login button only when the typed fields pass format
 * checks, then sends the credentials to the engine and routes the reply. The destination is the
 * intent's "dispatchUrl" unless the checkbox is ticked, in which case the typed host is used. A
 * status 0 reply completes authentication. A status 7 reply hands off to a second-phase screen or
 * an override screen, or to a device-ID step that either logs in with a stored device ID or
 * obtains and stores one first. The SAML and QR buttons open other activities for a result. Any
 * other outcome is reported through onAuthFinished with a short status code.
 */
package com.prisatra.aldio2.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivityStartBinding;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.base.LoginResponse;
import com.prisatra.aldiov2engine.util.AldioUtil;
import com.prisatra.aldiov2engine.util.FaultNotification;

import java.util.Objects;
import java.util.regex.Pattern;

public class StartActivity extends BaseAuthActivity {
    /**
     * View binding inflated in onCreate; every handler below reads the form fields through it, so
     * none may run before onCreate.
     */
    private ActivityStartBinding binding;
    private AldioApplication app;
    /**
     * Dispatch host passed in by the launching intent; used for login whenever the checkbox is
     * unticked, and always for the SAML flow.
     */
    private String dispatchUrl;
    /**
     * Request code matched in onRequestPermissionsResult to tell the camera request apart from any
     * other.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityStartBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        app = (AldioApplication) getApplication();
        // Read once here, so a later change to the intent's extra has no effect on this activity.
        dispatchUrl = getIntent().getStringExtra("dispatchUrl");

        // The custom-destination field starts hidden and appears only while the checkbox is
        // ticked.
        binding.destinationURL.setVisibility(View.GONE);

        // One watcher is shared by all three fields, so an edit in any of them re-runs the whole
        // enable check.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isEnableLoginButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        binding.loginId.addTextChangedListener(textWatcher);
        binding.password.addTextChangedListener(textWatcher);
        binding.destinationURL.addTextChangedListener(textWatcher);

        // Only the IME "done" action is consumed. Submitting goes through the same enabled check
        // as the button, so the keyboard cannot bypass validation.
        TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                clearFocusAndIME(v);
                if (binding.loginButton.isEnabled()) login();
                return true;
            }
            return false;
        };
        binding.destinationURL.setOnEditorActionListener(editorActionListener);
        binding.password.setOnEditorActionListener(editorActionListener);

        // Ticking the box swaps the SAML button for the URL field, and unticking swaps them back.
        // The enable check is re-run because a ticked box with an empty URL must disable login.
        binding.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // hasForces may return null when none of the three fields has focus.
            clearFocusAndIME(hasForces());
            if (binding.checkBox.isChecked()) {
                binding.destinationURL.setVisibility(View.VISIBLE);
                binding.samlButton.setVisibility(View.GONE);
            } else {
                binding.destinationURL.setVisibility(View.GONE);
                binding.samlButton.setVisibility(View.VISIBLE);
            }
            isEnableLoginButton();
        });
        binding.checkBox.setText(getString(R.string.Change_Destination_Url));

        binding.loginButton.setOnClickListener(this::loginClick);
        binding.samlButton.setOnClickListener(this::samlClick);
        binding.qrButton.setOnClickListener(this::qrClick);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    public void loginClick(View v) {
        login();
    }

    /**
     * SAML login always uses the intent's dispatch URL, never the typed destination.
     */
    public void samlClick(View v) {
        Intent intent = new Intent(this, AuthActivity.class);
        intent.putExtra("dispatchUrl", dispatchUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request codes in use here are RESULT_FIRST_USER plus 0 (second phase), 1 (override), 3
        // (SAML) and 4 (QR scanner).
        startActivityForResult(intent, RESULT_FIRST_USER + 3);
    }

    /**
     * Opens the scanner only with camera permission. Otherwise it shows the settings dialog if a
     * rationale is due, or else asks for the permission, and the answer arrives in
     * onRequestPermissionsResult.
     */
    public void qrClick(View v) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                showCameraPermissionAlertDialog();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_PERMISSION_REQUEST_CODE);
            }
        } else {
            Intent intent = new Intent(this, CodeScannerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivityForResult(intent, RESULT_FIRST_USER + 4);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // An empty grantResults array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(StartActivity.this, CodeScannerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, RESULT_FIRST_USER + 4);
            } else {
                // After a denial, no rationale being due is taken to mean the system will not
                // prompt again, so the user is sent toward app settings instead.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    showCameraPermissionAlertDialog();
                }
            }
        }
    }

    /**
     * The positive button opens this app's system settings page so the user can grant the camera
     * permission there. Cancel and back-press only close the dialog.
     */
    private void showCameraPermissionAlertDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.No_Camera_Permission)
                .setMessage(R.string.No_Camera_Permission_Desc)
                .setPositiveButton(R.string.OK, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                })
                .setNegativeButton(R.string.Cancel, (dialog, which) -> {
                })
                .setCancelable(true)
                .setOnCancelListener(dialog -> {
                })
                .show();
    }

    /**
     * The empty-field and host checks run here again because login can be reached from the
     * keyboard as well as the button. An empty field returns silently, while a malformed host
     * reports -6.
     */
    private void login() {
        String loginDispatchUrl = dispatchUrl;

        if (binding.checkBox.isChecked()) {
            // With the box ticked, the typed host replaces the intent's URL for this attempt only;
            // the dispatchUrl field is left unchanged.
            loginDispatchUrl = Objects.requireNonNull(binding.destinationURL.getText()).toString();
        }
        String username = Objects.requireNonNull(binding.loginId.getText()).toString();
        String password = Objects.requireNonNull(binding.password.getText()).toString();

        if (username.isEmpty() || password.isEmpty() || loginDispatchUrl.isEmpty()) {
            return;
        }

        if (!validURI(loginDispatchUrl)) {
            onAuthFinished((short) -6, this, null);
            return;
        }

        // Only the SHA-256 digest of the untrimmed password, turned to text by bytesToText, is
        // passed to the engine.
        String hashedPassword = AldioUtil.bytesToText(AldioUtil.sha256(password));

        // Effectively-final copy so the anonymous listener can capture the URL actually used for
        // this attempt.
        String finalLoginDispatchUrl = loginDispatchUrl;
        Objects.requireNonNull(app.engine).login2(loginDispatchUrl, username, hashedPassword, new Engine.StringResultListener() {
            @Override
            public void onResponse(String resultJson, short statusCode) {
                // Transport failures map to three outcomes: -2001 triggers the server-down
                // handler, -1004 is passed through, and everything else becomes -6.
                if (statusCode != 200) {
                    if (statusCode == -2001) {
                        onServerOrDbDown(null);
                    } else if (statusCode == -1004) {
                        onAuthFinished((short) -1004, StartActivity.this, null);
                    } else {
                        onAuthFinished((short) -6, StartActivity.this, null);
                    }
                    return;
                }

                Gson gson = new Gson();
                LoginResponse result;
                try {
                    // Malformed JSON and a body that parses to null both report -3.
                    result = gson.fromJson(resultJson, LoginResponse.class);
                } catch (JsonSyntaxException e) {
                    onAuthFinished((short) -3, StartActivity.this, null);
                    return;
                }
                if (result == null) {
                    onAuthFinished((short) -3, StartActivity.this, null);
                    return;
                }

                // server or db down
                if (FaultNotification.anyInstanceDown(result.status)) {
                    onServerOrDbDown(null);
                    return;
                }

                switch (result.status) {
                    case 0:
                        // A success reply missing any login-result field is treated as malformed
                        // (-3) instead of completing login with partial data.
                        if (result.loginResultAllFieldsNonNull()) {
                            onAuthSucceed(finalLoginDispatchUrl, result.loginResult.username, result.loginResult.token, result.loginResult.tenantId, result.loginResult.userId, -1);
                        } else {
                            onAuthFinished((short) -3, StartActivity.this, null);
                        }
                        break;
                    // Status 7 branches on the first non-null sub-object, in the order
                    // secondPhase, then overwriteCheck, then deviceIdRequire. A reply carrying
                    // none of them reports -3.
                    case 7:
                        if (Objects.nonNull(result.secondPhase)) {
                            if (result.secondPhaseAllFieldsNonNull()) {
                                Intent intent = new Intent(StartActivity.this, SecondPhaseActivity.class);
                                intent.putExtra("dispatchUrl", finalLoginDispatchUrl);
                                intent.putExtra("username", result.secondPhase.username);
                                intent.putExtra("method", result.secondPhase.method);
                                intent.putExtra("jwtToken", result.secondPhase.jwtToken);
                                intent.putExtra("confirmKey", result.secondPhase.confirmKey);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivityForResult(intent, RESULT_FIRST_USER);
                            } else {
                                onAuthFinished((short) -3, StartActivity.this, null);
                            }
                        } else if (Objects.nonNull(result.overwriteCheck)) {
                            String jwtToken = result.overwriteCheck.jwtToken;
                            // Uses the name typed on this screen, not one from the reply.
                            String userName = username;
                            if (Objects.nonNull(jwtToken) && Objects.nonNull(userName)) {
                                Intent intent = new Intent(StartActivity.this, OverrideActivity.class);
                                intent.putExtra("dispatchUrl", finalLoginDispatchUrl);
                                intent.putExtra("jwtToken", jwtToken);
                                intent.putExtra("username", userName);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivityForResult(intent, RESULT_FIRST_USER + 1);
                            } else {
                                onAuthFinished((short) -3, StartActivity.this, null);
                            }
                        } else if (Objects.nonNull(result.deviceIdRequire)) {
                            String jwtToken = result.deviceIdRequire.jwtToken;
                            String userName = username;
                            if (Objects.nonNull(jwtToken) && Objects.nonNull(userName)) {
                                // Hands off to the device-ID flow, reusing the short-lived token
                                // from the reply.
                                checkDeviceManagement(finalLoginDispatchUrl, jwtToken, userName);
                            } else {
                                onAuthFinished((short) -3, StartActivity.this, null);
                            }
                        } else {
                            onAuthFinished((short) -3, StartActivity.this, null);
                        }
                        break;
                    default:
                        // Unlisted statuses are passed to onAuthFinished unchanged, unlike the
                        // device-ID paths, which collapse them to -3.
                        onAuthFinished(result.status, StartActivity.this, null);
                }
            }
        });
    }


    /**
     * Login ID and password are checked after trimming, so whitespace-only input disables the
     * button, while login() still sends the untrimmed text. The URL is only checked for emptiness
     * here; its format is checked by validURI on submit.
     */
    private void isEnableLoginButton() {
        String loginId = Objects.requireNonNull(binding.loginId.getText()).toString().trim();
        String password = Objects.requireNonNull(binding.password.getText()).toString().trim();
        String destinationUrl = Objects.requireNonNull(binding.destinationURL.getText()).toString().trim();
        boolean isEnable = true;
        if (loginId.isEmpty()) {
            isEnable = false;
        } else {
            if (!validInput(loginId)) {
                isEnable = false;
            }
        }
        if (password.isEmpty()) {
            isEnable = false;
        } else {
            if (!validPassword(password)) {
                isEnable = false;
            }
        }
        if (binding.checkBox.isChecked() && destinationUrl.isEmpty()) {
            isEnable = false;
        }
        // Enabled state, text colour and background are always set together, so the button's look
        // matches whether it accepts clicks.
        if (isEnable) {
            binding.loginButton.setEnabled(true);
            binding.loginButton.setTextColor(getResources().getColor(R.color.white));
            binding.loginButton.setBackgroundResource(R.drawable.button_bg_lightblue_pressed);
        } else {
            binding.loginButton.setEnabled(false);
            binding.loginButton.setTextColor(Color.parseColor("#8194B1"));
            binding.loginButton.setBackgroundResource(R.drawable.button_bg_lightblue_disabled);
        }
    }

    private boolean validInput(String str) {
        String pattern = "^[a-zA-Z0-9!#$%&'*+\\-/=?\\^_`{|}\".]+@[a-zA-Z0-9](?!.*--)(?:[a-zA-Z0-9-]{0,48}[a-zA-Z0-9])?(?:\\.[a-zA-Z0-9](?:[a-zA-Z0-9-]{0,48}[a-zA-Z0-9])?)*$";
        // Compiled on every call, which is once per keystroke through the watcher.
        Pattern regexPattern = Pattern.compile(pattern);
        return regexPattern.matcher(str).matches();
    }

    private boolean validPassword(String password) {
        // Same symbol set as the local part above, but "*" also matches the empty string.
        // Emptiness is rejected separately by the caller. Spaces and non-ASCII letters fail.
        String pattern = "^[a-zA-Z0-9!#$%&'*+\\-/=?\\^_`{|}\".]*$";
        Pattern regexPattern = Pattern.compile(pattern);
        return regexPattern.matcher(password).matches();
    }

    private boolean validURI(String uri) {
        if (!Pattern.compile("^[a-zA-Z0-9.-]+(:\\d{1,5})?$").matcher(uri).matches()) {
            return false;
        }
        String[] parts = uri.split(":");
        // No colon means there is no port to range-check.
        if (parts.length == 1) {
            return true;
        }
        String portStr = parts[1];
        try {
            int port = Integer.parseInt(portStr);
            return port >= 0 && port <= 65535;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Returns whichever of the three text fields has focus, or null if none does.
     */
    private View hasForces() {
        if (binding.loginId.hasFocus()) {
            return binding.loginId;
        } else if (binding.password.hasFocus()) {
            return binding.password;
        } else if (binding.destinationURL.hasFocus()) {
            return binding.destinationURL;
        }
        return null;
    }

    /**
     * With a stored device ID, logs in with it. Otherwise it first asks the engine to issue one.
     * The transport codes -1004 and other non-200 values map to -1004 and -6, as in login().
     */
    private void checkDeviceManagement(String destinationUrl, String jwtToken, String username) {
        String mDeviceId = app.settings.getDeviceId();
        if (mDeviceId != null) {
            Objects.requireNonNull(app.engine).loginWithDeviceId(destinationUrl, jwtToken, mDeviceId, (resultInfo, resultCode) -> {
                if (resultCode != 200) {
                    if (resultCode == -1004) {
                        onAuthFinished((short) -1004, StartActivity.this, null);
                    } else {
                        onAuthFinished((short) -6, StartActivity.this, null);
                    }
                    return;
                }

                Gson gson = new Gson();
                LoginResponse result;
                try {
                    result = gson.fromJson(resultInfo, LoginResponse.class);
                } catch (JsonSyntaxException e) {
                    onAuthFinished((short) -3, StartActivity.this, null);
                    return;
                }
                if (result == null) {
                    onAuthFinished((short) -3, StartActivity.this, null);
                    return;
                }

                switch (result.status) {
                    case 0:
                        if (result.loginResultAllFieldsNonNull()) {
                            onAuthSucceed(destinationUrl, result.loginResult.username, result.loginResult.token, result.loginResult.tenantId, result.loginResult.userId, -1);
                        } else {
                            onAuthFinished((short) -3, StartActivity.this, null);
                        }
                        break;
                    // Statuses -68 and -66 share a device-management dialog instead of ending the
                    // attempt through onAuthFinished.
                    case -68:
                    case -66:
                        showDeviceManagementErrorDialog(DialogDeviceManagement.ID_PASSWORD, result.status, mDeviceId, this);
                        break;
                    case 7:
                        // Here status 7 is honoured only with an overwriteCheck. A second-phase or
                        // device-ID reply at this point reports -3.
                        if (Objects.nonNull(result.overwriteCheck)) {
                            String jwtToken2 = result.overwriteCheck.jwtToken;
                            if (Objects.nonNull(jwtToken2) && Objects.nonNull(username) && Objects.nonNull(mDeviceId)) {
                                Intent intent = new Intent(this, OverrideActivity.class);
                                intent.putExtra("dispatchUrl", destinationUrl);
                                intent.putExtra("jwtToken", jwtToken2);
                                intent.putExtra("username", username);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivityForResult(intent, RESULT_FIRST_USER + 1);
                            } else {
                                onAuthFinished((short) -3, StartActivity.this, null);
                            }
                        } else {
                            onAuthFinished((short) -3, StartActivity.this, null);
                        }
                        break;
                    // Unlisted statuses collapse to -3 here, unlike login(), which passes them
                    // through.
                    default:
                        onAuthFinished((short) -3, StartActivity.this, null);
                        break;
                }
            });
        } else { // if doesn't have deviceId yet, issue one first

            Objects.requireNonNull(app.engine).issueDeviceId(destinationUrl, jwtToken, (resultInfo, resultCode) -> {
                if (resultCode != 200) {
                    if (resultCode == -1004) {
                        onAuthFinished((short) -1004, StartActivity.this, null);
                    } else {
                        onAuthFinished((short) -6, StartActivity.this, null);
                    }
                    return;
                }

                Gson gson = new Gson();
                LoginResponse result;
                try {
                    result = gson.fromJson(resultInfo, LoginResponse.class);
                } catch (JsonSyntaxException e) {
                    onAuthFinished((short) -3, StartActivity.this, null);
                    return;
                }
                if (result == null) {
                    onAuthFinished((short) -3, StartActivity.this, null);
                    return;
                }

                switch (result.status) {
                    // -67 from the issue request is passed through unchanged, unlike other
                    // non-zero statuses, which become -3.
                    case -67:
                        onAuthFinished((short) -67, StartActivity.this, null);
                        break;
                    case 0:
                        // Both the new ID and its issuer must be present before anything is
                        // stored, so a partial reply leaves the settings untouched.
                        if (Objects.isNull(result.deviceId) || Objects.isNull(result.deviceIdIssuer)) {
                            onAuthFinished((short) -3, StartActivity.this, null);
                            return;
                        }
                        // The ID is stored so the next attempt takes the stored-ID branch above.
                        app.settings.setDeviceId(result.deviceId);
                        // Only the SHA-256 digest of the issuer string, in bytesToText form, is
                        // stored, not the issuer itself.
                        final String tmpValue = AldioUtil.bytesToText(AldioUtil.sha256(result.deviceIdIssuer));
                        app.settings.setDeviceIdIssuer(tmpValue);
                        // Even a successful issue ends in the device-management dialog with status
                        // 0 instead of logging in directly.
                        showDeviceManagementErrorDialog(DialogDeviceManagement.ID_PASSWORD, result.status, result.deviceId, this);
                        break;
                    default:
                        onAuthFinished((short) -3, StartActivity.this, null);
                        break;
                }
            });
        }
    }
}
