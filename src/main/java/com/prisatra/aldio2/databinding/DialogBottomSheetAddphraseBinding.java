/*
 * Gives typed access to the dialog_bottom_sheet_addphrase layout, whose LinearLayout root holds
 * two text views and four RelativeLayout rows. inflate creates the views and passes the root to
 * bind. bind checks the six ids in a fixed order and builds the instance only when all are found,
 * so a layout edit that drops or renames any of these ids makes every bind call throw.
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

public final class DialogBottomSheetAddphraseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addAlertText;

  @NonNull
  public final TextView addMmlText;

  @NonNull
  public final RelativeLayout alert;

  @NonNull
  public final RelativeLayout mml;

  @NonNull
  public final RelativeLayout sound;

  @NonNull
  public final RelativeLayout text;

  private DialogBottomSheetAddphraseBinding(@NonNull LinearLayout rootView,
      @NonNull TextView addAlertText, @NonNull TextView addMmlText, @NonNull RelativeLayout alert,
      @NonNull RelativeLayout mml, @NonNull RelativeLayout sound, @NonNull RelativeLayout text) {
    this.rootView = rootView;
    this.addAlertText = addAlertText;
    this.addMmlText = addMmlText;
    this.alert = alert;
    this.mml = mml;
    this.sound = sound;
    this.text = text;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomSheetAddphraseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomSheetAddphraseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here; attaching happens below, and requires
    // a non-null parent when requested.
    View root = inflater.inflate(R.layout.dialog_bottom_sheet_addphrase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomSheetAddphraseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in constructor-argument order, and the first missing view ends the block, so
      // only one absent id is ever reported even if several are missing.
      id = R.id.add_alert_text;
      TextView addAlertText = ViewBindings.findChildViewById(rootView, id);
      if (addAlertText == null) {
        break missingId;
      }

      id = R.id.add_mml_text;
      TextView addMmlText = ViewBindings.findChildViewById(rootView, id);
      if (addMmlText == null) {
        break missingId;
      }

      id = R.id.alert;
      RelativeLayout alert = ViewBindings.findChildViewById(rootView, id);
      if (alert == null) {
        break missingId;
      }

      id = R.id.mml;
      RelativeLayout mml = ViewBindings.findChildViewById(rootView, id);
      if (mml == null) {
        break missingId;
      }

      id = R.id.sound;
      RelativeLayout sound = ViewBindings.findChildViewById(rootView, id);
      if (sound == null) {
        break missingId;
      }

      id = R.id.text;
      RelativeLayout text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type fails this cast with
      // ClassCastException.
      return new DialogBottomSheetAddphraseBinding((LinearLayout) rootView, addAlertText, addMmlText,
          alert, mml, sound, text);
    }
    // Example: with add_alert_text, add_mml_text and alert present but mml missing, id holds
    // R.id.mml here; sound and text were never checked, so the message names mml alone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
