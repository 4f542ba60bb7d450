/*
 * Gives typed access to the dialog_logout layout's five required views (two buttons, a close
 * ImageButton, and the title and message texts). inflate builds the layout and delegates to bind,
 * and bind checks each view in a fixed order before construction, so a returned instance never
 * holds a null field.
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

public final class DialogLogoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView logoutMessage;

  @NonNull
  public final TextView logoutTitle;

  @NonNull
  public final Button okButton;

  private DialogLogoutBinding(@NonNull RelativeLayout rootView, @NonNull Button cancelButton,
      @NonNull ImageButton closeButton, @NonNull TextView logoutMessage,
      @NonNull TextView logoutTitle, @NonNull Button okButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.closeButton = closeButton;
    this.logoutMessage = logoutMessage;
    this.logoutTitle = logoutTitle;
    this.okButton = okButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLogoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLogoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is always inflated unattached so the call returns its root. Attaching, when
    // requested, is done afterwards by addView.
    View root = inflater.inflate(R.layout.dialog_logout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLogoutBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Lookups run in the order cancel, close, message, title, ok, and the first null stops the
    // rest. For example, a layout missing both logoutTitle and okButton reports only logoutTitle.
    missingId: {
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

      id = R.id.logoutMessage;
      TextView logoutMessage = ViewBindings.findChildViewById(rootView, id);
      if (logoutMessage == null) {
        break missingId;
      }

      id = R.id.logoutTitle;
      TextView logoutTitle = ViewBindings.findChildViewById(rootView, id);
      if (logoutTitle == null) {
        break missingId;
      }

      id = R.id.okButton;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      // This assumes the layout root is a RelativeLayout; any other root type fails here with
      // ClassCastException rather than the missing-view error below.
      return new DialogLogoutBinding((RelativeLayout) rootView, cancelButton, closeButton,
          logoutMessage, logoutTitle, okButton);
    }
    // id still holds the lookup that failed, which gives the exception its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
