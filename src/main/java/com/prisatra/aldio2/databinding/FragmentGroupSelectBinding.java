/*
 * Inflates or wraps R.layout.fragment_group_select and exposes its header, filter text field,
 * clear, search and sort buttons, sort label and group list as typed fields. Both inflate
 * overloads end in bind, which walks the seven ids in a fixed order and throws a
 * NullPointerException for the first one absent. A returned binding therefore has every field
 * filled.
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

/**
 * Holds the views of R.layout.fragment_group_select. It binds the same ids in the same order as
 * FragmentRecentSelectBinding; only the layout resource differs.
 */
public final class FragmentGroupSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Bound from the id clear_button; the field name is the camel-case form of that id.
   */
  @NonNull
  public final AppCompatImageButton clearButton;

  @NonNull
  public final AppCompatEditText filterText;

  @NonNull
  public final ListView groupList;

  @NonNull
  public final LinearLayout header;

  /**
   * Bound from search_button, just as clearButton is bound from clear_button.
   */
  @NonNull
  public final AppCompatImageButton searchButton;

  @NonNull
  public final AppCompatImageButton sortButton;

  @NonNull
  public final Button sortText;

  private FragmentGroupSelectBinding(@NonNull LinearLayout rootView,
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
  public static FragmentGroupSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach; the caller places getRoot() into a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGroupSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while telling the inflater not to attach keeps parent-specific layout params
    // on the root. With attachToParent true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.fragment_group_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGroupSelectBinding bind(@NonNull View rootView) {
    int id;
    // A lookup failure breaks here with id still naming the view just searched. For example, if
    // header is missing, clear_button, filterText and groupList were found and header is the one
    // reported.
    missingId: {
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

      // The root must be a LinearLayout; the cast throws ClassCastException otherwise, even after
      // all seven lookups succeed.
      return new FragmentGroupSelectBinding((LinearLayout) rootView, clearButton, filterText,
          groupList, header, searchButton, sortButton, sortText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
