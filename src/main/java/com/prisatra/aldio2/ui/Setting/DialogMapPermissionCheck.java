/*
 * Asks a yes/no question and reports the answer to the hosting MapSettingActivity as an integer:
 * onReturnValue(1) for yes and onReturnValue(0) for no, each followed by dismiss. The dialog is
 * borderless, full-screen and transparent like the other setting dialogs.
 */
package com.prisatra.aldio2.ui.Setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.R;

public class DialogMapPermissionCheck extends DialogFragment {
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


        //レイアウト設定
        innerDialog.setContentView(R.layout.dialog_map_permission_check);

        //はいボタン押下処理
        innerDialog.findViewById(R.id.yesButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MapSettingActivity)getActivity()).onReturnValue(1);
                // The result is delivered before dismissing, while the fragment still has its
                // activity.
                dismiss();
            }
        });

        //いいえボタン押下処理
        innerDialog.findViewById(R.id.noButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MapSettingActivity)getActivity()).onReturnValue(0);
                dismiss();
            }
        });


        // If the dialog is cancelled some other way, such as by the back key, neither handler runs
        // and the host gets no value.
        return innerDialog;
    }
}
