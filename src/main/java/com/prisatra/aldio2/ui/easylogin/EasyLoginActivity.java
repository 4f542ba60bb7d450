/*
 * Runs an easy login: it reads a dispatch URL, a tenant id and a talkgroup token from the
 * launching intent, asks the application's engine to log in, and handles the engine's callback
 * first by its transport fault code and then by the status in the parsed LoginResponse. Status 0
 * with complete login fields goes to onAuthSucceed. Status 7 either hands off to
 * SecondPhaseActivity or, when a device id is required, continues in checkDeviceManagement. That
 * method logs in with the stored device id if one exists, and otherwise requests a new one and
 * stores it together with a SHA-256 hash of its issuer.
 */
package com.prisatra.aldio2.ui.easylogin;

import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.ui.BaseAuthActivity;
import com.prisatra.aldio2.ui.DialogDeviceManagement;
import com.prisatra.aldio2.ui.SecondPhaseActivity;
import com.prisatra.aldiov2engine.base.LoginResponse;
import com.prisatra.aldiov2engine.util.AldioUtil;
import com.prisatra.aldiov2engine.util.FaultNotification;

import java.util.Objects;

public class EasyLoginActivity extends BaseAuthActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_easy_login);

		/* Bundle the needed information for the easy login */
		Intent intent = getIntent();
		// The extra is read under the key "tenantId" and defaults to 0 when the intent lacks it;
		// missing string extras come back null and are passed to the engine unchanged.
		int  siteId    = intent.getIntExtra("tenantId", 0);
		String talkgroupToken  = intent.getStringExtra("talkgroupToken");
		String  dispatchUrl    = intent.getStringExtra("dispatchUrl");
		/* Call thread and complete the easy login */
		Objects.requireNonNull(((AldioApplication)getApplication()).engine).easyLogin2(
				dispatchUrl,
				siteId,
				talkgroupToken,
				(rawJson, faultCode) -> {
					// Any code other than 200 means no usable body: -2001 is treated as server or
					// database down, -1004 is passed through, and every other code is reported as
					// -6, all with onReAuthentication as the retry action.
					if (faultCode != 200) {
						if (faultCode == -2001)
							onServerOrDbDown(this::onReAuthentication);
						else if (faultCode == -1004)
							onAuthFinished((short)-1004, this, this::onReAuthentication);
						else
							onAuthFinished((short)-6, this, this::onReAuthentication);
						return;
					}

					/* Parse json string */
					Gson gson = new Gson();
					// Gson returns null rather than throwing for a null or empty body, so both the
					// exception and the null result lead to the same error dialog.
					LoginResponse response = null;
					try {
						response = gson.fromJson(rawJson, LoginResponse.class);
					} catch (JsonSyntaxException e) {
						showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN, this);
						return;
					}
					if (response == null) {
						showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN, this);
						return;
					}

					/* Check returned fault code, take care any instance down */
					if (FaultNotification.anyInstanceDown(response.status)) {
						onServerOrDbDown(this::onReAuthentication);
						return;
					}

					switch (response.status) {
						// Success counts only when every login result field is present; otherwise
						// the invalid URL message is shown, not the generic easy login error.
						case 0:
							/* Authentication success */
							if (response.loginResultAllFieldsNonNull())
								onAuthSucceed(
										dispatchUrl,
										response.loginResult.username,
										response.loginResult.token,
										response.loginResult.tenantId,
										response.loginResult.userId,
										response.loginResult.talkGroupId
								);
							else
								showEasyLoginErrorDialog(getString(R.string.Error_Invalid_URL), DialogDeviceManagement.EASYLOGIN, this);
							break;
						// Status 7 means login is not yet complete. A second phase block takes
						// priority, and a device-id requirement is checked only when it is absent.
						case 7:
							if (Objects.nonNull(response.secondPhase)) {
								/* Easy Login Second Phase */
								if (response.secondPhaseAllFieldsNonNull()) {
									Intent secondPhaseIntent = new Intent(EasyLoginActivity.this, SecondPhaseActivity.class);
									secondPhaseIntent.putExtra("dispatchUrl", dispatchUrl);
									secondPhaseIntent.putExtra("username", response.secondPhase.username);
									secondPhaseIntent.putExtra("method", response.secondPhase.method);
									secondPhaseIntent.putExtra("jwtToken", response.secondPhase.jwtToken);
									secondPhaseIntent.putExtra("confirmKey", response.secondPhase.confirmKey);
									// REORDER_TO_FRONT brings an existing SecondPhaseActivity
									// forward instead of stacking a new one, and any result
									// handler must match request code 1.
									secondPhaseIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
									startActivityForResult(secondPhaseIntent, 1);
								} else {
									showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN, this);
								}
							} else {
								if (Objects.nonNull(response.deviceIdRequire)) {
									// This token, not the one from the intent, authorises the
									// device-management calls that follow.
									String jwtToken = response.deviceIdRequire.jwtToken;

									if (Objects.nonNull(jwtToken))
										checkDeviceManagement(dispatchUrl, jwtToken);
									else
										showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN, this);
								} else {
									showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN, this);
								}
							}
							break;
						case -16:
							showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error_User_Insufficient), DialogDeviceManagement.EASYLOGIN, this);
							break;
						case -17:
							showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error_Zero_Group), DialogDeviceManagement.EASYLOGIN, this);
							break;
						// Any status not handled above, including unknown ones, shows the invalid
						// URL message.
						default:
							showEasyLoginErrorDialog(getString(R.string.Error_Invalid_URL), DialogDeviceManagement.EASYLOGIN, this);
							break;
					}
				});
	}

	/**
	 * Finishes a login that needs a device id, using the token from the first response, and
	 * reports the outcome through the same base-class handlers and dialogs as onCreate.
	 */
	private void checkDeviceManagement(String dispatchUrl, String jwtToken) {
		AldioApplication app = (AldioApplication)getApplication();

		/* Check device id */
		String deviceId = app.settings.getDeviceId();
		// A stored device id means this device was registered before, so it is presented directly;
		// with none, a new id is requested first.
		if (deviceId != null)
			Objects.requireNonNull(app.engine).loginWithDeviceId(
					dispatchUrl,
					jwtToken,
					deviceId,
					(rawJson, faultCode) -> {
						// There is no separate outage branch here, so -2001 from this call is
						// reported as -6.
						if (faultCode != 200) {
							if (faultCode == -1004)
								onAuthFinished((short)-1004, this, this::onReAuthentication);
							else
								onAuthFinished((short)-6, this, this::onReAuthentication);
							return;
						}

						/* Parse json string */
						Gson gson = new Gson();
						LoginResponse response = null;
						try {
							response = gson.fromJson(rawJson, LoginResponse.class);
						} catch (JsonSyntaxException e) {
							showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN, this);
							return;
						}
						if (response == null) {
							showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN, this);
							return;
						}

						switch (response.status) {
							case 0:
								/* Authentication success */
								if (response.loginResultAllFieldsNonNull())
									onAuthSucceed(
											dispatchUrl,
											response.loginResult.username,
											response.loginResult.token,
											response.loginResult.tenantId,
											response.loginResult.userId,
											response.loginResult.talkGroupId
									);
								else
									showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN, this);
								break;
							case -67:
								// -67 is forwarded as is with a null retry action, so no
								// re-authentication is offered for it.
								onAuthFinished(response.status, this, null);
								break;
							case -68:
							case -66:
								// Both statuses show the device-management dialog with the locally
								// stored device id, which the dialog receives together with the
								// status.
								showDeviceManagementErrorDialog(DialogDeviceManagement.EASYLOGIN, response.status, deviceId, this);
								break;
							default:
								showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN, this);
								break;
						}
					});
		else
			/* Start issuing procedure */
			Objects.requireNonNull(app.engine).issueDeviceId(dispatchUrl, jwtToken, (rawJson, faultCode) -> {
				if (faultCode != 200) {
					if (faultCode == -1004)
						onAuthFinished((short)-1004, this, this::onReAuthentication);
					else
						onAuthFinished((short)-6, this, this::onReAuthentication);
					return;
				}

				/* Parse json string */
				Gson gson = new Gson();
				LoginResponse response = null;
				try {
					response = gson.fromJson(rawJson, LoginResponse.class);
				} catch (JsonSyntaxException e) {
					showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN, this);
					return;
				}
				if (response == null) {
					showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN, this);
					return;
				}

				switch (response.status) {
					// When issuing, -67 is shown as too many devices, unlike the login call, which
					// passes -67 to onAuthFinished.
					case -67: /* Limit exceed */
						showEasyLoginErrorDialog(getString(R.string.Device_Management_Error_Too_Many),
								DialogDeviceManagement.EASYLOGIN, this);
						break;
					case 0:
						// The id and its issuer are saved only when both are present, so settings
						// never hold an id without its issuer hash.
						if (Objects.nonNull(response.deviceId) && Objects.nonNull(response.deviceIdIssuer)) {
							/* Save device id and hashed device id issuer */
							app.settings.setDeviceId(response.deviceId);
							// Only the hex-like text form of the issuer's SHA-256 digest is
							// stored; this code never saves the raw issuer.
							String hashedIssuer = AldioUtil.bytesToText(AldioUtil.sha256(response.deviceIdIssuer));
							app.settings.setDeviceIdIssuer(hashedIssuer);

							/* Display device management dialog */
							showDeviceManagementErrorDialog(DialogDeviceManagement.EASYLOGIN, response.status, response.deviceId, this);
						} else
							showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN, this);
						break;
					default:
						showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN, this);
				}
		});
	}
}
