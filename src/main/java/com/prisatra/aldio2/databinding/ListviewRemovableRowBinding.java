/*
 * Binds a row that can be edited or removed, exposing two texts, DetailName and RowName, and two
 * image views. Each image view comes with its own RelativeLayout area, editArea and removeArea.
 * The inflate overloads build the row from R.layout.listview_removable_row and pass it to bind.
 * bind looks up all six ids in a fixed order and throws on the first missing one, so an instance
 * exists only when every field is non-null.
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

public final class ListviewRemovableRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field and its id keep the capitalised form DetailName, and the layout id must match that
   * exactly.
   */
  @NonNull
  public final TextView DetailName;

  @NonNull
  public final TextView RowName;

  /**
   * Paired in the layout with removeArea below, but each is looked up separately by its own id.
   */
  @NonNull
  public final ImageView cancelButton;

  /**
   * A RelativeLayout container, so a layout change to another view type breaks the typed lookup in
   * bind.
   */
  @NonNull
  public final RelativeLayout editArea;

  @NonNull
  public final ImageView editButton;

  @NonNull
  public final RelativeLayout removeArea;

  /**
   * Private; only bind calls it, after all six lookups succeed.
   */
  private ListviewRemovableRowBinding(@NonNull LinearLayout rootView,
      @NonNull TextView DetailName, @NonNull TextView RowName, @NonNull ImageView cancelButton,
      @NonNull RelativeLayout editArea, @NonNull ImageView editButton,
      @NonNull RelativeLayout removeArea) {
    this.rootView = rootView;
    this.DetailName = DetailName;
    this.RowName = RowName;
    this.cancelButton = cancelButton;
    this.editArea = editArea;
    this.editButton = editButton;
    this.removeArea = removeArea;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewRemovableRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached row without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewRemovableRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the returned view is the row, not the parent; parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.listview_removable_row, parent, false);
    // A true attachToParent with a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewRemovableRowBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; a missing one breaks out with its id.
    int id;
    missingId: {
      // Lookups run in constructor order: the two texts, then cancelButton, editArea, editButton
      // and removeArea.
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

      id = R.id.cancelButton;
      ImageView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      // A view under this id with a type other than RelativeLayout is not reported as missing by
      // the null check, since only a null result breaks out.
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

      id = R.id.removeArea;
      RelativeLayout removeArea = ViewBindings.findChildViewById(rootView, id);
      if (removeArea == null) {
        break missingId;
      }

      // The cast requires a LinearLayout layout root; otherwise ClassCastException.
      return new ListviewRemovableRowBinding((LinearLayout) rootView, DetailName, RowName,
          cancelButton, editArea, editButton, removeArea);
    }
    // id holds the first failed lookup. If the texts and cancelButton exist but editArea does not,
    // the message names editArea, and editButton and removeArea are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
