/*
 * Binds the activity_setting_helplink layout: a back button plus two FrameLayout rows, each paired
 * with a TextView. inflate creates the layout and hands the root to bind. bind resolves the five
 * children by id in a fixed order and calls the private constructor only when none is missing, so
 * no field is ever null. No text, link or click handler is set here.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivitySettingHelplinkBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageButton backButton;

    /**
     * Layout and text come in pairs, customLinkLayout with customLinkText and faqLinkLayout with
     * faqLinkText, each pair found independently by its own id.
     */
    @NonNull
    public final FrameLayout customLinkLayout;

    @NonNull
    public final TextView customLinkText;

    @NonNull
    public final FrameLayout faqLinkLayout;

    @NonNull
    public final TextView faqLinkText;

    private ActivitySettingHelplinkBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatImageButton backButton, @NonNull FrameLayout customLinkLayout,
            @NonNull TextView customLinkText, @NonNull FrameLayout faqLinkLayout,
            @NonNull TextView faqLinkText) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.customLinkLayout = customLinkLayout;
        this.customLinkText = customLinkText;
        this.faqLinkLayout = faqLinkLayout;
        this.faqLinkText = faqLinkText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySettingHelplinkBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the returned root is unattached and has no layout params
        // from a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySettingHelplinkBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false gives the root its layout params while still
        // returning the root itself, which bind needs to search.
        View root = inflater.inflate(R.layout.activity_setting_helplink, parent, false);
        // attachToParent true requires a non-null parent, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySettingHelplinkBinding bind(@NonNull View rootView) {
        int id;
        // A null result at any step breaks here with id still set to that step's id; the steps
        // after it are never run.
        missingId: {
            id = R.id.backButton;
            AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.customLinkLayout;
            FrameLayout customLinkLayout = ViewBindings.findChildViewById(rootView, id);
            if (customLinkLayout == null) {
                break missingId;
            }

            id = R.id.customLinkText;
            TextView customLinkText = ViewBindings.findChildViewById(rootView, id);
            if (customLinkText == null) {
                break missingId;
            }

            id = R.id.faqLinkLayout;
            FrameLayout faqLinkLayout = ViewBindings.findChildViewById(rootView, id);
            if (faqLinkLayout == null) {
                break missingId;
            }

            id = R.id.faqLinkText;
            TextView faqLinkText = ViewBindings.findChildViewById(rootView, id);
            if (faqLinkText == null) {
                break missingId;
            }

            // Reached only when all five views were found; the cast throws ClassCastException if
            // the root is not a LinearLayout.
            return new ActivitySettingHelplinkBinding((LinearLayout) rootView, backButton,
                    customLinkLayout, customLinkText, faqLinkLayout, faqLinkText);
        }
        // Example: if the custom pair is present but faqLinkLayout is not, id is
        // R.id.faqLinkLayout and the message names it. faqLinkText is never checked in that case.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
