/*
 * Gives typed, non-null access to seven child views of the fragment_recent_select layout, whose
 * root is a LinearLayout. A caller inflates through either inflate overload, both of which finish
 * in bind, or calls bind on a root it already has. bind resolves the ids one after another and
 * constructs the instance only if all of them resolve. The first absent id stops the search and is
 * reported in the thrown exception, so later ids are not checked.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class FragmentRecentSelectBinding implements ViewBinding {
  /**
   * Returned by getRoot, and it is the same view bind was given, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton clearButton;

  @NonNull
  public final AppCompatEditText filterText;

  @NonNull
  public final ListView groupList;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final AppCompatImageButton searchButton;

  @NonNull
  public final AppCompatImageButton sortButton;

  @NonNull
  public final Button sortText;

  private FragmentRecentSelectBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton clearButton, @NonNull AppCompatEditText filterText,
      @NonNull ListView groupList, @NonNull LinearLayout header,
      @NonNull AppCompatImageButton searchButton, @NonNull AppCompatImageButton sortButton,
      @NonNull Button sortText) {
    this.rootView = rootView;
    this.clearButton = clearButton;
    this.filterText = filterText;
    this.groupList = groupList;
    this.header = header;
    this.searchButton = searchButton;
    this.sortButton = sortButton;
    this.sortText = sortText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRecentSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecentSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the root take layout parameters from it while
    // the returned view stays the layout root. The addView below does the attaching, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_recent_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecentSelectBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.clear_button;
      // This declaration fixes the type that findChildViewById returns, so a view with this id
      // that is not an AppCompatImageButton fails here with ClassCastException instead of being
      // reported as missing.
      AppCompatImageButton clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.filterText;
      AppCompatEditText filterText = ViewBindings.findChildViewById(rootView, id);
      if (filterText == null) {
        break missingId;
      }

      id = R.id.groupList;
      ListView groupList = ViewBindings.findChildViewById(rootView, id);
      if (groupList == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.search_button;
      AppCompatImageButton searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.sortButton;
      AppCompatImageButton sortButton = ViewBindings.findChildViewById(rootView, id);
      if (sortButton == null) {
        break missingId;
      }

      id = R.id.sortText;
      // sortText is typed as a plain Button, unlike the three image buttons, so any Button
      // subclass under this id is accepted.
      Button sortText = ViewBindings.findChildViewById(rootView, id);
      if (sortText == null) {
        break missingId;
      }

      return new FragmentRecentSelectBinding((LinearLayout) rootView, clearButton, filterText,
          groupList, header, searchButton, sortButton, sortText);
    }
    // Reached only through a break, with id holding the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
