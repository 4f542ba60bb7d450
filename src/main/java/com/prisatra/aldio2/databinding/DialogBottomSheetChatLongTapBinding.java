/*
 * Resolves the three RelativeLayout rows of the dialog_bottom_sheet_chat_long_tap layout,
 * copy_text, pin_chat and unpin_chat, under a LinearLayout root. inflate turns the layout into
 * views and delegates to bind, which returns a populated binding or throws naming the first
 * missing row.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class DialogBottomSheetChatLongTapBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout copyText;

  @NonNull
  public final RelativeLayout pinChat;

  @NonNull
  public final RelativeLayout unpinChat;

  private DialogBottomSheetChatLongTapBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout copyText, @NonNull RelativeLayout pinChat,
      @NonNull RelativeLayout unpinChat) {
    this.rootView = rootView;
    this.copyText = copyText;
    this.pinChat = pinChat;
    this.unpinChat = unpinChat;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomSheetChatLongTapBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomSheetChatLongTapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while telling the inflater not to attach keeps parent-derived layout params
    // and leaves addView to the branch below, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_bottom_sheet_chat_long_tap, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomSheetChatLongTapBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each lookup so that the break target can report the view that failed;
      // moving an assignment after its lookup would report the previous id.
      id = R.id.copy_text;
      RelativeLayout copyText = ViewBindings.findChildViewById(rootView, id);
      if (copyText == null) {
        break missingId;
      }

      id = R.id.pin_chat;
      RelativeLayout pinChat = ViewBindings.findChildViewById(rootView, id);
      if (pinChat == null) {
        break missingId;
      }

      id = R.id.unpin_chat;
      RelativeLayout unpinChat = ViewBindings.findChildViewById(rootView, id);
      if (unpinChat == null) {
        break missingId;
      }

      return new DialogBottomSheetChatLongTapBinding((LinearLayout) rootView, copyText, pinChat,
          unpinChat);
    }
    // getResourceName turns the int id into a readable name such as package:id/pin_chat for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
