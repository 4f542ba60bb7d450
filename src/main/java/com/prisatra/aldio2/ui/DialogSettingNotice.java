/*
 * Notice dialog whose layout and behavior are chosen by the fragment tag given at show time:
 * confirmation prompts for turning VOX or FTT on, and notices that one of them cannot be used.
 * Every way out goes through ChangeStatus, which writes Talk.vox or Talk.faceToTalkMode, redraws
 * the hosting TalkSettingActivity and dismisses. Only the OK button on the two confirmation
 * layouts stores 1; close, cancel and back-key cancel store 0. The host activity must be a
 * TalkSettingActivity, or the cast fails.
 */
package com.prisatra.aldio2.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.ui.Setting.TalkSettingActivity;

/**
 * マイク設定に関する通知 dialog. 以下の場合で利用:
 * <ol>
 *     <li> VOX設定でまだ使ったことがなく、かつ権限がない。</li>
 *     <li> VOX未使用で、管理アプリやMDMにて制限がかかってて使えない。</li>
 *     <li> (上記同様にFTTに関しても)</li>
 * </ol>
 */
public class DialogSettingNotice extends DialogFragment {

    private Dialog innerDialog;

    public DialogSettingNotice() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AldioApplication app = (AldioApplication) getActivity().getApplication();

        // The tag and the host are captured as finals, so the button listeners and the overridden
        // cancel can use them later.
        final String tag = getTag();
        final TalkSettingActivity activity = (TalkSettingActivity) getActivity();

        // Overriding cancel replaces the default close-on-cancel. Here the dialog closes only
        // through ChangeStatus, and nothing happens if the fragment is no longer attached.
        innerDialog = new Dialog(getActivity()) {
            @Override
            public void cancel() {
                // Backキー等でキャンセルされた場合は設定を無効にして閉じる
                if (DialogSettingNotice.this.getActivity() != null) {
                    ChangeStatus(tag, app, activity, false);
                }
            }
        };

        innerDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        innerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        innerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // Switching on a null tag throws NullPointerException, so the dialog must be shown with
        // one of the names listed here as its tag.
        switch (tag) {
            case "DialogVoxCheck":
            case "DialogFttCheck":
                // Both confirmation layouts share the okButton id, so one listener serves either
                // feature.
                boolean isFttCheck = "DialogFttCheck".equals(tag);
                innerDialog.setContentView(
                    isFttCheck ?
                        R.layout.dialog_ftt_check :
                        R.layout.dialog_vox_check);
                // Only the two confirmation layouts get an OK handler. The notice layouts are
                // closed with the close or cancel buttons alone.
                View okButton = innerDialog.findViewById(R.id.okButton);
                okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChangeStatus(tag, app, activity, true);
                    }
                });
                break;
            case "DialogCannotUseVox":
                innerDialog.setContentView(R.layout.dialog_cannot_use_vox);
                break;
            case "CannotUseVoxDueToRestriction":
                innerDialog.setContentView(R.layout.dialog_cannot_use_vox_due_to_restriction);
                break;
            case "DialogCannotUseFtt":
                innerDialog.setContentView(R.layout.dialog_cannot_use_ftt);
                break;
            case "CannotUseFttDueToRestriction":
                innerDialog.setContentView(R.layout.dialog_cannot_use_ftt_due_to_restriction);
                break;
        }

        // Every layout chosen above must contain both closeButton and cancelButton, because the
        // lookups here are used without a null check.
        View closeButton = innerDialog.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeStatus(tag, app, activity, false);
            }
        });
        View cancelButton = innerDialog.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeStatus(tag, app, activity, false);
            }
        });
        return innerDialog;
    }

    /**
     * Maps VOX-related tags to Talk.vox and FTT-related tags to Talk.faceToTalkMode, storing 1
     * when status is true and 0 when it is false. For example, tag "DialogCannotUseFtt" with
     * status false sets Talk.faceToTalkMode to 0 and redraws the activity. The dialog is dismissed
     * for every tag, including ones with no case here.
     */
    public void ChangeStatus(String tag, AldioApplication app, TalkSettingActivity activity, boolean status) {
        switch (tag) {
            case "DialogVoxCheck":
            case "DialogCannotUseVox":
            case "CannotUseVoxDueToRestriction":
                app.settings.set("Talk.vox", status ? 1 : 0);
                // The redraw makes the settings screen show the value just stored.
                activity.redraw();
                break;
            case "DialogFttCheck":
            case "DialogCannotUseFtt":
            case "CannotUseFttDueToRestriction":
                app.settings.set("Talk.faceToTalkMode", status ? 1 : 0);
                activity.redraw();
                break;
        }
        this.dismiss();
    }
}
