/*
 * Gives typed access to the views of layout R.layout.listview_devicelist_row. Both inflate methods
 * build the tree and pass it to bind, which finds four child views by id. bind then gives them,
 * with the RelativeLayout root, to the private constructor. No field can be null once an instance
 * exists, because bind throws on the first id it cannot find.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

/**
 * Row layout for a single device.
 */
public final class ListviewDevicelistRowBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView batteryLevelText;

  @NonNull
  public final Button disconnectButton;

  @NonNull
  public final RelativeLayout nameLayout;

  @NonNull
  public final TextView rowName;

  /**
   * Stores the views bind has already found and performs no checks.
   */
  private ListviewDevicelistRowBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView batteryLevelText, @NonNull Button disconnectButton,
      @NonNull RelativeLayout nameLayout, @NonNull TextView rowName) {
    this.rootView = rootView;
    this.batteryLevelText = batteryLevelText;
    this.disconnectButton = disconnectButton;
    this.nameLayout = nameLayout;
    this.rowName = rowName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewDevicelistRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Each call inflates a new tree. parent is used for layout params and is only added to when
   * attachToParent is true, in which case it must not be null.
   */
  @NonNull
  public static ListviewDevicelistRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.listview_devicelist_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewDevicelistRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Order matters for the error message. If disconnectButton and rowName are both missing, the
    // message names disconnectButton, because the break after the second lookup skips the rest.
    missingId: {
      id = R.id.batteryLevelText;
      TextView batteryLevelText = ViewBindings.findChildViewById(rootView, id);
      if (batteryLevelText == null) {
        break missingId;
      }

      id = R.id.disconnectButton;
      Button disconnectButton = ViewBindings.findChildViewById(rootView, id);
      if (disconnectButton == null) {
        break missingId;
      }

      id = R.id.nameLayout;
      RelativeLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.rowName;
      TextView rowName = ViewBindings.findChildViewById(rootView, id);
      if (rowName == null) {
        break missingId;
      }

      // Reached only after all four views were found. The root must be a RelativeLayout, or the
      // cast throws.
      return new ListviewDevicelistRowBinding((RelativeLayout) rootView, batteryLevelText,
          disconnectButton, nameLayout, rowName);
    }
    // getResourceName gives the readable name of the id that failed, and the message carries it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
