/*
 * Edits a title for the hosting EditPhraseSettingActivity. The current title comes from the
 * "title" argument; saving sends the field text to the host's setTitle and dismisses, while close
 * dismisses with no change. The dialog is borderless and full-screen and requests the soft
 * keyboard once the activity exists.
 */
package com.prisatra.aldio2.ui.Setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputEditText;
import com.prisatra.aldio2.R;

public class DialogPhraseEditTitle extends DialogFragment {
    /**
     * The title as received, kept only for prefilling the field.
     */
    private String title;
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
        innerDialog.setContentView(R.layout.dialog_edit_title);
        TextInputEditText editTextTitle=innerDialog.findViewById(R.id.editTitle);

        // An arguments bundle with "title" must be supplied by the caller.
        title=getArguments().getString("title");
        editTextTitle.setText(title);

        innerDialog.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read from the dialog at click time, so it reflects the current edit.
                TextInputEditText editTextTitle=innerDialog.findViewById(R.id.editTitle);
                // The text goes to the host unchanged; an empty field sends an empty title.
                String editTitle=editTextTitle.getText().toString();
                ((EditPhraseSettingActivity)getActivity()).setTitle(editTitle);
                dismiss();
            }
        });

        // Close dismisses and the host keeps its old title.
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
