/*
 * Shows a checkable list of actions that can be bound to one button and saves the user's choice.
 * onCreate reads the button kind, the slot index and the chat bot list from the intent extras,
 * then gives them to the inner adapter, which both draws the rows and handles clicks. The adapter
 * takes the engine's per-slot action and target id arrays once. A click either writes into those
 * arrays or calls the engine's single-button setters, stores the same values in app settings, and
 * redraws the list so the check mark moves. The back button ends the screen with RESULT_OK and an
 * empty result intent.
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
import com.prisatra.aldio2.base.ButtonAction;
import com.prisatra.aldio2.base.thirdai.ParcelableChatBot;
import com.prisatra.aldio2.databinding.ActivitySettingButtondetailBinding;
import com.prisatra.aldiov2engine.Const;

import java.util.ArrayList;

public class ButtonDetailSettingActivity extends AppCompatActivity {
    ListView listview;
    AldioApplication app;

    private ButtonDetailListAdapter buttonDetailListAdapter;

    // アクションのボタン別割り当て
    private int buttonIndex;
    /**
     * Chooses which engine getters and setters the adapter uses. buttonIndex is only read for
     * EXTERNAL_DEVICE and MultiFunctionButton, where it indexes the per-slot arrays; the
     * single-button kinds ignore it.
     */
    private Const.ButtonBindType buttonBindType;

    /**
     * Chat bots offered as extra rows, one row per bot. The adapter constructor iterates this list
     * unless the kind is MediaButton.
     */
    private ArrayList<ParcelableChatBot> chatBotList;


    /**
     * Called when the activity is first created.
     * This is where we do our initialization.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The hardware volume keys adjust the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivitySettingButtondetailBinding binding = ActivitySettingButtondetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        listview = binding.actionList;

        binding.backButton.setOnClickListener(view -> onSettingFinished());

        app = (AldioApplication) getApplication();
        if (!app.isTablet) this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);      // 画面回転を禁止

        // Extra情報から各フラグを読み込む
        Bundle extras = getIntent().getExtras();

        // All three fields must be assigned before the adapter is created below, because its
        // constructor reads them.
        buttonBindType = Const.ButtonBindType.getEnum(extras.getInt("buttonBindType"));
        buttonIndex = extras.getInt("buttonIndex");
        chatBotList = extras.getParcelableArrayList("chatBotList");

        buttonDetailListAdapter = new ButtonDetailListAdapter(ButtonDetailSettingActivity.this);
        // The same adapter object is both the data source and the click listener, so a click
        // updates the arrays that getView draws from.
        listview.setOnItemClickListener(buttonDetailListAdapter);
        listview.setAdapter(buttonDetailListAdapter);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * Used by the back button. Settings are already saved on each click, so nothing is written
     * here.
     */
    public void onSettingFinished() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Builds the action rows once in its constructor and compares each row against the current
     * binding on every getView. Each row is built with the action code first and the chat bot id
     * last (0 when there is none), and these are read back as index and targetId.
     */
    class ButtonDetailListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        final ArrayList<ButtonAction> actions = new ArrayList<>();

        protected final LayoutInflater inflater;
        final int[] buttonBind;
        final int[] defaultServerButtonBind;
        final int[] mfb;
        final int[] buttonTargetBindId;
        final int[] mfbTargetId;

        public ButtonDetailListAdapter(Context context) {

            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            // These arrays come from the engine once, when the adapter is built. onItemClick
            // changes them in place and hands them back to the engine, and getView reads them
            // instead of asking the engine again.
            buttonBind = app.engine.getButtonActionList();
            defaultServerButtonBind = app.engine.getDefaultServerButtonActionList();
            mfb = app.engine.getMfbActions();
            buttonTargetBindId = app.engine.getButtonTargetIdList();
            mfbTargetId = app.engine.getMfbTargetIdList();

            actions.add(new ButtonAction(0, getResources().getString(R.string.ButtonAction_None), 0));
            actions.add(new ButtonAction(1, getResources().getString(R.string.ButtonAction_Talk), 0));
            // Media buttons get only None, Talk and the fixed phrases. The other built-in actions
            // and the chat bot rows are left out for them.
            if (buttonBindType != Const.ButtonBindType.MediaButton) {
                actions.add(new ButtonAction(2, getResources().getString(R.string.ButtonAction_Direct_Talk), 0));
                actions.add(new ButtonAction(3, getResources().getString(R.string.ButtonAction_Secondary_Talk), 0));
                actions.add(new ButtonAction(4, getResources().getString(R.string.ButtonAction_Switch_Status), 0));
                if (app.engine.checkApps(Const.APPS_TYPE.ChatGPT)) {
                    // 「アシスタント」については、ChatGPTが使える場合にのみ加える
                    actions.add(new ButtonAction(5, getResources().getString(R.string.ButtonAction_Assistant), 0));
                }
                actions.add(new ButtonAction(7, getResources().getString(R.string.ButtonAction_Switch_Group_Next), 0));
                actions.add(new ButtonAction(8, getResources().getString(R.string.ButtonAction_Switch_Group_Back), 0));
            }
            // ラベルをローカライズしたリストを作成(固定文)
            String[] fpTitles = app.engine.getFixedPhraseTitles();
            // Adds exactly 20 fixed-phrase rows with codes 100 to 119, so fpTitles must hold at
            // least 20 entries. For example, i = 3 gives code 103, labelled with that phrase's
            // title in parentheses, or with the Unset string when the title is empty.
            for (int i = 0; i < 20; i++) {
                actions.add(new ButtonAction(100 + i, getResources().getString(R.string.Action_Send_Fixed_Phrase) +
                        " (" + (fpTitles[i].length() == 0 ? getResources().getString(R.string.Unset) : fpTitles[i]) + ")", 0));
            }
            if (buttonBindType != Const.ButtonBindType.MediaButton) {
                // Every chat bot shares action code 6 and is told apart only by its id. That is
                // why getView compares targetId for these rows.
                for (ParcelableChatBot chatBot : chatBotList) {
                    actions.add(new ButtonAction(6, chatBot.getDisplayName(), chatBot.getId()));
                }
            }
        }

        @Override
        public int getCount() { return actions.size(); }

        /**
         * Gray used for labels whose binding is enforced by the common settings.
         */
        final int g_gray = Color.rgb(160, 160, 160);

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on each call, so the disabled gray state set for an enforced
            // row never carries over to another position.
            View row = inflater.inflate(R.layout.listview_language_row, null);

            TextView name = row.findViewById(R.id.languageName);
            ButtonAction action = (ButtonAction) actions.get(position);
            name.setText(action.name);

            final AppCompatImageView checkImage = row.findViewById(R.id.checkImage);
            // For a chat bot row, the check shows when the stored target id equals this bot's id.
            // With three bot rows, all coded 6, only the one whose id matches is checked.
            if (action.index == 6) {     // チャットボットへの割り当ての場合
                switch (buttonBindType) {
                    case EXTERNAL_DEVICE:
                        checkImage.setVisibility(action.targetId == buttonTargetBindId[buttonIndex] ? View.VISIBLE : View.INVISIBLE);
                        break;
                    case MainButton:
                        checkImage.setVisibility(action.targetId == app.engine.getMainButtonTargetId() ? View.VISIBLE : View.INVISIBLE);
                        break;
                    case MultiFunctionButton:
                        checkImage.setVisibility(action.targetId == mfbTargetId[buttonIndex] ? View.VISIBLE : View.INVISIBLE);
                        break;
                    case MainButtonLong:
                        checkImage.setVisibility(action.targetId == app.engine.getMainButtonLongTargetId() ? View.VISIBLE : View.INVISIBLE);
                        break;
                    case MediaButton:
                        checkImage.setVisibility(action.targetId == app.engine.getMediaButtonTargetId() ? View.VISIBLE : View.INVISIBLE);
                        break;
                }
            } else {
                // Other rows compare the action code only, so a slot bound to a chat bot (code 6)
                // checks none of these rows.
                switch (buttonBindType) {
                    case EXTERNAL_DEVICE:
                        checkImage.setVisibility(action.index == buttonBind[buttonIndex] ? View.VISIBLE : View.INVISIBLE);
                        // 共通設定で強制されている場合、それを上書きすることはできない
                        if (app.settings.isEnforcedSetting("Common.buttonBind") && defaultServerButtonBind[buttonIndex] != -1) {
                            // Only the label is disabled; the row still receives clicks, and
                            // onItemClick applies the same test to ignore them. A server default
                            // of -1 for this slot keeps it editable even when the setting is
                            // enforced.
                            name.setEnabled(false);
                            name.setTextColor(g_gray);
                        }
                        break;
                    case MainButton:
                        checkImage.setVisibility(action.index == app.engine.getMainButtonAction() ? View.VISIBLE : View.INVISIBLE);
                        break;
                    case MultiFunctionButton:
                        checkImage.setVisibility(action.index == mfb[buttonIndex] ? View.VISIBLE : View.INVISIBLE);
                        break;
                    case MainButtonLong:
                        checkImage.setVisibility(action.index == app.engine.getMainButtonLongAction() ? View.VISIBLE : View.INVISIBLE);
                        break;
                    case MediaButton:
                        checkImage.setVisibility(action.index == app.engine.getMediaButtonAction() ? View.VISIBLE : View.INVISIBLE);
                        break;
                }
            }
            return row;
        }

        @Override
        public Object getItem(int position) { return null; }        // not implemented

        @Override
        public long getItemId(int position) { return position; }

        /**
         * アクションがクリックされた場合に設定をセットする
         * @param parent The AdapterView where the click happened.
         * @param view The view within the AdapterView that was clicked (this
         *            will be a view provided by the adapter)
         * @param position The position of the view in the adapter.
         * @param id The row id of the item that was clicked.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each case updates the engine first and then the stored setting, with the same action
            // code and target id. Non-chat rows carry a target id of 0, which overwrites any
            // earlier chat bot target.
            ButtonAction action = (ButtonAction)actions.get(position);
            switch (buttonBindType) {
                case EXTERNAL_DEVICE:
                    // An enforced external-device slot is left unchanged. The break still reaches
                    // notifyDataSetChanged.
                    if (app.settings.isEnforcedSetting("Common.buttonBind") && defaultServerButtonBind[buttonIndex] != -1) break;
                    buttonBind[buttonIndex] = action.index;
                    buttonTargetBindId[buttonIndex] = action.targetId;
                    app.engine.setButtonActionList(buttonBind);
                    app.engine.setButtonTargetIdList(buttonTargetBindId);
                    // 設定への切り出し
                    app.settings.set("Common.buttonBind", buttonBind.clone());
                    // Both calls pass clones, so the arrays given to settings are separate from
                    // the ones this adapter keeps changing in place.
                    app.settings.set("Common.buttonTargetBindId", buttonTargetBindId.clone());
                    break;
                case MainButton:
                    app.engine.setMainButtonAction(action.index);
                    app.engine.setMainButtonTargetId(action.targetId);
                    app.settings.set("Common.mainButtonAction", action.index);
                    app.settings.set("Common.mainButtonTargetId", action.targetId);
                    break;
                case MultiFunctionButton:
                    mfb[buttonIndex] = action.index;
                    mfbTargetId[buttonIndex] = action.targetId;
                    app.engine.setMfbActions(mfb);
                    app.engine.setMfbTargetIdList(mfbTargetId);
                    // 設定への切り出し
                    app.settings.set("Common.mfb", mfb.clone());
                    // As in the external-device case, the stored arrays are clones of the
                    // adapter's working copies.
                    app.settings.set("Common.mfbTargetId", mfbTargetId.clone());
                    break;
                case MainButtonLong:
                    app.engine.setMainButtonLongAction(action.index);
                    app.engine.setMainButtonLongTargetId(action.targetId);
                    app.settings.set("Common.mainButtonLongAction", action.index);
                    app.settings.set("Common.mainButtonLongTargetId", action.targetId);
                    break;
                case MediaButton:
                    app.engine.setMediaButtonAction(action.index);
                    app.engine.setMediaButtonTargetId(action.targetId);
                    app.settings.set("Common.mediaButtonAction", action.index);
                    app.settings.set("Common.mediaButtonTargetId", action.targetId);
                    break;
            }
            // Reruns getView for the visible rows so the check mark follows the new binding.
            notifyDataSetChanged();
        }
    }
}
