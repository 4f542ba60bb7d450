/*
 * Binds the views of an inflated activity_fullscreen_image layout, with a ConstraintLayout root,
 * to typed final fields: two ImageButtons, a TouchImageView, a TextView and two nested
 * ConstraintLayouts. inflate builds the view tree and then relies on bind. bind resolves each id
 * in turn and constructs the binding only when all six views are present; otherwise it reports the
 * first missing id in a NullPointerException.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ortiz.touchview.TouchImageView;
import com.prisatra.aldio2.R;

public final class ActivityFullscreenImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton close;

  @NonNull
  public final TouchImageView imageView;

  @NonNull
  public final ConstraintLayout lower;

  @NonNull
  public final ImageButton save;

  @NonNull
  public final TextView talkerName;

  @NonNull
  public final ConstraintLayout upper;

  /**
   * Receives views already checked as non-null by bind, which is the only caller.
   */
  private ActivityFullscreenImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton close, @NonNull TouchImageView imageView,
      @NonNull ConstraintLayout lower, @NonNull ImageButton save, @NonNull TextView talkerName,
      @NonNull ConstraintLayout upper) {
    this.rootView = rootView;
    this.close = close;
    this.imageView = imageView;
    this.lower = lower;
    this.save = save;
    this.talkerName = talkerName;
    this.upper = upper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFullscreenImageBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's XML layout_ values are not resolved against a container
    // and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFullscreenImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A supplied parent is used only for layout params at this point, and addView runs afterwards
    // if requested. With attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_fullscreen_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFullscreenImageBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with id set to that view's id.
    int id;
    missingId: {
      id = R.id.close;
      // findChildViewById looks through all descendants, so close can live inside upper or lower
      // and still be found. The check order here fixes which id appears in the error when more
      // than one is missing.
      ImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.imageView;
      TouchImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.lower;
      ConstraintLayout lower = ViewBindings.findChildViewById(rootView, id);
      if (lower == null) {
        break missingId;
      }

      id = R.id.save;
      ImageButton save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.talkerName;
      TextView talkerName = ViewBindings.findChildViewById(rootView, id);
      if (talkerName == null) {
        break missingId;
      }

      id = R.id.upper;
      ConstraintLayout upper = ViewBindings.findChildViewById(rootView, id);
      if (upper == null) {
        break missingId;
      }

      // Throws ClassCastException if bind is handed a root that is not a ConstraintLayout.
      return new ActivityFullscreenImageBinding((ConstraintLayout) rootView, close, imageView,
          lower, save, talkerName, upper);
    }
    // Turns the numeric id into its package:type/entry name, such as com.prisatra.aldio2:id/save,
    // so the message points at the layout element to fix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
