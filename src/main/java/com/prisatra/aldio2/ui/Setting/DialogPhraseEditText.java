/*
 * Edits the text of one phrase, identified by the "phraseIndex" argument and prefilled from
 * "text". Input is capped at 500 characters by a length filter. Saving passes the index and the
 * edited text back to the hosting EditPhraseSettingActivity through setPhrase before dismissing.
 * The soft keyboard is requested once the activity is created.
 */
package com.prisatra.aldio2.ui.Setting;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.R;

public class DialogPhraseEditText extends DialogFragment {
    /**
     * The phrase as received, used only to prefill the field.
     */
    private String configuredText;
    private int phraseIndex;
    private Dialog innerDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //ダイアログクラスをインスタンス化
        innerDialog = new Dialog(getActivity());
        // タイトル非表示
        innerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //フルスクリーン
        innerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 背景を透明
        innerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        innerDialog.setContentView(R.layout.dialog_phrase_edit_text);
        EditText editTextArea=innerDialog.findViewById(R.id.editTextArea);
        // The filter also applies to setText, so a stored phrase longer than 500 characters is
        // shown cut down to its first 500.
        editTextArea.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });
        //Phraseの値をセット
        configuredText=getArguments().getString("text");
        // Bundle.getInt returns 0 when the key is missing, which would target the first phrase.
        phraseIndex =getArguments().getInt("phraseIndex");
        editTextArea.setText(configuredText);

        innerDialog.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText editTextArea=innerDialog.findViewById(R.id.editTextArea);
                // Whatever the field holds, an empty string included, is sent as the new phrase.
                String editText=editTextArea.getText().toString();
                ((EditPhraseSettingActivity)getActivity()).setPhrase(phraseIndex,editText);
                dismiss();
            }
        });

        // Close dismisses without calling back to the host.
        innerDialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return innerDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The window exists only after onCreateDialog, so the keyboard request is made here.
        super.onActivityCreated(savedInstanceState);
        // キーボードを表示
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
