/*
 * Shows a searchable list of members and AI assistants. On start it subscribes to the EventBus and
 * asks the engine for a talkgroup URL, the presence list of the primary channel and, if a
 * peer-to-peer channel exists, the chatbot list. A 5-second timeout shows an error unless a
 * presence list arrives first. Arriving events fill the source lists, and populate() flattens them
 * into headers and rows that the adapter draws. Tapping an assistant sets it as the peer-to-peer
 * target and closes the screen, tapping yourself does nothing, and tapping anyone else opens a
 * member menu dialog.
 */
package com.prisatra.aldio2.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivityMemberListBinding;
import com.prisatra.aldio2.events.PresenceListArrivedEvent;
import com.prisatra.aldio2.util.HandlerEx;
import com.prisatra.aldio2.util.StringUtil;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.UserPresence;
import com.prisatra.aldiov2engine.events.StringArrivedEvent;
import com.prisatra.aldiov2engine.events.thirdai.ChatBotPresenceListArrivedEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MemberListActivity extends AppCompatActivity {

    /**
     * Used for the current user's own row: a display name "Ann" and a Memberlist_Myself text T
     * give "Ann (T)".
     */
    private final static String MEMBERLIST_MYSELF_FORMAT = "%s (%s)";

    private AldioApplication app;
    
    LinearLayout header;
    EditText filterText;
    ProgressBar progressBar;
    AppCompatImageButton clearButton;
    FrameLayout backLayout;
    TextView errorMessage;
    Button easyLoginButton;
    /**
     * Holds the pending timeout runnable between onStart and the arrival of the presence list.
     */
    private final HandlerEx handler = new HandlerEx();
    private Runnable timeout;
    /**
     * Result code of the last talkgroup URL reply; onStart declares a local of the same name, so
     * this field is written only by onGetUrlRes.
     */
    private short status;

    /**
     * The filtered lists are refilled by populate() alongside listElements, but the adapter reads
     * only listElements.
     */
    private List<UserPresence> filteredOnlineUsers = new ArrayList<UserPresence>();
    private List<UserPresence> filteredOfflineUsers = new ArrayList<UserPresence>();
    private List<UserPresence> filteredAssistantUsers = new ArrayList<UserPresence>();
    /**
     * Source lists: online and offline are replaced by the presence event, while assistants are
     * cleared in onStart and appended by both event handlers.
     */
    private List<UserPresence> onlineUsers = new ArrayList<UserPresence>();
    private List<UserPresence> offlineUsers = new ArrayList<UserPresence>();
    private List<UserPresence> assistantUsers = new ArrayList<UserPresence>();

    private MemberListAdapter memberListAdapter;
    /**
     * Flat sequence the adapter reads, so a ListView position is an index into it; header entries
     * carry a null user.
     */
    private List<ListElement> listElements = new ArrayList<ListElement>();

    /**
     * An empty string disables filtering; the value changes only on the keyboard's Done action or
     * the clear button, not on every keystroke.
     */
    private String filterString = "";

    ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityMemberListBinding binding = ActivityMemberListBinding.inflate(getLayoutInflater());
        // Makes the hardware volume keys adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(binding.getRoot());

        this.header = binding.header;
        this.backLayout = binding.backLayout;
        this.errorMessage = binding.errorMessage;
        this.progressBar = binding.progressBar;
        this.listview = binding.memberListView;
        this.filterText = binding.filterText;
        this.clearButton = binding.clearButton;

        this.easyLoginButton = binding.easyLoginButton;
        this.easyLoginButton.setOnClickListener(this::onEasyLoginClick);
        this.clearButton.setOnClickListener(this::onClearClick);
        binding.searchButton.setOnClickListener(this::onSearchClick);
        binding.backButton.setOnClickListener(view -> finish());
        this.filterText.setOnEditorActionListener(this::onEditorAction);
        // This watcher only toggles the clear button; the list is refiltered only on Done or
        // clear.
        this.filterText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() == 0) {
                    MemberListActivity.this.clearButton.setVisibility(View.GONE);
                }
                else {
                    MemberListActivity.this.clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        app = (AldioApplication) this.getApplication();
        // Phones are locked to portrait, while tablets keep free rotation.
        if (!app.isTablet) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        memberListAdapter = new MemberListAdapter(this, 0);
        listview.setAdapter(memberListAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListElement element = (ListElement)memberListAdapter.getItem(position);
                // Header rows have no user, so taps on them are ignored.
                if (element.user == null)
                    return;

                // Covers both the built-in ChatGPT entry added in onPresenceListArrivedEvent and
                // the bots the engine reports as chatbots.
                if (element.user.userId == Const.ASSISTANT_USERID.ChatGPT.getValue() || Engine.getInstance().isChatBot(element.user.userId)) {
                    Engine.getInstance().setPeerToPeerTarget(element.user.userTenantId, element.user.userId, element.user.displayName);
                    app.recentList.addRecentPeerToPeer(element.user.userTenantId, element.user.userId, element.user.displayName);
                    //close the list with the assistant set as peer-to-peer target
                    finish();
                }
                else if (element.user.userTenantId == app.engine.getCurrentTenantId() && element.user.userId == app.engine.getCurrentUserId()) {
                    //if Myself clicked, do nothing
                    return;
                }
                else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("targetTenantId", element.user.userTenantId);
                    bundle.putInt("targetUserId", element.user.userId);
                    bundle.putString("displayName", element.user.displayName);
                    // Online status is passed as true only when the presence value is 1.
                    bundle.putBoolean("onlineStatus", element.user.status.getValue() == 1);
                    MemberMenuDialog dialog = new MemberMenuDialog();
                    dialog.setArguments(bundle);
                    dialog.show(getSupportFragmentManager(), "member_menu");
                }
            }
        });

        timeout = new Runnable() {
            @Override
            public void run() {
                showErrorMessage();
            }
        };

        // Stays hidden until onGetUrlRes reports result code 0.
        easyLoginButton.setVisibility(View.GONE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means the engine's replies are delivered
        // only while the activity is started.
        EventBus.getDefault().register(this);

        CommServerChannel primaryChannel = app.engine.getPrimaryChannel();
        app.engine.getTalkgroupUrl(primaryChannel);

        // A nonzero result means the request failed at once, so the error is shown without waiting
        // for the timeout.
        short status = app.engine.getPresenceList(primaryChannel);

        //add chatbot list to memberlist
        assistantUsers.clear();
        // Both handlers only append to assistantUsers, so it is cleared on each start to drop
        // entries from an earlier start.
        CommServerChannel chatbotChannel = app.engine.getPeerToPeerChannel();
        if (chatbotChannel != null) {
            app.engine.fetchChatBotList(chatbotChannel);
        }

        if (status == 0)
        {
            // Passes timeout as both the runnable and the second argument;
            // onPresenceListArrivedEvent cancels with the same object.
            handler.MyPostDelayed(timeout, timeout, 5000L);
        }
        else {
            showErrorMessage();
        }
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Replaces the spinner with the error text; nothing in this class hides the error again.
     */
    private void showErrorMessage() {
        progressBar.setVisibility(View.GONE);
        errorMessage.setVisibility(View.VISIBLE);
    }

    void closeKeyboard() {
        // hide keyboard
        header.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(header.getWindowToken(), 0);
    }

    private String url = null;
    /**
     * Runs on the main thread; the URL is stored whatever the result, but the easy login button
     * appears only for result code 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetUrlRes(StringArrivedEvent e)
    {
        url = e.getStr();
        status = e.getResultCode();
        if (status == 0) {
            this.easyLoginButton.setVisibility(View.VISIBLE);
        }
    }

    private DialogEasyLoginFromClient dialogEasyLoginFromClient;
    /**
     * Hands the stored URL to the easy login dialog under the "url" key.
     */
    void onEasyLoginClick(View view)
    {
        dialogEasyLoginFromClient = new DialogEasyLoginFromClient();

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        dialogEasyLoginFromClient.setArguments(bundle);

        dialogEasyLoginFromClient.show(getSupportFragmentManager(), "DialogEasyLoginFromClient");
    }

    /**
     * Focuses the filter field and asks for the soft keyboard; filtering itself happens later in
     * onEditorAction.
     */
    void onSearchClick(View view)
    {
        filterText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(filterText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Clears both the field and the applied filter before repopulating, so the full list returns
     * at once.
     */
    void onClearClick(View view) {
        filterText.setText("");
        filterString = "";
        clearButton.setVisibility(View.GONE);
        populate();
        closeKeyboard();
    }

    void onTextChanged(CharSequence s) {
        if (s.length() == 0) {
            clearButton.setVisibility(View.GONE);
        }
        else {
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the Done action applies the filter, but true is returned for every action, so the field
     * consumes them all.
     */
    boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            filterString = v.getText().toString();
            populate();
            closeKeyboard();
        }
        return true;
    }

    /**
     * Rebuilds listElements from scratch in a fixed order: the bot header (only when any assistant
     * exists, even if the filter hides all of them), matching assistants, the user header
     * (always), then matching online and offline users. With one assistant and a filter matched
     * only by one online user, the result is BOT_HEADER, USER_HEADER and that user.
     */
    void populate() {
        filteredOnlineUsers.clear();
        filteredOfflineUsers.clear();
        filteredAssistantUsers.clear();
        listElements.clear();

        // Add the chatbot header
        if (!assistantUsers.isEmpty()) {
            addListElement(null, ListElement.listType.BOT_HEADER);
        }
        for (UserPresence user : assistantUsers) {
            if (filterString.isEmpty() || StringUtil.containsIgnoreCase(user.displayName, filterString)) {
                filteredAssistantUsers.add(user);
                addListElement(user, ListElement.listType.ASSISTANT);
            }
        }

        addListElement(null, ListElement.listType.USER_HEADER);
        for (UserPresence user: onlineUsers) {
            if (filterString.isEmpty() || StringUtil.containsIgnoreCase(user.displayName, filterString)) {
                filteredOnlineUsers.add(user);
                addListElement(user, ListElement.listType.ONLINE);
            }
        }
        for (UserPresence user: offlineUsers) {
            if (filterString.isEmpty() || StringUtil.containsIgnoreCase(user.displayName, filterString)) {
                filteredOfflineUsers.add(user);
                addListElement(user, ListElement.listType.OFFLINE);
            }
        }

        // Without this call the ListView would keep drawing the old element count and rows.
        memberListAdapter.notifyDataSetChanged();
    }

    void addListElement(UserPresence presence, ListElement.listType type) {
        ListElement element = new ListElement(presence, type);
        listElements.add(element);
    }

    /**
     * Runs on the main thread; cancelling the timeout first keeps a late runnable from showing the
     * error over a list that did arrive.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPresenceListArrivedEvent(PresenceListArrivedEvent e)
    {
        handler.removeCallbacksAndMessages(timeout);
        backLayout.setVisibility(View.GONE);

        // Moves the current user to the front of the online list, so [Ann, Me, Bob] becomes [Me,
        // Ann, Bob]; the break stops the loop right after the list is changed.
        for (int i = 0; i < e.onlineUsers.size(); i++) {
            UserPresence user = e.onlineUsers.get(i);
            if (user.userTenantId == app.engine.getCurrentTenantId() && user.userId == app.engine.getCurrentUserId()) {
                e.onlineUsers.remove(i);
                e.onlineUsers.add(0, user);
                break;
            }
        }

        //add Assistant to user list
        if (app.engine.checkApps(Const.APPS_TYPE.ChatGPT)) {
            UserPresence chatgptUser = new UserPresence();
            chatgptUser.userTenantId = app.engine.getCurrentTenantId();
            chatgptUser.userId = Const.ASSISTANT_USERID.ChatGPT.getValue();
            chatgptUser.displayName = getResources().getString(R.string.Assistant_Member);
            chatgptUser.status = UserPresence.PresenceStatus.ONLINE;

            assistantUsers.add(chatgptUser);
        }
        // The event's lists are adopted as they are, including the reordering done above.
        onlineUsers = e.onlineUsers;
        offlineUsers = e.offlineUsers;
        populate();
    }

    /**
     * Chatbots are appended after whatever assistantUsers already holds, so their position depends
     * on which event arrives first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatBotPresenceListArrivedEvent(ChatBotPresenceListArrivedEvent e)
    {
        //add Thirdai chat bots to the bot list
        assistantUsers.addAll(e.chatBotList);

        populate();
    }

    public void onBackButton(View v) {
        finish();
    }

    /**
     * Returns the chosen tenant and user ids to the caller as an OK result and closes the screen.
     */
    public void openPeerLocation(int tenantId, int userId) {

        Intent intent = new Intent();
        intent.putExtra("tenantId", tenantId);
        intent.putExtra("userId", userId);
        setResult(RESULT_OK, intent);

        finish();
    }

    /**
     * Draws each ListElement by its type; every call inflates a fresh view and does not reuse
     * convertView.
     */
    class MemberListAdapter extends BaseAdapter {

        protected LayoutInflater inflater;

        public MemberListAdapter(Context context, int resource) {
            this.inflater = (LayoutInflater) context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return listElements.size();
        }

        /**
         * Returns a ListElement; callers cast it back to read the user and type.
         */
        public Object getItem(int position) {
            return listElements.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ListElement element = (ListElement)getItem(position);
            TextView displayName;
            TextView userStatus;
            AppCompatImageView presenceStatus;
            switch (element.type) {
                case ONLINE:
                case OFFLINE:
                case ASSISTANT:
                    // People and assistants share the binding code below but use different row
                    // layouts.
                    if (element.type == ListElement.listType.ONLINE || element.type == ListElement.listType.OFFLINE) {
                        convertView = inflater.inflate(R.layout.member_list_row, null);
                    }
                    else {
                        convertView = inflater.inflate(R.layout.member_list_assistant, null);
                    }

                    displayName = convertView.findViewById(R.id.displayName);
                    userStatus = convertView.findViewById(R.id.userStatus);
                    //check if this is my own user
                    if (element.user.userTenantId == app.engine.getCurrentTenantId() && element.user.userId == app.engine.getCurrentUserId()) {
                        String myselfName = String.format(MEMBERLIST_MYSELF_FORMAT, element.user.displayName, getResources().getString(R.string.Memberlist_Myself));
                        displayName.setText(myselfName);
                    }
                    else {
                        displayName.setText(element.user.displayName);
                    }

                    // status code 1: user is on a call
                    if (element.user.userStatusCode == 1) {
                        userStatus.setText(R.string.On_Call_Status);
                    }
                    else {
                        userStatus.setText(element.user.userStatus);
                    }
                    presenceStatus = convertView.findViewById(R.id.presenceStatus);

                    // The icon follows the element type set in populate(), not the user's presence
                    // field.
                    if (element.type == ListElement.listType.ONLINE) {
                        presenceStatus.setImageResource(R.drawable.member_list_status_on);
                    }
                    else if (element.type == ListElement.listType.OFFLINE) {
                        presenceStatus.setImageResource(R.drawable.member_list_status_off);
                    }
                    else if (element.type == ListElement.listType.ASSISTANT) {
                        presenceStatus.setImageResource(R.drawable.assistant_white);
                    }

                    break;
                case BOT_HEADER:
                    convertView = inflater.inflate(R.layout.member_list_header, null);
                    displayName = convertView.findViewById(R.id.displayName);
                    displayName.setText(R.string.Talk_To_AI);
                    break;
                case USER_HEADER:
                    convertView = inflater.inflate(R.layout.member_list_header, null);
                    displayName = convertView.findViewById(R.id.displayName);
                    // The count is the size of the whole online list, so it ignores the filter and
                    // includes the current user.
                    displayName.setText(getResources().getString(R.string.Connected_Number, onlineUsers.size()));
                    break;
                // Every listType value is handled above; this branch is reached only if the type
                // is not one of them.
                default:
                    return null;
            }

            return convertView;
        }
    }

    /**
     * Pairs a presence entry with its row type; header elements carry a null user.
     */
    private static class ListElement {
        /**
         * Each type has a byte code, and getEnum maps a code back, returning null for codes other
         * than 0, 1, 2, 10 and 11.
         */
        public enum listType
        {
            OFFLINE((byte)0),
            ONLINE((byte)1),
            ASSISTANT((byte)2),
            BOT_HEADER((byte)10),
            USER_HEADER((byte)11);

            private byte value;

            listType(byte value) {
                this.value = value;
            }

            public byte getValue() {
                return value;
            }

            public static listType getEnum(byte value) {
                switch (value) {
                    case 0:
                        return OFFLINE;
                    case 1:
                        return ONLINE;
                    case 2:
                        return ASSISTANT;
                    case 10:
                        return BOT_HEADER;
                    case 11:
                        return USER_HEADER;
                    default:
                        return null;
                }
            }
        }

        public ListElement(UserPresence user, listType type) {
            this.user = user;
            this.type = type;
        }

        UserPresence user;
        ListElement.listType type;
    }
}
