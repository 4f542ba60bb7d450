/*
 * Gives typed access to four child views of R.layout.activity_override and to its ConstraintLayout
 * root. Each inflate overload creates the tree and passes it to bind. bind finds the four views by
 * id in a fixed order and builds the instance only if all of them exist. Otherwise it throws a
 * NullPointerException that names the first missing id.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivityOverrideBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView overrideMessage;

  @NonNull
  public final Button useThisDeviceButton;

  /**
   * Private, so the only caller is bind, once every lookup has succeeded.
   */
  private ActivityOverrideBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button cancelButton, @NonNull ImageView logo, @NonNull TextView overrideMessage,
      @NonNull Button useThisDeviceButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.logo = logo;
    this.overrideMessage = overrideMessage;
    this.useThisDeviceButton = useThisDeviceButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOverrideBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOverrideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only provides layout params here. The manual addView below does the
    // attaching, so bind gets the layout root and not the parent.
    View root = inflater.inflate(R.layout.activity_override, parent, false);
    // A true attachToParent with a null parent fails with a NullPointerException in addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOverrideBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If logo is absent, id is R.id.logo when the block is left, so the message names logo.
    // overrideMessage and useThisDeviceButton are then not looked up.
    missingId: {
      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.overrideMessage;
      TextView overrideMessage = ViewBindings.findChildViewById(rootView, id);
      if (overrideMessage == null) {
        break missingId;
      }

      id = R.id.useThisDeviceButton;
      Button useThisDeviceButton = ViewBindings.findChildViewById(rootView, id);
      if (useThisDeviceButton == null) {
        break missingId;
      }

      // Throws ClassCastException if the view passed to bind is not a ConstraintLayout.
      return new ActivityOverrideBinding((ConstraintLayout) rootView, cancelButton, logo,
          overrideMessage, useThisDeviceButton);
    }
    // The failed id becomes a full package:type/entry name, which the message reports.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
