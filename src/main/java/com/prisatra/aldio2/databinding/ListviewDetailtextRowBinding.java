/*
 * Gives typed access to the views of layout R.layout.listview_detailtext_row. inflate builds the
 * tree and passes it to bind, which finds five child views by id. bind then hands them, with the
 * LinearLayout root, to the private constructor. The fields are final and set only after each
 * lookup succeeded, so none of them is ever null; a missing view makes bind throw instead.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

/** Row with a caption and a detail text. */
public final class ListviewDetailtextRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView DetailName;

  @NonNull
  public final TextView RowName;

  @NonNull
  public final ImageView arrow;

  @NonNull
  public final TextView attentionText;

  @NonNull
  public final RelativeLayout row;

  /**
   * Only bind calls this, after it has checked all five views.
   */
  private ListviewDetailtextRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView DetailName, @NonNull TextView RowName, @NonNull ImageView arrow,
      @NonNull TextView attentionText, @NonNull RelativeLayout row) {
    this.rootView = rootView;
    this.DetailName = DetailName;
    this.RowName = RowName;
    this.arrow = arrow;
    this.attentionText = attentionText;
    this.row = row;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewDetailtextRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With parent null, the row gets no parent-based layout params and stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewDetailtextRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater. It is honored by the addView below, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.listview_detailtext_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewDetailtextRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups run in field order, so if both RowName and arrow are missing, the message names
    // RowName, the first to fail.
    missingId: {
      id = R.id.DetailName;
      TextView DetailName = ViewBindings.findChildViewById(rootView, id);
      if (DetailName == null) {
        break missingId;
      }

      id = R.id.RowName;
      TextView RowName = ViewBindings.findChildViewById(rootView, id);
      if (RowName == null) {
        break missingId;
      }

      id = R.id.arrow;
      ImageView arrow = ViewBindings.findChildViewById(rootView, id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.attentionText;
      TextView attentionText = ViewBindings.findChildViewById(rootView, id);
      if (attentionText == null) {
        break missingId;
      }

      id = R.id.row;
      RelativeLayout row = ViewBindings.findChildViewById(rootView, id);
      if (row == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the given view is not a LinearLayout, even though
      // every child was found.
      return new ListviewDetailtextRowBinding((LinearLayout) rootView, DetailName, RowName, arrow,
          attentionText, row);
    }
    // Turns the failing id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
