/*
 * Lets the user fill in the blanks of a template phrase before sending it as chat text. onCreate
 * has the engine turn the template into a numbered string plus a set of keys, and redraw renders
 * that string with each blank as a tappable span. Tapping a blank opens a text field or a date or
 * time picker, depending on the key's type. Each confirmed value is written back into the matching
 * key, which every later redraw and the final send read. Each confirm enables the send button only
 * when no key has a null or empty value.
 */
package com.prisatra.aldio2.ui.chat;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivityEditPhraseBinding;
import com.prisatra.aldiov2engine.base.FormattedTemplateKey;
import com.prisatra.aldiov2engine.base.ModifiedRange;
import com.prisatra.aldiov2engine.chat.ChatEntry;
import com.prisatra.aldiov2engine.chat.TTSSoundQueue;

import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class EditPhraseActivity extends AppCompatActivity  implements DatePickerDialog.OnDateSetListener , TimePickerDialog.OnTimeSetListener{
    AldioApplication app;
    long clientId;
    TextView phraseArea;
    LinearLayout editArea;
    EditText editText;
    /**
     * The key currently being filled, set by showInputArea and read by the picker callbacks and
     * onClickConfirm, so those only make sense after a blank has been tapped.
     */
    FormattedTemplateKey editingKey;

    Button confirm_button, sendButton;

    /**
     * The numbered template and its keys (id, type, current value) come from the engine once in
     * onCreate and stay the source for every redraw and for the send.
     */
    String numberedString;
    Set<FormattedTemplateKey> numberedKeys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityEditPhraseBinding binding = ActivityEditPhraseBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        phraseArea = binding.phraseArea;
        editArea = binding.editArea;
        editText = binding.editText;
        confirm_button =  binding.confirmButton;
        sendButton = binding.sendButton;


        editText.setOnFocusChangeListener(this::onFocusChanged);
        sendButton.setOnClickListener(v -> onClickSendButton());
        confirm_button.setOnClickListener(this::onConfirmButtonClick);
        binding.backButton.setOnClickListener(v -> onClickBackButton());

        app = (AldioApplication) getApplication();

        Bundle bundle = getIntent().getExtras();
        String formattedTemplate = bundle.getString("formattedTemplate");
        clientId = bundle.getLong("clientId");

        Pair<String, Set<FormattedTemplateKey>> pair = app.engine.generateNumberedStrings(formattedTemplate);
        this.numberedString = pair.first;
        this.numberedKeys = pair.second;

        redraw();
    }

    private void redraw() {
        // Rebuilt from the current key values on each call, so confirmed edits appear; the ranges
        // mark where each blank lands in the display string.
        Pair<String, List<ModifiedRange>> pair =  app.engine.generateModifyString(this.numberedString, this.numberedKeys,false);
        String forDisplay = pair.first;
        List<ModifiedRange> forDisplayRanges = pair.second;

        Spannable spannable = new SpannableString(forDisplay);
        for(ModifiedRange range : forDisplayRanges){
            // One clickable span per range, carrying that range's id so a tap opens the editor for
            // exactly that blank.
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    String key = range.id;
                    showInputArea(key);
                }
            }, range.start, range.end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        phraseArea.setText(spannable);
        // LinkMovementMethod is what lets the ClickableSpans receive taps inside the TextView.
        phraseArea.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void onFocusChanged(View v, boolean hasFocus){
        // Losing focus closes the keyboard and also throws away any unconfirmed text, because
        // hideAndClearEditArea empties the field.
        if(!hasFocus) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            hideAndClearEditArea();
        }
    }

    private void hideAndClearEditArea(){
        editText.clearFocus();
        editArea.setVisibility(View.INVISIBLE);
        editText.setText("");
    }

    public void onClickBackButton() {
        finish();
        overridePendingTransition(R.anim.to_visible, R.anim.slide_down_out);
    }

    public void onClickSendButton(){
        // Builds the final text from the current key values, lets the engine run textSubstitution
        // on it, queues it for speech under clientId, sends it as chat text on the primary
        // channel, and only then closes.
        Pair<String, List<ModifiedRange>> pair =  app.engine.generateModifyString(this.numberedString, this.numberedKeys,true);

        String decoded = app.engine.textSubstitution(pair.first);

        app.engine.tryToPlay(new TTSSoundQueue(decoded, clientId), false );
        app.engine.chatSendData(app.engine.getPrimaryChannel(), clientId, ChatEntry.DataType.ChatText, decoded);

        finish();
        overridePendingTransition(R.anim.to_visible, R.anim.slide_down_out);
    }

    public void onConfirmButtonClick(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        onClickConfirm();
    }


    // key holds the numeric key id after the ':'
    private void showInputArea(String key){

        // Hidden first so that picking a date or time blank never leaves the text field showing
        // from a previously tapped blank.
        editArea.setVisibility(View.INVISIBLE);

        // For a span id such as "x:3" this gives 3; an id with no ':' or a non-numeric part after
        // it throws.
        int id = Integer.parseInt(key.split(":")[1]);

        // If no key matches, editingKey and the field keep whatever they held before.
        for(FormattedTemplateKey k : this.numberedKeys){
            if( k.id == id) {
                editingKey = k;
                editText.setText(k.value);
                break;
            }
        }

        InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);

        switch (editingKey.type) {
            case Text: {
                editText.setInputType(android.text.InputType.TYPE_CLASS_TEXT);

                editArea.setVisibility(View.VISIBLE);
                editText.requestFocus();
                imm.showSoftInput(editText, 0);
                break;
            }
            case Number: {   // keybord - number
                editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);

                editArea.setVisibility(View.VISIBLE);
                editText.requestFocus();
                imm.showSoftInput(editText, 0);
                break;
            }
            // Date and Datetime both open a date picker set to today's date in the default time
            // zone; for Datetime, onDateSet continues with a time picker.
            case Date:
            case Datetime: {
                Calendar c = Calendar.getInstance(TimeZone.getDefault());

                int year  = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH);
                int day   = c.get(Calendar.DAY_OF_MONTH);
                new DatePickerDialog(this, this, year, month, day).show(); //Date Dialog
                break;
            }
            case Time:{
                Calendar c = Calendar.getInstance(TimeZone.getDefault());

                int hour  = c.get(Calendar.HOUR_OF_DAY);
                int minute= c.get(Calendar.MINUTE);
                // The final true selects the 24-hour picker, matching the hour:minute text built
                // in onTimeSet.
                new TimePickerDialog(this, this, hour, minute, true).show(); //Time Dialog
                break;
            }
            default:
                break;
        }

    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        switch (editingKey.type) {
            case Date:{
                // DatePicker months are zero-based, hence the +1: month 2 is written as 3, and
                // neither month nor day is zero-padded.
                String textDate = year + "/" + (month + 1) + "/" +  day;
                editText.setText(textDate);
                onClickConfirm();
                break;
            }
            case Datetime:{
                String textDate = year + "/" + (month + 1) + "/" +  day;
                // Only the date is stored so far; confirmation waits until onTimeSet appends the
                // time to this same field text.
                editText.setText(textDate);

                Calendar c = Calendar.getInstance(TimeZone.getDefault());
                int hour  = c.get(Calendar.HOUR_OF_DAY);
                int minute= c.get(Calendar.MINUTE);
                new TimePickerDialog(this, this, hour, minute, true).show();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {

        // Minutes are padded to two digits but hours are not, so hour 9 and minute 5 give "9:05".
        String textMinute= minute<10?"0"+minute:String.valueOf(minute);

        switch (editingKey.type) {
            case Time:{
                String textDate = hour + ":" + textMinute;
                editText.setText(textDate );
                onClickConfirm();
                break;
            }

            case Datetime:{
                // Appends to the date text left by onDateSet, giving that date, a space, and a
                // time such as "14:07".
                String textDate = editText.getText().toString() + " " + hour + ":" + textMinute ;
                editText.setText(textDate );

                onClickConfirm();
                break;
            }
            default:
                break;
        }
    }

    private void onClickConfirm() {
        boolean hasVoidField = false;
        // Copies the field into the key being edited, then checks every key, that one included,
        // for a null or empty value; a single blank one disables sending.
        for(FormattedTemplateKey k : this.numberedKeys){
            if( k.id == editingKey.id) {
                k.value = editText.getText().toString();
            }
            if(k.value == null || k.value.equals(""))
                hasVoidField = true;
        }
        sendButton.setEnabled(!hasVoidField);

        // Clearing happens only after the value has been copied, and the redraw then shows the new
        // value inside the phrase.
        hideAndClearEditArea();
        redraw();
    }
}
