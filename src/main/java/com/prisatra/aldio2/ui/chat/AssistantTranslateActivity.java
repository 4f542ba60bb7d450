/*
 * Runs a two-pane translation screen: text typed into the origin field, or speech captured with
 * the push-to-talk button, goes to the engine's peer-to-peer channel as ChatText for the Translate
 * assistant user. onTranslateResultReceived writes returned entries back into the origin or
 * translated pane and speaks the translation aloud. Both languages live in the engine as 1-based
 * indexes; init re-reads them on every resume, after AssistantLanguageSelectActivity may have
 * changed them, and re-sends the current text when either one changed. While the screen is resumed
 * the engine is flagged as assistant-translate active with its master setting off, and onPause
 * restores the value captured in onCreate. Talk turns are bounded by acquire and release events
 * received over EventBus.
 */
package com.prisatra.aldio2.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivityAssistantTranslateBinding;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.chat.ChatClient;
import com.prisatra.aldiov2engine.chat.ChatEntry;
import com.prisatra.aldiov2engine.chat.TTSLangSoundQueue;
import com.prisatra.aldiov2engine.events.AcquireAssistantEvent;
import com.prisatra.aldiov2engine.events.ReleaseAssistantEvent;
import com.prisatra.aldiov2engine.outbound.ChatGetEntryByIdRes;

