/*
 * Binds a member-list header built from R.layout.member_list_header, exposing one displayName text
 * over a LinearLayout root. The inflate overloads create the view and call bind, which throws
 * unless displayName is present before it builds the holder.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class MemberListHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The header's single text child, non-null on every constructed instance.
   */
  @NonNull
  public final TextView displayName;

  /**
   * Private; only bind calls it, after displayName has been found.
   */
  private MemberListHeaderBinding(@NonNull LinearLayout rootView, @NonNull TextView displayName) {
    this.rootView = rootView;
    this.displayName = displayName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemberListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached header without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MemberListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so inflate returns the header rather than the parent.
    View root = inflater.inflate(R.layout.member_list_header, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemberListHeaderBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.displayName;
      TextView displayName = ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout.
      return new MemberListHeaderBinding((LinearLayout) rootView, displayName);
    }
    // With one lookup, reaching here always means displayName was not found, and the message names
    // it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
