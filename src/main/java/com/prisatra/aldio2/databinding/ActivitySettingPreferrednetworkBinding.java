/*
 * Binds the preferred-network settings layout, with a choice between LTE and Wi-Fi, to typed
 * fields. inflate creates R.layout.activity_setting_preferrednetwork and hands the root to bind.
 * bind finds the title, the back button, the two frames, the two radio buttons, their RadioGroup
 * and the two captions. Only when all of them are present does it create the instance through the
 * private constructor; otherwise it throws, naming the first missing id.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivitySettingPreferrednetworkBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field keeps the capitalised name Title, matching R.id.Title in bind. Renaming the id in
   * the layout means changing both places.
   */
  @NonNull
  public final TextView Title;

  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final FrameLayout frameLTE;

  @NonNull
  public final FrameLayout frameWifi;

  @NonNull
  public final AppCompatRadioButton radioButtonLTE;

  @NonNull
  public final AppCompatRadioButton radioButtonWifi;

  /**
   * The two AppCompatRadioButton fields are stored separately from this group. bind does not check
   * that they are children of it.
   */
  @NonNull
  public final RadioGroup radioPreferredNetwork;

  @NonNull
  public final TextView titleRadioButtonLTE;

  @NonNull
  public final TextView titleRadioButtonWIFI;

  /**
   * The constructor is private, so instances come only from bind. It copies each argument into the
   * field of the same name.
   */
  private ActivitySettingPreferrednetworkBinding(@NonNull LinearLayout rootView,
      @NonNull TextView Title, @NonNull AppCompatImageButton backButton,
      @NonNull FrameLayout frameLTE, @NonNull FrameLayout frameWifi,
      @NonNull AppCompatRadioButton radioButtonLTE, @NonNull AppCompatRadioButton radioButtonWifi,
      @NonNull RadioGroup radioPreferredNetwork, @NonNull TextView titleRadioButtonLTE,
      @NonNull TextView titleRadioButtonWIFI) {
    this.rootView = rootView;
    this.Title = Title;
    this.backButton = backButton;
    this.frameLTE = frameLTE;
    this.frameWifi = frameWifi;
    this.radioButtonLTE = radioButtonLTE;
    this.radioButtonWifi = radioButtonWifi;
    this.radioPreferredNetwork = radioPreferredNetwork;
    this.titleRadioButtonLTE = titleRadioButtonLTE;
    this.titleRadioButtonWIFI = titleRadioButtonWIFI;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingPreferrednetworkBinding inflate(@NonNull LayoutInflater inflater) {
    // This delegates with a null parent and attachToParent false, so the caller must attach the
    // returned root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingPreferrednetworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root itself. When attachToParent is true, addView on the
    // next line does the attaching, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_setting_preferrednetwork, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingPreferrednetworkBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run in field order, and each break leaves id on the id that was not found. If
    // frameLTE and radioButtonWifi were both missing, the error would name frameLTE.
    missingId: {
      id = R.id.Title;
      TextView Title = ViewBindings.findChildViewById(rootView, id);
      if (Title == null) {
        break missingId;
      }

      id = R.id.backButton;
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.frameLTE;
      FrameLayout frameLTE = ViewBindings.findChildViewById(rootView, id);
      if (frameLTE == null) {
        break missingId;
      }

      id = R.id.frameWifi;
      FrameLayout frameWifi = ViewBindings.findChildViewById(rootView, id);
      if (frameWifi == null) {
        break missingId;
      }

      id = R.id.radioButtonLTE;
      AppCompatRadioButton radioButtonLTE = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonLTE == null) {
        break missingId;
      }

      id = R.id.radioButtonWifi;
      AppCompatRadioButton radioButtonWifi = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonWifi == null) {
        break missingId;
      }

      id = R.id.radioPreferredNetwork;
      RadioGroup radioPreferredNetwork = ViewBindings.findChildViewById(rootView, id);
      if (radioPreferredNetwork == null) {
        break missingId;
      }

      id = R.id.titleRadioButtonLTE;
      TextView titleRadioButtonLTE = ViewBindings.findChildViewById(rootView, id);
      if (titleRadioButtonLTE == null) {
        break missingId;
      }

      id = R.id.titleRadioButtonWIFI;
      TextView titleRadioButtonWIFI = ViewBindings.findChildViewById(rootView, id);
      if (titleRadioButtonWIFI == null) {
        break missingId;
      }

      // Every lookup has succeeded at this point. The cast requires the root passed to bind to be
      // a LinearLayout; otherwise ClassCastException is thrown.
      return new ActivitySettingPreferrednetworkBinding((LinearLayout) rootView, Title, backButton,
          frameLTE, frameWifi, radioButtonLTE, radioButtonWifi, radioPreferredNetwork,
          titleRadioButtonLTE, titleRadioButtonWIFI);
    }
    // This converts the id left by the failed lookup into its resource name for the exception
    // message, which the next line raises as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
