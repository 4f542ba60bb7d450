/*
 * Runs the second login step: the user enters a confirmation code, and it is sent along with the
 * credentials passed in the launching Intent. onCreate reads those extras, sets the code label for
 * the delivery method, and wires the code field's Done key and the submit button to send(). send()
 * passes the code to the engine, parses the JSON reply into a LoginResponse and branches on the
 * HTTP code and then the response status. The outcomes are success, the override screen, device
 * management, a retry label, or a failure code passed to onAuthFinished. checkDeviceManagement
 * logs in with a stored device id, or else asks for a new one and saves it.
 */
package com.prisatra.aldio2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivitySecondPhaseBinding;
import com.prisatra.aldiov2engine.base.LoginResponse;
import com.prisatra.aldiov2engine.util.AldioUtil;
import com.prisatra.aldiov2engine.util.FaultNotification;

import java.util.Objects;

public class SecondPhaseActivity extends BaseAuthActivity {
    private AldioApplication app;
    private ActivitySecondPhaseBinding binding;
    /**
     * These five values are copied from the launching Intent's extras in onCreate and reused
     * unchanged for every submission from this screen.
     */
    private String dispatchUrl;
    private String userName;
    private String method;
    private String jwtToken;
    private String confirmKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivitySecondPhaseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        app = (AldioApplication) getApplication();
        Intent callingIntent = getIntent();
        dispatchUrl = callingIntent.getStringExtra("dispatchUrl");
        userName = callingIntent.getStringExtra("username");
        method = callingIntent.getStringExtra("method");
        jwtToken = callingIntent.getStringExtra("jwtToken");
        confirmKey = callingIntent.getStringExtra("confirmKey");

        // Starts with the initial (not failed) wording in white; the "method" extra must be
        // present, because a switch on a null String throws NullPointerException.
        setConfirmCodeDescLabel(false);

