/*
 * Gives typed access to three child views of R.layout.activity_setting_about and to its
 * LinearLayout root. inflate builds the tree and passes the root to bind. bind checks the three
 * ids in order and throws a NullPointerException naming the first absent one. Otherwise it builds
 * the instance through the private constructor.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivitySettingAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final FrameLayout privacyPolicyLink;

  @NonNull
  public final TextView version;

  private ActivitySettingAboutBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton backButton, @NonNull FrameLayout privacyPolicyLink,
      @NonNull TextView version) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.privacyPolicyLink = privacyPolicyLink;
    this.version = version;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): no parent, so no attaching and no layout params from a
   * container.
   */
  @NonNull
  public static ActivitySettingAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; addView below does it, so bind gets the layout root whatever
    // attachToParent is. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_setting_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingAboutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If only version is absent, backButton and privacyPolicyLink are found first. Then id is
    // R.id.version when the block is left, and the message names it.
    missingId: {
      id = R.id.backButton;
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.privacyPolicyLink;
      FrameLayout privacyPolicyLink = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyLink == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // Throws ClassCastException if the view handed to bind is not a LinearLayout.
      return new ActivitySettingAboutBinding((LinearLayout) rootView, backButton, privacyPolicyLink,
          version);
    }
    // Turns the failed id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
