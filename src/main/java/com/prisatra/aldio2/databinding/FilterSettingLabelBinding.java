/*
 * Wraps R.layout.filter_setting_label, returning its root as the filterSettingLabel field next to
 * the filterOptionText text view. FragmentChatBinding calls bind on the included copy of this
 * layout, so bind has to accept whatever root carries a filterOptionText child.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

/**
 * Holds the views of R.layout.filter_setting_label. The root LinearLayout is the label itself;
 * where the layout is included under another id, bind() still takes that root as
 * filterSettingLabel.
 */
public final class FilterSettingLabelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView filterOptionText;

  @NonNull
  public final LinearLayout filterSettingLabel;

  private FilterSettingLabelBinding(@NonNull LinearLayout rootView,
      @NonNull TextView filterOptionText, @NonNull LinearLayout filterSettingLabel) {
    this.rootView = rootView;
    this.filterOptionText = filterOptionText;
    this.filterSettingLabel = filterSettingLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterSettingLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterSettingLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.filter_setting_label, parent, false);
    // With attachToParent true the parent must be non-null, since the root is added to it here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterSettingLabelBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // filterOptionText is the only id looked up; if it is absent, the exception names it.
      id = R.id.filterOptionText;
      TextView filterOptionText = ViewBindings.findChildViewById(rootView, id);
      if (filterOptionText == null) {
        break missingId;
      }

      // findChildViewById searches only the children, so the root's own id could never be found
      // that way. The root is taken directly instead, and both fields then hold the same view
      // object.
      LinearLayout filterSettingLabel = (LinearLayout) rootView;

      return new FilterSettingLabelBinding((LinearLayout) rootView, filterOptionText,
          filterSettingLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
