/*
 * Binds the activity_setting_fixedphrase layout: a LinearLayout root with a back button, a title
 * and the fixedPhraseList ListView. inflate creates the views and passes the root to bind. bind
 * looks up the three children in order and constructs the object only if each one is found, so
 * every field is non-null. Otherwise it throws and names the first missing id.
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

public final class ActivitySettingFixedphraseBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppCompatImageButton backButton;

    @NonNull
    public final ListView fixedPhraseList;

    @NonNull
    public final TextView rootSettingTitle;

    private ActivitySettingFixedphraseBinding(@NonNull LinearLayout rootView,
            @NonNull AppCompatImageButton backButton, @NonNull ListView fixedPhraseList,
            @NonNull TextView rootSettingTitle) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.fixedPhraseList = fixedPhraseList;
        this.rootSettingTitle = rootSettingTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySettingFixedphraseBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySettingFixedphraseBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Keeps attachToRoot false so that inflate returns the inflated root rather than parent,
        // while parent still supplies the root's layout params.
        View root = inflater.inflate(R.layout.activity_setting_fixedphrase, parent, false);
        // parent must not be null when attachToParent is true because it is dereferenced here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySettingFixedphraseBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets any failed lookup jump straight to the error code, with id left
        // at the id that was being looked up when the break happened.
        missingId: {
            id = R.id.backButton;
            AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.fixedPhraseList;
            ListView fixedPhraseList = ViewBindings.findChildViewById(rootView, id);
            if (fixedPhraseList == null) {
                break missingId;
            }

            id = R.id.rootSettingTitle;
            TextView rootSettingTitle = ViewBindings.findChildViewById(rootView, id);
            if (rootSettingTitle == null) {
                break missingId;
            }

            // All three lookups succeeded; casting throws ClassCastException if the root is not a
            // LinearLayout, and the list gets no adapter here.
            return new ActivitySettingFixedphraseBinding((LinearLayout) rootView, backButton,
                    fixedPhraseList, rootSettingTitle);
        }
        // Example: a layout without fixedPhraseList leaves id equal to R.id.fixedPhraseList, and
        // getResourceName gives the readable name used in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