        // Only onTextChanged does work, rechecking the whole field after each edit so the hint
        // bubble always reflects the current text.
        TextWatcher textWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isTextOnlyNumbers();
            }
            public void afterTextChanged(Editable s) {
            }
        };
        binding.confirmCode.addTextChangedListener(textWatcher);

        // The keyboard's Done action hides the keyboard and submits, returning true to consume the
        // event; any other action returns false so default handling still runs.
        TextView.OnEditorActionListener editorActionListener = (v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE){
                clearFocusAndIME(v);
                send();
                return true;
            }
            return false;
        };
        binding.confirmCode.setOnEditorActionListener(editorActionListener);

        binding.submitButton.setOnClickListener(this::sendClick);
        binding.backButton.setOnClickListener(this::backClick);
    }

    public void sendClick(View v) {
        send();
    }

    public void backClick(View v) {
        // The back button leaves through onReAuthentication, the same callback used when the
        // server reports an instance down.
        onReAuthentication();
    }

    private void send() {
        //initialize network call
        final String code = Objects.requireNonNull(binding.confirmCode.getText()).toString();
        // The callback receives the response body and an HTTP status code; 200, -2001 and -1004
        // are handled explicitly and every other code maps to -6.
        Objects.requireNonNull(app.engine).loginSecondPhase2(dispatchUrl, userName,jwtToken,confirmKey,code, (string, httpStatusCode) -> {
            if (httpStatusCode == 200) {
                Gson gson = new Gson();
                LoginResponse loginResponse;
                try {
                    // A malformed body maps to -3, and so does an empty one, because Gson returns
                    // null for empty input.
                    loginResponse = gson.fromJson(string, LoginResponse.class);
                } catch (JsonSyntaxException e) {
                    onAuthFinished((short) -3, SecondPhaseActivity.this, null);
                    return;
                }
                if (loginResponse == null) {
                    onAuthFinished((short) -3, SecondPhaseActivity.this, null);
                    return;
                }
                // Checked before status 0 so that a status reporting a down instance takes the
                // server-down path instead of being read as a login result.
                if (FaultNotification.anyInstanceDown(loginResponse.status)) {
                    onServerOrDbDown(this::onReAuthentication);
                } else if (loginResponse.status == 0) { //success 2nd phase
                    if (loginResponse.loginResultAllFieldsNonNull()) {
                        // Uses the username from the Intent, and passes -1 as the talk group when
                        // talkGroupId is absent.
                        onAuthSucceed(dispatchUrl,
                                userName,
                                loginResponse.loginResult.token,
                                loginResponse.loginResult.tenantId,
                                loginResponse.loginResult.userId,
                                Objects.nonNull(loginResponse.loginResult.talkGroupId) ? loginResponse.loginResult.talkGroupId : -1);
                    } else {
                        onAuthFinished((short) -3, SecondPhaseActivity.this, null);
                    }
                } else if (loginResponse.status == 7) {
                    //override required
                    if (Objects.nonNull(loginResponse.overwriteCheck)) {
                        // The override needs the new jwtToken from overwriteCheck, which replaces
                        // the one this screen received, plus a non-null username; if either is
                        // missing the result is -3.
                        if (Objects.nonNull(loginResponse.overwriteCheck.jwtToken) && !Objects.isNull(userName)) {
                            String _jwtToken = loginResponse.overwriteCheck.jwtToken;
                            Intent intent = new Intent(SecondPhaseActivity.this, OverrideActivity.class);
                            intent.putExtra("dispatchUrl", dispatchUrl);
                            intent.putExtra("jwtToken", _jwtToken);
                            intent.putExtra("username", userName);
                            // REORDER_TO_FRONT brings an existing OverrideActivity instance
                            // forward instead of stacking a new one; its result returns under
                            // request code RESULT_OVERRIDE.
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivityForResult(intent, RESULT_OVERRIDE);
                        } else {
                            onAuthFinished((short) -3, SecondPhaseActivity.this, null);
                        }
                    } else if (Objects.nonNull(loginResponse.deviceIdRequire)) {
                        // Reached only when overwriteCheck is null, so if both objects are present
                        // the override path wins.
                        String _jwtToken = loginResponse.deviceIdRequire.jwtToken;
                        if (Objects.nonNull(_jwtToken)) {
                            checkDeviceManagement(dispatchUrl, _jwtToken, userName);
                        }
                        else {
                            onAuthFinished((short) -3, this, null);
                        }
                    } else {
                        onAuthFinished((short) -3, SecondPhaseActivity.this, null);
                    }
                } else if(loginResponse.status == -33) {
                    // A rejected code keeps the user on this screen: the label switches to its
                    // failure wording in warm red and the user can retry, with no onAuthFinished
                    // call.
                    setConfirmCodeDescLabel(true);
                } else{
                    //unexpected result
                    onAuthFinished(loginResponse.status, SecondPhaseActivity.this,null);
                }
            } else if (httpStatusCode == -2001) {
                // Handled like an instance-down status: it shows the same server-down handling,
                // which then returns through onReAuthentication.
                onServerOrDbDown(this::onReAuthentication);
            } else if(httpStatusCode == -1004){
                onAuthFinished((short) -1004, SecondPhaseActivity.this, null);
            } else {
                //unexpected result
                onAuthFinished((short) -6, SecondPhaseActivity.this, null);
            }
        });
    }

    private void setConfirmCodeDescLabel(boolean codePreviouslyFailed) {
        // Picks the Init or Fail string for SMS, EMAIL or TENANT_TOTP; for any other method the
        // text stays as it is, but the color below is still applied.
        switch (method) {
            case "SMS":
                binding.confirmCodeDescLabel.setText(getString(codePreviouslyFailed ? R.string.Confirmation_Code_SMS_Fail : R.string.Confirmation_Code_SMS_Init));
                break;
            case "EMAIL":
                binding.confirmCodeDescLabel.setText(getString(codePreviouslyFailed ? R.string.Confirmation_Code_Email_Fail : R.string.Confirmation_Code_Email_Init));
                break;
            case "TENANT_TOTP":
                binding.confirmCodeDescLabel.setText(getString(codePreviouslyFailed ? R.string.Confirmation_Code_Tenant_Totp_Fail : R.string.Confirmation_Code_Tenant_Totp_Init));
                break;
        }
        binding.confirmCodeDescLabel.setTextColor(codePreviouslyFailed ? getResources().getColor(R.color.warm_red) : getResources().getColor(R.color.white));
    }

    /**
     * Returns nothing and only toggles the hint bubble. "123" and the empty string match the
     * pattern, since * allows zero digits, so the bubble is hidden; "12a" fails, so it is shown.
     */
    private void isTextOnlyNumbers() {
        Editable text = binding.confirmCode.getText();
        String tempInput = text.toString();
        if (tempInput.matches("^[0-9]*$")) {
            binding.bubbleTextView.setVisibility(View.GONE);
        } else {
            binding.bubbleTextView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Runs the device management step of the login: if a device id is already stored,
     * it logs in with loginWithDeviceId(); otherwise a new device id is requested with issueDeviceId().
     *
     * @param jwtToken jwtToken needs to be provided from the response
     */
    private void checkDeviceManagement(String dispatchUrl, String jwtToken, String username) {
        // This local variable shadows the field but refers to the same Application object.
        AldioApplication app = (AldioApplication) getApplication();
        // Whether a device id is already stored decides the branch: log in with it, or request a
        // new one from the engine.
        String deviceId = app.settings.getDeviceId();
        if (Objects.nonNull(deviceId)) {
            Objects.requireNonNull(app.engine).loginWithDeviceId(dispatchUrl, jwtToken, deviceId, (string, httpStatusCode) -> {
                if (httpStatusCode == -1004) {
                    onAuthFinished((short) -1004, SecondPhaseActivity.this, null);
                } else if (httpStatusCode == 200) {
                    Gson gson = new Gson();
                    LoginResponse loginResponse;
                    try {
                        loginResponse = gson.fromJson(string, LoginResponse.class);
                    } catch (JsonSyntaxException e) {
                        onAuthFinished((short) -3, SecondPhaseActivity.this, null);
                        return;
                    }
                    if (loginResponse == null) {
                        onAuthFinished((short) -3, SecondPhaseActivity.this, null);
                        return;
                    }
                     // For status -68 or -66 the device management dialog is shown with the stored
                     // deviceId, instead of finishing authentication.
                     if (loginResponse.status == -68 || loginResponse.status == -66) {
                        showDeviceManagementErrorDialog(DialogDeviceManagement.SECOND_PHASE, loginResponse.status, deviceId,this);
                    } else if (loginResponse.status == 0) {
                        if (loginResponse.loginResultAllFieldsNonNull()) {
                            // Unlike send(), the username comes from the server's loginResult
                            // rather than from the caller.
                            onAuthSucceed(dispatchUrl,
                                    loginResponse.loginResult.username,
                                    loginResponse.loginResult.token,
                                    loginResponse.loginResult.tenantId,
                                    loginResponse.loginResult.userId,
                                    Objects.nonNull(loginResponse.loginResult.talkGroupId) ? loginResponse.loginResult.talkGroupId : -1);
                        } else {
                            onAuthFinished((short) -3, SecondPhaseActivity.this, null);
                        }
                    } else if (loginResponse.status == 7) {
                        //override required
                        if (Objects.nonNull(loginResponse.overwriteCheck) && Objects.nonNull(loginResponse.overwriteCheck.jwtToken) && !Objects.isNull(username) && !Objects.isNull(deviceId)) {
                            String _jwtToken = loginResponse.overwriteCheck.jwtToken;
                            Intent intent = new Intent(SecondPhaseActivity.this, OverrideActivity.class);
                            intent.putExtra("dispatchUrl", dispatchUrl);
                            intent.putExtra("jwtToken", _jwtToken);
                            intent.putExtra("username", username);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivityForResult(intent, RESULT_OVERRIDE);
                        } else {
                            onAuthFinished((short) -3, SecondPhaseActivity.this, null);
                        }
                    } else {
                        // Every other status, including one that would count as an instance down
                        // in send(), collapses to -3 here.
                        onAuthFinished((short) -3, this, null);
                    }
                } else {
                    //unexpected result
                    onAuthFinished((short) -6, SecondPhaseActivity.this, null);
                }
            });
        } else {
            Objects.requireNonNull(app.engine).issueDeviceId(dispatchUrl, jwtToken, (string, httpStatusCode) -> {
                if (httpStatusCode == -1004) {
                    onAuthFinished((short) -1004, SecondPhaseActivity.this, null);
                } else if (httpStatusCode == 200) {
                    Gson gson = new Gson();
                    LoginResponse loginResponse;
                    try {
                        loginResponse = gson.fromJson(string, LoginResponse.class);
                    } catch (JsonSyntaxException e) {
                        onAuthFinished((short) -3, SecondPhaseActivity.this, null);
                        return;
                    }
                    if (loginResponse == null) {
                        onAuthFinished((short) -3, SecondPhaseActivity.this, null);
                        return;
                    }
                    // Status -67 is passed on to onAuthFinished unchanged.
                    if (loginResponse.status == -67) {
                        onAuthFinished((short) -67, SecondPhaseActivity.this, null);
                    } else if (loginResponse.status == 0) {
                        // Both the new id and its issuer are required; the id is saved before the
                        // issuer hash, and if either is missing nothing is stored and the result
                        // is -3.
                        if (Objects.nonNull(loginResponse.deviceId) && Objects.nonNull(loginResponse.deviceIdIssuer)) {
                            //save device details
                            app.settings.setDeviceId(loginResponse.deviceId);
                            // Only the SHA-256 digest of the issuer, turned into text by
                            // AldioUtil.bytesToText, is saved; the raw issuer value is not stored.
                            String deviceIdIssuerHash = AldioUtil.bytesToText(AldioUtil.sha256(loginResponse.deviceIdIssuer));
                            app.settings.setDeviceIdIssuer(deviceIdIssuerHash);
                            // Called on success too, passing status 0 and the newly issued id, so
                            // the dialog rather than onAuthSucceed continues this flow.
                            showDeviceManagementErrorDialog(DialogDeviceManagement.SECOND_PHASE, loginResponse.status, loginResponse.deviceId, this);
                        } else {
                            onAuthFinished((short) -3, this, null);
                        }
                    } else {
                        // Any status other than -67 or 0 from the issue request ends with -3.
                        onAuthFinished((short) -3, this,null);
                    }
                } else {
                    //unexpected result
                    onAuthFinished((short) -6, this, null);
                }
            });
        }
    }
}
