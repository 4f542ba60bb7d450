/*
 * Binds the child views of the fragment_shortcut_select layout to typed fields, using the same
 * seven ids and view types as the recent-select binding but a different layout resource. inflate
 * inflates that layout and hands its root to bind, and bind can also wrap a root the caller
 * inflated. Lookups run in declaration order, and the first null aborts them with an exception
 * carrying that id's resource name. Construction therefore happens only when every view is
 * present.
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

public final class FragmentShortcutSelectBinding implements ViewBinding {
  /**
   * Private so that callers reach the root only through getRoot.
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

  private FragmentShortcutSelectBinding(@NonNull LinearLayout rootView,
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
  public static FragmentShortcutSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the result is detached and has no layout
    // parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentShortcutSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached so that the returned view is the layout root. The later addView
    // attaches it, and it would throw on a null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_shortcut_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentShortcutSelectBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block with the id of the first missing view.
    int id;
    missingId: {
      // findChildViewById returns null when nothing under rootView has this id, which sends
      // control to the throw below.
      id = R.id.clear_button;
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
      Button sortText = ViewBindings.findChildViewById(rootView, id);
      if (sortText == null) {
        break missingId;
      }

      // Every lookup has succeeded by this point, and a root that is not a LinearLayout fails this
      // cast with ClassCastException.
      return new FragmentShortcutSelectBinding((LinearLayout) rootView, clearButton, filterText,
          groupList, header, searchButton, sortButton, sortText);
    }
    // For a missing sortText, the message ends with the package name followed by :id/sortText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
