/*
 * Binds the large-popup settings layout to ten typed views: one image button, four frames, four
 * switches and one text field. inflate builds the tree from that layout and passes its root to
 * bind. bind looks up each view by id, in the alphabetical order of the field names, and calls the
 * private constructor only once all are found. Every field is final and set once, so a binding
 * holds all ten views or is never created. Callers reach the views through the public fields and
 * reach the root through getRoot.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivitySettingLargepopBinding implements ViewBinding {
  /**
   * Exposed only through getRoot; typed as LinearLayout because bind casts the root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton backButton;

  /**
   * Bound from the id background_color; the snake_case id becomes this camelCase field, as
   * text_color does for textColor.
   */
  @NonNull
  public final FrameLayout backgroundColor;

  @NonNull
  public final Switch blinkTextSwitch;

  @NonNull
  public final FrameLayout closePopupTime;

  /**
   * An editable field whose text is set by the user or by callers; nothing here reads or checks
   * it.
   */
  @NonNull
  public final EditText closeTimeText;

  @NonNull
  public final Switch enableAutoCloseSwitch;

  @NonNull
  public final Switch largePopOptionImageSwitch;

  @NonNull
  public final Switch largePopOptionTextSwitch;

  @NonNull
  public final FrameLayout popupAutoClose;

  @NonNull
  public final FrameLayout textColor;

  /**
   * Private, so instances come only from bind after every lookup has succeeded; the parameters
   * follow the same order as the lookups.
   */
  private ActivitySettingLargepopBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton backButton, @NonNull FrameLayout backgroundColor,
      @NonNull Switch blinkTextSwitch, @NonNull FrameLayout closePopupTime,
      @NonNull EditText closeTimeText, @NonNull Switch enableAutoCloseSwitch,
      @NonNull Switch largePopOptionImageSwitch, @NonNull Switch largePopOptionTextSwitch,
      @NonNull FrameLayout popupAutoClose, @NonNull FrameLayout textColor) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backgroundColor = backgroundColor;
    this.blinkTextSwitch = blinkTextSwitch;
    this.closePopupTime = closePopupTime;
    this.closeTimeText = closeTimeText;
    this.enableAutoCloseSwitch = enableAutoCloseSwitch;
    this.largePopOptionImageSwitch = largePopOptionImageSwitch;
    this.largePopOptionTextSwitch = largePopOptionTextSwitch;
    this.popupAutoClose = popupAutoClose;
    this.textColor = textColor;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the caller must place getRoot into a hierarchy itself.
   */
  @NonNull
  public static ActivitySettingLargepopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingLargepopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the layout's root as the view handed to bind, while a
    // given parent still supplies layout parameters. Attaching happens by hand below and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_setting_largepop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingLargepopBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // The labelled block lets any failed lookup jump past the constructor call to the error code
    // after it. id is left holding the id that failed.
    missingId: {
      id = R.id.backButton;
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // The id is snake_case here, unlike most ids in this method, so renaming it in the layout
      // changes the name this lookup must use.
      id = R.id.background_color;
      FrameLayout backgroundColor = ViewBindings.findChildViewById(rootView, id);
      if (backgroundColor == null) {
        break missingId;
      }

      id = R.id.blinkTextSwitch;
      Switch blinkTextSwitch = ViewBindings.findChildViewById(rootView, id);
      if (blinkTextSwitch == null) {
        break missingId;
      }

      id = R.id.closePopupTime;
      FrameLayout closePopupTime = ViewBindings.findChildViewById(rootView, id);
      if (closePopupTime == null) {
        break missingId;
      }

      id = R.id.closeTimeText;
      EditText closeTimeText = ViewBindings.findChildViewById(rootView, id);
      if (closeTimeText == null) {
        break missingId;
      }

      id = R.id.enableAutoCloseSwitch;
      Switch enableAutoCloseSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableAutoCloseSwitch == null) {
        break missingId;
      }

      id = R.id.largePopOptionImageSwitch;
      Switch largePopOptionImageSwitch = ViewBindings.findChildViewById(rootView, id);
      if (largePopOptionImageSwitch == null) {
        break missingId;
      }

      id = R.id.largePopOptionTextSwitch;
      Switch largePopOptionTextSwitch = ViewBindings.findChildViewById(rootView, id);
      if (largePopOptionTextSwitch == null) {
        break missingId;
      }

      id = R.id.popupAutoClose;
      FrameLayout popupAutoClose = ViewBindings.findChildViewById(rootView, id);
      if (popupAutoClose == null) {
        break missingId;
      }

      id = R.id.text_color;
      FrameLayout textColor = ViewBindings.findChildViewById(rootView, id);
      if (textColor == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout whose root is another class throws
      // ClassCastException instead of the missing-view error.
      return new ActivitySettingLargepopBinding((LinearLayout) rootView, backButton, backgroundColor,
          blinkTextSwitch, closePopupTime, closeTimeText, enableAutoCloseSwitch,
          largePopOptionImageSwitch, largePopOptionTextSwitch, popupAutoClose, textColor);
    }
    // Example: if background_color is absent, backButton was found first and id holds
    // R.id.background_color. The message then ends with that id's resource name,
    // id/background_color, and the views after it are never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
