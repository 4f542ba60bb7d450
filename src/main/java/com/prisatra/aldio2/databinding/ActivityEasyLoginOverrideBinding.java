/*
 * Wraps an inflated activity_easy_login_override layout, whose root is a LinearLayout, and keeps
 * direct references to eight views inside it so callers avoid repeated lookups. Both inflate
 * overloads load the layout and pass the root to bind. bind looks up each required view by id and
 * either builds the binding through the private constructor or throws a NullPointerException
 * naming the first id it could not find. Every field is final and set once, so an instance stays
 * tied to the one view tree it was built from.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivityEasyLoginOverrideBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton clearButton;

  @NonNull
  public final AppCompatImageButton closeButton;

  @NonNull
  public final TextView easyLogin;

  @NonNull
  public final AppCompatEditText filterText;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final AppCompatImageButton searchButton;

  @NonNull
  public final ListView userListView;

  /**
   * Only reachable from bind, which guarantees every argument was found under rootView before this
   * runs.
   */
  private ActivityEasyLoginOverrideBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton clearButton, @NonNull AppCompatImageButton closeButton,
      @NonNull TextView easyLogin, @NonNull AppCompatEditText filterText,
      @NonNull LinearLayout header, @NonNull Button loginButton,
      @NonNull AppCompatImageButton searchButton, @NonNull ListView userListView) {
    this.rootView = rootView;
    this.clearButton = clearButton;
    this.closeButton = closeButton;
    this.easyLogin = easyLogin;
    this.filterText = filterText;
    this.header = header;
    this.loginButton = loginButton;
    this.searchButton = searchButton;
    this.userListView = userListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEasyLoginOverrideBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes from the XML are not resolved against any
    // container and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEasyLoginOverrideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is always inflated detached, and a non-null parent only supplies layout params.
    // Attachment, when requested, happens through addView before bind. That means attachToParent
    // set to true needs a non-null parent, because addView is called on it directly.
    View root = inflater.inflate(R.layout.activity_easy_login_override, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEasyLoginOverrideBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with id set to that view's id.
    int id;
    missingId: {
      id = R.id.clear_button;
      // findChildViewById searches the descendants of rootView, so a view may sit at any depth.
      // The order of these checks decides which id is reported when several are absent.
      AppCompatImageButton clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      AppCompatImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.easy_login;
      TextView easyLogin = ViewBindings.findChildViewById(rootView, id);
      if (easyLogin == null) {
        break missingId;
      }

      id = R.id.filterText;
      AppCompatEditText filterText = ViewBindings.findChildViewById(rootView, id);
      if (filterText == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.search_button;
      AppCompatImageButton searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.userListView;
      ListView userListView = ViewBindings.findChildViewById(rootView, id);
      if (userListView == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout. A view of another type passed to bind
      // would pass every lookup and then fail here with a ClassCastException.
      return new ActivityEasyLoginOverrideBinding((LinearLayout) rootView, clearButton, closeButton,
          easyLogin, filterText, header, loginButton, searchButton, userListView);
    }
    // getResourceName returns the full package:type/entry form, so a missing clear_button would be
    // reported as com.prisatra.aldio2:id/clear_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
