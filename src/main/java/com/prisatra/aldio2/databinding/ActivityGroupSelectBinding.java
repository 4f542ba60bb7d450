/*
 * Collects typed references to the views of an inflated activity_group_select layout, which has a
 * LinearLayout root. These include back and save buttons, an error TextView, a ProgressBar, a
 * TabLayout and a NonSwipeViewPager. The inflate overloads create the tree and hand it to bind.
 * bind checks seven ids in a fixed order and constructs the binding through the private
 * constructor only if all seven resolve. Otherwise it throws a NullPointerException carrying the
 * resource name of the first absent id.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.ui.NonSwipeViewPager;

public final class ActivityGroupSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final FrameLayout backLayout;

  @NonNull
  public final TextView errorMessage;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final NonSwipeViewPager viewPager;

  /**
   * Only bind calls this, after confirming each view exists, so the public final fields are never
   * null.
   */
  private ActivityGroupSelectBinding(@NonNull LinearLayout rootView, @NonNull Button backButton,
      @NonNull FrameLayout backLayout, @NonNull TextView errorMessage,
      @NonNull ProgressBar progressBar, @NonNull Button saveButton, @NonNull TabLayout tabLayout,
      @NonNull NonSwipeViewPager viewPager) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backLayout = backLayout;
    this.errorMessage = errorMessage;
    this.progressBar = progressBar;
    this.saveButton = saveButton;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGroupSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with a null parent and no attachment, so the root's layout_ attributes are not
    // applied to any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGroupSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; a non-null parent only determines the root's layout
    // params. The explicit addView below does the attaching, so attachToParent true combined with
    // a null parent throws at that call.
    View root = inflater.inflate(R.layout.activity_group_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGroupSelectBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with id set to that view's id.
    int id;
    missingId: {
      id = R.id.backButton;
      // findChildViewById walks every descendant, so backButton is found even though it may be
      // nested inside backLayout or another container.
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.backLayout;
      FrameLayout backLayout = ViewBindings.findChildViewById(rootView, id);
      if (backLayout == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.saveButton;
      Button saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      // tabLayout and viewPager are resolved separately; any connection between them is left to
      // the caller.
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewPager;
      NonSwipeViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Requires the root passed to bind to be a LinearLayout; otherwise ClassCastException is
      // thrown here.
      return new ActivityGroupSelectBinding((LinearLayout) rootView, backButton, backLayout,
          errorMessage, progressBar, saveButton, tabLayout, viewPager);
    }
    // Resolves the failing id to a name like com.prisatra.aldio2:id/progressBar, so the message
    // names the element that is missing from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
