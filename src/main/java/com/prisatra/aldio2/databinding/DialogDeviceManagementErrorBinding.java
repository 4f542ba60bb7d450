/*
 * Inflates or wraps R.layout.dialog_device_management_error and exposes its five views as typed
 * fields. Both inflate overloads end in bind, which looks up each view id in turn and builds the
 * binding only when all of them are found. Otherwise it throws, naming the first missing id. The
 * fields are final, so a binding keeps the views found when it was created.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

/**
 * Holds the views of R.layout.dialog_device_management_error: the message, the two-line device id,
 * the copy-or-delete button beside it, and the close and cancel buttons.
 */
public final class DialogDeviceManagementErrorBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button CopyButton;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final Button deviceIdButton;

  @NonNull
  public final TextView message;

  private DialogDeviceManagementErrorBinding(@NonNull RelativeLayout rootView,
      @NonNull Button CopyButton, @NonNull Button cancelButton, @NonNull ImageButton closeButton,
      @NonNull Button deviceIdButton, @NonNull TextView message) {
    this.rootView = rootView;
    this.CopyButton = CopyButton;
    this.cancelButton = cancelButton;
    this.closeButton = closeButton;
    this.deviceIdButton = deviceIdButton;
    this.message = message;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeviceManagementErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeviceManagementErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while keeping attach false lets the inflater give the root layout params
    // suited to that parent. The root is then added by hand, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_device_management_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeviceManagementErrorBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so when a check breaks out of this block it still holds the id
    // that was not found, and the message below names that view.
    missingId: {
      id = R.id.CopyButton;
      Button CopyButton = ViewBindings.findChildViewById(rootView, id);
      if (CopyButton == null) {
        break missingId;
      }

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

      id = R.id.deviceIdButton;
      Button deviceIdButton = ViewBindings.findChildViewById(rootView, id);
      if (deviceIdButton == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a RelativeLayout, even when
      // every child id was found.
      return new DialogDeviceManagementErrorBinding((RelativeLayout) rootView, CopyButton,
          cancelButton, closeButton, deviceIdButton, message);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
