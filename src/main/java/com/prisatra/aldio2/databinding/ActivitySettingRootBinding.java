/*
 * Binds the settings root screen's layout to typed view references so callers never call
 * findViewById themselves. Both inflate overloads inflate R.layout.activity_setting_root and pass
 * the new root to bind, which looks up every required child by id in a fixed order. If all lookups
 * succeed, the private constructor stores them in public final fields, and getRoot exposes the
 * root LinearLayout. If any child is missing, bind throws NullPointerException naming that view's
 * resource id, so a binding is never returned with some fields unset.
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

/**
 * Instances are immutable once built: every field is final and is assigned exactly once in the
 * constructor, which only bind calls.
 */
public final class ActivitySettingRootBinding implements ViewBinding {
  /**
   * Holds the view bind received, cast to LinearLayout; it is the top of the hierarchy and is
   * reachable only through getRoot, not as a public field.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The public fields below are non-null by construction, because bind returns before reaching the
   * constructor as soon as any lookup yields null.
   */
  @NonNull
  public final TextView audioRoute;

  @NonNull
  public final FrameLayout audioRouteLayout;

  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final FrameLayout corporateLink;

  /**
   * Typed as LinearLayout, unlike the FrameLayout rows around it, so the layout must declare this
   * id on a LinearLayout (or a subclass).
   */
  @NonNull
  public final LinearLayout corporateLogo;

  @NonNull
  public final FrameLayout exit;

  @NonNull
  public final TextView languageName;

  @NonNull
  public final TextView rootSettingTitle;

  @NonNull
  public final TextView serverAddress;

  @NonNull
  public final FrameLayout serverInfo;

  @NonNull
  public final FrameLayout toAbout;

  @NonNull
  public final FrameLayout toBluetoothAlertSetting;

  @NonNull
  public final FrameLayout toChatSetting;

  @NonNull
  public final FrameLayout toCommonSetting;

  @NonNull
  public final FrameLayout toDeviceButtonSetting;

  @NonNull
  public final FrameLayout toDeviceSetting;

  @NonNull
  public final FrameLayout toHelpLink;

  @NonNull
  public final FrameLayout toLanguageSetting;

  @NonNull
  public final FrameLayout toLicense;

  @NonNull
  public final FrameLayout toLivecastSetting;

  @NonNull
  public final FrameLayout toMapSetting;

  @NonNull
  public final FrameLayout toNotificationSetting;

  @NonNull
  public final FrameLayout toProfileSetting;

  @NonNull
  public final FrameLayout toTalkSetting;

  @NonNull
  public final FrameLayout toVolumeSetting;

  @NonNull
  public final TextView userInfo;

  /**
   * Private so that the null checks in bind cannot be skipped; it stores the references as given
   * without checking them again.
   */
  private ActivitySettingRootBinding(@NonNull LinearLayout rootView, @NonNull TextView audioRoute,
      @NonNull FrameLayout audioRouteLayout, @NonNull AppCompatImageButton backButton,
      @NonNull FrameLayout corporateLink, @NonNull LinearLayout corporateLogo,
      @NonNull FrameLayout exit, @NonNull TextView languageName, @NonNull TextView rootSettingTitle,
      @NonNull TextView serverAddress, @NonNull FrameLayout serverInfo,
      @NonNull FrameLayout toAbout, @NonNull FrameLayout toBluetoothAlertSetting,
      @NonNull FrameLayout toChatSetting, @NonNull FrameLayout toCommonSetting,
      @NonNull FrameLayout toDeviceButtonSetting, @NonNull FrameLayout toDeviceSetting,
      @NonNull FrameLayout toHelpLink, @NonNull FrameLayout toLanguageSetting,
      @NonNull FrameLayout toLicense, @NonNull FrameLayout toLivecastSetting,
      @NonNull FrameLayout toMapSetting, @NonNull FrameLayout toNotificationSetting,
      @NonNull FrameLayout toProfileSetting, @NonNull FrameLayout toTalkSetting,
      @NonNull FrameLayout toVolumeSetting, @NonNull TextView userInfo) {
    this.rootView = rootView;
    this.audioRoute = audioRoute;
    this.audioRouteLayout = audioRouteLayout;
    this.backButton = backButton;
    this.corporateLink = corporateLink;
    this.corporateLogo = corporateLogo;
    this.exit = exit;
    this.languageName = languageName;
    this.rootSettingTitle = rootSettingTitle;
    this.serverAddress = serverAddress;
    this.serverInfo = serverInfo;
    this.toAbout = toAbout;
    this.toBluetoothAlertSetting = toBluetoothAlertSetting;
    this.toChatSetting = toChatSetting;
    this.toCommonSetting = toCommonSetting;
    this.toDeviceButtonSetting = toDeviceButtonSetting;
    this.toDeviceSetting = toDeviceSetting;
    this.toHelpLink = toHelpLink;
    this.toLanguageSetting = toLanguageSetting;
    this.toLicense = toLicense;
    this.toLivecastSetting = toLivecastSetting;
    this.toMapSetting = toMapSetting;
    this.toNotificationSetting = toNotificationSetting;
    this.toProfileSetting = toProfileSetting;
    this.toTalkSetting = toTalkSetting;
    this.toVolumeSetting = toVolumeSetting;
    this.userInfo = userInfo;
  }

