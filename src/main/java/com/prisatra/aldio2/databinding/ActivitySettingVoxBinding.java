/*
 * Gives typed access to the views of the activity_setting_vox layout, so callers need no id
 * lookups of their own. Both inflate overloads build the view tree and pass its root to bind. bind
 * looks up nineteen child views by id in a fixed order and calls the private constructor only once
 * every one is found. The first missing view stops binding with a NullPointerException naming that
 * id, so no instance ever holds a null field. The root must be a LinearLayout, because bind casts
 * it without checking.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivitySettingVoxBinding implements ViewBinding {
  /**
   * Root of the inflated layout. It is kept private, so callers reach it only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is set once by the constructor and is non-null, because bind builds an
   * instance only after all of its lookups have succeeded.
   */
  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final LinearLayout descVoxLevel;

  @NonNull
  public final LinearLayout descVoxSensitivity;

  @NonNull
  public final ListView disconnectList;

  @NonNull
  public final FrameLayout frameBasic;

  @NonNull
  public final FrameLayout frameIntelligence;

  @NonNull
  public final LinearLayout linearVoxLevel;

  @NonNull
  public final LinearLayout linearVoxSensitivity;

  @NonNull
  public final AppCompatRadioButton radioButtonBasic;

  @NonNull
  public final AppCompatRadioButton radioButtonIntelligence;

  @NonNull
  public final RadioGroup radioVoxMode;

  @NonNull
  public final TextView rootSettingTitle;

  @NonNull
  public final SeekBar seekBarLevel;

  @NonNull
  public final SeekBar seekBarSensitivity;

  @NonNull
  public final FrameLayout separateVoiceLevel;

  @NonNull
  public final FrameLayout separateVoiceSensitivity;

  @NonNull
  public final TextView titlePeriod;

  @NonNull
  public final TextView titleRadioButtonBasic;

  @NonNull
  public final TextView titleRadioButtonIntelligence;

  /**
   * Private, so instances come only from bind, which has already checked every argument. The
   * constructor only stores references and validates nothing itself.
   */
  private ActivitySettingVoxBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton backButton, @NonNull LinearLayout descVoxLevel,
      @NonNull LinearLayout descVoxSensitivity, @NonNull ListView disconnectList,
      @NonNull FrameLayout frameBasic, @NonNull FrameLayout frameIntelligence,
      @NonNull LinearLayout linearVoxLevel, @NonNull LinearLayout linearVoxSensitivity,
      @NonNull AppCompatRadioButton radioButtonBasic,
      @NonNull AppCompatRadioButton radioButtonIntelligence, @NonNull RadioGroup radioVoxMode,
      @NonNull TextView rootSettingTitle, @NonNull SeekBar seekBarLevel,
      @NonNull SeekBar seekBarSensitivity, @NonNull FrameLayout separateVoiceLevel,
      @NonNull FrameLayout separateVoiceSensitivity, @NonNull TextView titlePeriod,
      @NonNull TextView titleRadioButtonBasic, @NonNull TextView titleRadioButtonIntelligence) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.descVoxLevel = descVoxLevel;
    this.descVoxSensitivity = descVoxSensitivity;
    this.disconnectList = disconnectList;
    this.frameBasic = frameBasic;
    this.frameIntelligence = frameIntelligence;
    this.linearVoxLevel = linearVoxLevel;
    this.linearVoxSensitivity = linearVoxSensitivity;
    this.radioButtonBasic = radioButtonBasic;
    this.radioButtonIntelligence = radioButtonIntelligence;
    this.radioVoxMode = radioVoxMode;
    this.rootSettingTitle = rootSettingTitle;
    this.seekBarLevel = seekBarLevel;
    this.seekBarSensitivity = seekBarSensitivity;
    this.separateVoiceLevel = separateVoiceLevel;
    this.separateVoiceSensitivity = separateVoiceSensitivity;
    this.titlePeriod = titlePeriod;
    this.titleRadioButtonBasic = titleRadioButtonBasic;
    this.titleRadioButtonIntelligence = titleRadioButtonIntelligence;
  }

  /**
   * The return type is narrowed from View to LinearLayout, so callers can use LinearLayout methods
   * on the root without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params from a container and is left unattached; the
   * caller decides where it goes.
   */
  @NonNull
  public static ActivitySettingVoxBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingVoxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. With attach set to true it would return the
    // parent instead of the new root. The parent argument still supplies layout params for the
    // root.
    View root = inflater.inflate(R.layout.activity_setting_vox, parent, false);
    // Attaching by hand afterwards keeps the return value as the layout's own root, which is what
    // bind needs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Also usable on a view inflated elsewhere from this layout. Lookups search beneath rootView, so
   * every required id must be on one of its descendants.
   */
  @NonNull
  public static ActivitySettingVoxBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The labelled block sends every failed lookup to one shared error path after the block.
    // Reaching the return inside it means all nineteen views were found.
    missingId: {
      // Lookups run in field order, so the error names only the first absent id. For example, if
      // backButton is found but both descVoxLevel and titlePeriod are missing, the message names
      // descVoxLevel.
      id = R.id.backButton;
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.descVoxLevel;
      LinearLayout descVoxLevel = ViewBindings.findChildViewById(rootView, id);
      if (descVoxLevel == null) {
        break missingId;
      }

      id = R.id.descVoxSensitivity;
      LinearLayout descVoxSensitivity = ViewBindings.findChildViewById(rootView, id);
      if (descVoxSensitivity == null) {
        break missingId;
      }

      id = R.id.disconnectList;
      ListView disconnectList = ViewBindings.findChildViewById(rootView, id);
      if (disconnectList == null) {
        break missingId;
      }

      id = R.id.frameBasic;
      FrameLayout frameBasic = ViewBindings.findChildViewById(rootView, id);
      if (frameBasic == null) {
        break missingId;
      }

      id = R.id.frameIntelligence;
      FrameLayout frameIntelligence = ViewBindings.findChildViewById(rootView, id);
      if (frameIntelligence == null) {
        break missingId;
      }

      id = R.id.linearVoxLevel;
      LinearLayout linearVoxLevel = ViewBindings.findChildViewById(rootView, id);
      if (linearVoxLevel == null) {
        break missingId;
      }

      id = R.id.linearVoxSensitivity;
      LinearLayout linearVoxSensitivity = ViewBindings.findChildViewById(rootView, id);
      if (linearVoxSensitivity == null) {
        break missingId;
      }

      id = R.id.radioButtonBasic;
      AppCompatRadioButton radioButtonBasic = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonBasic == null) {
        break missingId;
      }

      id = R.id.radioButtonIntelligence;
      AppCompatRadioButton radioButtonIntelligence = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonIntelligence == null) {
        break missingId;
      }

      id = R.id.radioVoxMode;
      RadioGroup radioVoxMode = ViewBindings.findChildViewById(rootView, id);
      if (radioVoxMode == null) {
        break missingId;
      }

      id = R.id.rootSettingTitle;
      TextView rootSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (rootSettingTitle == null) {
        break missingId;
      }

      id = R.id.seekBarLevel;
      SeekBar seekBarLevel = ViewBindings.findChildViewById(rootView, id);
      if (seekBarLevel == null) {
        break missingId;
      }

      id = R.id.seekBarSensitivity;
      SeekBar seekBarSensitivity = ViewBindings.findChildViewById(rootView, id);
      if (seekBarSensitivity == null) {
        break missingId;
      }

      id = R.id.separateVoiceLevel;
      FrameLayout separateVoiceLevel = ViewBindings.findChildViewById(rootView, id);
      if (separateVoiceLevel == null) {
        break missingId;
      }

      id = R.id.separateVoiceSensitivity;
      FrameLayout separateVoiceSensitivity = ViewBindings.findChildViewById(rootView, id);
      if (separateVoiceSensitivity == null) {
        break missingId;
      }

      id = R.id.titlePeriod;
      TextView titlePeriod = ViewBindings.findChildViewById(rootView, id);
      if (titlePeriod == null) {
        break missingId;
      }

      id = R.id.titleRadioButtonBasic;
      TextView titleRadioButtonBasic = ViewBindings.findChildViewById(rootView, id);
      if (titleRadioButtonBasic == null) {
        break missingId;
      }

      id = R.id.titleRadioButtonIntelligence;
      TextView titleRadioButtonIntelligence = ViewBindings.findChildViewById(rootView, id);
      if (titleRadioButtonIntelligence == null) {
        break missingId;
      }

      // This cast is unchecked. A root of any other class throws ClassCastException here rather
      // than the missing-view error below.
      return new ActivitySettingVoxBinding((LinearLayout) rootView, backButton, descVoxLevel,
          descVoxSensitivity, disconnectList, frameBasic, frameIntelligence, linearVoxLevel,
          linearVoxSensitivity, radioButtonBasic, radioButtonIntelligence, radioVoxMode,
          rootSettingTitle, seekBarLevel, seekBarSensitivity, separateVoiceLevel,
          separateVoiceSensitivity, titlePeriod, titleRadioButtonBasic,
          titleRadioButtonIntelligence);
    }
    // Reached only through a break, while id still holds the failed lookup's id. getResourceName
    // turns it into a readable package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here, instead of returning a binding with a null field, keeps the @NonNull promise
    // on every public field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
