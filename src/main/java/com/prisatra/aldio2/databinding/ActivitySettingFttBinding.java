/*
 * Binds the activity_setting_ftt layout: a LinearLayout root with a back button, a title, a
 * detectTime FrameLayout, a detectTimeView TextView and a SeekBar. The inflate overloads create
 * the view tree and pass its root to bind. bind resolves the five children in order and builds the
 * object only if all of them exist. The binding sets no seek bar range, progress or listener; it
 * only holds the references for code that does.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivitySettingFttBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageButton backButton;

    /**
     * The FrameLayout row, kept separate from detectTimeView, the TextView field of similar name
     * that holds text.
     */
    @NonNull
    public final FrameLayout detectTime;

    @NonNull
    public final TextView detectTimeView;

    @NonNull
    public final TextView rootSettingTitle;

    /**
     * Held as found; the range and progress come from the layout unless the code using this
     * binding changes them.
     */
    @NonNull
    public final SeekBar seekbarFttDetectTime;

    private ActivitySettingFttBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatImageButton backButton, @NonNull FrameLayout detectTime,
            @NonNull TextView detectTimeView, @NonNull TextView rootSettingTitle,
            @NonNull SeekBar seekbarFttDetectTime) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.detectTime = detectTime;
        this.detectTimeView = detectTimeView;
        this.rootSettingTitle = rootSettingTitle;
        this.seekbarFttDetectTime = seekbarFttDetectTime;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySettingFttBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is neither attached nor given layout params from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySettingFttBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes inflate return the inflated root instead of parent; parent, if
        // given, only supplies the root's layout params.
        View root = inflater.inflate(R.layout.activity_setting_ftt, parent, false);
        // parent is dereferenced here and so must be non-null whenever attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySettingFttBinding bind(@NonNull View rootView) {
        int id;
        // Each id is stored before its lookup, so when a lookup returns null and breaks, id
        // identifies that view. Later views are not looked up.
        missingId: {
            id = R.id.backButton;
            AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.detectTime;
            FrameLayout detectTime = ViewBindings.findChildViewById(rootView, id);
            if (detectTime == null) {
                break missingId;
            }

            id = R.id.detectTimeView;
            TextView detectTimeView = ViewBindings.findChildViewById(rootView, id);
            if (detectTimeView == null) {
                break missingId;
            }

            id = R.id.rootSettingTitle;
            TextView rootSettingTitle = ViewBindings.findChildViewById(rootView, id);
            if (rootSettingTitle == null) {
                break missingId;
            }

            id = R.id.seekbarFttDetectTime;
            // Last of the five checks; reaching it means the four earlier views were all found.
            SeekBar seekbarFttDetectTime = ViewBindings.findChildViewById(rootView, id);
            if (seekbarFttDetectTime == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root of activity_setting_ftt is not a
            // LinearLayout.
            return new ActivitySettingFttBinding((LinearLayout) rootView, backButton, detectTime,
                    detectTimeView, rootSettingTitle, seekbarFttDetectTime);
        }
        // Example: when detectTime is found but detectTimeView is not, id equals
        // R.id.detectTimeView and the message shows that resource's readable name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
