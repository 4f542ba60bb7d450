/*
 * Binds the activity_setting_editphrase layout, giving typed access to its add and play controls,
 * their icons, a back button, a title and a ListView. The inflate overloads create the layout and
 * hand the root to bind. bind resolves all seven children in a fixed order and constructs the
 * object only when none is missing, so each public field is non-null. A missing id ends in a
 * NullPointerException that names that id, and the root has to be a LinearLayout.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivitySettingEditphraseBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as RelativeLayout even though the name says button: it is a container, and any click
     * handling is attached to it as a view.
     */
    @NonNull
    public final RelativeLayout addButton;

    @NonNull
    public final AppCompatImageView addIcon;

    @NonNull
    public final AppCompatImageButton backButton;

    @NonNull
    public final ListView editPhraseList;

    @NonNull
    public final TextView editPhraseSettingTitle;

    /**
     * Typed TextView, not Button; the layout decides how it looks, and callers can only use
     * TextView methods on it.
     */
    @NonNull
    public final TextView playButton;

    @NonNull
    public final AppCompatImageView playIcon;

    private ActivitySettingEditphraseBinding(@NonNull LinearLayout rootView,
            @NonNull RelativeLayout addButton, @NonNull AppCompatImageView addIcon,
            @NonNull AppCompatImageButton backButton, @NonNull ListView editPhraseList,
            @NonNull TextView editPhraseSettingTitle, @NonNull TextView playButton,
            @NonNull AppCompatImageView playIcon) {
        this.rootView = rootView;
        this.addButton = addButton;
        this.addIcon = addIcon;
        this.backButton = backButton;
        this.editPhraseList = editPhraseList;
        this.editPhraseSettingTitle = editPhraseSettingTitle;
        this.playButton = playButton;
        this.playIcon = playIcon;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySettingEditphraseBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent is given, so the root is neither attached nor given layout params from a
        // container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySettingEditphraseBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only for layout params; attachToRoot false makes inflate return the
        // layout root itself, which bind needs to search.
        View root = inflater.inflate(R.layout.activity_setting_editphrase, parent, false);
        // Requires a non-null parent when attachToParent is true, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySettingEditphraseBinding bind(@NonNull View rootView) {
        int id;
        // Every lookup records its id before the null check, so after a break id identifies
        // exactly the first view that was not found; views later in the order are not checked.
        missingId: {
            id = R.id.addButton;
            RelativeLayout addButton = ViewBindings.findChildViewById(rootView, id);
            if (addButton == null) {
                break missingId;
            }

            id = R.id.addIcon;
            AppCompatImageView addIcon = ViewBindings.findChildViewById(rootView, id);
            if (addIcon == null) {
                break missingId;
            }

            id = R.id.backButton;
            AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.editPhraseList;
            ListView editPhraseList = ViewBindings.findChildViewById(rootView, id);
            if (editPhraseList == null) {
                break missingId;
            }

            id = R.id.editPhraseSettingTitle;
            TextView editPhraseSettingTitle = ViewBindings.findChildViewById(rootView, id);
            if (editPhraseSettingTitle == null) {
                break missingId;
            }

            id = R.id.playButton;
            TextView playButton = ViewBindings.findChildViewById(rootView, id);
            if (playButton == null) {
                break missingId;
            }

            id = R.id.playIcon;
            AppCompatImageView playIcon = ViewBindings.findChildViewById(rootView, id);
            if (playIcon == null) {
                break missingId;
            }

            // Reached only when all seven views exist; the LinearLayout cast fails with
            // ClassCastException for any other root type.
            return new ActivitySettingEditphraseBinding((LinearLayout) rootView, addButton, addIcon,
                    backButton, editPhraseList, editPhraseSettingTitle, playButton, playIcon);
        }
        // Example: if the first four lookups succeed and editPhraseSettingTitle is absent, id
        // equals R.id.editPhraseSettingTitle and the message carries that resource's readable
        // name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
