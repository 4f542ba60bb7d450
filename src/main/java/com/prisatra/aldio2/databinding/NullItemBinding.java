/*
 * Binds the null_item layout, whose root is a LinearLayout and which has no child views referenced
 * here. inflate produces the view, and bind only checks it for null and casts it, so the binding
 * exposes nothing but the root.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prisatra.aldio2.R;

public final class NullItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private NullItemBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NullItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static NullItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.null_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NullItemBinding bind(@NonNull View rootView) {
        // A null argument fails here with a NullPointerException naming rootView, instead of
        // reaching the private constructor.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new NullItemBinding((LinearLayout) rootView);
    }
}