  /**
   * Returns the same object passed to bind, narrowed to LinearLayout so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingRootBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent means the root's XML layout parameters have no parent to be resolved
    // against, so LayoutInflater drops them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false: with true, LayoutInflater would return the parent
    // instead of the inflated root, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.activity_setting_root, parent, false);
    // The root is attached by hand after inflation, so attachToParent true requires a non-null
    // parent, or addView is called on null and throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches the views below rootView for each id and fails fast on the first absent one; rootView
   * must itself be a LinearLayout, or the cast before construction throws ClassCastException once
   * every lookup has succeeded.
   */
  @NonNull
  public static ActivitySettingRootBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The labeled block lets every failed lookup leave through one shared error path after the
    // block, with id still holding the id that failed. Because lookups run in this fixed order,
    // the reported id depends on it: if both backButton and exit are missing, the message names
    // backButton.
    missingId: {
      id = R.id.audioRoute;
      // findChildViewById is generic, so the cast to TextView happens at this assignment; a view
      // found under this id but of another class throws ClassCastException here rather than taking
      // the missing-view path.
      TextView audioRoute = ViewBindings.findChildViewById(rootView, id);
      if (audioRoute == null) {
        break missingId;
      }

      id = R.id.audioRouteLayout;
      FrameLayout audioRouteLayout = ViewBindings.findChildViewById(rootView, id);
      if (audioRouteLayout == null) {
        break missingId;
      }

      id = R.id.backButton;
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.corporateLink;
      FrameLayout corporateLink = ViewBindings.findChildViewById(rootView, id);
      if (corporateLink == null) {
        break missingId;
      }

      id = R.id.corporateLogo;
      // A FrameLayout carrying this id would fail this assignment with ClassCastException, not
      // with the missing-view error.
      LinearLayout corporateLogo = ViewBindings.findChildViewById(rootView, id);
      if (corporateLogo == null) {
        break missingId;
      }

      id = R.id.exit;
      FrameLayout exit = ViewBindings.findChildViewById(rootView, id);
      if (exit == null) {
        break missingId;
      }

      id = R.id.languageName;
      TextView languageName = ViewBindings.findChildViewById(rootView, id);
      if (languageName == null) {
        break missingId;
      }

      id = R.id.rootSettingTitle;
      TextView rootSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (rootSettingTitle == null) {
        break missingId;
      }

      id = R.id.serverAddress;
      TextView serverAddress = ViewBindings.findChildViewById(rootView, id);
      if (serverAddress == null) {
        break missingId;
      }

      id = R.id.serverInfo;
      FrameLayout serverInfo = ViewBindings.findChildViewById(rootView, id);
      if (serverInfo == null) {
        break missingId;
      }

      id = R.id.toAbout;
      FrameLayout toAbout = ViewBindings.findChildViewById(rootView, id);
      if (toAbout == null) {
        break missingId;
      }

      // Each remaining lookup repeats the same three steps: assign id first so the error path can
      // report it, look the view up, then break on null.
      id = R.id.toBluetoothAlertSetting;
      FrameLayout toBluetoothAlertSetting = ViewBindings.findChildViewById(rootView, id);
      if (toBluetoothAlertSetting == null) {
        break missingId;
      }

      id = R.id.toChatSetting;
      FrameLayout toChatSetting = ViewBindings.findChildViewById(rootView, id);
      if (toChatSetting == null) {
        break missingId;
      }

      id = R.id.toCommonSetting;
      FrameLayout toCommonSetting = ViewBindings.findChildViewById(rootView, id);
      if (toCommonSetting == null) {
        break missingId;
      }

      id = R.id.toDeviceButtonSetting;
      FrameLayout toDeviceButtonSetting = ViewBindings.findChildViewById(rootView, id);
      if (toDeviceButtonSetting == null) {
        break missingId;
      }

      id = R.id.toDeviceSetting;
      FrameLayout toDeviceSetting = ViewBindings.findChildViewById(rootView, id);
      if (toDeviceSetting == null) {
        break missingId;
      }

      id = R.id.toHelpLink;
      FrameLayout toHelpLink = ViewBindings.findChildViewById(rootView, id);
      if (toHelpLink == null) {
        break missingId;
      }

      id = R.id.toLanguageSetting;
      FrameLayout toLanguageSetting = ViewBindings.findChildViewById(rootView, id);
      if (toLanguageSetting == null) {
        break missingId;
      }

      id = R.id.toLicense;
      FrameLayout toLicense = ViewBindings.findChildViewById(rootView, id);
      if (toLicense == null) {
        break missingId;
      }

      id = R.id.toLivecastSetting;
      FrameLayout toLivecastSetting = ViewBindings.findChildViewById(rootView, id);
      if (toLivecastSetting == null) {
        break missingId;
      }

      id = R.id.toMapSetting;
      FrameLayout toMapSetting = ViewBindings.findChildViewById(rootView, id);
      if (toMapSetting == null) {
        break missingId;
      }

      id = R.id.toNotificationSetting;
      FrameLayout toNotificationSetting = ViewBindings.findChildViewById(rootView, id);
      if (toNotificationSetting == null) {
        break missingId;
      }

      id = R.id.toProfileSetting;
      FrameLayout toProfileSetting = ViewBindings.findChildViewById(rootView, id);
      if (toProfileSetting == null) {
        break missingId;
      }

      id = R.id.toTalkSetting;
      FrameLayout toTalkSetting = ViewBindings.findChildViewById(rootView, id);
      if (toTalkSetting == null) {
        break missingId;
      }

      id = R.id.toVolumeSetting;
      FrameLayout toVolumeSetting = ViewBindings.findChildViewById(rootView, id);
      if (toVolumeSetting == null) {
        break missingId;
      }

      // This is the last check; only after it passes are all locals known to be non-null for the
      // constructor call below.
      id = R.id.userInfo;
      TextView userInfo = ViewBindings.findChildViewById(rootView, id);
      if (userInfo == null) {
        break missingId;
      }

      // Reached only when no break fired. The unchecked cast is the one place where rootView's own
      // type matters.
      return new ActivitySettingRootBinding((LinearLayout) rootView, audioRoute, audioRouteLayout,
          backButton, corporateLink, corporateLogo, exit, languageName, rootSettingTitle,
          serverAddress, serverInfo, toAbout, toBluetoothAlertSetting, toChatSetting,
          toCommonSetting, toDeviceButtonSetting, toDeviceSetting, toHelpLink, toLanguageSetting,
          toLicense, toLivecastSetting, toMapSetting, toNotificationSetting, toProfileSetting,
          toTalkSetting, toVolumeSetting, userInfo);
    }
    // Converts the numeric id held in id into its full resource name, in the form
    // package:type/entry, for example com.prisatra.aldio2:id/exit, so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws rather than returning null, so callers either get a complete binding or an exception
    // that names the first view missing from the inflated layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
