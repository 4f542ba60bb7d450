/*
 * Binds the license settings layout to a WebView and a back button. inflate builds the tree from
 * that layout, and bind looks up both views by id and passes them, with the root, to the private
 * constructor. A missing view ends in a NullPointerException that names its id, so no partly
 * filled binding is ever created.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivitySettingLicenseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field name is capitalised to match its id, R.id.LicenseView. What the WebView loads is set
   * by callers, not here.
   */
  @NonNull
  public final WebView LicenseView;

  @NonNull
  public final AppCompatImageButton backButton;

  private ActivitySettingLicenseBinding(@NonNull LinearLayout rootView,
      @NonNull WebView LicenseView, @NonNull AppCompatImageButton backButton) {
    this.rootView = rootView;
    this.LicenseView = LicenseView;
    this.backButton = backButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingLicenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingLicenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so bind receives the layout's root; attaching by hand then needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.activity_setting_license, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingLicenseBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      // The WebView is checked before backButton, so if both are absent the message names
      // LicenseView.
      id = R.id.LicenseView;
      WebView LicenseView = ViewBindings.findChildViewById(rootView, id);
      if (LicenseView == null) {
        break missingId;
      }

      id = R.id.backButton;
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // The cast needs the layout root to be a LinearLayout, or ClassCastException is thrown.
      return new ActivitySettingLicenseBinding((LinearLayout) rootView, LicenseView, backButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
