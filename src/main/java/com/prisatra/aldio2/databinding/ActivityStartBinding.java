/*
 * Binds the activity_start layout, whose root is a ConstraintLayout, to typed fields for its ten
 * child views. These include the app's own CustomCheckBox and three FloatingLabelEditText fields.
 * inflate creates the tree and hands its root to bind. bind finds each child by id in field order
 * and builds the binding only if all are present; otherwise it throws a NullPointerException
 * naming the first missing id.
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
import com.prisatra.aldio2.ui.CustomCheckBox;
import com.prisatra.aldio2.ui.FloatingLabelEditText;

public final class ActivityStartBinding implements ViewBinding {
  /**
   * Root view, returned by getRoot as a ConstraintLayout so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomCheckBox checkBox;

  @NonNull
  public final FloatingLabelEditText destinationURL;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final FloatingLabelEditText loginId;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final FloatingLabelEditText password;

  /**
   * qrButton is declared as a ConstraintLayout, not a Button. The layout must give this id a view
   * of that class, or the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final ConstraintLayout qrButton;

  @NonNull
  public final TextView qrButtonText;

  @NonNull
  public final ImageView qrImage;

  @NonNull
  public final TextView samlButton;

  /**
   * Private, so only bind creates instances, and it does so only after every lookup has returned a
   * non-null view.
   */
  private ActivityStartBinding(@NonNull ConstraintLayout rootView, @NonNull CustomCheckBox checkBox,
      @NonNull FloatingLabelEditText destinationURL, @NonNull Button loginButton,
      @NonNull FloatingLabelEditText loginId, @NonNull ImageView logo,
      @NonNull FloatingLabelEditText password, @NonNull ConstraintLayout qrButton,
      @NonNull TextView qrButtonText, @NonNull ImageView qrImage, @NonNull TextView samlButton) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.destinationURL = destinationURL;
    this.loginButton = loginButton;
    this.loginId = loginId;
    this.logo = logo;
    this.password = password;
    this.qrButton = qrButton;
    this.qrButtonText = qrButtonText;
    this.qrImage = qrImage;
    this.samlButton = samlButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attachment, leaving placement of the root to the caller.
   */
  @NonNull
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because it would then return the parent. The parent
    // still shapes the root's layout params, and attachment happens below by hand.
    View root = inflater.inflate(R.layout.activity_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout inflated from this layout. Children are searched for
   * beneath it.
   */
  @NonNull
  public static ActivityStartBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Any failed lookup breaks out of this block to the shared throw after it. Falling through to
    // the return means all ten views exist.
    missingId: {
      id = R.id.checkBox;
      // The lookup's generic result is assigned to the app's custom view types. The layout's view
      // for each id must be an instance of that class.
      CustomCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.destinationURL;
      FloatingLabelEditText destinationURL = ViewBindings.findChildViewById(rootView, id);
      if (destinationURL == null) {
        break missingId;
      }

      id = R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.loginId;
      FloatingLabelEditText loginId = ViewBindings.findChildViewById(rootView, id);
      if (loginId == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.password;
      FloatingLabelEditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.qrButton;
      ConstraintLayout qrButton = ViewBindings.findChildViewById(rootView, id);
      if (qrButton == null) {
        break missingId;
      }

      id = R.id.qrButtonText;
      TextView qrButtonText = ViewBindings.findChildViewById(rootView, id);
      if (qrButtonText == null) {
        break missingId;
      }

      id = R.id.qrImage;
      ImageView qrImage = ViewBindings.findChildViewById(rootView, id);
      if (qrImage == null) {
        break missingId;
      }

      // samlButton is the last lookup, so its id is reported only when every earlier view was
      // found.
      id = R.id.samlButton;
      TextView samlButton = ViewBindings.findChildViewById(rootView, id);
      if (samlButton == null) {
        break missingId;
      }

      // The root is cast without a check. A root of another class throws ClassCastException
      // instead of the missing-view error.
      return new ActivityStartBinding((ConstraintLayout) rootView, checkBox, destinationURL,
          loginButton, loginId, logo, password, qrButton, qrButtonText, qrImage, samlButton);
    }
    // id still holds the failed lookup's id, and getResourceName turns it into a
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
