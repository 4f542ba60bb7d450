/*
 * Fetches a talkgroup's member list from the engine, lets the user filter it by display name and
 * pick one member, then logs in as that member through an override call. onCreate reads the intent
 * extras, wires the widgets and requests the list; the response fills userList, and populate
 * copies matching entries into filteredUserList, which the adapter reads and highlights against
 * selectedUserLoginDate. login sends the selected member's ids; status 0 completes authentication,
 * while status 7 either opens SecondPhaseActivity or goes through checkDeviceManagement. That
 * method logs in with a stored device id, or asks the engine to issue one when none is stored.
 */
package com.prisatra.aldio2.ui.easylogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivityEasyLoginOverrideBinding;
import com.prisatra.aldio2.ui.BaseAuthActivity;
import com.prisatra.aldio2.ui.DialogDeviceManagement;
import com.prisatra.aldio2.ui.SecondPhaseActivity;
import com.prisatra.aldio2.util.StringUtil;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.base.LoginResponse;
import com.prisatra.aldiov2engine.util.AldioUtil;
import com.prisatra.aldiov2engine.util.FaultNotification;
import com.prisatra.aldiov2engine.util.NumberComparator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class EasyLoginOverrideActivity extends BaseAuthActivity {

    private ActivityEasyLoginOverrideBinding binding;

    /**
     * One member entry as Gson fills it from the member list JSON by field name, so renaming a
     * field breaks the mapping. loginDate is in seconds, and 0 means the member has no login to
     * show.
     */
    private static class UserLoginDate {
        private String displayName;
        private int    talkgroupId;
        private int    talkgroupTenantId;
        private int    userId;
        private long   loginDate;
    }
    /**
     * Envelope of the member list response; only status 0 with a non-empty result is shown.
     */
    private static class UserLoginDateResponse {
        private short                 status;
        private List<UserLoginDate> result;
    }

    private AldioApplication		app;
    private String					dispatchUrl;
    private String					talkgroupToken;
    /**
     * Stays null until the member list response arrives, so populate does nothing before then.
     */
    private List<UserLoginDate>     userList;
    /**
     * The same instance is cleared and refilled by populate, and the adapter reads it directly, so
     * it must never be replaced.
     */
    private final List<UserLoginDate>     filteredUserList = new ArrayList<>();
    private UserListAdapter         userListAdapter;
    /**
     * An empty string means no filter. It changes only on the keyboard Done action or the clear
     * button, never on each keystroke.
     */
    private String                  filterString = "";
    /**
     * Set by a row click and reset to null when a new filter is applied. login dereferences it, so
     * the login button is enabled only while it is set.
     */
    private UserLoginDate           selectedUserLoginDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityEasyLoginOverrideBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Intent intent = getIntent();
        dispatchUrl = intent.getStringExtra("dispatchUrl");
        // Falls back to 0 when the caller sent no tenantId extra.
        int tenantId = intent.getIntExtra("tenantId", 0);
        talkgroupToken = intent.getStringExtra("talkgroupToken");

        app = (AldioApplication) this.getApplication();

        binding.closeButton.setOnClickListener(v -> onReAuthentication());

        binding.loginButton.setOnClickListener(v -> login());

        binding.searchButton.setOnClickListener(this::onSearchClick);
        binding.clearButton.setOnClickListener(this::onClearClick);

        // Only toggles the clear button's visibility; filtering waits for the Done action.
        TextWatcher filterTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final int len = s.length();
                if (len == 0)
                    binding.clearButton.setVisibility(View.GONE);
                else
                    binding.clearButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        };
        binding.filterText.addTextChangedListener(filterTextWatcher);

        // Consumes every editor action by returning true. On Done the selection is dropped and
        // login disabled, because the selected member may not survive the new filter.
        TextView.OnEditorActionListener filterTextListener = (v, actionId, event) -> {

            if(actionId == EditorInfo.IME_ACTION_DONE) {
                selectedUserLoginDate = null;
                binding.loginButton.setEnabled(false);
                filterString = v.getText().toString();
                populate();
                closeKeyboard();
            }
            return true;
        };
        binding.filterText.setOnEditorActionListener(filterTextListener);

       // The second constructor argument is ignored.
       userListAdapter = new UserListAdapter(this, 0);
       binding.userListView.setAdapter(userListAdapter);
       binding.userListView.setOnItemClickListener((parent, view, position, id) -> {
           selectedUserLoginDate = (UserLoginDate) userListAdapter.getItem(position);
           binding.loginButton.setEnabled(true);
           // Re-running populate makes the adapter redraw so the clicked row gets the gray
           // highlight.
           populate();
       });

        Engine.StringResultListener listener = new Engine.StringResultListener() {
            @Override
            public void onResponse(String str, short status) {
                // A non-200 transport status never reaches the JSON parsing; -2001 goes to
                // onServerOrDbDown and any other code shows a network error.
                if (status != 200) {
                    if (status == -2001) {
                        onServerOrDbDown(() -> onReAuthentication());
                    } else {
                        showEasyLoginErrorDialog(getString(R.string.Network_Error_Try_Again), DialogDeviceManagement.EASYLOGIN_OVERRIDE, EasyLoginOverrideActivity.this);
                    }
                    return;
                }

                UserLoginDateResponse response;
                Gson gson = new Gson();
                try {
                    response = gson.fromJson(str, UserLoginDateResponse.class);
                } catch (JsonSyntaxException e) {
                    showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN_OVERRIDE, EasyLoginOverrideActivity.this);
                    return;
                }
                if (response == null) {
                    showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN_OVERRIDE, EasyLoginOverrideActivity.this);
                    return;
                }

                // The payload status is checked for instance faults before the success check, so
                // those statuses take the server-down path rather than the invalid-URL dialog.
                if (FaultNotification.anyInstanceDown(response.status)) {
                    onServerOrDbDown(() -> onReAuthentication());
                    return;
                }

                if (response.status != 0) {
                    showEasyLoginErrorDialog(getString(R.string.Error_Invalid_URL), DialogDeviceManagement.EASYLOGIN_OVERRIDE, EasyLoginOverrideActivity.this);
                    return;
                }

                // userList is assigned even when empty, and in that case the no-user dialog is
                // shown and populate is never called.
                userList = response.result;
                if (userList.size() <= 0) {
                    showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error_No_User), DialogDeviceManagement.EASYLOGIN_OVERRIDE, EasyLoginOverrideActivity.this);
                    return;
                }

                // populate is posted to the UI thread.
                runOnUiThread(EasyLoginOverrideActivity.this::populate);
            }
        };
        // Throws NullPointerException when the application has no engine, before any request is
        // sent.
        Objects.requireNonNull(app.engine).getMemberListForEasyLogin(dispatchUrl, tenantId, talkgroupToken, listener);
    }

    /**
     * Rebuilds filteredUserList from userList with a case-insensitive substring match on
     * displayName. For example, filter "an" keeps "Anna" and "Dan" but drops "Bob". The result is
     * sorted by displayName with NumberComparator, and the adapter is then notified.
     */
    private void populate() {
        if (userList == null)
            return;
        filteredUserList.clear();
        for (UserLoginDate user : userList) {
            if (!filterString.isEmpty() && !StringUtil.containsIgnoreCase(user.displayName, filterString)) {
                continue;
            }
            filteredUserList.add(user);
        }
        Collections.sort(filteredUserList, (o1, o2) -> (new NumberComparator()).compare(o1.displayName, o2.displayName));

        // The notification is posted so the ListView is refreshed on the UI thread wherever
        // populate is called from.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                userListAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Inner adapter that reads the activity's filteredUserList and selectedUserLoginDate, so every
     * change to either needs a notifyDataSetChanged to become visible.
     */
    class UserListAdapter extends BaseAdapter {

        protected LayoutInflater inflater;

        public UserListAdapter(Context context, int unused) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return filteredUserList.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredUserList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever the filter or sort changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call; convertView is not reused.
            View row = inflater.inflate(R.layout.easylogin_member_list_row, null);

            final UserLoginDate user = (UserLoginDate) getItem(position);

            TextView displayName = row.findViewById(R.id.displayName);
            displayName.setText(user.displayName);

            TextView loginDate = row.findViewById(R.id.loginDate);
            // A loginDate of 0 shows the No_Login text. Any other value is seconds scaled to
            // milliseconds, e.g. 1,000,000 becomes 1,000,000,000 before formatting.
            if (user.loginDate == 0)
                loginDate.setText(getResources().getText(R.string.No_Login));
            else
                loginDate.setText(getDate(user.loginDate * 1000L));

            // Matched by userId rather than by reference, so the highlight follows the same member
            // across list rebuilds.
            if (selectedUserLoginDate != null && selectedUserLoginDate.userId == user.userId) {
                row.setBackgroundColor(getResources().getColor(R.color.gray));
            }
            else {
                row.setBackgroundColor(getResources().getColor(R.color.white));
            }

            return row;
        }
    }

    /**
     * Requires a selected member; selectedUserLoginDate is dereferenced when the request is built.
     */
    public void login() {
        Engine.StringResultListener listener = new Engine.StringResultListener() {
            @Override
            public void onResponse(String str, short status) {
                // Non-200 codes other than -2001 reach onAuthFinished: -1004 is passed through
                // unchanged and every other code is reported as -6.
                if (status != 200) {
                    if (status == -2001) {
                        onServerOrDbDown(() -> EasyLoginOverrideActivity.this.onReAuthentication());
                    } else if (status == -1004) {
                        onAuthFinished((short) -1004, EasyLoginOverrideActivity.this, () -> EasyLoginOverrideActivity.this.onReAuthentication());
                    } else {
                        onAuthFinished((short) -6, EasyLoginOverrideActivity.this, () -> EasyLoginOverrideActivity.this.onReAuthentication());
                    }
                    return;
                }
                LoginResponse response;
                Gson gson = new Gson();
                try {
                    response = gson.fromJson(str, LoginResponse.class);
                } catch (JsonSyntaxException e) {
                    showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), 1, EasyLoginOverrideActivity.this);
                    return;
                }
                if (response == null) {
                    showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), 1, EasyLoginOverrideActivity.this);
                    return;
                }

                if (FaultNotification.anyInstanceDown(response.status)) {
                    onServerOrDbDown(() -> EasyLoginOverrideActivity.this.onReAuthentication());
                    return;
                }

                // Status 0 finishes authentication, 7 needs a further step, and any other status
                // shows the invalid-URL dialog.
                switch (response.status) {
                    case 0:
                        // onAuthSucceed is reached only when every login result field is present.
                        if (!response.loginResultAllFieldsNonNull()) {
                            showEasyLoginErrorDialog(getString(R.string.Error_Invalid_URL), DialogDeviceManagement.EASYLOGIN_OVERRIDE, EasyLoginOverrideActivity.this);
                            return;
                        }
                        onAuthSucceed(dispatchUrl, response.loginResult.username, response.loginResult.token,
                                response.loginResult.tenantId, response.loginResult.userId, response.loginResult.talkGroupId);
                        break;
                    // When both are present, secondPhase takes precedence over deviceIdRequire.
                    case 7:
                        if (Objects.nonNull(response.secondPhase)) {
                            if (!response.secondPhaseAllFieldsNonNull()) {
                                showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN_OVERRIDE, EasyLoginOverrideActivity.this);
                                return;
                            }
                            Intent intent = new Intent(EasyLoginOverrideActivity.this, SecondPhaseActivity.class);
                            intent.putExtra("dispatchUrl", dispatchUrl);
                            intent.putExtra("username", response.secondPhase.username);
                            intent.putExtra("method", response.secondPhase.method);
                            intent.putExtra("jwtToken", response.secondPhase.jwtToken);
                            intent.putExtra("confirmKey", response.secondPhase.confirmKey);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            // Started for a result with request code 1.
                            startActivityForResult(intent, 1);
                        } else if (Objects.nonNull(response.deviceIdRequire)) {
                            String jwtToken = response.deviceIdRequire.jwtToken;
                            if (Objects.nonNull(jwtToken)) {
                                // The device check goes ahead only when the response carries a
                                // jwtToken.
                                checkDeviceManagement(dispatchUrl, jwtToken);
                            } else {
                                showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN_OVERRIDE, EasyLoginOverrideActivity.this);
                            }
                        } else {
                            showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN_OVERRIDE, EasyLoginOverrideActivity.this);
                        }
                        break;
                    default:
                        showEasyLoginErrorDialog(getString(R.string.Error_Invalid_URL), DialogDeviceManagement.EASYLOGIN_OVERRIDE, EasyLoginOverrideActivity.this);
                }
            }
        };
        // The tenant id sent is the member's talkgroupTenantId, not the tenantId extra used for
        // the member list.
        Objects.requireNonNull(app.engine).easyLoginOverride2(dispatchUrl, selectedUserLoginDate.talkgroupTenantId, selectedUserLoginDate.userId, talkgroupToken, listener);
    }

    /**
     * Focus moves to the header first so the filter field stops holding it, then the keyboard is
     * hidden using the header's window token.
     */
    private void closeKeyboard() {
        binding.header.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(binding.header.getWindowToken(), 0);
    }

    /**
     * Focuses the filter field and asks for the soft keyboard to open on it.
     */
    public void onSearchClick(View view) {
        binding.filterText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(binding.filterText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Resets both the field text and filterString and shows the full list again. Unlike the Done
     * action, it keeps the current selection and the login button state.
     */
    public void onClearClick(View view) {
        binding.filterText.setText("");
        filterString = "";
        binding.clearButton.setVisibility(View.GONE);
        populate();
        closeKeyboard();
    }

    /**
     * Builds a new formatter on each call and formats the millisecond time in the device's default
     * time zone and locale, e.g. "2024/01/31 13:05:09".
     */
    public String getDate(long milliSeconds) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Branches on whether a device id is already stored. With one, it logs in with that id;
     * without one, it asks the engine to issue an id and stores it.
     */
    private void checkDeviceManagement(String dispatchUrl, String jwtToken) {
        AldioApplication app = (AldioApplication) this.getApplication();

        String deviceId = app.settings.getDeviceId();
        if (deviceId != null) {
            // Non-200 codes are handled as in login except that there is no -2001 branch: -1004
            // passes through and every other code becomes -6.
            Engine.StringResultListener listener = (str, status) -> {
                if (status != 200) {
                    if (status == -1004) {
                        onAuthFinished((short) -1004, EasyLoginOverrideActivity.this, () -> EasyLoginOverrideActivity.this.onReAuthentication());
                    } else {
                        onAuthFinished((short) -6, EasyLoginOverrideActivity.this, () -> EasyLoginOverrideActivity.this.onReAuthentication());
                    }
                    return;
                }

                LoginResponse r;
                Gson gson = new Gson();
                try {
                    r = gson.fromJson(str, LoginResponse.class);
                } catch (JsonSyntaxException e) {
                    // a malformed response shows the error dialog
                    showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN_OVERRIDE, EasyLoginOverrideActivity.this);
                    return;
                }
                if (r == null) {
                    showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN_OVERRIDE, EasyLoginOverrideActivity.this);
                    return;
                }

                switch (r.status) {
                    case 0:
                        // A status of 0 with incomplete login fields shows the generic error
                        // instead of logging in.
                        if (!r.loginResultAllFieldsNonNull()) {
                            showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN_OVERRIDE, EasyLoginOverrideActivity.this);
                            break;
                        }
                        onAuthSucceed(dispatchUrl, r.loginResult.username, r.loginResult.token, r.loginResult.tenantId, r.loginResult.userId, r.loginResult.talkGroupId);
                        break;
                    // These two statuses share the device management dialog, which is given the
                    // stored device id.
                    case -68:
                    case -66:
                        showDeviceManagementErrorDialog(DialogDeviceManagement.EASYLOGIN_OVERRIDE, r.status, deviceId, EasyLoginOverrideActivity.this);
                        break;
                    default:
                        showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN_OVERRIDE, EasyLoginOverrideActivity.this);
                }
            };
            Objects.requireNonNull(app.engine).loginWithDeviceId(dispatchUrl, jwtToken, deviceId, listener);
        } else {
            // Path for a device with no stored id: the engine is asked to issue one.
            Engine.StringResultListener listener = (str, status) -> {
                if (status != 200) {
                    if (status == -1004) {
                        onAuthFinished((short) -1004, EasyLoginOverrideActivity.this, () -> EasyLoginOverrideActivity.this.onReAuthentication());
                    } else {
                        onAuthFinished((short) -6, EasyLoginOverrideActivity.this, () -> EasyLoginOverrideActivity.this.onReAuthentication());
                    }
                    return;
                }

                LoginResponse r;
                Gson gson = new Gson();
                try {
                    r = gson.fromJson(str, LoginResponse.class);
                } catch (JsonSyntaxException e) {
                    // a malformed response shows the error dialog
                    showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN_OVERRIDE, EasyLoginOverrideActivity.this);
                    return;
                }
                if (r == null) {
                    showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN_OVERRIDE, EasyLoginOverrideActivity.this);
                    return;
                }

                switch (r.status) {
                    case -67:
                        // Passes -67 to onAuthFinished with no follow-up callback.
                        onAuthFinished((short) -67, EasyLoginOverrideActivity.this, null);
                        break;
                    case 0:
                        // A new id is stored only when the response carries both the id and its
                        // issuer.
                        if (r.deviceId == null || r.deviceIdIssuer == null) {
                            showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN_OVERRIDE, EasyLoginOverrideActivity.this);
                            break;
                        }
                        app.settings.setDeviceId(r.deviceId);
                        // The issuer is stored as bytesToText of its SHA-256 digest rather than as
                        // the raw value.
                        String hash = AldioUtil.bytesToText(AldioUtil.sha256(r.deviceIdIssuer));
                        app.settings.setDeviceIdIssuer(hash);
                        // On success the device management dialog is shown with status 0 and the
                        // new id; no login happens in this branch.
                        showDeviceManagementErrorDialog(DialogDeviceManagement.EASYLOGIN_OVERRIDE, r.status, r.deviceId, EasyLoginOverrideActivity.this);
                        break;
                    default:
                        showEasyLoginErrorDialog(getString(R.string.Easy_Login_Error), DialogDeviceManagement.EASYLOGIN_OVERRIDE, EasyLoginOverrideActivity.this);
                }
            };
            Objects.requireNonNull(app.engine).issueDeviceId(dispatchUrl, jwtToken, listener);
        }
    }
}
