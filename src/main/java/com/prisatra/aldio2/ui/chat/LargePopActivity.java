/*
 * Shows queued large popup messages one at a time as DialogLargePop dialogs over a clear
 * background, taking each entry from the engine and finishing when the engine returns no entry.
 * With auto-close on, a main-looper timer dismisses each popup once its send time plus
 * Chat.closePopupTime has passed, and entries already past that point are not shown. A show or
 * close requested while the activity is in the background is recorded in isSkip and replayed in
 * onResume. onLargePopupClose clears the current dialog and timer, returns the entry to the head
 * of the engine queue unless isTransit is true, and moves on to the next entry.
 */
package com.prisatra.aldio2.ui.chat;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.ui.DialogLargePop;
import com.prisatra.aldiov2engine.chat.LargePopupQueue;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class LargePopActivity extends AppCompatActivity {

    AldioApplication app;
    DialogLargePop dialogLargePop;
    /**
     * True from creation, false between onPause and onResume.
     */
    private boolean isForeground = true;
    /**
     * Set when a show or close was asked for in the background; onResume replays it.
     */
    private boolean isSkip = false;
    /**
     * Milliseconds after a message's send time at which its popup auto-closes.
     */
    private int closePopupTime;
    private HandlerThread thread;
    private Handler handler;
    private Runnable timerTask;
    private LargePopupQueue popupQueue;
    private boolean enableAutoClose = false;
    DateFormat largePopDateFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clear_background);

        app = (AldioApplication) getApplication();

        // Formats only the time of day of the send time, in the device's current time zone.
        largePopDateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        largePopDateFormat.setTimeZone(Calendar.getInstance().getTimeZone());

        // Values under 10000 ms are replaced by 180000 ms and written back, e.g. 5000 becomes
        // 180000. getDiffFromCloseTime reads the setting again, so the write-back is what makes it
        // use the corrected value.
        this.closePopupTime = (int) app.settings.get("Chat.closePopupTime");

        if (closePopupTime < 10000) {
            closePopupTime = 180000;
            app.settings.set("Chat.closePopupTime", closePopupTime);
        }

        // Auto-close is on only when the setting is exactly 1.
        enableAutoClose = ((int) app.settings.get("Chat.enableAutoClose") == 1);

        if (enableAutoClose) {
            timerTask = new Runnable() {
                public void run() {
                    closeLargePopup();
                }
            };
            // The timer thread exists only when auto-close is on. showLargePopup touches it only
            // in that case.
            thread = new HandlerThread("TimerThread");
            thread.start();
        }

        showLargePopup();
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
        // No dialog means a deferred show, and a live dialog means a deferred close. After
        // onCreate, isSkip is false, so nothing is replayed.
        if (isSkip) {
            if (dialogLargePop == null) {
                showLargePopup();
            }
            else {
                closeLargePopup();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    public void onDestroy() {
        // thread is already null if the queue ran empty in showLargePopup or auto-close was off.
        app.engine.setLargePopupShowing(false);
        stopTimer();
        if (thread != null) {
            thread.quitSafely();
            thread = null;
        }
        super.onDestroy();
    }

    /**
     * With auto-close on, an entry whose close time has passed is not shown and the method calls
     * itself to fetch again. For example, sent 4 minutes ago with a 180000 ms limit gives a diff
     * of about -60000, so it is passed over.
     */
    public void showLargePopup() {
        if (isForeground) {
            isSkip = false;
            popupQueue = app.engine.getLargePopupQueue();
            if (popupQueue != null) {
                long diff = getDiffFromCloseTime(popupQueue.sendTime);
                if (enableAutoClose && diff < 0) {
                    showLargePopup();
                    return;
                }
                Bundle args = new Bundle();
                args.putInt("type", popupQueue.type.getValue());
                args.putString("group", popupQueue.groupName);
                args.putString("talker", popupQueue.talkerName);
                args.putString("message", popupQueue.newMessage);
                // The dialog receives display strings only; the entry itself stays in popupQueue
                // for onLargePopupClose.
                args.putString("time", largePopDateFormat.format(popupQueue.sendTime));
                dialogLargePop = new DialogLargePop();
                dialogLargePop.setArguments(args);
                dialogLargePop.show(getSupportFragmentManager(), "DialogLargePop");
                if (enableAutoClose) {
                    // A diff of exactly 0 schedules nothing, because startTimer only posts
                    // positive delays.
                    startTimer(diff);
                }
            }
            else {
                // Quitting here and nulling the field keeps onDestroy from quitting the thread
                // again.
                if (enableAutoClose) {
                    thread.quitSafely();
                    thread = null;
                }
                finish();
            }
        }
        else {
            isSkip = true;
        }
    }

    /**
     * The dismiss waits until the activity is in the foreground; otherwise it is deferred through
     * isSkip.
     */
    private void closeLargePopup() {
        if (isForeground) {
            if (dialogLargePop != null) {
                dialogLargePop.dismiss(true);
            }
        }
        else {
            isSkip = true;
        }
    }

    /**
     * Clearing dialogLargePop first lets onResume tell a deferred show from a deferred close.
     */
    public void onLargePopupClose(boolean isTransit) {
        isSkip = false;
        dialogLargePop = null;
        if (enableAutoClose) {
            stopTimer();
        }
        if (!isTransit) {
            // A close that is not a transit puts the same entry back at the head of the engine
            // queue before the next fetch.
            app.engine.addLargePopupQueueFirst(popupQueue);
        }
        showLargePopup();
    }

    /**
     * A new main-looper handler per popup; stopTimer drops it again.
     */
    private void startTimer(long diff) {
        if (diff > 0) {
            // Bound to the main looper, so the close task runs on the UI thread.
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(timerTask, diff);
        }
    }

    private void stopTimer() {
        if (handler != null) {
            // Removing the pending close keeps an old timer from dismissing the next popup.
            handler.removeCallbacks(timerTask);
            handler = null;
        }
    }

    /**
     * Returns the close time minus now, in ms. For example, sent at 12:00:00 with 180000 ms and
     * now 12:01:00, the close is at 12:03:00 and the result is 120000; the result is negative once
     * that time has passed.
     */
    public long getDiffFromCloseTime(Date sendDate) {
        Calendar now = Calendar.getInstance();
        Calendar closeAt = Calendar.getInstance();
        closeAt.setTime(sendDate);
        closeAt.add(Calendar.MILLISECOND, (int) app.settings.get("Chat.closePopupTime"));
        return closeAt.getTimeInMillis() - now.getTimeInMillis();
    }
}
