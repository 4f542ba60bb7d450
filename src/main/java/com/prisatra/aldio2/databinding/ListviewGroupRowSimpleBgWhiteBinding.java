/*
 * Wraps a white-background group row so callers reach its check image and display-name text
 * through fields, without repeated view lookups. Both inflate overloads build the row from
 * R.layout.listview_group_row_simple_bg_white and pass it to bind. bind resolves the two children
 * and constructs the holder, and it can also be called on a row view inflated elsewhere.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ListviewGroupRowSimpleBgWhiteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView checkView;

  @NonNull
  public final TextView displayName;

  /**
   * Private, so every instance comes from bind, which has already confirmed that both children
   * exist.
   */
  private ListviewGroupRowSimpleBgWhiteBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView checkView, @NonNull TextView displayName) {
    this.rootView = rootView;
    this.checkView = checkView;
    this.displayName = displayName;
  }

  /**
   * Narrows the return type to LinearLayout, so callers can use the row root without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewGroupRowSimpleBgWhiteBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and false give a row that has no parent layout params and stays detached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewGroupRowSimpleBgWhiteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because with attach set it would return the parent
    // instead of the row. Passing parent still lets it build matching layout params.
    View root = inflater.inflate(R.layout.listview_group_row_simple_bg_white, parent, false);
    // A true attachToParent needs a non-null parent, since addView is then called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewGroupRowSimpleBgWhiteBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.checkView;
      AppCompatImageView checkView = ViewBindings.findChildViewById(rootView, id);
      if (checkView == null) {
        break missingId;
      }

      id = R.id.displayName;
      TextView displayName = ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new ListviewGroupRowSimpleBgWhiteBinding((LinearLayout) rootView, checkView,
          displayName);
    }
    // Reached only through a break, with id still holding the failed lookup. If checkView is found
    // but displayName is not, the message names the displayName id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
