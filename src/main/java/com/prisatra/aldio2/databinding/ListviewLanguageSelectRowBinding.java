/*
 * Binds a language selection row, exposing a check image and two language-name texts, main and
 * sub, over a LinearLayout root. Both inflate overloads build the row from
 * R.layout.listview_language_select_row and finish in bind. bind looks up checkImage,
 * mainLanguageName and subLanguageName in that order and throws on the first one missing, so a
 * returned instance always has all three.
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

public final class ListviewLanguageSelectRowBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView checkImage;

  /**
   * A separate child from subLanguageName; bind requires both texts to exist.
   */
  @NonNull
  public final TextView mainLanguageName;

  @NonNull
  public final TextView subLanguageName;

  /**
   * Private; reachable only from bind after all three lookups succeed.
   */
  private ListviewLanguageSelectRowBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView checkImage, @NonNull TextView mainLanguageName,
      @NonNull TextView subLanguageName) {
    this.rootView = rootView;
    this.checkImage = checkImage;
    this.mainLanguageName = mainLanguageName;
    this.subLanguageName = subLanguageName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewLanguageSelectRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached row; the caller attaches it and provides layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewLanguageSelectRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the returned view is the row itself; parent, if given, only shapes its
    // layout params.
    View root = inflater.inflate(R.layout.listview_language_select_row, parent, false);
    // A true flag with a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewLanguageSelectRowBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.checkImage;
      ImageView checkImage = ViewBindings.findChildViewById(rootView, id);
      if (checkImage == null) {
        break missingId;
      }

      // The texts are checked after checkImage, so a row missing both the image and a text reports
      // only checkImage.
      id = R.id.mainLanguageName;
      TextView mainLanguageName = ViewBindings.findChildViewById(rootView, id);
      if (mainLanguageName == null) {
        break missingId;
      }

      id = R.id.subLanguageName;
      TextView subLanguageName = ViewBindings.findChildViewById(rootView, id);
      if (subLanguageName == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root; any other root type throws ClassCastException.
      return new ListviewLanguageSelectRowBinding((LinearLayout) rootView, checkImage,
          mainLanguageName, subLanguageName);
    }
    // id holds the failed lookup's id. If checkImage and mainLanguageName exist but
    // subLanguageName does not, the message names subLanguageName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
