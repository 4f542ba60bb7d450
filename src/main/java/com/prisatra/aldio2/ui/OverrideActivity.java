/*
 * Asks the user whether to take over the login on this device, using the dispatch URL, user name
 * and JWT passed in the intent. Accepting calls the engine's override login and turns its reply
 * into one of the inherited BaseAuthActivity outcomes: a retry after a server or database fault, a
 * failure code, or success with the new token, tenant and user. Cancelling reports the cancel
 * through the base class.
 */
package com.prisatra.aldio2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.databinding.ActivityOverrideBinding;
import com.prisatra.aldiov2engine.base.LoginResponse;
import com.prisatra.aldiov2engine.util.FaultNotification;

import java.util.Objects;

public class OverrideActivity extends BaseAuthActivity {

    private AldioApplication app;
    private String dispatchUrl;
    private String jwtToken;
    private String userName;

    private ActivityOverrideBinding binding;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityOverrideBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        app = (AldioApplication) getApplication();
        Intent intent = getIntent();
        this.dispatchUrl = intent.getStringExtra("dispatchUrl");
        this.userName = intent.getStringExtra("username");
        this.jwtToken = intent.getStringExtra("jwtToken");

        binding.useThisDeviceButton.setOnClickListener(this::useThisDeviceButtonClick);
        binding.cancelButton.setOnClickListener(this::cancelButton);
    }

    public void useThisDeviceButtonClick(View view){
        onAuthOverride();
    }

    public void cancelButton(View view){
        onAuthCanceled();
    }

    private void onAuthOverride(){

        // Objects.requireNonNull throws at once if the application has no engine, instead of
        // failing later inside the call.
        Objects.requireNonNull(this.app.engine).loginOverride2(dispatchUrl, jwtToken, (response, errCode) -> {
            // Only HTTP 200 proceeds. -2001 is treated as a server or database outage and retried
            // through onReAuthentication, -1004 is passed on unchanged, and every other error code
            // is reported as -6.
            if (200 != errCode) {
                if (-2001 == errCode)
                    onServerOrDbDown(this::onReAuthentication);
                else if (-1004 == errCode)
                    onAuthFinished((short)-1004, this, null);
                else
                    onAuthFinished((short)-6, this, null);
                return;
            }

            Gson gson = new Gson();
            LoginResponse loginResponse;
            try {
                loginResponse = gson.fromJson(response, LoginResponse.class);
            }
            catch(JsonSyntaxException ex){
                // An unparseable reply is reported as -3, like a reply with missing login fields.
                onAuthFinished((short)-3, this, null);
                return;
            }
            // Gson returns null rather than throwing for an empty reply body, so that case is also
            // reported as -3.
            if (loginResponse == null) {
                onAuthFinished((short)-3, this, null);
                return;
            }

            // The outage check comes before the plain status check, so a status marking a down
            // instance leads to re-authentication rather than a failure report.
            if(FaultNotification.anyInstanceDown(loginResponse.status)){
                onServerOrDbDown(this::onReAuthentication);
                return;
            }

            if(0 != loginResponse.status) {
                onAuthFinished(loginResponse.status, this, null);
                return;
            }

            // A zero status with any missing login field is still treated as a malformed reply
            // (-3), so onAuthSucceed never receives null token, tenant or user values.
            if(!loginResponse.loginResultAllFieldsNonNull()){
                onAuthFinished((short)-3, this, null);
                return;
            }

            // The user name comes from the intent, not from the reply; only the token, tenant id
            // and user id are taken from the server.
            onAuthSucceed(dispatchUrl
                    , this.userName
                    , loginResponse.loginResult.token
                    , loginResponse.loginResult.tenantId
                    , loginResponse.loginResult.userId
                    , -1);
        });
    }
}
