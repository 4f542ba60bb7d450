/*
 * Gives typed access to the views of layout R.layout.listview_filter_option_row. inflate builds
 * the tree, then bind finds the filterOption text and the filterSwitch switch by id. bind hands
 * them, with the LinearLayout root, to the private constructor. A missing view makes bind throw,
 * so both fields are always set.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

/** Row layout for a filter option with an on/off switch. */
public final class ListviewFilterOptionRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView filterOption;

  @NonNull
  public final Switch filterSwitch;

  private ListviewFilterOptionRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView filterOption, @NonNull Switch filterSwitch) {
    this.rootView = rootView;
    this.filterOption = filterOption;
    this.filterSwitch = filterSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewFilterOptionRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewFilterOptionRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the tree. Attaching happens through the addView below, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.listview_filter_option_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewFilterOptionRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // filterOption is checked first, so if both views are missing, the message names filterOption.
    missingId: {
      id = R.id.filterOption;
      TextView filterOption = ViewBindings.findChildViewById(rootView, id);
      if (filterOption == null) {
        break missingId;
      }

      id = R.id.filterSwitch;
      Switch filterSwitch = ViewBindings.findChildViewById(rootView, id);
      if (filterSwitch == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; otherwise ClassCastException is thrown
      // after both lookups succeeded.
      return new ListviewFilterOptionRowBinding((LinearLayout) rootView, filterOption, filterSwitch);
    }
    // Resolves the failing id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
