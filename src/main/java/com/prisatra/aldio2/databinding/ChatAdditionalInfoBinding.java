/*
 * Wraps the chat_additional_info layout, a LinearLayout root with one image view named pin. The
 * inflate methods build the tree, and bind returns a binding only if pin is present, throwing
 * otherwise.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ChatAdditionalInfoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView pin;

  private ChatAdditionalInfoBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView pin) {
    this.rootView = rootView;
    this.pin = pin;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatAdditionalInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatAdditionalInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; addView follows only when attachToParent is true, and in that
    // case parent must not be null.
    View root = inflater.inflate(R.layout.chat_additional_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatAdditionalInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the view that could not be found.
    int id;
    missingId: {
      // There is only one lookup, so a failure always reports R.id.pin.
      id = R.id.pin;
      AppCompatImageView pin = ViewBindings.findChildViewById(rootView, id);
      if (pin == null) {
        break missingId;
      }

      // The cast to LinearLayout throws ClassCastException if rootView is some other view type.
      return new ChatAdditionalInfoBinding((LinearLayout) rootView, pin);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing NullPointerException instead of returning null keeps bind's result non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
