/*
 * Lists every configurable hardware button together with the action currently bound to it, as read
 * from app.engine: PTT buttons first, then multi-function body buttons, then fixed rows for main,
 * main-long and media. onCreate builds the adapter, registers with EventBus and asks the engine
 * for the chatbot list. When ChatBotPresenceListArrivedEvent arrives on the main thread, the
 * adapter adds the chatbot actions and redraws. Tapping a row opens ButtonDetailSettingActivity
 * with that row's bind type, index and the collected chatbots. Returning from that screen redraws
 * the list, so new bindings appear; onDestroy undoes the registration.
 */
package com.prisatra.aldio2.ui.Setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.base.ButtonAction;
import com.prisatra.aldio2.base.thirdai.ParcelableChatBot;
import com.prisatra.aldio2.databinding.ActivitySettingDevicebuttonBinding;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.UserPresence;
import com.prisatra.aldiov2engine.events.thirdai.ChatBotPresenceListArrivedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceButtonSettingActivity extends AppCompatActivity {

    /**
     * Request code for ButtonDetailSettingActivity; onActivityResult matches it to decide whether
     * to redraw.
     */
    final private int BUTTONDETAIL_REQUEST = 1;

    /**
     * Offsets of the trailing rows, counted from the first row after all PTT and body buttons;
     * getCount adds exactly three such rows.
     */
    private final int UI_INDEX_MAINBUTTON = 0;
    private final int UI_INDEX_MAINBUTTON_LONG = 1;
    private final int UI_INDEX_MEDIA_BUTTON = 2;  // reserved
    private final int UI_INDEX_MAX = 3;

    private DeviceButtonListAdapter deviceButtonListAdapter;
    AldioApplication app;

    ListView listview;
    /**
     * Filled by updateChatBotList and passed whole to the detail screen. Until the event arrives
     * it is empty, so an early tap sends an empty list.
     */
    ArrayList<ParcelableChatBot> parcelableChatBotList = new ArrayList<ParcelableChatBot>();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);// ボリューム変更ボタンで音楽のボリュームを変更
        ActivitySettingDevicebuttonBinding binding = ActivitySettingDevicebuttonBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        listview = binding.buttonList;;
        binding.backButton.setOnClickListener(v -> this.finish());

        // 横画面固定でも、画面が大きい端末では横画面・縦画面の切り替えを許可する
        // 縦画面=phone, 横画面=tablet とみなす
        app =  (AldioApplication)getApplication();
        if(!app.isTablet) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The adapter serves both as the list's data source and as its item-click listener.
        deviceButtonListAdapter = new DeviceButtonListAdapter(this);
        listview.setOnItemClickListener(deviceButtonListAdapter);
        listview.setAdapter(deviceButtonListAdapter);

        // The subscriber is registered before fetchChatBotList is called, so the arrival event
        // finds it; the handler needs the adapter created above.
        EventBus.getDefault().register(this);

        // This UI call ChatBot List
        app.engine.fetchChatBotList(app.engine.getPeerToPeerChannel());
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so no further events reach the adapter of a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, null);
        // Only the button detail request triggers a redraw. resultCode is ignored, because getView
        // rereads every binding from the engine anyway.
        switch (requestCode) {
            case (BUTTONDETAIL_REQUEST):
                deviceButtonListAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * MAIN thread mode is required because the handler changes adapter data and calls
     * notifyDataSetChanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatBotPresenceListArrived(ChatBotPresenceListArrivedEvent event) {
        // ChatBotListが返ってきた。
        deviceButtonListAdapter.updateChatBotList(event.chatBotList);
    }

    /**
     * Rows map to buttons by position: [0, P) are PTT buttons, [P, P+B) are body buttons, then
     * main, main-long and media. For example, with P=2 and B=1, positions 0-1 are PTT, 2 is the
     * multi-function button, 3 is main, 4 is main-long and 5 is media, giving six rows.
     */
    class DeviceButtonListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

        final int numberOfPTTButtons;
        final int numberOfBodyButtons;
        protected final LayoutInflater inflater;
        /**
         * actions maps an engine action code to its display entry, and chatBotActions maps a
         * chatbot userId to its entry. Code 6 (chatbot) exists only after updateChatBotList has
         * run.
         */
        final Map<Integer, ButtonAction> actions = new HashMap<Integer, ButtonAction>();
        final Map<Integer, ButtonAction> chatBotActions = new HashMap<Integer, ButtonAction>();

        public DeviceButtonListAdapter(Context context) {
            super();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The button counts are read once here, so rows do not follow later changes to them
            // unless a new adapter is built.
            numberOfPTTButtons = app.engine.getNumberOfPTTButtons();
            numberOfBodyButtons = app.engine.getNumberOfBodyButtons();
            // int index, String name, int chatBotId
            actions.put(0, new ButtonAction(0, getResources().getString(R.string.ButtonAction_None), 0));
            actions.put(1, new ButtonAction(1, getResources().getString(R.string.ButtonAction_Talk), 0));
            actions.put(2, new ButtonAction(2, getResources().getString(R.string.ButtonAction_Direct_Talk), 0));
            actions.put(3, new ButtonAction(3, getResources().getString(R.string.ButtonAction_Secondary_Talk), 0));
            actions.put(4, new ButtonAction(4, getResources().getString(R.string.ButtonAction_Switch_Status), 0));
            // Code 5 is registered only when the ChatGPT app type is available; a button bound to
            // 5 otherwise shows Unset.
            if(app.engine.checkApps(Const.APPS_TYPE.ChatGPT)) {
                actions.put(5, new ButtonAction(5, getResources().getString(R.string.ButtonAction_Assistant), 0));
            }
            // index=6 is ChatBot
            actions.put(7, new ButtonAction(7, getResources().getString(R.string.ButtonAction_Switch_Group_Next), 0));
            actions.put(8, new ButtonAction(8, getResources().getString(R.string.ButtonAction_Switch_Group_Back), 0));

            // Fixed-phrase actions use codes 100 to 119, and the label adds the title, or 未設定 when
            // the title is empty. The array must hold at least 20 entries, or indexing it throws.
            String[] fixedPhraseTitles = app.engine.getFixedPhraseTitles();
            for (int i=0; i< 20; i++){
                actions.put(100+i, new ButtonAction(100+i,  getResources().getString(R.string.Action_Send_Fixed_Phrase)+" (" + (fixedPhraseTitles[i].length()==0 ? "未設定" : fixedPhraseTitles[i]) +")", 0));
            }
        }

        /**
         * Returns PTT count plus body count plus the three fixed rows. The media row is always
         * counted, even when getView hides it.
         */
        @Override
        public int getCount() {
            // Main, MainLong, Media
            return numberOfPTTButtons + numberOfBodyButtons + 3;
        }

        @Override
        public Object getItem(int position) {
            // Rows are identified by position alone; getItemId returns the position, and no item
            // object is exposed.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call, ignoring convertView. A recycled row would
            // otherwise keep a visible attention text or GONE state from another branch.
            convertView = inflater.inflate(R.layout.listview_detailtext_row, null);

            RelativeLayout row = convertView.findViewById(R.id.row);
            TextView rowName = convertView.findViewById(R.id.RowName);
            TextView attention = convertView.findViewById(R.id.attentionText);
            TextView detailText = convertView.findViewById(R.id.DetailName);


            // PTTボタンかの判定
            if (position < numberOfPTTButtons) {
                // Labels are 1-based, so position 0 shows as button 1.
                String name = getResources().getString(R.string.Button) + (position + 1);
                rowName.setText(name);
                // The engine's action code for this PTT button picks the entry. Code 6 means
                // chatbot, and its name comes from chatBotActions keyed by the button's target id.
                // An unknown code or a missing chatbot, as before the list arrives, shows Unset.
                ButtonAction action = actions.get(app.engine.getButtonActionList()[position]);
                if(action != null && action.index==6){
                    ButtonAction chatBotAction = chatBotActions.get(app.engine.getButtonTargetIdList()[position]);
                    detailText.setText(chatBotAction != null ? chatBotAction.name : getResources().getText(R.string.Unset));
                }else {
                    detailText.setText(action != null ? action.name : getResources().getText(R.string.Unset));
                }
            }
            else if (position-numberOfPTTButtons < numberOfBodyButtons) {
                // Body rows are re-based to start at 0. For example, with 2 PTT buttons, position
                // 3 becomes body index 1 and is labelled 2.
                int newPosition = position - numberOfPTTButtons;
                rowName.setText(getResources().getString(R.string.Multi_Function_Button) + (newPosition + 1));
                ButtonAction action = actions.get(app.engine.getMfbActions()[newPosition]);
                if(action != null && action.index==6){
                    ButtonAction chatBotAction = chatBotActions.get(app.engine.getMfbTargetIdList()[newPosition]);
                    detailText.setText(chatBotAction != null ? chatBotAction.name : getResources().getText(R.string.Unset));
                }else {
                    detailText.setText(action != null ? action.name : getResources().getText(R.string.Unset));
                }
                // Only body, main-long and media rows show an attention note; the fresh inflate
                // keeps it hidden elsewhere.
                attention.setText(R.string.Attention_Multi_Function_Button);
                attention.setVisibility(View.VISIBLE);
            }
            else {
                // Offset into the trailing rows; it is compared against the UI_INDEX constants.
                int newPosition = position - numberOfPTTButtons - numberOfBodyButtons;
                if (newPosition == UI_INDEX_MAINBUTTON) {
                    rowName.setText(getString(R.string.Main_Button));
                    ButtonAction action = actions.get(app.engine.getMainButtonAction()) ;
                    if(action != null && action.index==6) {
                        ButtonAction chatBotAction = chatBotActions.get(app.engine.getMainButtonTargetId());
                        detailText.setText(chatBotAction != null ? chatBotAction.name : getResources().getText(R.string.Unset));
                    }else {
                        detailText.setText(action != null ? action.name : getResources().getText(R.string.Unset));
                    }
                } else if(newPosition == UI_INDEX_MAINBUTTON_LONG){
                    rowName.setText(getString(R.string.Main_Button_Long));
                    ButtonAction action = actions.get(app.engine.getMainButtonLongAction()) ;
                    if(action != null && action.index==6) {
                    ButtonAction chatBotAction = chatBotActions.get(app.engine.getMainButtonLongTargetId());
                    detailText.setText(chatBotAction != null ? chatBotAction.name : getResources().getText(R.string.Unset));
                    }else {
                    detailText.setText(action != null ? action.name : getResources().getText(R.string.Unset));
                    }
                    attention.setText(R.string.Attention_Main_Button_Long);
                    attention.setVisibility(View.VISIBLE);
                } else if (newPosition == UI_INDEX_MEDIA_BUTTON){

                    // The media row is filled only when the Reserved2 app type is available.
                    // Otherwise its inner layout is set to GONE, but the position still exists in
                    // the list.
                    if(app.engine.checkApps(Const.APPS_TYPE.Reserved2)) {
                        rowName.setText(getString(R.string.Media_Button));
                        ButtonAction action = actions.get(app.engine.getMediaButtonAction());
                        if(action != null && action.index==6){
                            ButtonAction chatBotAction = chatBotActions.get(app.engine.getMediaButtonTargetId());
                            detailText.setText(chatBotAction != null ? chatBotAction.name : getResources().getText(R.string.Unset));
                        }else {
                            detailText.setText( action != null ? action.name : getResources().getText(R.string.Unset));
                        }
                        attention.setText(R.string.Attention_Media_Button);
                        attention.setVisibility(View.VISIBLE);
                    }else{
                        row.setVisibility(View.GONE);
                    }
                }
            }

            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The detail screen is started for a result so onActivityResult can redraw with any
            // new binding.
            Intent intent = new Intent(DeviceButtonSettingActivity.this, ButtonDetailSettingActivity.class);
            Bundle data = resolveBundle(position);
            intent.putExtras(data);
            // Sends every chatbot collected so far, so the detail screen can offer them as
            // targets.
            intent.putParcelableArrayListExtra("chatBotList", parcelableChatBotList);
            startActivityForResult(intent, BUTTONDETAIL_REQUEST);
        }

        /**
         * PTT and body rows send both the bind type and a zero-based buttonIndex. The trailing
         * rows send only the bind type, because each of them is a single button.
         */
        private Bundle resolveBundle(int position) {
            Bundle bundle = new Bundle();
            // Check Button position
            int newPosition;
            // Uses the same position ranges as getView, so a tap edits the button shown on that
            // row.
            if (position < numberOfPTTButtons) {
                bundle.putInt("buttonBindType", Const.ButtonBindType.EXTERNAL_DEVICE.getValue());
                bundle.putInt("buttonIndex", position);
            }
            else if (position - numberOfPTTButtons < numberOfBodyButtons) {
                newPosition = position - numberOfPTTButtons;
                bundle.putInt("buttonBindType", Const.ButtonBindType.MultiFunctionButton.getValue());
                bundle.putInt("buttonIndex", newPosition);
            }
            else {
                newPosition = position - numberOfPTTButtons - numberOfBodyButtons;
                if (newPosition == UI_INDEX_MAINBUTTON) {
                    bundle.putInt("buttonBindType", Const.ButtonBindType.MainButton.getValue());
                }
                else if (newPosition == UI_INDEX_MAINBUTTON_LONG) {
                    bundle.putInt("buttonBindType", Const.ButtonBindType.MainButtonLong.getValue());
                }
                else if (newPosition == UI_INDEX_MEDIA_BUTTON) {
                    bundle.putInt("buttonBindType", Const.ButtonBindType.MediaButton.getValue());
                }
            }
            return bundle;
        }

        /**
         * Each presence is stored under its userId for name lookup by target id. Entry 6 in
         * actions is overwritten on each pass, so the last presence supplies it; getView only
         * needs its code to detect a chatbot binding.
         */
        protected void updateChatBotList(List<UserPresence> chatBotPresenceList) {
            for (UserPresence chatBotPresence : chatBotPresenceList) {
                // int index, String name, int chatBotId
                actions.put(6, new ButtonAction(6, chatBotPresence.displayName, chatBotPresence.userId));
                chatBotActions.put(chatBotPresence.userId, new ButtonAction(6, chatBotPresence.displayName, chatBotPresence.userId));
                parcelableChatBotList.add(new ParcelableChatBot(chatBotPresence.userId, chatBotPresence.displayName));
            }
            // The redraw lets rows already bound to code 6 resolve their chatbot names. An empty
            // list still triggers the redraw but adds nothing.
            notifyDataSetChanged();
        }
    }
}
