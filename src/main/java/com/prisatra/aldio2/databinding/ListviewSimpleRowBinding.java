/*
 * Binds a single-text list row from R.layout.listview_simple_row, exposing rowName over a
 * LinearLayout root. Either inflate overload creates the row and calls bind, which throws unless
 * rowName is present.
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

public final class ListviewSimpleRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The row's one text child, non-null on any constructed instance.
   */
  @NonNull
  public final TextView rowName;

  /**
   * Private; only bind creates instances, after finding rowName.
   */
  private ListviewSimpleRowBinding(@NonNull LinearLayout rootView, @NonNull TextView rowName) {
    this.rootView = rootView;
    this.rowName = rowName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewSimpleRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached row without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewSimpleRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so inflate returns the row, not the parent.
    View root = inflater.inflate(R.layout.listview_simple_row, parent, false);
    // A null parent with attachToParent true fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewSimpleRowBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.rowName;
      TextView rowName = ViewBindings.findChildViewById(rootView, id);
      if (rowName == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout.
      return new ListviewSimpleRowBinding((LinearLayout) rootView, rowName);
    }
    // The only way here is a missing rowName, so the message always names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
