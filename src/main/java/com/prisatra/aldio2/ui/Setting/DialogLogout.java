/*
 * Shows a confirmation dialog with OK, close and cancel buttons whose actions come from the caller
 * instead of being fixed here. The caller sets any of the three listeners through the setters, and
 * may pass "title" and "message" arguments to replace the layout's text. Each button runs its
 * listener if one was set and then dismisses, so a button without a listener simply closes the
 * dialog.
 */
package com.prisatra.aldio2.ui.Setting;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.R;

public class DialogLogout  extends DialogFragment {
    private Dialog innerDialog;

    /**
     * Caller-supplied callbacks; each may stay null.
     */
    private View.OnClickListener okClickListener;
    private View.OnClickListener closeClickListener;
    private View.OnClickListener cancelClickListener;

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
        innerDialog.setContentView(R.layout.dialog_logout);

        // Without an arguments bundle the title and message defined in the layout are kept.
        if(getArguments()!=null) {
            String title = getArguments().getString("title");
            String message = getArguments().getString("message");
            ((TextView) innerDialog.findViewById(R.id.logoutTitle)).setText(title);
            ((TextView) innerDialog.findViewById(R.id.logoutMessage)).setText(message);

        }

        innerDialog.findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's action runs first, with the clicked view, and the dialog closes
                // afterwards.
                if(okClickListener!=null){
                    okClickListener.onClick(view);
                }
                dismiss();
            }
        });

        innerDialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(closeClickListener!=null){
                    closeClickListener.onClick(view);
                }
                dismiss();
            }
        });
        innerDialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(cancelClickListener!=null){
                    cancelClickListener.onClick(view);
                }
                dismiss();
            }
        });

        return innerDialog;
    }

    /**
     * The listener is read only when the button is clicked, so it can be set at any time before
     * that.
     */
    public void setOkClickListener(View.OnClickListener okClickListener) {
        this.okClickListener = okClickListener;
    }

    public void setCloseClickListener(View.OnClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
    }

    public void setCancelClickListener(View.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }


}
