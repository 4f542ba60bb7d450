/*
 * Binds the profile settings layout to typed fields. These include the back button, the rows with
 * a FrameLayout type named deviceId, tenant, logout, toNameChange and toStatusChange, and the
 * TextViews for name, status, tenant name and device id. inflate creates
 * R.layout.activity_setting_profile, optionally adds it to a parent, and then calls bind. bind
 * finds each child by id, and an instance is created only when none is missing. The first view
 * that is absent stops the lookup with a NullPointerException naming its id.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivitySettingProfileBinding implements ViewBinding {
  /**
   * This is the root view given to bind, stored after a cast to LinearLayout and returned
   * unchanged by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton backButton;

  /**
   * deviceId and deviceIdLabel are FrameLayouts, and the text sits in deviceIdText. Code that sets
   * the device id text must use deviceIdText, not these two containers.
   */
  @NonNull
  public final FrameLayout deviceId;

  @NonNull
  public final FrameLayout deviceIdLabel;

  @NonNull
  public final TextView deviceIdText;

  @NonNull
  public final TextView displayName;

  @NonNull
  public final AppCompatImageView displayNameArrow;

  @NonNull
  public final FrameLayout logout;

  @NonNull
  public final TextView logoutText;

  @NonNull
  public final TextView rootSettingTitle;

  @NonNull
  public final TextView status;

  @NonNull
  public final FrameLayout tenant;

  @NonNull
  public final TextView tenantName;

  @NonNull
  public final FrameLayout toNameChange;

  @NonNull
  public final FrameLayout toStatusChange;

  /**
   * The constructor is private and is called only from bind. It assigns each argument to its field
   * and checks nothing, so correctness depends on bind passing the views in this parameter order.
   */
  private ActivitySettingProfileBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton backButton, @NonNull FrameLayout deviceId,
      @NonNull FrameLayout deviceIdLabel, @NonNull TextView deviceIdText,
      @NonNull TextView displayName, @NonNull AppCompatImageView displayNameArrow,
      @NonNull FrameLayout logout, @NonNull TextView logoutText,
      @NonNull TextView rootSettingTitle, @NonNull TextView status, @NonNull FrameLayout tenant,
      @NonNull TextView tenantName, @NonNull FrameLayout toNameChange,
      @NonNull FrameLayout toStatusChange) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.deviceId = deviceId;
    this.deviceIdLabel = deviceIdLabel;
    this.deviceIdText = deviceIdText;
    this.displayName = displayName;
    this.displayNameArrow = displayNameArrow;
    this.logout = logout;
    this.logoutText = logoutText;
    this.rootSettingTitle = rootSettingTitle;
    this.status = status;
    this.tenant = tenant;
    this.tenantName = tenantName;
    this.toNameChange = toNameChange;
    this.toStatusChange = toStatusChange;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching. The root gets no parent
    // layout parameters until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. Attaching happens only through parent.addView below, so a
    // true attachToParent requires a non-null parent, or addView fails on null.
    View root = inflater.inflate(R.layout.activity_setting_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind validates the new root at once. A layout missing one of the required ids fails at
    // inflate time, not at first use of a field.
    return bind(root);
  }

  @NonNull
  public static ActivitySettingProfileBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id, looks it up and breaks on null. When several views are missing, only the
    // earliest in this order is reported; for example, with logout and status absent, the message
    // names logout.
    missingId: {
      id = R.id.backButton;
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.deviceId;
      FrameLayout deviceId = ViewBindings.findChildViewById(rootView, id);
      if (deviceId == null) {
        break missingId;
      }

      id = R.id.deviceIdLabel;
      FrameLayout deviceIdLabel = ViewBindings.findChildViewById(rootView, id);
      if (deviceIdLabel == null) {
        break missingId;
      }

      id = R.id.deviceIdText;
      TextView deviceIdText = ViewBindings.findChildViewById(rootView, id);
      if (deviceIdText == null) {
        break missingId;
      }

      id = R.id.displayName;
      TextView displayName = ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      id = R.id.displayNameArrow;
      // The lookup's result type comes from this AppCompatImageView variable. A view with this id
      // but of an unrelated class throws ClassCastException here instead of taking the
      // missing-view path.
      AppCompatImageView displayNameArrow = ViewBindings.findChildViewById(rootView, id);
      if (displayNameArrow == null) {
        break missingId;
      }

      id = R.id.logout;
      FrameLayout logout = ViewBindings.findChildViewById(rootView, id);
      if (logout == null) {
        break missingId;
      }

      id = R.id.logoutText;
      TextView logoutText = ViewBindings.findChildViewById(rootView, id);
      if (logoutText == null) {
        break missingId;
      }

      id = R.id.rootSettingTitle;
      TextView rootSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (rootSettingTitle == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.tenant;
      FrameLayout tenant = ViewBindings.findChildViewById(rootView, id);
      if (tenant == null) {
        break missingId;
      }

      id = R.id.tenantName;
      TextView tenantName = ViewBindings.findChildViewById(rootView, id);
      if (tenantName == null) {
        break missingId;
      }

      id = R.id.toNameChange;
      FrameLayout toNameChange = ViewBindings.findChildViewById(rootView, id);
      if (toNameChange == null) {
        break missingId;
      }

      id = R.id.toStatusChange;
      FrameLayout toStatusChange = ViewBindings.findChildViewById(rootView, id);
      if (toStatusChange == null) {
        break missingId;
      }

      // This line is reached only when every lookup succeeded. The cast additionally requires
      // rootView to be a LinearLayout.
      return new ActivitySettingProfileBinding((LinearLayout) rootView, backButton, deviceId,
          deviceIdLabel, deviceIdText, displayName, displayNameArrow, logout, logoutText,
          rootSettingTitle, status, tenant, tenantName, toNameChange, toStatusChange);
    }
    // The failed id is turned into its resource name so that the message shows which view the
    // layout lacks, and the next line throws it as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
