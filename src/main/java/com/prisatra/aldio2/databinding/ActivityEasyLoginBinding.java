/*
 * Binds the easy login layout, a LinearLayout root with one TextView, and exposes that text view.
 * inflate builds the layout and hands its root to bind, which returns the binding or throws naming
 * the id when the text view is absent.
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

public final class ActivityEasyLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field name is the camel-case form of the layout id easy_login, which bind looks up.
   */
  @NonNull
  public final TextView easyLogin;

  private ActivityEasyLoginBinding(@NonNull LinearLayout rootView, @NonNull TextView easyLogin) {
    this.rootView = rootView;
    this.easyLogin = easyLogin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEasyLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEasyLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_easy_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEasyLoginBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.easy_login;
      TextView easyLogin = ViewBindings.findChildViewById(rootView, id);
      if (easyLogin == null) {
        break missingId;
      }

      return new ActivityEasyLoginBinding((LinearLayout) rootView, easyLogin);
    }
    // On failure this yields a name ending in id/easy_login, the id as written in the layout
    // rather than the field name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
