/*
 * Holds typed references to the views of the activity_setting_common layout, so callers use fields
 * instead of repeated id lookups. Both inflate overloads build the layout and pass its root to
 * bind. bind looks up each required child by id and calls the private constructor only after all
 * of them are found, so every instance has all thirteen child fields set. The fields are final and
 * assigned once. The root must be a LinearLayout because bind casts it, and a layout that lacks
 * any listed id makes bind throw instead of returning a partly filled object.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivitySettingCommonBinding implements ViewBinding {
    /**
     * Root of the layout, kept private and exposed only through getRoot, which narrows the
     * ViewBinding return type to LinearLayout.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Switch autoStartSwitch;

    @NonNull
    public final AppCompatImageButton backButton;

    @NonNull
    public final TextView customURLPackage;

    @NonNull
    public final TextView rootSettingTitle;

    @NonNull
    public final Switch stayAwakeModeSwitch;

    @NonNull
    public final TextView titleAutoStart;

    @NonNull
    public final TextView titleVibeTypeOnNewTalker;

    /**
     * The to* rows are held only as FrameLayouts; this class attaches no listeners or text to any
     * view, so that wiring belongs to whatever uses the binding.
     */
    @NonNull
    public final FrameLayout toCustomURLDialog;

    @NonNull
    public final FrameLayout toFixedPhrase;

    @NonNull
    public final FrameLayout toFixedStatus;

    @NonNull
    public final FrameLayout toPreferredNetworkSetting;

    @NonNull
    public final FrameLayout toSubButtonLeftModeSetting;

    @NonNull
    public final FrameLayout toSubButtonModeSetting;

    /**
     * Private, so bind is the only way to get an instance, and bind has null-checked every
     * argument first; the parameters follow the same order in which bind looks the views up.
     */
    private ActivitySettingCommonBinding(@NonNull LinearLayout rootView, @NonNull Switch autoStartSwitch,
            @NonNull AppCompatImageButton backButton, @NonNull TextView customURLPackage,
            @NonNull TextView rootSettingTitle, @NonNull Switch stayAwakeModeSwitch,
            @NonNull TextView titleAutoStart, @NonNull TextView titleVibeTypeOnNewTalker,
            @NonNull FrameLayout toCustomURLDialog, @NonNull FrameLayout toFixedPhrase,
            @NonNull FrameLayout toFixedStatus, @NonNull FrameLayout toPreferredNetworkSetting,
            @NonNull FrameLayout toSubButtonLeftModeSetting, @NonNull FrameLayout toSubButtonModeSetting) {
        this.rootView = rootView;
        this.autoStartSwitch = autoStartSwitch;
        this.backButton = backButton;
        this.customURLPackage = customURLPackage;
        this.rootSettingTitle = rootSettingTitle;
        this.stayAwakeModeSwitch = stayAwakeModeSwitch;
        this.titleAutoStart = titleAutoStart;
        this.titleVibeTypeOnNewTalker = titleVibeTypeOnNewTalker;
        this.toCustomURLDialog = toCustomURLDialog;
        this.toFixedPhrase = toFixedPhrase;
        this.toFixedStatus = toFixedStatus;
        this.toPreferredNetworkSetting = toPreferredNetworkSetting;
        this.toSubButtonLeftModeSetting = toSubButtonLeftModeSetting;
        this.toSubButtonModeSetting = toSubButtonModeSetting;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        // Returns the same view object that was handed to bind, not a copy.
        return rootView;
    }

    @NonNull
    public static ActivitySettingCommonBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no layout params from a container and stays
        // unattached until the caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySettingCommonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes parent with attachToRoot false: LayoutInflater then uses parent only to build the
        // root's layout params and returns the inflated root itself rather than parent, which is
        // the view bind has to search.
        View root = inflater.inflate(R.layout.activity_setting_common, parent, false);
        // parent must be non-null whenever attachToParent is true because it is dereferenced here;
        // attaching after inflation keeps the value passed to bind the layout root in both cases.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySettingCommonBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that after a break it still holds the id of the
        // lookup that failed.
        int id;
        // Each step stores its id and then breaks out of the block on null. The checks run in this
        // fixed order and stop at the first absent view, so only that view is reported even when
        // several are missing.
        missingId: {
            id = R.id.autoStartSwitch;
            // Returns null when no view with this id exists under rootView, which leads to the
            // break.
            Switch autoStartSwitch = ViewBindings.findChildViewById(rootView, id);
            if (autoStartSwitch == null) {
                break missingId;
            }

            id = R.id.backButton;
            AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.customURLPackage;
            TextView customURLPackage = ViewBindings.findChildViewById(rootView, id);
            if (customURLPackage == null) {
                break missingId;
            }

            id = R.id.rootSettingTitle;
            TextView rootSettingTitle = ViewBindings.findChildViewById(rootView, id);
            if (rootSettingTitle == null) {
                break missingId;
            }

            id = R.id.stayAwakeModeSwitch;
            Switch stayAwakeModeSwitch = ViewBindings.findChildViewById(rootView, id);
            if (stayAwakeModeSwitch == null) {
                break missingId;
            }

            id = R.id.titleAutoStart;
            TextView titleAutoStart = ViewBindings.findChildViewById(rootView, id);
            if (titleAutoStart == null) {
                break missingId;
            }

            id = R.id.titleVibeTypeOnNewTalker;
            TextView titleVibeTypeOnNewTalker = ViewBindings.findChildViewById(rootView, id);
            if (titleVibeTypeOnNewTalker == null) {
                break missingId;
            }

            id = R.id.toCustomURLDialog;
            FrameLayout toCustomURLDialog = ViewBindings.findChildViewById(rootView, id);
            if (toCustomURLDialog == null) {
                break missingId;
            }

            id = R.id.toFixedPhrase;
            FrameLayout toFixedPhrase = ViewBindings.findChildViewById(rootView, id);
            if (toFixedPhrase == null) {
                break missingId;
            }

            id = R.id.toFixedStatus;
            FrameLayout toFixedStatus = ViewBindings.findChildViewById(rootView, id);
            if (toFixedStatus == null) {
                break missingId;
            }

            id = R.id.toPreferredNetworkSetting;
            FrameLayout toPreferredNetworkSetting = ViewBindings.findChildViewById(rootView, id);
            if (toPreferredNetworkSetting == null) {
                break missingId;
            }

            id = R.id.toSubButtonLeftModeSetting;
            FrameLayout toSubButtonLeftModeSetting = ViewBindings.findChildViewById(rootView, id);
            if (toSubButtonLeftModeSetting == null) {
                break missingId;
            }

            id = R.id.toSubButtonModeSetting;
            FrameLayout toSubButtonModeSetting = ViewBindings.findChildViewById(rootView, id);
            if (toSubButtonModeSetting == null) {
                break missingId;
            }

            // Reached only after all thirteen lookups succeed; the cast throws ClassCastException
            // if the layout root is not a LinearLayout.
            return new ActivitySettingCommonBinding((LinearLayout) rootView, autoStartSwitch, backButton, customURLPackage, rootSettingTitle, stayAwakeModeSwitch, titleAutoStart, titleVibeTypeOnNewTalker, toCustomURLDialog, toFixedPhrase, toFixedStatus, toPreferredNetworkSetting, toSubButtonLeftModeSetting, toSubButtonModeSetting);
        }
        // Example: if autoStartSwitch is found but backButton is not, id still equals
        // R.id.backButton here, and getResourceName turns it into a readable name of the form
        // package:id/backButton for the message.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing required view is reported as a NullPointerException that names the id built
        // above, rather than returning null.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
