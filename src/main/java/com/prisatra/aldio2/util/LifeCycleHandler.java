/*
 * Keeps two counters that the activity lifecycle callbacks raise on start and resume and lower on
 * stop and pause. isVisible and isForeground answer from those counters. Each callback is also
 * passed on as a LifeCycleEvent to at most one listener. The counts stay right only if the
 * platform pairs every start with a stop and every resume with a pause.
 */
package com.prisatra.aldio2.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Counts started and resumed activities: the app is visible while one is started and in the
 * foreground while one is resumed. Every callback is also passed on to the change listener.
 */
public class LifeCycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * Each constant names the callback that produced it. CREATED, SAVE_INSTANCE_STATE and
     * DESTROYED change neither counter.
     */
    public enum LifeCycleEvent {
        CREATED, STARTED, RESUMED, PAUSED, STOPPED, SAVE_INSTANCE_STATE, DESTROYED
    }

    public interface LifeCycleChangeListener {
        void onChange(Activity activity, LifeCycleEvent event);
    }

    /**
     * These are counters rather than flags because the platform starts and resumes the next
     * activity before it stops the previous one. When A hands over to B, startedCount goes 1, 2, 1
     * and never reaches 0. resumedCount goes 1, 0, 1, because A pauses before B resumes.
     */
    private int startedCount = 0;
    private int resumedCount = 0;
    @Nullable
    private LifeCycleChangeListener listener;

    public void setLifeCycleChangeListener(@Nullable LifeCycleChangeListener listener) {
        this.listener = listener;
    }

    public boolean isVisible() {
        return startedCount > 0;
    }

    public boolean isForeground() {
        return resumedCount > 0;
    }

    /**
     * A null listener drops the event, but the counters are still updated.
     */
    private void notifyChange(Activity activity, LifeCycleEvent event) {
        if (listener != null) listener.onChange(activity, event);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        notifyChange(activity, LifeCycleEvent.CREATED);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        // The count is raised before the listener is notified, so a listener that calls isVisible
        // sees the state after this event.
        startedCount++;
        notifyChange(activity, LifeCycleEvent.STARTED);
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        resumedCount++;
        notifyChange(activity, LifeCycleEvent.RESUMED);
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        // Pause comes before stop, so foreground is lost before visibility is.
        resumedCount--;
        notifyChange(activity, LifeCycleEvent.PAUSED);
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        startedCount--;
        notifyChange(activity, LifeCycleEvent.STOPPED);
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        notifyChange(activity, LifeCycleEvent.SAVE_INSTANCE_STATE);
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        notifyChange(activity, LifeCycleEvent.DESTROYED);
    }
}
