/*
 * Binds the activity_setting_fixedstatus layout: a LinearLayout root holding a back button, a
 * title and the fixedStatusList ListView. Both inflate overloads end in bind. bind resolves the
 * three children by id and calls the private constructor only when all are present, so every field
 * is non-null. It throws on the first id that cannot be found.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivitySettingFixedstatusBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageButton backButton;

    @NonNull
    public final ListView fixedStatusList;

    @NonNull
    public final TextView rootSettingTitle;

    private ActivitySettingFixedstatusBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatImageButton backButton, @NonNull ListView fixedStatusList,
            @NonNull TextView rootSettingTitle) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.fixedStatusList = fixedStatusList;
        this.rootSettingTitle = rootSettingTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySettingFixedstatusBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySettingFixedstatusBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used only to give the root layout params; attachToRoot false makes the
        // returned view the layout root, which bind searches.
        View root = inflater.inflate(R.layout.activity_setting_fixedstatus, parent, false);
        // A null parent with attachToParent true fails here, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySettingFixedstatusBinding bind(@NonNull View rootView) {
        int id;
        // Before each null check, id is set to the view being looked up, so a break leaves id
        // naming the failing view; the remaining views are skipped.
        missingId: {
            id = R.id.backButton;
            AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.fixedStatusList;
            ListView fixedStatusList = ViewBindings.findChildViewById(rootView, id);
            if (fixedStatusList == null) {
                break missingId;
            }

            id = R.id.rootSettingTitle;
            TextView rootSettingTitle = ViewBindings.findChildViewById(rootView, id);
            if (rootSettingTitle == null) {
                break missingId;
            }

            // The constructor runs only when no lookup broke out; the LinearLayout cast throws
            // ClassCastException for any other root type.
            return new ActivitySettingFixedstatusBinding((LinearLayout) rootView, backButton,
                    fixedStatusList, rootSettingTitle);
        }
        // Example: if backButton is missing, the break happens at the first step with id equal to
        // R.id.backButton, so the message names backButton even if the other two views are also
        // absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
