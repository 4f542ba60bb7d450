/*
 * Gives typed, non-null access to the child views of the fragment_map layout. Both inflate
 * overloads end in bind, and bind can also take a root that was inflated elsewhere. bind checks
 * five ids in a fixed order and calls the private constructor only when every one is found;
 * otherwise it throws, naming the first id that is absent. The fields are final, so an instance
 * always points at the same views.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class FragmentMapBinding implements ViewBinding {
  /**
   * Kept private and handed out only through getRoot, as the ViewBinding interface expects.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RelativeLayout normalLayout;

  @NonNull
  public final ConstraintLayout normalView;

  @NonNull
  public final FrameLayout restrictedLayout;

  @NonNull
  public final FrameLayout talkButton;

  @NonNull
  public final View talkRectangle;

  private FragmentMapBinding(@NonNull FrameLayout rootView, @NonNull RelativeLayout normalLayout,
      @NonNull ConstraintLayout normalView, @NonNull FrameLayout restrictedLayout,
      @NonNull FrameLayout talkButton, @NonNull View talkRectangle) {
    this.rootView = rootView;
    this.normalLayout = normalLayout;
    this.normalView = normalView;
    this.restrictedLayout = restrictedLayout;
    this.talkButton = talkButton;
    this.talkRectangle = talkRectangle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root receives no layout parameters from a container and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's own root rather than the
    // parent, and the parent only supplies layout parameters. If attachToParent is true, parent
    // must be non-null or addView throws.
    View root = inflater.inflate(R.layout.fragment_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMapBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.normalLayout;
      RelativeLayout normalLayout = ViewBindings.findChildViewById(rootView, id);
      if (normalLayout == null) {
        break missingId;
      }

      id = R.id.normalView;
      ConstraintLayout normalView = ViewBindings.findChildViewById(rootView, id);
      if (normalView == null) {
        break missingId;
      }

      id = R.id.restrictedLayout;
      FrameLayout restrictedLayout = ViewBindings.findChildViewById(rootView, id);
      if (restrictedLayout == null) {
        break missingId;
      }

      id = R.id.talkButton;
      FrameLayout talkButton = ViewBindings.findChildViewById(rootView, id);
      if (talkButton == null) {
        break missingId;
      }

      id = R.id.talkRectangle;
      View talkRectangle = ViewBindings.findChildViewById(rootView, id);
      if (talkRectangle == null) {
        break missingId;
      }

      // The cast happens only after all five lookups pass, and a root that is not a FrameLayout
      // throws ClassCastException.
      return new FragmentMapBinding((FrameLayout) rootView, normalLayout, normalView,
          restrictedLayout, talkButton, talkRectangle);
    }
    // The name comes back in package:type/entry form, so a missing talkButton reads as the package
    // name followed by :id/talkButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
