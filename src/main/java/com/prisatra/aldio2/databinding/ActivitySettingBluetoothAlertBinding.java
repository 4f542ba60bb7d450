/*
 * Gives typed access to eleven child views of R.layout.activity_setting_bluetooth_alert and to its
 * LinearLayout root. The views are three Switch views, an EditText, a FrameLayout, a back button
 * and five TextViews. inflate builds the tree and passes its root to bind. bind looks the views up
 * by id in alphabetical order of the field names and builds the instance only when none is
 * missing. Nothing here reads or writes widget state; the object only holds references that the
 * private constructor sets once.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivitySettingBluetoothAlertBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout alertPeriodTime;

  /**
   * Each Switch field has a TextView field of the same name prefixed with title. bind checks the
   * switch and its title separately, so if either one is missing, the whole bind fails.
   */
  @NonNull
  public final Switch alertTypeSwitchSound;

  @NonNull
  public final Switch alertTypeSwitchVibration;

  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final Switch enableBluetoothAlertSwitch;

  @NonNull
  public final EditText periodTimeText;

  @NonNull
  public final TextView second;

  @NonNull
  public final TextView titleAlertTypeSwitchSound;

  @NonNull
  public final TextView titleAlertTypeSwitchVibration;

  @NonNull
  public final TextView titleEnableBluetoothAlertSwitch;

  @NonNull
  public final TextView titlePeriodTimeText;

  /**
   * Parameters come in the same alphabetical order in which bind finds the views. The constructor
   * is private, so only bind calls it, after its null checks.
   */
  private ActivitySettingBluetoothAlertBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout alertPeriodTime, @NonNull Switch alertTypeSwitchSound,
      @NonNull Switch alertTypeSwitchVibration, @NonNull AppCompatImageButton backButton,
      @NonNull Switch enableBluetoothAlertSwitch, @NonNull EditText periodTimeText,
      @NonNull TextView second, @NonNull TextView titleAlertTypeSwitchSound,
      @NonNull TextView titleAlertTypeSwitchVibration,
      @NonNull TextView titleEnableBluetoothAlertSwitch, @NonNull TextView titlePeriodTimeText) {
    this.rootView = rootView;
    this.alertPeriodTime = alertPeriodTime;
    this.alertTypeSwitchSound = alertTypeSwitchSound;
    this.alertTypeSwitchVibration = alertTypeSwitchVibration;
    this.backButton = backButton;
    this.enableBluetoothAlertSwitch = enableBluetoothAlertSwitch;
    this.periodTimeText = periodTimeText;
    this.second = second;
    this.titleAlertTypeSwitchSound = titleAlertTypeSwitchSound;
    this.titleAlertTypeSwitchVibration = titleAlertTypeSwitchVibration;
    this.titleEnableBluetoothAlertSwitch = titleEnableBluetoothAlertSwitch;
    this.titlePeriodTimeText = titlePeriodTimeText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): no parent, so the root is left detached and gets no
   * container layout params.
   */
  @NonNull
  public static ActivitySettingBluetoothAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingBluetoothAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach. A given parent only supplies layout params, and the
    // addView below attaches the root, so bind always receives the layout root.
    View root = inflater.inflate(R.layout.activity_setting_bluetooth_alert, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingBluetoothAlertBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If enableBluetoothAlertSwitch is absent, the first four lookups succeed. id is
    // R.id.enableBluetoothAlertSwitch when the block is left, and the six ids after it are never
    // searched for.
    missingId: {
      id = R.id.alertPeriodTime;
      FrameLayout alertPeriodTime = ViewBindings.findChildViewById(rootView, id);
      if (alertPeriodTime == null) {
        break missingId;
      }

      id = R.id.alertTypeSwitchSound;
      Switch alertTypeSwitchSound = ViewBindings.findChildViewById(rootView, id);
      if (alertTypeSwitchSound == null) {
        break missingId;
      }

      id = R.id.alertTypeSwitchVibration;
      Switch alertTypeSwitchVibration = ViewBindings.findChildViewById(rootView, id);
      if (alertTypeSwitchVibration == null) {
        break missingId;
      }

      id = R.id.backButton;
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.enableBluetoothAlertSwitch;
      Switch enableBluetoothAlertSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableBluetoothAlertSwitch == null) {
        break missingId;
      }

      id = R.id.periodTimeText;
      EditText periodTimeText = ViewBindings.findChildViewById(rootView, id);
      if (periodTimeText == null) {
        break missingId;
      }

      id = R.id.second;
      TextView second = ViewBindings.findChildViewById(rootView, id);
      if (second == null) {
        break missingId;
      }

      id = R.id.titleAlertTypeSwitchSound;
      TextView titleAlertTypeSwitchSound = ViewBindings.findChildViewById(rootView, id);
      if (titleAlertTypeSwitchSound == null) {
        break missingId;
      }

      id = R.id.titleAlertTypeSwitchVibration;
      TextView titleAlertTypeSwitchVibration = ViewBindings.findChildViewById(rootView, id);
      if (titleAlertTypeSwitchVibration == null) {
        break missingId;
      }

      id = R.id.titleEnableBluetoothAlertSwitch;
      TextView titleEnableBluetoothAlertSwitch = ViewBindings.findChildViewById(rootView, id);
      if (titleEnableBluetoothAlertSwitch == null) {
        break missingId;
      }

      id = R.id.titlePeriodTimeText;
      TextView titlePeriodTimeText = ViewBindings.findChildViewById(rootView, id);
      if (titlePeriodTimeText == null) {
        break missingId;
      }

      // Reached only after all eleven lookups returned a view. The cast throws ClassCastException
      // if the view given to bind is not a LinearLayout.
      return new ActivitySettingBluetoothAlertBinding((LinearLayout) rootView, alertPeriodTime,
          alertTypeSwitchSound, alertTypeSwitchVibration, backButton, enableBluetoothAlertSwitch,
          periodTimeText, second, titleAlertTypeSwitchSound, titleAlertTypeSwitchVibration,
          titleEnableBluetoothAlertSwitch, titlePeriodTimeText);
    }
    // id holds the lookup that failed. getResourceName gives its full package:type/entry name for
    // the message, or throws Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
