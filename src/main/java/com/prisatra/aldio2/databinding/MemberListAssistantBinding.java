/*
 * Binds a member-list assistant row, exposing a display-name text, a presence-status image and a
 * user-status text over a LinearLayout root. The inflate overloads build the row from
 * R.layout.member_list_assistant and pass it to bind. bind checks the three ids in order and
 * throws on the first missing one, so all fields of a returned instance are non-null.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class MemberListAssistantBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView displayName;

  /**
   * An image view, separate from the userStatus text below; bind requires both.
   */
  @NonNull
  public final AppCompatImageView presenceStatus;

  @NonNull
  public final TextView userStatus;

  /**
   * Private; instances exist only after bind finds every child.
   */
  private MemberListAssistantBinding(@NonNull LinearLayout rootView,
      @NonNull TextView displayName, @NonNull AppCompatImageView presenceStatus,
      @NonNull TextView userStatus) {
    this.rootView = rootView;
    this.displayName = displayName;
    this.presenceStatus = presenceStatus;
    this.userStatus = userStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MemberListAssistantBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached row with no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MemberListAssistantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the result is the row itself; the manual addView below does the
    // attaching.
    View root = inflater.inflate(R.layout.member_list_assistant, parent, false);
    // A true flag needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MemberListAssistantBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; a missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.displayName;
      TextView displayName = ViewBindings.findChildViewById(rootView, id);
      if (displayName == null) {
        break missingId;
      }

      // Checked after displayName, so a row missing both reports only displayName.
      id = R.id.presenceStatus;
      AppCompatImageView presenceStatus = ViewBindings.findChildViewById(rootView, id);
      if (presenceStatus == null) {
        break missingId;
      }

      id = R.id.userStatus;
      TextView userStatus = ViewBindings.findChildViewById(rootView, id);
      if (userStatus == null) {
        break missingId;
      }

      // The cast requires a LinearLayout layout root; any other root throws ClassCastException.
      return new MemberListAssistantBinding((LinearLayout) rootView, displayName, presenceStatus,
          userStatus);
    }
    // id is the failed lookup. If displayName and presenceStatus are present but userStatus is
    // not, the message names userStatus.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
