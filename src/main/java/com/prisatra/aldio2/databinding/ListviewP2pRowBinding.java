/*
 * Binds a peer-to-peer list row whose root is a P2PRowLayout, exposing its display-name and
 * last-access texts and a primaryGroup image. The inflate overloads build it from
 * R.layout.listview_p2p_row and delegate to bind. bind checks the three ids in order and throws on
 * the first missing one, so a constructed instance has all three fields non-null.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;
import com.prisatra.aldio2.ui.groupselect.P2PRowLayout;

public final class ListviewP2pRowBinding implements ViewBinding {
  /**
   * Typed as P2PRowLayout rather than a plain layout, and returned as such by getRoot.
   */
  @NonNull
  private final P2PRowLayout rootView;

  @NonNull
  public final TextView displayName;

  @NonNull
  public final TextView lastAccessTime;

  @NonNull
  public final AppCompatImageView primaryGroup;

  /**
   * Private; instances come only from bind once every child is found.
   */
  private ListviewP2pRowBinding(@NonNull P2PRowLayout rootView,
      @NonNull TextView displayName, @NonNull TextView lastAccessTime,
      @NonNull AppCompatImageView primaryGroup) {
    this.rootView = rootView;
    this.displayName = displayName;
    this.lastAccessTime = lastAccessTime;
    this.primaryGroup = primaryGroup;
  }

  @Override
  @NonNull
  public P2PRowLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListviewP2pRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Yields a detached row with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListviewP2pRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so inflate hands back the row, not the parent; attaching happens by hand
    // below.
    View root = inflater.inflate(R.layout.listview_p2p_row, parent, false);
    // With attachToParent true, parent must be non-null or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListviewP2pRowBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.displayName;
      TextView displayName = ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      // lastAccessTime is checked after displayName, so a row missing both reports displayName.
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

      // The cast requires the layout root to be a P2PRowLayout; a different root throws
      // ClassCastException.
      return new ListviewP2pRowBinding((P2PRowLayout) rootView, displayName, lastAccessTime,
          primaryGroup);
    }
    // Reached after a break. If displayName and lastAccessTime are found but primaryGroup is not,
    // id is R.id.primaryGroup and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
