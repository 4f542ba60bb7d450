/*
 * Inflates or wraps R.layout.dialog_need_buddycamera and exposes its cancel button, close button
 * and store link text as typed fields. inflate hands the new root to bind, which checks the three
 * ids in that order and throws on the first one absent. A binding therefore exists only when all
 * three views are present.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

/**
 * Holds the views of R.layout.dialog_need_buddycamera: the store link text and the close and
 * cancel buttons.
 */
public final class DialogNeedBuddycameraBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView playStoreLink;

  private DialogNeedBuddycameraBinding(@NonNull RelativeLayout rootView,
      @NonNull Button cancelButton, @NonNull ImageButton closeButton,
      @NonNull TextView playStoreLink) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.closeButton = closeButton;
    this.playStoreLink = playStoreLink;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNeedBuddycameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNeedBuddycameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root takes layout params from parent but is not attached by the inflater;
    // attachToParent then adds it, so parent must be non-null in that case.
    View root = inflater.inflate(R.layout.dialog_need_buddycamera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNeedBuddycameraBinding bind(@NonNull View rootView) {
    // Holds the id being looked up. getResourceName turns it into the full package:type/name
    // string for the exception text, for example when playStoreLink is absent after both buttons
    // were found.
    int id;
    missingId: {
      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.playStoreLink;
      TextView playStoreLink = ViewBindings.findChildViewById(rootView, id);
      if (playStoreLink == null) {
        break missingId;
      }

      // findChildViewById searches only below rootView, so the root itself is not checked; it must
      // be a RelativeLayout or this cast fails.
      return new DialogNeedBuddycameraBinding((RelativeLayout) rootView, cancelButton, closeButton,
          playStoreLink);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
