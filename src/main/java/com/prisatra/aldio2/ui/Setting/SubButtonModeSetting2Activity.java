/*
 * Lets the user pick the action for one sub button, either right or left as chosen by the "index"
 * extra, from a list that marks the current choice with a check image. The adapter holds a fixed
 * list of action entries and appends one mode-11 entry per chat bot when
 * ChatBotPresenceListArrivedEvent arrives; that list is requested in onCreate. A click stores the
 * entry's mode, plus the bot's user id for mode 11, in app.settings under the right-button or
 * left-button keys. Once neither button maps to mode 12, the click also lifts speech restriction.
 * The activity stays subscribed to the bus from onCreate to onDestroy.
 */
package com.prisatra.aldio2.ui.Setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.base.SubButton;
import com.prisatra.aldio2.databinding.ActivitySubbuttonModeSetting2Binding;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.UserPresence;
import com.prisatra.aldiov2engine.events.thirdai.ChatBotPresenceListArrivedEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubButtonModeSetting2Activity extends AppCompatActivity {

    TextView title;
    ListView listview;
    /**
     * Every getter and setter below treats any non-zero value as the left button.
     */
    private int subButtonIndex; // 0 : Right, 1 : Left

    AldioApplication app;

    SubButtonModeListAdapter buttonDetailListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivitySubbuttonModeSetting2Binding binding = ActivitySubbuttonModeSetting2Binding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());

        title = binding.Title;
        listview = binding.actionList;

        binding.backButton.setOnClickListener((v) -> onSettingFinished());

        app = (AldioApplication)getApplication();

        // getExtras() must be non-null. A missing "index" key reads as 0 and selects the right
        // button.
        subButtonIndex = getIntent().getExtras().getInt("index");

        if(!app.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (subButtonIndex == 0)
            title.setText(R.string.SubButtonRight);
        else
            title.setText(R.string.SubButtonLeft);

        buttonDetailListAdapter = new SubButtonModeListAdapter(this);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SubButtonModeListAdapter buttonDetailListAdapter = (SubButtonModeListAdapter)adapterView.getAdapter();
                buttonDetailListAdapter.onItemClick(view, i, l);
            }
        });
        listview.setAdapter(buttonDetailListAdapter);

        // Registering before the fetch lets the arrival event reach onChatBotListReceived.
        EventBus.getDefault().register(this);
        app.engine.fetchChatBotList(app.engine.getPeerToPeerChannel());
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onSettingFinished() {
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    class SubButtonModeListAdapter extends BaseAdapter {
        protected LayoutInflater inflater = null;
        /**
         * List order is display order, and each entry's index is its mode value, not its position.
         * For example, position 3 holds mode 4 and position 4 holds mode 3.
         */
        ArrayList<SubButton> subButtonList = new ArrayList<SubButton>();

        public SubButtonModeListAdapter(Context context) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            subButtonList.add(new SubButton(0, getResources().getString(R.string.Not_Use), 0));
            subButtonList.add(new SubButton(1, getResources().getString(R.string.Read_NFC),0));
            subButtonList.add(new SubButton(2, getResources().getString(R.string.CustomURL),0));
            subButtonList.add(new SubButton(4, getResources().getString(R.string.FaceToTalk_Shortcut),0));
            subButtonList.add(new SubButton(3, getResources().getString(R.string.VOX_Shortcut),0));
            subButtonList.add(new SubButton(5, getResources().getString(R.string.Talk_To_Secondary),0));
            subButtonList.add(new SubButton(7, getResources().getString(R.string.Metadata_Reader),0));
            subButtonList.add(new SubButton(6, getResources().getString(R.string.Screen_Lock),0));
            subButtonList.add(new SubButton(8, getResources().getString(R.string.Send_FixedPhrase),0));
            subButtonList.add(new SubButton(9, getResources().getString(R.string.Direct_Talk),0));
            // The Assistant entry (mode 10) appears only when the engine reports the ChatGPT app.
            // Its presence moves the mode-12 entry from position 10 to position 11.
            if(app.engine.checkApps(Const.APPS_TYPE.ChatGPT))
                subButtonList.add(new SubButton(10, getResources().getString(R.string.Assistant_Sub_Button),0));
            subButtonList.add(new SubButton(12,getResources().getString(R.string.Speech_Restriction_Sub_Button_),0));
        }


        @Override
        public int getCount() {
            return subButtonList.size();
        }

        @Override
        public Object getItem(int i) {
            // No item object is exposed, so getView and onItemClick read subButtonList directly.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The language-row layout is reused here, with languageName as the label and
            // checkImage as the selection mark.
            View itemview = inflater.inflate(R.layout.listview_language_row, null);
            TextView textview = itemview.findViewById(R.id.languageName);
            SubButton item = (SubButton) subButtonList.get(i);
            textview.setText(item.name);

            // When the mode key is enforced, only the label is disabled and greyed to RGB 160.
            if (isEnforcedSetting()) {
                textview.setEnabled(false);
                textview.setTextColor(Color.rgb(160,160,160));
            }

            AppCompatImageView imageview = itemview.findViewById(R.id.checkImage);

            int subButtonMode = getSubButtonMode();
            // mode 11: a chat bot entry, matched by its target id
            if (11 == subButtonMode) {
                // The index test checks one fixed entry. For example, stored mode 3 checks the VOX
                // shortcut row at position 4.
                imageview.setVisibility((item.objectId == getSubButtonModeTargetId()) ? View.VISIBLE : View.INVISIBLE );
            }
            else {
                imageview.setVisibility((item.index == subButtonMode) ? View.VISIBLE : View.INVISIBLE);
            }

            return itemview;
        }

        void onItemClick(View view, int position, long l) {
            SubButton button  = (SubButton) subButtonList.get(position);
            int  mode = button.index;

            // For a bot entry the target id is stored together with mode 11. Every selection then
            // writes its mode and calls notifyDataSetChanged, so the check mark moves.
            if(11 == mode) {
                setSubButtonMode(11);
                setSubButtonModeTargetId(button.objectId);
            }

            setSubButtonMode(mode);
            notifyDataSetChanged();

            // Both buttons are read after the write, so the new choice counts. For example,
            // choosing Not_Use (0) on the right while the left holds 3 gives [0, 3], which lacks
            // 12, so restriction is lifted and Talk.speechRestriction is reset to 0.
            int subButton = (int)app.settings.get("Common.subButtonMode");
            int subButtonLeft = (int)app.settings.get("Common.subButtonLeftMode");
            List<Integer> array = Arrays.asList(subButton, subButtonLeft);

            // Lift speech restriction once neither sub button is assigned to it
            if(app.engine.getSpeechRestricted() && array.contains(12) == false){
                app.engine.setSpeechRestricted(false);
                app.settings.set("Talk.speechRestriction",0);
            }

        }

        /**
         * This helper and the three below pick keys by subButtonIndex: 0 uses the
         * "Common.subButton…" keys and any other value uses the "…Left…" keys.
         */
        private int getSubButtonMode() {
            if (subButtonIndex == 0)
                return (int)app.settings.get("Common.subButtonMode");
            else
                return (int)app.settings.get("Common.subButtonLeftMode");
        }

        private void setSubButtonMode(int m) {
            if (subButtonIndex == 0)
                app.settings.set("Common.subButtonMode", m);
            else
                app.settings.set("Common.subButtonLeftMode", m);
        }

        private int getSubButtonModeTargetId() {
            if (subButtonIndex == 0)
                return (int) app.settings.get("Common.subButtonTargetId");
            else
                return (int) app.settings.get("Common.subButtonLeftTargetId");
        }

        private void setSubButtonModeTargetId(int targetId) {
            if (subButtonIndex == 0)
                app.settings.set("Common.subButtonTargetId", targetId);
            else
                app.settings.set("Common.subButtonLeftTargetId", targetId);
        }

        /**
         * Enforcement is checked only on the mode key, not on the target-id key.
         */
        private boolean isEnforcedSetting() {
            if (subButtonIndex == 0)
                return app.settings.isEnforcedSetting("Common.subButtonMode");
            else
                return app.settings.isEnforcedSetting("Common.subButtonLeftMode");

        }

        /**
         * Each event appends its bots after the current entries, and entries already in the list
         * are kept.
         */
        protected void updateChatBotList(List<UserPresence> chatBotList) {
            for (UserPresence chatBot: chatBotList) {
                subButtonList.add(new SubButton(11, chatBot.displayName, chatBot.userId));
            }
            notifyDataSetChanged();
        }
    }

    /////////////////////////////////////////////////////
    // 対話BOTリスト受信イベント
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatBotListReceived(ChatBotPresenceListArrivedEvent event) {
        // Main-thread delivery means the adapter list and notifyDataSetChanged run on the UI
        // thread.
        buttonDetailListAdapter.updateChatBotList(event.chatBotList);
    }

}
