/*
 * Holds typed references to the views of the member_list_row layout: a LinearLayout root with two
 * TextViews and an AppCompatImageView. inflate builds the layout, attaches it to the parent only
 * on request, and hands it to bind. bind looks up each child by id and either builds the binding
 * or throws when one is absent. All fields are final, so an instance always refers to the one view
 * tree it was built from.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class MemberListRowBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView displayName;

    @NonNull
    public final AppCompatImageView presenceStatus;

    @NonNull
    public final TextView userStatus;

    private MemberListRowBinding(@NonNull LinearLayout rootView, @NonNull TextView displayName,
            @NonNull AppCompatImageView presenceStatus, @NonNull TextView userStatus) {
        this.rootView = rootView;
        this.displayName = displayName;
        this.presenceStatus = presenceStatus;
        this.userStatus = userStatus;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MemberListRowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MemberListRowBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed with false so it only supplies layout parameters; the explicit
        // addView below does the attaching, and bind always receives the row's own root rather
        // than the parent.
        View root = inflater.inflate(R.layout.member_list_row, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MemberListRowBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup stores its id before searching, so breaking out of this labeled block leaves
        // id naming the first child that was not found. The code after the block turns that id
        // into the exception message.
        missingId: {
            id = R.id.displayName;
            TextView displayName = ViewBindings.findChildViewById(rootView, id);
            if (displayName == null) {
                break missingId;
            }

            id = R.id.presenceStatus;
            AppCompatImageView presenceStatus = ViewBindings.findChildViewById(rootView, id);
            if (presenceStatus == null) {
                break missingId;
            }

            id = R.id.userStatus;
            TextView userStatus = ViewBindings.findChildViewById(rootView, id);
            if (userStatus == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a LinearLayout; any other root view throws
            // ClassCastException here.
            return new MemberListRowBinding((LinearLayout) rootView, displayName, presenceStatus,
                    userStatus);
        }
        // The resource name has the form "com.prisatra.aldio2:id/displayName".
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
