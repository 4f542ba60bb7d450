/*
 * Holds typed references to the custom_checkbox layout: a RelativeLayout root, a CheckBox and a
 * TextView. The inflate overloads create the layout and delegate to bind, which finds both
 * children or throws a NullPointerException naming the absent id.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class CustomCheckboxBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView checkboxText;

  /**
   * The CheckBox whose checked state callers read and set; its label is the separate checkboxText
   * view rather than the CheckBox's own text.
   */
  @NonNull
  public final CheckBox customCheckBox;

  private CustomCheckboxBinding(@NonNull RelativeLayout rootView, @NonNull TextView checkboxText,
      @NonNull CheckBox customCheckBox) {
    this.rootView = rootView;
    this.checkboxText = checkboxText;
    this.customCheckBox = customCheckBox;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomCheckboxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomCheckboxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the RelativeLayout root itself; attaching is done
    // separately, and with attachToParent true the parent must be non-null.
    View root = inflater.inflate(R.layout.custom_checkbox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomCheckboxBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id holds the current lookup, so a break reports checkboxText if it is absent, and otherwise
    // customCheckBox.
    missingId: {
      id = R.id.checkboxText;
      TextView checkboxText = ViewBindings.findChildViewById(rootView, id);
      if (checkboxText == null) {
        break missingId;
      }

      id = R.id.customCheckBox;
      CheckBox customCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (customCheckBox == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout, even when both children
      // exist.
      return new CustomCheckboxBinding((RelativeLayout) rootView, checkboxText, customCheckBox);
    }
    // Reached only on a break; the id becomes package:type/entry text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
