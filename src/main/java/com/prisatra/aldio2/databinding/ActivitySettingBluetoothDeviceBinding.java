/*
 * Connects the activity_setting_bluetooth_device layout to five typed child views and its
 * LinearLayout root. Both inflate methods create the view tree and hand its root to bind, which
 * can also take a root inflated elsewhere. bind looks up each child by id and builds the object
 * only when every one is found; otherwise it throws, naming the first id it could not find. After
 * that the object holds only these final references.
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
import com.prisatra.aldio2.ui.NonScrollListView;

public final class ActivitySettingBluetoothDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final TextView bluetoothHelpLink;

  @NonNull
  public final NonScrollListView connectedDeviceLIst;

  @NonNull
  public final TextView rootSettingTitle;

  @NonNull
  public final FrameLayout scanPTTButton;

  private ActivitySettingBluetoothDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton backButton, @NonNull TextView bluetoothHelpLink,
      @NonNull NonScrollListView connectedDeviceLIst, @NonNull TextView rootSettingTitle,
      @NonNull FrameLayout scanPTTButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bluetoothHelpLink = bluetoothHelpLink;
    this.connectedDeviceLIst = connectedDeviceLIst;
    this.rootSettingTitle = rootSettingTitle;
    this.scanPTTButton = scanPTTButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingBluetoothDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater applies none of the root element's layout_ attributes, so the
    // returned root has no LayoutParams until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingBluetoothDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent but unattached still builds LayoutParams of the parent's type.
    // Attaching by hand below keeps root pointing at the layout root, since an attached inflate
    // returns the parent. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_setting_bluetooth_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingBluetoothDeviceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // id is set before each search, so a break leaves it holding the first id not found. The order
    // is backButton, bluetoothHelpLink, connectedDeviceLIst, rootSettingTitle, scanPTTButton. With
    // the first two present and connectedDeviceLIst absent, the last two are never searched.
    missingId: {
      id = R.id.backButton;
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bluetoothHelpLink;
      TextView bluetoothHelpLink = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothHelpLink == null) {
        break missingId;
      }

      id = R.id.connectedDeviceLIst;
      NonScrollListView connectedDeviceLIst = ViewBindings.findChildViewById(rootView, id);
      if (connectedDeviceLIst == null) {
        break missingId;
      }

      id = R.id.rootSettingTitle;
      TextView rootSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (rootSettingTitle == null) {
        break missingId;
      }

      id = R.id.scanPTTButton;
      FrameLayout scanPTTButton = ViewBindings.findChildViewById(rootView, id);
      if (scanPTTButton == null) {
        break missingId;
      }

      return new ActivitySettingBluetoothDeviceBinding((LinearLayout) rootView, backButton,
          bluetoothHelpLink, connectedDeviceLIst, rootSettingTitle, scanPTTButton);
    }
    // getResourceName turns the int back into a name of the form package:id/entry, so in that
    // example the message ends in id/connectedDeviceLIst.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
