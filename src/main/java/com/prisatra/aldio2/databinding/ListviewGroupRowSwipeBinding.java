/*
 * Holds typed references to the eleven required children of a swipeable group row whose root is a
 * SwipeableGroupRowLayout. The children are four image views, the display-name, last-access and
 * reset texts, a secondary image button, two switches and a LinearLayout wrapper. The inflate
 * overloads create the row from R.layout.listview_group_row_swipe and pass it to bind. bind checks
 * all eleven ids in a fixed order and stops at the first absent one; only when all are present
 * does it build the instance, so every public field is non-null once an instance exists.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;
import com.prisatra.aldio2.ui.groupselect.SwipeableGroupRowLayout;

public final class ListviewGroupRowSwipeBinding implements ViewBinding {
  @NonNull
  private final SwipeableGroupRowLayout rootView;

  @NonNull
  public final AppCompatImageView alertIcon;

  @NonNull
  public final AppCompatImageView authorizationFailedIcon;

  /**
   * Found under the layout id bottom_wrapper, not bottomWrapper, so a search of the layout file
   * must use that spelling.
   */
  @NonNull
  public final LinearLayout bottomWrapper;

  @NonNull
  public final TextView displayName;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final TextView lastAccessTime;

  @NonNull
  public final AppCompatImageView primaryGroup;

  @NonNull
  public final TextView reset;

  @NonNull
  public final ImageButton secondary;

  /**
   * This switch and subscribedMandatory below are separate children with their own ids, and bind
   * requires both to be in the layout.
   */
  @NonNull
  public final Switch subscribed;

  @NonNull
  public final Switch subscribedMandatory;

  /**
   * Private, so instances exist only after bind has found all eleven children.
   */
  private ListviewGroupRowSwipeBinding(@NonNull SwipeableGroupRowLayout rootView,
      @NonNull AppCompatImageView alertIcon,
      @NonNull AppCompatImageView authorizationFailedIcon,
      @NonNull LinearLayout bottomWrapper, @NonNull TextView displayName,
      @NonNull AppCompatImageView icon, @NonNull TextView lastAccessTime,
      @NonNull AppCompatImageView primaryGroup, @NonNull TextView reset,
      @NonNull ImageButton secondary, @NonNull Switch subscribed,
      @NonNull Switch subscribedMandatory) {
    this.rootView = rootView;
    this.alertIcon = alertIcon;
    this.authorizationFailedIcon = authorizationFailedIcon;
    this.bottomWrapper = bottomWrapper;
    this.displayName = displayName;
    this.icon = icon;
    this.lastAccessTime = lastAccessTime;
    this.primaryGroup = primaryGroup;
    this.reset = reset;
    this.secondary = secondary;
    this.subscribed = subscribed;
    this.subscribedMandatory = subscribedMandatory;
  }

  @Override
  @NonNull
  public SwipeableGroupRowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewGroupRowSwipeBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached row with no parent layout params; the caller must add it to a container
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewGroupRowSwipeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the returned view is the row itself and not the parent.
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.listview_group_row_swipe, parent, false);
    // attachToParent set to true with a null parent fails at this addView call.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewGroupRowSwipeBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; a missing one breaks out with its id.
    int id;
    missingId: {
      // The lookups follow the constructor's argument order. Reordering them changes which id is
      // reported when several are missing, not whether bind fails.
      id = R.id.alertIcon;
      AppCompatImageView alertIcon = ViewBindings.findChildViewById(rootView, id);
      if (alertIcon == null) {
        break missingId;
      }

      id = R.id.authorizationFailedIcon;
      AppCompatImageView authorizationFailedIcon = ViewBindings.findChildViewById(rootView, id);
      if (authorizationFailedIcon == null) {
        break missingId;
      }

      // The only id here whose spelling differs from its field name; renaming it in the layout
      // breaks this lookup.
      id = R.id.bottom_wrapper;
      LinearLayout bottomWrapper = ViewBindings.findChildViewById(rootView, id);
      if (bottomWrapper == null) {
        break missingId;
      }

      id = R.id.displayName;
      TextView displayName = ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.lastAccessTime;
      TextView lastAccessTime = ViewBindings.findChildViewById(rootView, id);
      if (lastAccessTime == null) {
        break missingId;
      }

      id = R.id.primaryGroup;
      AppCompatImageView primaryGroup = ViewBindings.findChildViewById(rootView, id);
      if (primaryGroup == null) {
        break missingId;
      }

      id = R.id.reset;
      TextView reset = ViewBindings.findChildViewById(rootView, id);
      if (reset == null) {
        break missingId;
      }

      id = R.id.secondary;
      ImageButton secondary = ViewBindings.findChildViewById(rootView, id);
      if (secondary == null) {
        break missingId;
      }

      id = R.id.subscribed;
      Switch subscribed = ViewBindings.findChildViewById(rootView, id);
      if (subscribed == null) {
        break missingId;
      }

      id = R.id.subscribedMandatory;
      Switch subscribedMandatory = ViewBindings.findChildViewById(rootView, id);
      if (subscribedMandatory == null) {
        break missingId;
      }

      // The cast requires the layout root to be a SwipeableGroupRowLayout; binding any other view
      // throws ClassCastException.
      return new ListviewGroupRowSwipeBinding((SwipeableGroupRowLayout) rootView, alertIcon,
          authorizationFailedIcon, bottomWrapper, displayName, icon, lastAccessTime, primaryGroup,
          reset, secondary, subscribed, subscribedMandatory);
    }
    // id holds the first lookup that failed. If alertIcon and authorizationFailedIcon are found
    // but bottom_wrapper is not, the message names bottom_wrapper, and the eight later ids are
    // never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
