/*
 * Asks the user to confirm leaving the settings screen. The OK button calls returnExit on the
 * hosting RootSettingActivity and then dismisses; the close and cancel buttons both just dismiss.
 * The host must be a RootSettingActivity, since OK casts getActivity() to it.
 */
package com.prisatra.aldio2.ui.Setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;

public class DialogExit extends DialogFragment {
    private Dialog innerDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AldioApplication application=(AldioApplication)getActivity().getApplication();

        //ダイアログクラスをインスタンス化
        innerDialog = new Dialog(getActivity());
        // タイトル非表示
        innerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //フルスクリーン
        innerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 背景を透明
        innerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        //レイアウト設定
        innerDialog.setContentView(R.layout.dialog_exit);

        // returnExit runs before dismiss, so the host handles the exit while this fragment is
        // still attached to it.
        innerDialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RootSettingActivity)getActivity()).returnExit();
                dismiss();
            }
        });

        // Close and cancel behave the same way: the dialog goes away with no call back to the
        // host.
        innerDialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogExit.this.dismiss();
            }
        });
        innerDialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogExit.this.dismiss();
            }
        });

        return innerDialog;
    }
}
