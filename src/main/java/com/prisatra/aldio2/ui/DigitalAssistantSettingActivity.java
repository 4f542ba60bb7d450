/*
 * Transparent host activity that shows DigitalAssistantSettingDialog when created and finishes
 * when the dialog closes. It also listens on the default EventBus for headset plug events and
 * closes when the headset is removed. onCloseDialog is called by the dialog on dismissal, or here
 * on unplug; it finishes the activity and clears the engine's assistant-dialog flag.
 */
package com.prisatra.aldio2.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldiov2engine.events.HeadSetPlugEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DigitalAssistantSettingActivity extends AppCompatActivity {

    /**
     * Request code shared with the dialog, which uses it to launch the guide page.
     */
    public final static int DIGITAL_ASSISTANT_SETTING_REQUEST = 0;

    private AldioApplication app;

    private DigitalAssistantSettingDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clear_background);

        app = (AldioApplication) getApplication();

        // Registered here and unregistered in onDestroy, so events stop reaching this activity
        // once it is destroyed.
        EventBus.getDefault().register(this);

        showDialog();
    }

    private void showDialog() {
        dialog = new DigitalAssistantSettingDialog();
        dialog.show(getSupportFragmentManager(), "DigitalAssistantSettingDialog");
    }

    /**
     * 「詳しい設定方法」に関するダイアログを閉じる際の処理
     */
    public void onCloseDialog() {
        dialog = null;
        finish();
        // isAssistantDialogShowing をfalse にする
        app.engine.setAssistantDialogShowing(false);
    }

    /**
     * 開いた画面から戻ってきた時にダイアログを閉じる
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == DIGITAL_ASSISTANT_SETTING_REQUEST) {
            // Dismissing the dialog makes its onDismiss call onCloseDialog, which finishes this
            // activity.
            dialog.dismiss();
        }
    }

    /**
     * A MAIN thread mode means the handler runs on the UI thread, where finishing the activity is
     * allowed. An isActive of false is treated as removal.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveHeadSetPlugEvent(HeadSetPlugEvent event) {
        // ヘッドセットが外れたらダイアログを閉じる
        if (!event.isActive) {
            onCloseDialog();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
