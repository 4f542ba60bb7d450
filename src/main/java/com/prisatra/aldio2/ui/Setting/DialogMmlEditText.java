/*
 * Edits one MML phrase and lets the user preview it. The stored phrase arrives in the "text"
 * argument with the MML prefix from Const.OnloadDataType.MML; the prefix is stripped for display
 * and added back both for preview and for saving, so the editor shows only the body. The play
 * button works as a toggle: it always stops the sound queue and, only if nothing was playing,
 * queues the edited text as an MmlSoundQueue. Saving hands the phrase and its index to the hosting
 * EditPhraseSettingActivity.
 */
package com.prisatra.aldio2.ui.Setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.chat.ChatClient;
import com.prisatra.aldiov2engine.chat.MmlSoundQueue;

public class DialogMmlEditText  extends DialogFragment {
    private Dialog innerDialog;
    /**
     * The phrase as passed in, prefix included.
     */
    private String text;
    /**
     * Position of the phrase in the host's list; passed back unchanged on save.
     */
    private int phraseIndex;
    EditText editText;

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

        //レイアウト設定
        innerDialog.setContentView(R.layout.dialog_mml_edittext);
        text=getArguments().getString("text");
        phraseIndex=getArguments().getInt("phraseIndex");
        editText=innerDialog.findViewById(R.id.editTextArea);
        // An empty text means no phrase yet, so nothing is stripped; otherwise the prefix length
        // is cut from the front, so with a 4-character prefix a 10-character text shows its last 6
        // characters.
        if(text.length()>0) {
            editText.setText(text.substring(Const.OnloadDataType.MML.getPrefixString().length()));
        }

        //試聴ボタン押下処理
        innerDialog.findViewById(R.id.playLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AldioApplication application=(AldioApplication) getActivity().getApplication();
                // Captured before stopping, so that a press during playback only stops it instead
                // of restarting.
                boolean isPlaying=application.engine.isPlayingSettingSound();

                //MMLの場合強制停止
                application.engine.stopSoundQueue(true);
                // Only when nothing was playing is a new queue built, and the prefix is re-added
                // so the engine receives the same form that is stored.
                if(isPlaying==false) {
                    String text = Const.OnloadDataType.MML.getPrefixString()+editText.getText().toString();
                    MmlSoundQueue mmlSoundQueue = new MmlSoundQueue(text, ChatClient.MIN_SETTING_CLIENT_ID);
                    // ChatClient.MIN_SETTING_CLIENT_ID is used as the client id of this preview
                    // queue.
                    application.engine.tryToPlay(mmlSoundQueue,false);
                }
            }
        });

        //保存ボタン押下処理
        innerDialog.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prefix is always prepended, so an empty field saves just the prefix rather
                // than an empty string.
                String phrase=Const.OnloadDataType.MML.getPrefixString()+editText.getText().toString();
                ((EditPhraseSettingActivity)getActivity()).setPhrase(phraseIndex,phrase);
                dismiss();
            }
        });

        //閉じるボタン押下処理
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
        super.onActivityCreated(savedInstanceState);
        // キーボードを表示
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

}
