/*
 * Edits one fixed-phrase slot, chosen by the "fixedPhraseIndex" extra: its title and a list of at
 * most five entries. Each entry is a sound, alert or MML entry marked by a prefix, or otherwise
 * plain text. The fixedPhrase list is shared with the list adapter, and each add, edit or removal
 * rewrites the whole list as a String array under "Common.fixedPhraseN" (N is the index plus one).
 * Observers registered in onCreate pass settings changes for the slot to the engine and are
 * removed in onDestroy. The show* methods open dialogs with a phraseIndex where -1 means a new
 * entry, and setPhrase, removePhrase and setTitle store the results and redraw.
 */
package com.prisatra.aldio2.ui.Setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivitySettingEditphraseBinding;
import com.prisatra.aldio2.settings.Settings;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.chat.AlertSoundQueue;
import com.prisatra.aldiov2engine.chat.ChatClient;
import com.prisatra.aldiov2engine.chat.MediaSoundQueue;
import com.prisatra.aldiov2engine.chat.MmlSoundQueue;
import com.prisatra.aldiov2engine.chat.TTSSoundQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EditPhraseSettingActivity extends AppCompatActivity {
    AldioApplication app;
    ListView listview;
    RelativeLayout addButton;
    TextView editPhraseSettingTitle;
    /**
     * This same list instance is handed to the adapter, so changing it here and calling
     * notifyDataSetChanged is all that is needed to refresh the rows.
     */
    private List<String> fixedPhrase = new ArrayList<>();
    private String fixedPhraseTitle = "";
    private EditPhraseListAdapter editPhraseListAdapter;
    private String[] soundTitle;
    private String[] alertTitle;
    /**
     * One-based slot number used to build the settings keys.
     */
    private String displayNumber;
    private String path;
    private String titlePath;
    private int fixedPhraseIndex;
    DialogPhraseEditText dialogPhraseEditText;
    DialogSelectSound dialogSelectSound;
    DialogSelectAlert dialogSelectAlert;
    DialogPhraseEditTitle dialogPhraseEditTitle;
    DialogAddPhrase dialogAddPhrase;
    DialogMmlEditText dialogMmlEditText;
    private Settings.OnSettingChangedListener phraseObserver;
    private Settings.OnSettingChangedListener titleObserver;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activity内でのボリュームキーで音楽ストリームの音量を変更するため
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivitySettingEditphraseBinding binding = ActivitySettingEditphraseBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        listview = binding.editPhraseList;
        addButton = binding.addButton;
        editPhraseSettingTitle = binding.editPhraseSettingTitle;

        addButton.setOnClickListener(v -> onAddButton());
        binding.playButton.setOnClickListener(v -> onPlayButton());
        binding.backButton.setOnClickListener(v -> onBackButton(v));

        app = (AldioApplication)getApplication();
        if(!app.isTablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        soundTitle = getResources().getStringArray(R.array.FixedPhraseSoundList);
        alertTitle = getResources().getStringArray(R.array.FixedPhraseAlertList);
        Intent intent = getIntent();
        // For example, index 2 gives displayNumber "3", path "Common.fixedPhrase3" and titlePath
        // "Common.fixedPhraseTitle3".
        fixedPhraseIndex = intent.getExtras().getInt("fixedPhraseIndex");
        displayNumber = String.valueOf(fixedPhraseIndex + 1);
        path = "Common.fixedPhrase" + displayNumber;
        titlePath = "Common.fixedPhraseTitle" + displayNumber;

        // The title comes from the engine, while the phrases come from settings.
        fixedPhraseTitle = app.engine.getFixedPhraseTitles()[fixedPhraseIndex];
        editPhraseSettingTitle.setText(fixedPhraseTitle);

        // The settings value is cast to String[] and copied into the ArrayList because
        // Arrays.asList gives a fixed-size list that could not take add or remove.
        fixedPhrase.addAll(Arrays.asList((String[]) app.settings.get(path)));

        // Five entries is the cap; redraw repeats the same check after each change.
        if (fixedPhrase.size() >= 5) {
            addButton.setEnabled(false);
        } else {
            addButton.setEnabled(true);
        }

        editPhraseListAdapter = new EditPhraseListAdapter(this, fixedPhrase);
        listview.setAdapter(editPhraseListAdapter);

        phraseObserver = new Settings.OnSettingChangedListener() {
            @Override
            public void onChange(String key, String value) {
                // Reads the whole stored array for the changed key and passes it to the engine for
                // this slot.
                app.engine.setFixedPhrase(fixedPhraseIndex, (String[]) app.settings.get(key));
            }
        };

        app.settings.addObserver(path, phraseObserver);

        titleObserver = new Settings.OnSettingChangedListener() {
            @Override
            public void onChange(String key, String value) {
                // Reads titlePath rather than key; they match because this observer is registered
                // only on titlePath.
                app.engine.setFixedPhraseTitle(fixedPhraseIndex, (String) app.settings.get(titlePath));
            }
        };

        app.settings.addObserver(titlePath, titleObserver);

        // 強制設定されている場合はボタンを無効化
        if (app.settings.isEnforcedSetting(path)){
            // This runs after the size check, so an enforced setting keeps the add button disabled
            // even with fewer than five entries.
            addButton.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering stops settings from calling into this finished activity through the
        // observers.
        app.settings.removeObserver(path, phraseObserver);
        app.settings.removeObserver(titlePath, titleObserver);
    }

    private void redraw(){
        // Re-applies the five-entry cap after an add or removal, then rebuilds the rows, including
        // the title row, which reads fixedPhraseTitle.
        if (fixedPhrase.size() >= 5) {
            addButton.setEnabled(false);
        } else {
            addButton.setEnabled(true);
        }
        editPhraseListAdapter.notifyDataSetChanged();
    }

    public void onAddButton() {
        dialogAddPhrase = new DialogAddPhrase();
        dialogAddPhrase.show(getSupportFragmentManager(),"dialogAddPhrase");
    }

    public void onPlayButton() {
        // Read before stopping the queue, because stopping would make the playing state false;
        // this makes the button a toggle: stop if a setting sound was playing, otherwise play all.
        boolean isPlayingSetting = app.engine.isPlayingSettingSound();
        app.engine.stopSoundQueue(true);
        if(!isPlayingSetting){
            // Each entry gets its own id counting up from MIN_SETTING_CLIENT_ID: the first entry
            // uses +0, the second +1, and so on.
            long clientId = 0;
            for (String phrase: fixedPhrase){
                // The prefixes are checked in the order sound, alert, MML; anything else is spoken
                // as text after the engine's text substitution.
                if (phrase.startsWith(Const.OnloadDataType.SOUND.getPrefixString())) {
                    MediaSoundQueue queue = new MediaSoundQueue(
                            phrase, ChatClient.MIN_SETTING_CLIENT_ID + clientId);
                    app.engine.tryToPlay(queue, false);
                } else if (phrase.startsWith(Const.OnloadDataType.ALERT.getPrefixString())) {
                    AlertSoundQueue queue = new AlertSoundQueue(
                            phrase, ChatClient.MIN_SETTING_CLIENT_ID + clientId, true);
                    app.engine.tryToPlay(queue, false);
                } else if (phrase.startsWith(Const.OnloadDataType.MML.getPrefixString())) {
                    MmlSoundQueue queue = new MmlSoundQueue(
                            phrase, ChatClient.MIN_SETTING_CLIENT_ID + clientId);
                    app.engine.tryToPlay(queue, false);
                } else {
                    TTSSoundQueue queue = new TTSSoundQueue(
                            this.app.engine.textSubstitution(phrase),
                            ChatClient.MIN_SETTING_CLIENT_ID + clientId);
                    app.engine.tryToPlay(queue, false);
                }
                clientId++;
            }
        }
    }

    public void onBackButton(View v){
        // Returns RESULT_OK with an empty intent; no edit data is carried back, since changes are
        // already in settings.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    public void showEditText(int phraseIndex){
        dialogPhraseEditText = new DialogPhraseEditText();

        Bundle args = new Bundle();
        // A new entry starts with empty text; an existing one starts with its stored string.
        if (phraseIndex == -1)
            args.putString("text", "");
        else
            args.putString("text", fixedPhrase.get(phraseIndex));
        args.putInt("phraseIndex", phraseIndex);
        dialogPhraseEditText.setArguments(args);
        dialogPhraseEditText.show(getSupportFragmentManager(),"dialogPhraseEditText");
    }

    public void showSelectSound(int phraseIndex){
        dialogSelectSound = new DialogSelectSound();

        Bundle args = new Bundle();
        args.putCharSequenceArray("items", soundTitle);

        int current;
        if (phraseIndex == -1) {
            current = 0;
        } else {
            // Entries store a one-based number after the prefix, and the dialog takes a zero-based
            // choice, so prefix + "2" gives current 1; a new entry preselects the first item.
            current = Integer.parseInt(fixedPhrase.get(phraseIndex)
                    .substring(Const.OnloadDataType.SOUND.getPrefixString().length())) - 1;
        }
        args.putInt("current", current);
        args.putInt("phraseIndex", phraseIndex);

        dialogSelectSound.setArguments(args);
        dialogSelectSound.show(getSupportFragmentManager(),"dialogSelectSound");
    }

    public void showSelectAlert(int phraseIndex){
        dialogSelectAlert = new DialogSelectAlert();

        Bundle args = new Bundle();
        args.putCharSequenceArray("items", alertTitle);

        int current;
        if (phraseIndex == -1) {
            current = 0;
        } else {
            // Same one-based to zero-based conversion as for sounds, using the alert prefix.
            current = Integer.parseInt(fixedPhrase.get(phraseIndex)
                    .substring(Const.OnloadDataType.ALERT.getPrefixString().length())) - 1;
        }
        args.putInt("current", current);
        args.putInt("phraseIndex", phraseIndex);

        dialogSelectAlert.setArguments(args);
        dialogSelectAlert.show(getSupportFragmentManager(),"dialogSelectAlert");
    }

    public void showEditMml(int phraseIndex){
        dialogMmlEditText = new DialogMmlEditText();

        Bundle args = new Bundle();
        // As with text, -1 opens the MML editor empty; an existing entry is passed with its prefix
        // still attached.
        if (phraseIndex == -1)
            args.putString("text", "");
        else
            args.putString("text", fixedPhrase.get(phraseIndex));
        args.putInt("phraseIndex", phraseIndex);
        dialogMmlEditText.setArguments(args);
        dialogMmlEditText.show(getSupportFragmentManager(),"dialogMmlEditText");
    }

    public void setPhrase(int phraseIndex, String phrase){
        // 追加/編集をStringでまとめて処理
        if (phraseIndex == -1) {
            fixedPhrase.add(phrase);
        } else {
            fixedPhrase.set(phraseIndex,phrase);
        }
        // SettingsにはStringの配列として保存する
        String[] phrases = fixedPhrase.toArray(new String[fixedPhrase.size()]);
        // The full array replaces the stored one rather than patching a single entry.
        app.settings.set(path, phrases);
        redraw();
    }

    public void removePhrase(int phraseIndex){
        // remove(int) removes by index, so later entries shift down one place and their
        // phraseIndex values change on the next redraw.
        fixedPhrase.remove(phraseIndex);
        // SettingsにはStringの配列として保存する
        String[] phrases = fixedPhrase.toArray(new String[fixedPhrase.size()]);
        app.settings.set(path, phrases);
        redraw();
    }

    public void showEditTitle(){
        dialogPhraseEditTitle = new DialogPhraseEditTitle();

        Bundle args = new Bundle();
        args.putString("title", fixedPhraseTitle);
        dialogPhraseEditTitle.setArguments(args);
        dialogPhraseEditTitle.show(getSupportFragmentManager(),"dialogPhraseEditTitle");
    }

    public void setTitle(String title){
        // The field is updated first, so the title row redrawn below shows the new title.
        fixedPhraseTitle = title;
        editPhraseSettingTitle.setText(fixedPhraseTitle);
        app.settings.set(titlePath, fixedPhraseTitle);

        redraw();
    }

    /**
     * Lays out one row per entry plus a leading title row; the phrase at position p is
     * fixedPhrase[p - 1].
     */
    class EditPhraseListAdapter extends BaseAdapter {
        List<String> fixedPhrase;
        protected LayoutInflater inflater;

        public EditPhraseListAdapter(Context context, List<String> fixedPhrase) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.fixedPhrase = fixedPhrase;
        }

        @Override
        public int getCount() { return fixedPhrase.size() + 1; }
        @Override
        public Object getItem(int position) { return null; }
        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call; convertView is not reused.
            final View view = inflater.inflate(R.layout.listview_removable_row, null);
            final TextView tv_rowname = view.findViewById(R.id.RowName);
            final TextView tv_detailname = view.findViewById(R.id.DetailName);

            if(position == 0) {
                // 先頭行はタイトル
                tv_rowname.setText(R.string.Phrase_Title);
                tv_detailname.setText(fixedPhraseTitle);

                // INVISIBLE rather than GONE keeps the remove area's space, so the title row stays
                // aligned with the phrase rows.
                view.findViewById(R.id.removeArea).setVisibility(View.INVISIBLE);
                if(app.settings.isEnforcedSetting(titlePath)) {
                    // 強制設定されている場合はボタンを無効化
                    View editButton = view.findViewById(R.id.editButton);
                    editButton.setEnabled(false);
                    // The 0.3 alpha dims the row text to show it is locked.
                    tv_rowname.setAlpha(0.3f);
                    tv_detailname.setAlpha(0.3f);
                } else {
                    view.findViewById(R.id.editArea).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showEditTitle();
                        }
                    });
                }
            } else {
                // 二行目以降は各フレーズの内容
                final int phraseIndex = position - 1;
                final String phrase = fixedPhrase.get(phraseIndex);
                final View removeButton, editButton;

                view.findViewById(R.id.removeArea).setVisibility(View.VISIBLE);
                if (phrase.startsWith(Const.OnloadDataType.SOUND.getPrefixString())) {
                    // 効果音
                    tv_rowname.setText(R.string.Phrase_Sound);
                    try {
                        // The number after the prefix picks a name: 1 and 2 map to the two door
                        // bells, other numbers leave the detail text as the layout has it, and a
                        // non-numeric suffix shows the raw entry.
                        int fixedPhraseSoundIndex = Integer.parseInt(
                                phrase.substring(Const.OnloadDataType.SOUND.getPrefixString().length()));
                        if (fixedPhraseSoundIndex == 1) {
                            tv_detailname.setText(R.string.Door_Bell1);
                        } else if (fixedPhraseSoundIndex == 2) {
                            tv_detailname.setText(R.string.Door_Bell2);
                        }
                    } catch(NumberFormatException e) {
                        tv_detailname.setText(phrase);
                    }
                } else if (phrase.startsWith(Const.OnloadDataType.ALERT.getPrefixString())) {
                    // アラート音
                    tv_rowname.setText(R.string.Alert);
                    try {
                        // Alert numbers 1 to 3 get named; a non-numeric suffix falls back to the
                        // raw entry.
                        int fixedPhraseAlertIndex = Integer.parseInt(
                                phrase.substring(Const.OnloadDataType.ALERT.getPrefixString().length()));
                        if (fixedPhraseAlertIndex == 1) {
                            tv_detailname.setText(R.string.Alert1);
                        } else if (fixedPhraseAlertIndex == 2) {
                            tv_detailname.setText(R.string.Alert2);
                        } else if (fixedPhraseAlertIndex == 3) {
                            tv_detailname.setText((R.string.Alert3));
                        }
                    } catch(NumberFormatException e) {
                        tv_detailname.setText(phrase);
                    }
                } else if (phrase.startsWith(Const.OnloadDataType.MML.getPrefixString())) {
                    // MML音楽
                    tv_rowname.setText(R.string.MML);
                    // MML is shown without its prefix.
                    tv_detailname.setText(phrase.substring(Const.OnloadDataType.MML.getPrefixString().length()));
                } else {
                    // テキスト
                    tv_rowname.setText(R.string.Phrase_Text);
                    tv_detailname.setText(phrase);
                }
                // Under an enforced setting both buttons are disabled; otherwise the click
                // listeners go on the surrounding remove and edit areas, not on the buttons.
                if(app.settings.isEnforcedSetting(path)) {
                    // 強制設定されている場合はボタンを無効化
                    removeButton = view.findViewById(R.id.cancelButton);
                    removeButton.setEnabled(false);
                    editButton = view.findViewById(R.id.editButton);
                    editButton.setEnabled(false);
                    tv_rowname.setAlpha(0.3f);
                    tv_detailname.setAlpha(0.3f);
                } else {
                    view.findViewById(R.id.removeArea).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { removePhrase(phraseIndex); }
                    });
                    view.findViewById(R.id.editArea).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onEditButton(phraseIndex);
                        }
                    });
                }
            }
            return view;
        }

        private void onEditButton(int phraseIndex) {
            // Dispatches on the entry's prefix in the same order as playback: sound, alert, MML,
            // then plain text.
            if (fixedPhrase.get(phraseIndex).startsWith(Const.OnloadDataType.SOUND.getPrefixString())) {
                showSelectSound(phraseIndex);
            } else if (fixedPhrase.get(phraseIndex).startsWith(Const.OnloadDataType.ALERT.getPrefixString())) {
                showSelectAlert(phraseIndex);
            } else if (fixedPhrase.get(phraseIndex).startsWith(Const.OnloadDataType.MML.getPrefixString())) {
                showEditMml(phraseIndex);
            } else {
                showEditText(phraseIndex);
            }
        }
    }
}
