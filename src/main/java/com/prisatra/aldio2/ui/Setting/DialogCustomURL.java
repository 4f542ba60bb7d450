/*
 * Lets the user pick what the custom link opens: either the home marker or an explicit package and
 * class name pair, read from and written back to the application's settings store. onCreateDialog
 * builds a borderless, full-screen, transparent dialog, wires a checkbox that locks the two text
 * fields, preloads the stored values and then attaches the save and close handlers. Saving writes
 * to app.settings and asks the hosting CommonSettingActivity to redraw before dismissing, so the
 * dialog must be shown from that activity. onActivityCreated runs after the dialog exists and asks
 * for the soft keyboard.
 */
package com.prisatra.aldio2.ui.Setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;

public class DialogCustomURL extends DialogFragment {
    /**
     * Kept as a field so the click listeners can look up views on the dialog's own content.
     */
    private Dialog innerDialog;
    private Gson gson = new Gson();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The application object holds the shared settings store; it is final so the anonymous
        // listeners below can capture it.
        final AldioApplication app=(AldioApplication)getActivity().getApplication();
        //ダイアログクラスをインスタンス化
        innerDialog = new Dialog(getActivity());
        // タイトル非表示
        innerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //フルスクリーン
        innerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 背景を透明
        innerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        //レイアウト設定
        innerDialog.setContentView(R.layout.dialog_customurl);

        // Both fields are captured by the checkbox and save listeners, so they must stay
        // effectively final.
        EditText packageNameTextArea=innerDialog.findViewById(R.id.packageNameTextArea);
        EditText classNameTextArea=innerDialog.findViewById(R.id.classNameTextArea);

        CheckBox homeCheck=innerDialog.findViewById(R.id.homeCheck);
        // The listener is registered before the stored value is loaded, so that checking the box
        // for a stored home marker also runs the locking branch below.
        homeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means the home marker is used, so the explicit fields are disabled and
                // drawn in the light grey button colour; unchecked restores editing and black
                // text.
                if(isChecked){
                    packageNameTextArea.setEnabled(false);
                    classNameTextArea.setEnabled(false);
                    packageNameTextArea.setTextColor(getResources().getColor(R.color.light_gray_button));
                    classNameTextArea.setTextColor(getResources().getColor(R.color.light_gray_button));
                }else{
                    packageNameTextArea.setEnabled(true);
                    classNameTextArea.setEnabled(true);
                    packageNameTextArea.setTextColor(getResources().getColor(R.color.black));
                    classNameTextArea.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });

        // Both values are read as strings; the marker "${HOME}" in the package key selects the
        // home option.
        String packageName=(String)app.settings.get("Common.linkPackageName");
        String className=(String)app.settings.get("Common.linkClassName");

        // With the home marker only the checkbox is set and the text fields stay empty; otherwise
        // the stored pair is shown for editing.
        if(packageName.equals("${HOME}")){
            homeCheck.setChecked(true);
        }else{
            packageNameTextArea.setText(packageName);
            classNameTextArea.setText(className);
        }

        //保存ボタン押下処理
        innerDialog.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the home box is checked only the package key is overwritten, so the class
                // name keeps whatever was stored before.
                if(homeCheck.isChecked()){
                    app.settings.set("Common.linkPackageName","${HOME}");
                }else{
                    app.settings.set("Common.linkPackageName",packageNameTextArea.getText().toString());
                    app.settings.set("Common.linkClassName",classNameTextArea.getText().toString());
                }
                ((CommonSettingActivity)getActivity()).redrawCustomURL();
                // Dismissing comes after the host redraw, so the settings screen already shows the
                // new values when the dialog closes.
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
        // getDialog() returns the dialog built in onCreateDialog only after that method has run,
        // which is why the keyboard mode is set here.
        super.onActivityCreated(savedInstanceState);
        // キーボードを表示
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
}
