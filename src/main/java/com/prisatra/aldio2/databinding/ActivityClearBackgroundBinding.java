/*
 * Binds a layout with a ConstraintLayout root and exposes no child views, so the binding carries
 * only the root; inflate builds the layout and bind wraps its root.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.prisatra.aldio2.R;

public final class ActivityClearBackgroundBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private ActivityClearBackgroundBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityClearBackgroundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityClearBackgroundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_clear_background, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityClearBackgroundBinding bind(@NonNull View rootView) {
    // With no child lookups to fail, this is the only check bind makes; a null root would
    // otherwise pass the cast and be stored, so it is rejected here.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other view type fails here with ClassCastException.
    return new ActivityClearBackgroundBinding((ConstraintLayout) rootView);
  }
}
