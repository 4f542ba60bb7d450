/*
 * Edits the value stored under the "Chat.swipeForwardHost" setting key. The dialog is built
 * borderless and full-screen, prefilled from the "text" argument. On save it writes the field text
 * straight into app.settings, then has the hosting ChatSettingActivity redraw before dismissing.
 * Close discards the edit, and the soft keyboard is requested after the activity is created.
 */
package com.prisatra.aldio2.ui.Setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;

public class DialogEditSwipeForwardHost extends DialogFragment {
    private Dialog innerDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AldioApplication app=(AldioApplication)getActivity().getApplication();
        //ダイアログクラスをインスタンス化
        innerDialog = new Dialog(getActivity());
        // タイトル非表示
        innerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //フルスクリーン
        innerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 背景を透明
        innerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        innerDialog.setContentView(R.layout.dialog_edit_swipe_forward_host);
        TextInputEditText editTextName=innerDialog.findViewById(R.id.editTextName);
        // Requires an arguments bundle carrying "text", the currently stored value.
        String text=getArguments().getString("text");
        editTextName.setText(text);

        innerDialog.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextInputEditText editTextName=innerDialog.findViewById(R.id.editTextName);
                // The text is stored as typed, with no trimming or format check, so an empty field
                // stores an empty string.
                app.settings.set("Chat.swipeForwardHost",editTextName.getText().toString());
                ((ChatSettingActivity)getActivity()).redraw();
                dismiss();
            }
        });

        // Close dismisses without touching the setting.
        innerDialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        return innerDialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // getDialog() is used only after onCreateDialog has produced the window.
        super.onActivityCreated(savedInstanceState);
        // キーボードを表示
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