import java.util.Iterator;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AssistantTranslateActivity extends AppCompatActivity {
    /**
     * Picks the pane a method acts on; its value travels as the "target" extra to the language
     * picker, which treats 0 as Origin.
     */
    public enum TargetLanguage {
        Origin(0), Translated(1);
        private final int value;

        TargetLanguage(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private AldioApplication app;
    /**
     * 1-based engine language indexes; subtract one to index the LanguageList and TTSLocaleList
     * arrays. Both are 0 until the first init.
     */
    private short sourceLangIndex;
    private short targetLangIndex;

    /**
     * Speech locale of each pane, null when the index has no TTSLocaleList entry, in which case
     * playback for that pane is skipped.
     */
    private Locale sourceLocale;
    private Locale targetLocale;

    /**
     * Engine master setting as it was when the screen was created, put back in onPause.
     */
    private boolean masterMuteSystemSetting;

    private final static long TALK_LIMIT_MILLISEC = 30000; // 최대 시간은 30초
    /**
     * Posted on handler when an acquire succeeds so a talk turn ends after TALK_LIMIT_MILLISEC
     * even if the button is never released; a successful release cancels it.
     */
    private Runnable stopTalkTask;
    private final Handler handler = new Handler();

    private final static int INPUT_CHARA_LIMIT = 1000;
    /**
     * Action deferred until editing ends, so edited text is sent before the language picker opens;
     * onOriginTextEditEnd runs it once and clears it.
     */
    private Runnable afterEditedTask;
    /**
     * Last origin text already sent or shown, used to skip re-sending unchanged text; null until
     * the first edit ends.
     */
    private String previousOriginText;

    ConstraintLayout rootView;
    TextView close;
    RelativeLayout sourceLangSelect;
    RelativeLayout targetLangSelect;
    TextView sourceLangName;
    TextView targetLangName;
    ImageButton swapLanguageButton;
    Button originTextPlayButton;
    Button originTextEditButton;
    EditText originText;
    Button translatedTextPlayButton;
    TextView translatedText;
    ImageButton pttButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityAssistantTranslateBinding binding;
        binding = ActivityAssistantTranslateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        rootView = binding.rootView;
        close = binding.close;
        sourceLangSelect = binding.sourceLangSelect;
        targetLangSelect = binding.targetLangSelect;
        sourceLangName = binding.sourceLangName;
        targetLangName = binding.targetLangName;
        swapLanguageButton = binding.swapLanguageButton;
        originTextPlayButton = binding.originTextPlayButton;
        originTextEditButton = binding.originTextEditButton;
        originText = binding.originText;
        translatedTextPlayButton = binding.translatedTextPlayButton;
        translatedText = binding.translatedText;
        pttButton = binding.pttButton;

        // Registration for the acquire and release event handlers below; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);

        app = (AldioApplication) getApplication();
        this.masterMuteSystemSetting = app.engine.getMasterEnabled();
        stopTalkTask = this::stopAssistantTalk;

        // Tapping outside the field ends editing through the focus listener, which sends the text;
        // returning false lets the touch continue to other handlers.
        rootView.setOnTouchListener((v, event) -> {
            if (originText.hasFocus()) {
                originText.clearFocus();
            }
            return false;
        });

        // Drops any deferred picker launch before finishing so it cannot run afterwards.
        close.setOnClickListener(v -> {
            afterEditedTask = null;
            finish();
        });

        // While the field is being edited, focus is cleared first and the picker opens from
        // onOriginTextEditEnd after the text has been sent; otherwise it opens at once.
        sourceLangSelect.setOnClickListener(view -> {
            if (originText.hasFocus()) {
                afterEditedTask = () -> transToLangSelectActivity(TargetLanguage.Origin);
                originText.clearFocus();
            } else {
                transToLangSelectActivity(TargetLanguage.Origin);
            }
        });
        targetLangSelect.setOnClickListener(view -> {
            if (originText.hasFocus()) {
                afterEditedTask = () -> transToLangSelectActivity(TargetLanguage.Translated);
                originText.clearFocus();
            } else {
                transToLangSelectActivity(TargetLanguage.Translated);
            }
        });

        // Swaps indexes, locales and pane texts together and saves both indexes to the engine, so
        // init on the next resume sees no change and sends nothing.
        swapLanguageButton.setOnClickListener(view -> {
            short tmpLangIndex = sourceLangIndex;
            sourceLangIndex = targetLangIndex;
            targetLangIndex = tmpLangIndex;
            Locale tmpLocale = sourceLocale;
            sourceLocale = targetLocale;
            targetLocale = tmpLocale;
            app.engine.setSourceLanguageIndex(sourceLangIndex);
            app.engine.setTargetLanguageIndex(targetLangIndex);
            reloadLangView();
            String tmpText = originText.getText().toString();
            // previousOriginText takes the new origin text, so ending an edit without changes does
            // not send the swapped text again.
            previousOriginText = translatedText.getText().toString();
            originText.setText(previousOriginText);
            translatedText.setText(tmpText);
        });

        // Any touch on the field starts editing; false keeps the normal EditText touch handling
        // such as cursor placement.
        originText.setOnTouchListener((v, event) -> {
            editOriginText();
            return false;
        });
        // Gaining focus moves the cursor to the end of the text; losing focus, from DONE or any
        // clearFocus call here, ends the edit.
        originText.setOnFocusChangeListener((view, hasFocus) -> {
           if (hasFocus) {
               int pos = originText.length();
               originText.setSelection(pos);
           } else {
               onOriginTextEditEnd();
           }
        });
        // Caps the origin text at INPUT_CHARA_LIMIT characters, so a single request carries at
        // most 1000 characters.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(INPUT_CHARA_LIMIT);
        originText.setFilters(FilterArray);
        // Lets long translations scroll inside the TextView.
        translatedText.setMovementMethod(new ScrollingMovementMethod());

        originTextEditButton.setOnClickListener(view -> editOriginText());

        originTextPlayButton.setOnClickListener(view -> textToSpeech(TargetLanguage.Origin));
        translatedTextPlayButton.setOnClickListener(view -> textToSpeech(TargetLanguage.Translated));

        // Every touch event is passed on; only ACTION_DOWN and ACTION_UP have an effect.
        pttButton.setOnTouchListener((v, event) -> {
            executePttButtonAction(event);

            return false;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        init();
        // Switches the engine master off while this screen is in front; onPause undoes both calls.
        app.engine.setAssistantTranslateActive(true);
        app.engine.setMasterEnabled(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        app.engine.setAssistantTranslateActive(false);
        app.engine.setMasterEnabled(this.masterMuteSystemSetting);
    }

    @Override
    protected void onDestroy() {
        // The pending timeout is removed first so it cannot fire after the screen is gone, then
        // talk is stopped before the EventBus registration ends.
        handler.removeCallbacks(stopTalkTask);
        stopAssistantTalk(); // FIXME: Add tag which identify whether talking.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void init() {
        // Keeps the indexes from the last init, 0 on the first, to detect a change made by the
        // language picker.
        short prevSourceLangIndex = sourceLangIndex;
        short prevTargetLangIndex = targetLangIndex;

        sourceLangIndex = app.engine.getSourceLanguageIndex();
        targetLangIndex = app.engine.getTargetLanguageIndex();

        // Example: the picker changed the source from 3 to 5, so the existing origin text is sent
        // again to get a translation for the new pair; empty text is never sent.
        if (prevSourceLangIndex != sourceLangIndex || prevTargetLangIndex != targetLangIndex) {
            String originStr = originText.getText().toString();
            if (originStr.length() > 0) {
                sendAssistantData(originStr);
            }
        }
        // Engine indexes are 1-based, the locale array is 0-based.
        sourceLocale = createLocaleFromLangIndex(sourceLangIndex-1);
        targetLocale = createLocaleFromLangIndex(targetLangIndex-1);

        reloadLangView();
    }

    private void reloadLangView() {
        String[] nameList = getResources().getStringArray(R.array.LanguageList);
        short sourceLangIndex = (short) (this.sourceLangIndex - 1);
        short targetLangIndex = (short) (this.targetLangIndex - 1);
        sourceLangName.setText(nameList[sourceLangIndex]);
        targetLangName.setText(nameList[targetLangIndex]);
    }

    /**
     * Entries are "language" or "language_country"; e.g. "en_US" gives Locale("en", "US") and "ja"
     * gives Locale("ja", ""). Returns null when index is past the end of TTSLocaleList.
     */
    private Locale createLocaleFromLangIndex(int index) {
        Locale locale = null;
        String[] locales = getResources().getStringArray(R.array.TTSLocaleList);
        if (index <= locales.length - 1) {
            String localeStr = locales[index];
            String[] localeStrs = localeStr.split("_");
            String language;
            String country;
            if (localeStrs.length == 1) {
                language = localeStrs[0];
                country = "";
            } else {
                language = localeStrs[0];
                country = localeStrs[1];
            }
            locale = new Locale(language, country);
        }
        return locale;
    }

    private void editOriginText() {
        // onOriginTextEditEnd turns focusability off, so it has to be restored before requestFocus
        // can succeed.
        originText.setFocusableInTouchMode(true);
        originText.requestFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(originText, InputMethodManager.SHOW_IMPLICIT);
        // The DONE key ends editing by dropping focus, which leads to onOriginTextEditEnd; other
        // actions fall through to default handling.
        originText.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                originText.clearFocus();
                return true;
            } else {
                return false;
            }
        });
    }

    private void onOriginTextEditEnd() {
        // Makes the field non-focusable again so it re-enters editing only through editOriginText.
        originText.setFocusable(false);

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(originText.getWindowToken(), 0);

        String editedText = originText.getText().toString();
        // Sends only when the text differs from the last sent or swapped text and is not empty;
        // clearing the field updates previousOriginText without sending.
        if (previousOriginText == null || !previousOriginText.equals(editedText)) {
            previousOriginText = editedText;
            if (editedText.length() > 0) {
                sendAssistantData(editedText);
            }
        }
        // Runs a language-picker launch queued by a click during editing, once, after the text has
        // been handled.
        if (afterEditedTask != null) {
            afterEditedTask.run();
            afterEditedTask = null;
        }
    }

    /**
     * Can be called from any thread because view updates are posted to the UI thread; a new
     * translation is played as speech right away.
     */
    private void updateText(TargetLanguage target, String text) {
        runOnUiThread(() -> {
            if (target == TargetLanguage.Origin) {
                originText.setText(text);
            } else {
                translatedText.setText(text);
                textToSpeech(TargetLanguage.Translated);
            }
        });
    }

    /**
     * Reads the pane text and its locale on the UI thread and queues TTS playback only when both
     * are present.
     */
    private void textToSpeech(TargetLanguage target) {
        runOnUiThread(() -> {
            String text;
            Locale locale;
            if (target == TargetLanguage.Origin) {
                text = originText.getText().toString();
                locale = sourceLocale;
            } else {
                text = translatedText.getText().toString();
                locale = targetLocale;
            }
            if (text.length() > 0 && locale != null) {
                app.engine.tryToPlay(new TTSLangSoundQueue(text, ChatClient.MIN_SETTING_CLIENT_ID, locale), true, true);
            }
        });
    }

    @Subscribe
    public void onReleaseAssistantRes(ReleaseAssistantEvent re) {
        // A successful release cancels the talk timeout armed on acquire.
        if (re.resultCode == 0) {
            handler.removeCallbacks(stopTalkTask);
            app.engine.playSystemSound(Const.SystemSoundType.Release, true);
        }
    }

    @Subscribe
    public void onAcquireAssistantRes(AcquireAssistantEvent ae) {
        if (ae.resultCode == 0) {
            handler.postDelayed(stopTalkTask, TALK_LIMIT_MILLISEC);
            app.engine.playSystemSound(Const.SystemSoundType.NormalAcquireSuccess, true); // new sound for this?
        } else if (ae.resultCode == 2) {
            app.engine.playSystemSound(Const.SystemSoundType.AcquireBusy, true); // use times-up sound?
        } else  if (ae.resultCode == -5) {
            app.engine.playSystemSound(Const.SystemSoundType.AcquireBusy, true); // use dup error sound?
        } else if (ae.resultCode == -8) {
            DialogInvalidActionError dialog = DialogInvalidActionError.newInstance(
                    getString(R.string.Currently_Unavailable));
            dialog.show(getSupportFragmentManager(),"DialogInvalidActionError");
            // Prevents a deferred picker launch from running while the screen closes.
            afterEditedTask = null;
            finish();
        } else {
            app.engine.playSystemSound(Const.SystemSoundType.AcquireBusy, true);
        }
    }

    /**
     * Results with a non-zero code are dropped. Entries with original set to 1 go to the origin
     * pane and all others to the translated pane; Transcribe entries are applied even when empty,
     * ChatText only when non-empty, and a later entry overwrites an earlier one for the same pane.
     */
    public void onTranslateResultReceived(ChatGetEntryByIdRes chatGetEntryByIdRes) {
        if (chatGetEntryByIdRes.getResultCode() != 0) {
            return;
        }
        Iterator<ChatEntry> entries = chatGetEntryByIdRes.getEntries().iterator();
        while (entries.hasNext()) {
            ChatEntry entry = entries.next();
            if (entry.dataType == ChatEntry.DataType.Transcribe ||
                    (entry.dataType == ChatEntry.DataType.ChatText && entry.data != null && entry.data.length() > 0)) {
                TargetLanguage target = entry.original == 1 ? TargetLanguage.Origin : TargetLanguage.Translated;
                updateText(target, entry.data);
            }
        }
    }

    /**
     * The picker writes the choice straight to the engine, and init reads it when this screen
     * resumes.
     */
    private void transToLangSelectActivity(TargetLanguage target) {
        Intent intent = new Intent(this, AssistantLanguageSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("target", target.getValue());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void sendAssistantData(String text) {
        // Sends on a background thread, off the UI thread; when the engine has no peer-to-peer
        // channel nothing is sent and nothing is reported.
        final AsyncTask<Void, Void, Void> f = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void[] objects) {
                CommServerChannel channel = app.engine.getPeerToPeerChannel();
                if (channel != null) {
                    app.engine.sendAssistantData(channel,
                            Const.ASSISTANT_USERID.Translate.getValue(), ChatEntry.DataType.ChatText, text);
                }
                return null;
            }
        };
        f.execute();
    }

    private void executePttButtonAction(MotionEvent event) {
        // The setting must hold an Integer. Mode 0 is hold-to-talk, where press starts and release
        // stops; any other mode toggles on each press based on the engine's talking state.
        int buttonMode = (int) app.settings.get("Talk.miniTalkButtonMode");

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (buttonMode == 0) {
                    startAssistantTalk();
                } else {
                    if (app.engine.isTalking()) {
                        stopAssistantTalk();
                    } else {
                        startAssistantTalk();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (buttonMode == 0) {
                    stopAssistantTalk();
                }
                break;
            default:
                break;
        }
    }

    private void setPttBackgroundColor(int id) {
        // Tints the button dark while talking and with the accent colour when idle.
        pttButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(id)));
    }

    private void startAssistantTalk() {
        app.engine.startScreenHoldAssistantTalk(Const.ASSISTANT_USERID.Translate.getValue());
        runOnUiThread(() -> setPttBackgroundColor(R.color.colorPrimaryDark));
    }

    private void stopAssistantTalk() {
        app.engine.stopScreenHoldTalk();
        runOnUiThread(() -> setPttBackgroundColor(R.color.colorAccent));
    }
}
