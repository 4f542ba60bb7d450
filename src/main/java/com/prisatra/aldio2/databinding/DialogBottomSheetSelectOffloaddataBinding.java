/*
 * Binds the dialog_bottom_sheet_select_offloaddata layout, a LinearLayout root with nine
 * RelativeLayout rows and two TextViews, to final public fields. inflate builds the tree and
 * passes the root to bind. bind looks the eleven ids up one by one and constructs the binding only
 * when all of them resolve. If any lookup fails, it throws NullPointerException carrying that id's
 * resource name, so callers never see a binding with a null field.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class DialogBottomSheetSelectOffloaddataBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout alert;

  @NonNull
  public final RelativeLayout cameraImage;

  @NonNull
  public final RelativeLayout cameraVideo;

  @NonNull
  public final RelativeLayout fixedPhrase;

  @NonNull
  public final RelativeLayout image;

  @NonNull
  public final RelativeLayout pinned;

  @NonNull
  public final TextView selectAlertText;

  @NonNull
  public final TextView selectPinned;

  @NonNull
  public final RelativeLayout sound;

  @NonNull
  public final RelativeLayout toTranslate;

  @NonNull
  public final RelativeLayout video;

  /**
   * Parameters arrive in the same order bind looks the views up, which is alphabetical by field
   * name; the order has no effect beyond matching the call in bind.
   */
  private DialogBottomSheetSelectOffloaddataBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout alert, @NonNull RelativeLayout cameraImage,
      @NonNull RelativeLayout cameraVideo, @NonNull RelativeLayout fixedPhrase,
      @NonNull RelativeLayout image, @NonNull RelativeLayout pinned,
      @NonNull TextView selectAlertText, @NonNull TextView selectPinned,
      @NonNull RelativeLayout sound, @NonNull RelativeLayout toTranslate,
      @NonNull RelativeLayout video) {
    this.rootView = rootView;
    this.alert = alert;
    this.cameraImage = cameraImage;
    this.cameraVideo = cameraVideo;
    this.fixedPhrase = fixedPhrase;
    this.image = image;
    this.pinned = pinned;
    this.selectAlertText = selectAlertText;
    this.selectPinned = selectPinned;
    this.sound = sound;
    this.toTranslate = toTranslate;
    this.video = video;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomSheetSelectOffloaddataBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomSheetSelectOffloaddataBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params; attaching is done separately below, and only when
    // attachToParent is true, in which case parent must not be null.
    View root = inflater.inflate(R.layout.dialog_bottom_sheet_select_offloaddata, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomSheetSelectOffloaddataBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // R.id.alert and R.id.sound are the same app-wide constants used by the add-phrase binding;
      // lookup is limited to views under this rootView, so only this layout's rows are returned.
      id = R.id.alert;
      RelativeLayout alert = ViewBindings.findChildViewById(rootView, id);
      if (alert == null) {
        break missingId;
      }

      id = R.id.cameraImage;
      RelativeLayout cameraImage = ViewBindings.findChildViewById(rootView, id);
      if (cameraImage == null) {
        break missingId;
      }

      id = R.id.cameraVideo;
      RelativeLayout cameraVideo = ViewBindings.findChildViewById(rootView, id);
      if (cameraVideo == null) {
        break missingId;
      }

      id = R.id.fixedPhrase;
      RelativeLayout fixedPhrase = ViewBindings.findChildViewById(rootView, id);
      if (fixedPhrase == null) {
        break missingId;
      }

      id = R.id.image;
      RelativeLayout image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.pinned;
      RelativeLayout pinned = ViewBindings.findChildViewById(rootView, id);
      if (pinned == null) {
        break missingId;
      }

      // The two TextViews sit among the RelativeLayout lookups, and a missing one breaks out the
      // same way, so the reported id depends only on which lookup fails first.
      id = R.id.select_alert_text;
      TextView selectAlertText = ViewBindings.findChildViewById(rootView, id);
      if (selectAlertText == null) {
        break missingId;
      }

      id = R.id.select_pinned;
      TextView selectPinned = ViewBindings.findChildViewById(rootView, id);
      if (selectPinned == null) {
        break missingId;
      }

      id = R.id.sound;
      RelativeLayout sound = ViewBindings.findChildViewById(rootView, id);
      if (sound == null) {
        break missingId;
      }

      id = R.id.toTranslate;
      RelativeLayout toTranslate = ViewBindings.findChildViewById(rootView, id);
      if (toTranslate == null) {
        break missingId;
      }

      id = R.id.video;
      RelativeLayout video = ViewBindings.findChildViewById(rootView, id);
      if (video == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; a layout whose root type changed would throw
      // ClassCastException here even when all eleven views were found.
      return new DialogBottomSheetSelectOffloaddataBinding((LinearLayout) rootView, alert,
          cameraImage, cameraVideo, fixedPhrase, image, pinned, selectAlertText, selectPinned, sound,
          toTranslate, video);
    }
    // Example: if alert through pinned resolve but select_alert_text is missing, id holds
    // R.id.select_alert_text and the message names it; the four later ids are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
