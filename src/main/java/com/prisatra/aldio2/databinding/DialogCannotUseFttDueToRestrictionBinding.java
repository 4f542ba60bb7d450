/*
 * Gives typed access to the cancel button and close image button of the
 * dialog_cannot_use_ftt_due_to_restriction layout. inflate inflates the layout and always finishes
 * in bind. bind resolves both ids in order and either builds the binding or throws naming the
 * first id it could not find.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class DialogCannotUseFttDueToRestrictionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ImageButton closeButton;

  private DialogCannotUseFttDueToRestrictionBinding(@NonNull RelativeLayout rootView,
      @NonNull Button cancelButton, @NonNull ImageButton closeButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.closeButton = closeButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCannotUseFttDueToRestrictionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCannotUseFttDueToRestrictionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params only; attaching is done by addView below, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.dialog_cannot_use_ftt_due_to_restriction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCannotUseFttDueToRestrictionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookup order decides the report: if both views are missing, only cancelButton is
      // named, since the block is left at the first null.
      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      return new DialogCannotUseFttDueToRestrictionBinding((RelativeLayout) rootView, cancelButton,
          closeButton);
    }
    // Example: a missing closeButton leaves id as R.id.closeButton, and getResourceName turns it
    // into a name like package:id/closeButton for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
