/*
 * Binds the spinner_dropdown_item layout, whose root view is itself a CheckedTextView. getRoot
 * returns that view directly, and there are no child fields. inflate creates the view, adds it to
 * the parent only on request, and passes it to bind.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prisatra.aldio2.R;

public final class SpinnerDropdownItemBinding implements ViewBinding {
    @NonNull
    private final CheckedTextView rootView;

    private SpinnerDropdownItemBinding(@NonNull CheckedTextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public CheckedTextView getRoot() {
        return rootView;
    }

    @NonNull
    public static SpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SpinnerDropdownItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.spinner_dropdown_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SpinnerDropdownItemBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // No child lookup checks the layout's shape, so a root of any other type throws
        // ClassCastException at this cast.
        return new SpinnerDropdownItemBinding((CheckedTextView) rootView);
    }
}
