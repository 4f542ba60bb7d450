/*
 * Inflates or wraps R.layout.dialog_pinned_chat and exposes its close button, empty-state view and
 * RecyclerView as typed fields, with a LinearLayout root. bind checks the three ids in order and
 * returns a binding only when each one is found below the root. The first missing id ends the
 * search and is reported by name in a NullPointerException.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

/**
 * Holds the views of R.layout.dialog_pinned_chat: the list of pinned chats, the view shown when
 * there are none, and the close button.
 */
public final class DialogPinnedChatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final RelativeLayout noContentsView;

  @NonNull
  public final RecyclerView recyclerView1;

  private DialogPinnedChatBinding(@NonNull LinearLayout rootView, @NonNull ImageButton closeButton,
      @NonNull RelativeLayout noContentsView, @NonNull RecyclerView recyclerView1) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.noContentsView = noContentsView;
    this.recyclerView1 = recyclerView1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPinnedChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no parent layout params and is not attached; the
    // caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPinnedChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_pinned_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPinnedChatBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labelled block rather than returning, so all failures
    // share the single throw below, with id still set to the view that was missing.
    missingId: {
      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.noContentsView;
      RelativeLayout noContentsView = ViewBindings.findChildViewById(rootView, id);
      if (noContentsView == null) {
        break missingId;
      }

      id = R.id.recyclerView1;
      RecyclerView recyclerView1 = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView1 == null) {
        break missingId;
      }

      // The three views were all found, but the root itself must also be a LinearLayout, or this
      // cast throws.
      return new DialogPinnedChatBinding((LinearLayout) rootView, closeButton, noContentsView,
          recyclerView1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
