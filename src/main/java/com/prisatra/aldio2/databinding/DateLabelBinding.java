/*
 * Holds typed references to the date_label layout: a LinearLayout root and one child TextView
 * under date. The inflate overloads create the layout and pass its root to bind, which returns the
 * binding or throws a NullPointerException naming the date id when that child is absent.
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

public final class DateLabelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView date;

  private DateLabelBinding(@NonNull LinearLayout rootView, @NonNull TextView date) {
    this.rootView = rootView;
    this.date = date;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DateLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DateLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the LinearLayout root that bind expects; a given
    // parent only provides layout params.
    View root = inflater.inflate(R.layout.date_label, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DateLabelBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the required view if it is missing.
    int id;
    missingId: {
      id = R.id.date;
      // Searches beneath rootView for the date id; a null result leaves the block with id still
      // set for the message.
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new DateLabelBinding((LinearLayout) rootView, date);
    }
    // Only reached on a break; the message carries the id's package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
