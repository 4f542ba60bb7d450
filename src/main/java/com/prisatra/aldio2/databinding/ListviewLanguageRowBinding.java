/*
 * Binds a language list row, exposing its check image and language-name text as non-null fields
 * over a LinearLayout root. The inflate overloads build the row from
 * R.layout.listview_language_row and pass it to bind. bind looks up checkImage and then
 * languageName, and constructs the holder only if both are present.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ListviewLanguageRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView checkImage;

  @NonNull
  public final TextView languageName;

  /**
   * Private, so every instance has passed bind's checks for both children.
   */
  private ListviewLanguageRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView checkImage, @NonNull TextView languageName) {
    this.rootView = rootView;
    this.checkImage = checkImage;
    this.languageName = languageName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewLanguageRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the row detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewLanguageRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so inflate returns the row rather than the parent, which keeps bind's
    // argument the row root.
    View root = inflater.inflate(R.layout.listview_language_row, parent, false);
    // Needs a non-null parent when true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewLanguageRowBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.checkImage;
      ImageView checkImage = ViewBindings.findChildViewById(rootView, id);
      if (checkImage == null) {
        break missingId;
      }

      id = R.id.languageName;
      TextView languageName = ViewBindings.findChildViewById(rootView, id);
      if (languageName == null) {
        break missingId;
      }

      // The cast requires a LinearLayout layout root, otherwise ClassCastException.
      return new ListviewLanguageRowBinding((LinearLayout) rootView, checkImage, languageName);
    }
    // Only reached after a break. If checkImage is present but languageName is absent, id is
    // R.id.languageName and the exception names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
