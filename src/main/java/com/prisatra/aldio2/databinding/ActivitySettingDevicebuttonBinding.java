/*
 * Binds the activity_setting_devicebutton layout, whose LinearLayout root holds a back button, a
 * title and a ListView. inflate creates the view tree and passes its root to bind. bind finds the
 * three children by id and builds the object only after all three are found; otherwise it throws
 * and names the first missing id.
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

public final class ActivitySettingDevicebuttonBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageButton backButton;

    @NonNull
    public final ListView buttonList;

    @NonNull
    public final TextView rootSettingTitle;

    private ActivitySettingDevicebuttonBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatImageButton backButton, @NonNull ListView buttonList,
            @NonNull TextView rootSettingTitle) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.buttonList = buttonList;
        this.rootSettingTitle = rootSettingTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySettingDevicebuttonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySettingDevicebuttonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is kept false so the inflated root, not parent, is returned for bind to
        // search; parent still supplies the root's layout params.
        View root = inflater.inflate(R.layout.activity_setting_devicebutton, parent, false);
        // parent is dereferenced here, so it must be non-null when attachToParent is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySettingDevicebuttonBinding bind(@NonNull View rootView) {
        int id;
        // id is assigned before each lookup; a null result breaks to the code after the block with
        // id still naming the view that was not found. The checks stop at the first missing view.
        missingId: {
            id = R.id.backButton;
            AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.buttonList;
            ListView buttonList = ViewBindings.findChildViewById(rootView, id);
            if (buttonList == null) {
                break missingId;
            }

            id = R.id.rootSettingTitle;
            TextView rootSettingTitle = ViewBindings.findChildViewById(rootView, id);
            if (rootSettingTitle == null) {
                break missingId;
            }

            // The cast requires the layout root to be a LinearLayout and throws ClassCastException
            // otherwise; buttonList is handed over as found, with no adapter set.
            return new ActivitySettingDevicebuttonBinding((LinearLayout) rootView, backButton,
                    buttonList, rootSettingTitle);
        }
        // Example: when buttonList is absent, id still holds R.id.buttonList, so the message names
        // that id rather than backButton, which was found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
