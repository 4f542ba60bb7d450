/*
 * Gives typed access to the views of layout R.layout.listview_editable_row. inflate builds the
 * tree and calls bind, which finds RowName, editArea and editButton by id. bind passes them, with
 * the LinearLayout root, to the private constructor. Any missing view makes bind throw, so a
 * returned object has all three set.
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

/** Row with a caption and an edit button. */
public final class ListviewEditableRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView RowName;

  @NonNull
  public final RelativeLayout editArea;

  @NonNull
  public final ImageView editButton;

  /**
   * Called only from bind, once all three lookups have succeeded.
   */
  private ListviewEditableRowBinding(@NonNull LinearLayout rootView, @NonNull TextView RowName,
      @NonNull RelativeLayout editArea, @NonNull ImageView editButton) {
    this.rootView = rootView;
    this.RowName = RowName;
    this.editArea = editArea;
    this.editButton = editButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewEditableRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the tree stays unattached and its root gets no parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewEditableRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the optional addView below does, and then parent must be non-null.
    View root = inflater.inflate(R.layout.listview_editable_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewEditableRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Suppose editArea is the first view missing. RowName has already been found, id holds
    // R.id.editArea at the break, and editButton is never looked up.
    missingId: {
      id = R.id.RowName;
      TextView RowName = ViewBindings.findChildViewById(rootView, id);
      if (RowName == null) {
        break missingId;
      }

      id = R.id.editArea;
      RelativeLayout editArea = ViewBindings.findChildViewById(rootView, id);
      if (editArea == null) {
        break missingId;
      }

      id = R.id.editButton;
      ImageView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      return new ListviewEditableRowBinding((LinearLayout) rootView, RowName, editArea, editButton);
    }
    // Builds the message from the resource name of the id that stopped the lookups.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
