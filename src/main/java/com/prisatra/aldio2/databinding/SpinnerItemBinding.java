/*
 * Binds the spinner_item layout, whose root is a single TextView exposed through getRoot. The
 * one-argument inflate delegates with no parent and no attachment, and bind rejects null before
 * casting the view.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.prisatra.aldio2.R;

public final class SpinnerItemBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    private SpinnerItemBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static SpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent here only informs the layout parameters; attachment happens in the next step,
        // and only when it is asked for.
        View root = inflater.inflate(R.layout.spinner_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SpinnerItemBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new SpinnerItemBinding((TextView) rootView);
    }
}
