/*
 * Gives typed access to the views of R.layout.activity_member_list. inflate builds the view tree
 * and passes its root to bind, and bind looks up eleven child views by id in alphabetical order of
 * the field names. bind stops at the first view that is absent; if none is absent, it stores them
 * all in a new instance. Callers read the public final fields and use getRoot as the screen
 * content; the object holds only these references, which are fixed once the constructor returns.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivityMemberListBinding implements ViewBinding {
  /**
   * Top of the inflated tree and the value of getRoot; bind casts the view it is given to
   * LinearLayout, so a root of any other type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final FrameLayout backLayout;

  @NonNull
  public final AppCompatImageButton clearButton;

  @NonNull
  public final Button easyLoginButton;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final AppCompatEditText filterText;

  @NonNull
  public final TextView groupText;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ListView memberListView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final AppCompatImageButton searchButton;

  /**
   * Private, so instances come only from bind, after it has checked each argument for null.
   */
  private ActivityMemberListBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton backButton, @NonNull FrameLayout backLayout,
      @NonNull AppCompatImageButton clearButton, @NonNull Button easyLoginButton,
      @NonNull TextView errorMessage, @NonNull AppCompatEditText filterText,
      @NonNull TextView groupText, @NonNull LinearLayout header, @NonNull ListView memberListView,
      @NonNull ProgressBar progressBar, @NonNull AppCompatImageButton searchButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backLayout = backLayout;
    this.clearButton = clearButton;
    this.easyLoginButton = easyLoginButton;
    this.errorMessage = errorMessage;
    this.filterText = filterText;
    this.groupText = groupText;
    this.header = header;
    this.memberListView = memberListView;
    this.progressBar = progressBar;
    this.searchButton = searchButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): with no parent, the root stays detached and gets no
   * layout params from a container.
   */
  @NonNull
  public static ActivityMemberListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMemberListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach. A given parent only lets it build layout params for
    // the root, and addView below does the attaching, so bind gets the layout root and not the
    // parent.
    View root = inflater.inflate(R.layout.activity_member_list, parent, false);
    // attachToParent true needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMemberListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The ids are tried in a fixed order, so if both backLayout and header are absent, the message
    // names backLayout and header is never looked up.
    missingId: {
      id = R.id.backButton;
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.backLayout;
      FrameLayout backLayout = ViewBindings.findChildViewById(rootView, id);
      if (backLayout == null) {
        break missingId;
      }

      // Three fields use camel case forms of their ids: clearButton, easyLoginButton and
      // searchButton come from clear_button, easy_login_button and search_button.
      id = R.id.clear_button;
      AppCompatImageButton clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.easy_login_button;
      Button easyLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (easyLoginButton == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.filterText;
      AppCompatEditText filterText = ViewBindings.findChildViewById(rootView, id);
      if (filterText == null) {
        break missingId;
      }

      id = R.id.groupText;
      TextView groupText = ViewBindings.findChildViewById(rootView, id);
      if (groupText == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.memberListView;
      ListView memberListView = ViewBindings.findChildViewById(rootView, id);
      if (memberListView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.search_button;
      AppCompatImageButton searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      return new ActivityMemberListBinding((LinearLayout) rootView, backButton, backLayout,
          clearButton, easyLoginButton, errorMessage, filterText, groupText, header, memberListView,
          progressBar, searchButton);
    }
    // id still holds the lookup that failed, and getResourceName turns it into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
