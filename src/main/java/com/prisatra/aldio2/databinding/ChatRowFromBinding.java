/*
 * Holds typed references to the views of the chat_row_from layout: the root ConstraintLayout and
 * eleven named children. These include playIcon, transIcon and transText and, unlike the image
 * variants, no chatImage. The inflate overloads create the layout and pass its root to bind. bind
 * verifies each required id in a fixed order and either builds the instance or throws a
 * NullPointerException naming the first one absent. chatAdditional wraps an included sub-view in
 * its own binding.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ChatRowFromBinding implements ViewBinding {
  /**
   * Kept private and handed out through getRoot, which returns the same object on every call.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bubble;

  /**
   * Nested binding made from the chat_additional view, so that sub-layout's own children are
   * reached through it.
   */
  @NonNull
  public final ChatAdditionalInfoBinding chatAdditional;

  @NonNull
  public final TextView chatName;

  @NonNull
  public final ConstraintLayout chatRow;

  @NonNull
  public final TextView chatText;

  @NonNull
  public final RelativeLayout dateLabel;

  @NonNull
  public final RelativeLayout dateTail;

  /**
   * AppCompatImageView rather than a plain ImageView, so the layout must declare a view of that
   * type under playIcon, or a subclass of it.
   */
  @NonNull
  public final AppCompatImageView playIcon;

  @NonNull
  public final TextView startTime;

  @NonNull
  public final AppCompatImageView transIcon;

  @NonNull
  public final TextView transText;

  private ChatRowFromBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout bubble,
      @NonNull ChatAdditionalInfoBinding chatAdditional, @NonNull TextView chatName,
      @NonNull ConstraintLayout chatRow, @NonNull TextView chatText,
      @NonNull RelativeLayout dateLabel, @NonNull RelativeLayout dateTail,
      @NonNull AppCompatImageView playIcon, @NonNull TextView startTime,
      @NonNull AppCompatImageView transIcon, @NonNull TextView transText) {
    this.rootView = rootView;
    this.bubble = bubble;
    this.chatAdditional = chatAdditional;
    this.chatName = chatName;
    this.chatRow = chatRow;
    this.chatText = chatText;
    this.dateLabel = dateLabel;
    this.dateTail = dateTail;
    this.playIcon = playIcon;
    this.startTime = startTime;
    this.transIcon = transIcon;
    this.transText = transText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatRowFromBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attach, leaving the caller to add the returned root to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChatRowFromBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's root, which bind needs; a non-null
    // parent only lends layout params.
    View root = inflater.inflate(R.layout.chat_row_from, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true; with null this throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChatRowFromBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is updated before every lookup, so a break leaves the id of the first view that was not
    // found. Order matters for the message: if playIcon and transText are both absent, playIcon is
    // reported because it is checked first.
    missingId: {
      id = R.id.bubble;
      ConstraintLayout bubble = ViewBindings.findChildViewById(rootView, id);
      if (bubble == null) {
        break missingId;
      }

      id = R.id.chat_additional;
      View chatAdditional = ViewBindings.findChildViewById(rootView, id);
      if (chatAdditional == null) {
        break missingId;
      }
      // Bound immediately after its lookup, so a failure inside the nested bind propagates before
      // chatName and later ids are checked.
      ChatAdditionalInfoBinding binding_chatAdditional = ChatAdditionalInfoBinding.bind(chatAdditional);

      id = R.id.chatName;
      TextView chatName = ViewBindings.findChildViewById(rootView, id);
      if (chatName == null) {
        break missingId;
      }

      id = R.id.chatRow;
      ConstraintLayout chatRow = ViewBindings.findChildViewById(rootView, id);
      if (chatRow == null) {
        break missingId;
      }

      id = R.id.chatText;
      TextView chatText = ViewBindings.findChildViewById(rootView, id);
      if (chatText == null) {
        break missingId;
      }

      id = R.id.dateLabel;
      RelativeLayout dateLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateLabel == null) {
        break missingId;
      }

      id = R.id.dateTail;
      RelativeLayout dateTail = ViewBindings.findChildViewById(rootView, id);
      if (dateTail == null) {
        break missingId;
      }

      id = R.id.playIcon;
      AppCompatImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.startTime;
      TextView startTime = ViewBindings.findChildViewById(rootView, id);
      if (startTime == null) {
        break missingId;
      }

      id = R.id.transIcon;
      AppCompatImageView transIcon = ViewBindings.findChildViewById(rootView, id);
      if (transIcon == null) {
        break missingId;
      }

      id = R.id.transText;
      TextView transText = ViewBindings.findChildViewById(rootView, id);
      if (transText == null) {
        break missingId;
      }

      // The argument order must match the constructor's parameter order; rootView is cast to
      // ConstraintLayout, and any other root type throws ClassCastException even when all eleven
      // children were found.
      return new ChatRowFromBinding((ConstraintLayout) rootView, bubble, binding_chatAdditional,
          chatName, chatRow, chatText, dateLabel, dateTail, playIcon, startTime, transIcon,
          transText);
    }
    // Only reached by break; the id is converted to its package:type/entry name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
