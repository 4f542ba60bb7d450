/*
 * Gives typed access to the views of layout R.layout.listview_group_row. inflate builds the tree
 * and passes it to bind, which finds five child views by id, two of them Switch views. bind hands
 * them, with the root, to the private constructor. The root is typed as GroupRowLayout, so the
 * layout's top view must be of that class, and getRoot returns it without a cast. Any missing view
 * makes bind throw rather than return a partial binding.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;
import com.prisatra.aldio2.ui.groupselect.GroupRowLayout;

/** Row layout for group selection. */
public final class ListviewGroupRowBinding implements ViewBinding {
  @NonNull
  private final GroupRowLayout rootView;

  @NonNull
  public final TextView displayName;

  @NonNull
  public final TextView lastAccessTime;

  @NonNull
  public final AppCompatImageView primaryGroup;

  @NonNull
  public final Switch subscribed;

  @NonNull
  public final Switch subscribedMandatory;

  /**
   * Called only by bind, once all five lookups have returned non-null.
   */
  private ListviewGroupRowBinding(@NonNull GroupRowLayout rootView,
      @NonNull TextView displayName, @NonNull TextView lastAccessTime,
      @NonNull AppCompatImageView primaryGroup, @NonNull Switch subscribed,
      @NonNull Switch subscribedMandatory) {
    this.rootView = rootView;
    this.displayName = displayName;
    this.lastAccessTime = lastAccessTime;
    this.primaryGroup = primaryGroup;
    this.subscribed = subscribed;
    this.subscribedMandatory = subscribedMandatory;
  }

  @Override
  @NonNull
  public GroupRowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewGroupRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewGroupRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. The tree is added to it by the addView below when
    // attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.listview_group_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewGroupRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // Lookups stop at the first null. For example, if subscribed is missing, the three views
    // before it are found, id holds R.id.subscribed, and subscribedMandatory is not checked.
    missingId: {
      id = R.id.displayName;
      TextView displayName = ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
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

      // If the root is not a GroupRowLayout, this cast fails with ClassCastException even when
      // every child exists.
      return new ListviewGroupRowBinding((GroupRowLayout) rootView, displayName, lastAccessTime,
          primaryGroup, subscribed, subscribedMandatory);
    }
    // The value left in id names the missing view, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
