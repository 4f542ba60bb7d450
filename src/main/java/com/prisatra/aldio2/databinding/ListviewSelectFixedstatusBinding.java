/*
 * Binds a single-text row from R.layout.listview_select_fixedstatus, exposing one TextView named
 * context over a LinearLayout root. The inflate overloads create the row and call bind, which
 * requires that one child before it builds the holder.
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

public final class ListviewSelectFixedstatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A TextView child whose id is R.id.context; it is the only child this holder tracks.
   */
  @NonNull
  public final TextView context;

  /**
   * Private, so an instance always has a non-null context text.
   */
  private ListviewSelectFixedstatusBinding(@NonNull LinearLayout rootView,
      @NonNull TextView context) {
    this.rootView = rootView;
    this.context = context;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewSelectFixedstatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached row that the caller must attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewSelectFixedstatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so inflate returns the row itself; parent only shapes its layout params.
    View root = inflater.inflate(R.layout.listview_select_fixedstatus, parent, false);
    // Requires a non-null parent when true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewSelectFixedstatusBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.context;
      TextView context = ViewBindings.findChildViewById(rootView, id);
      if (context == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout root, else ClassCastException.
      return new ListviewSelectFixedstatusBinding((LinearLayout) rootView, context);
    }
    // With one lookup, any break here means R.id.context was not found, and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
