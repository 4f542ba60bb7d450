/*
 * Connects the activity_setting_chat layout to thirty typed child views and its LinearLayout root:
 * five Switches, five FrameLayouts, four radio buttons, two RadioGroups, eleven TextViews, and one
 * each of RelativeLayout, image view and image button. The inflate methods create the tree and
 * pass its root to bind, which resolves every child by id before calling the private constructor.
 * An instance therefore has all thirty references or is never made, and a missing child aborts
 * with an exception naming the first absent id. The object keeps no other state, so callers reach
 * the views directly through the public fields.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivitySettingChatBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is typed LinearLayout because bind casts whatever root it is given to
   * that type.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Fields are listed, and looked up in bind, in alphabetical order of their ids, so the reported
   * missing id is always the earliest absent one in that order.
   */
  @NonNull
  public final RelativeLayout areaSwipeForwardHost;

  @NonNull
  public final AppCompatImageView arrowSwipeHost;

  /**
   * Declared as android.widget.Switch rather than an AppCompat type. The view at this id must be a
   * Switch or a subclass, or bind throws ClassCastException at its lookup instead of the
   * missing-view exception.
   */
  @NonNull
  public final Switch autoSpeakSwitch;

  @NonNull
  public final Switch autoSpeakTextSwitch;

  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final Switch cameraPreviewSwitch;

  /**
   * Declared only as FrameLayout, so any FrameLayout subclass at this id passes bind's cast.
   */
  @NonNull
  public final FrameLayout frameOpenExternal;

  @NonNull
  public final FrameLayout frameOpenInternal;

  @NonNull
  public final FrameLayout frameSubscribeListen;

  @NonNull
  public final FrameLayout frameSubscribePrimary;

  @NonNull
  public final Switch largePopSwitch;

  /**
   * Typed as AppCompatRadioButton, so a plain RadioButton at this id fails bind's cast; the same
   * holds for the other three radio fields.
   */
  @NonNull
  public final AppCompatRadioButton radioButtonOpenExternal;

  @NonNull
  public final AppCompatRadioButton radioButtonOpenInternal;

  @NonNull
  public final AppCompatRadioButton radioButtonSubscribeListen;

  @NonNull
  public final AppCompatRadioButton radioButtonSubscribePrimary;

  /**
   * The binding keeps the two RadioGroups and the four radio buttons as separate references and
   * sets up no link between them; any grouping comes from the view hierarchy itself.
   */
  @NonNull
  public final RadioGroup radioOpenLinkButton;

  @NonNull
  public final RadioGroup radioSubscribeButton;

  @NonNull
  public final TextView rootSettingTitle;

  @NonNull
  public final Switch switchSwipeMode;

  /**
   * First of nine TextView fields in a row, from titleAutoSpeak to titleSwipeMode. Because they
   * are declared as TextView, any TextView subclass at these ids passes bind's casts.
   */
  @NonNull
  public final TextView titleAutoSpeak;

  @NonNull
  public final TextView titleBleAutoSpeak;

  @NonNull
  public final TextView titleCameraPreview;

  @NonNull
  public final TextView titleOpenExternal;

  @NonNull
  public final TextView titleOpenInternal;

  @NonNull
  public final TextView titleSubscribeListen;

  @NonNull
  public final TextView titleSubscribePrimary;

  @NonNull
  public final TextView titleSwipeForwardHost;

  @NonNull
  public final TextView titleSwipeMode;

  @NonNull
  public final FrameLayout toPopupSetting;

  @NonNull
  public final TextView valueSwipeForwardHost;

  /**
   * Takes the root plus thirty views. Runs of neighbours share a type, such as the nine title
   * TextViews, so swapping two arguments still compiles. Keep this order, the field list and the
   * call in bind in step.
   */
  private ActivitySettingChatBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout areaSwipeForwardHost, @NonNull AppCompatImageView arrowSwipeHost,
      @NonNull Switch autoSpeakSwitch, @NonNull Switch autoSpeakTextSwitch,
      @NonNull AppCompatImageButton backButton, @NonNull Switch cameraPreviewSwitch,
      @NonNull FrameLayout frameOpenExternal, @NonNull FrameLayout frameOpenInternal,
      @NonNull FrameLayout frameSubscribeListen, @NonNull FrameLayout frameSubscribePrimary,
      @NonNull Switch largePopSwitch, @NonNull AppCompatRadioButton radioButtonOpenExternal,
      @NonNull AppCompatRadioButton radioButtonOpenInternal,
      @NonNull AppCompatRadioButton radioButtonSubscribeListen,
      @NonNull AppCompatRadioButton radioButtonSubscribePrimary,
      @NonNull RadioGroup radioOpenLinkButton, @NonNull RadioGroup radioSubscribeButton,
      @NonNull TextView rootSettingTitle, @NonNull Switch switchSwipeMode,
      @NonNull TextView titleAutoSpeak, @NonNull TextView titleBleAutoSpeak,
      @NonNull TextView titleCameraPreview, @NonNull TextView titleOpenExternal,
      @NonNull TextView titleOpenInternal, @NonNull TextView titleSubscribeListen,
      @NonNull TextView titleSubscribePrimary, @NonNull TextView titleSwipeForwardHost,
      @NonNull TextView titleSwipeMode, @NonNull FrameLayout toPopupSetting,
      @NonNull TextView valueSwipeForwardHost) {
    this.rootView = rootView;
    this.areaSwipeForwardHost = areaSwipeForwardHost;
    this.arrowSwipeHost = arrowSwipeHost;
    this.autoSpeakSwitch = autoSpeakSwitch;
    this.autoSpeakTextSwitch = autoSpeakTextSwitch;
    this.backButton = backButton;
    this.cameraPreviewSwitch = cameraPreviewSwitch;
    this.frameOpenExternal = frameOpenExternal;
    this.frameOpenInternal = frameOpenInternal;
    this.frameSubscribeListen = frameSubscribeListen;
    this.frameSubscribePrimary = frameSubscribePrimary;
    this.largePopSwitch = largePopSwitch;
    this.radioButtonOpenExternal = radioButtonOpenExternal;
    this.radioButtonOpenInternal = radioButtonOpenInternal;
    this.radioButtonSubscribeListen = radioButtonSubscribeListen;
    this.radioButtonSubscribePrimary = radioButtonSubscribePrimary;
    this.radioOpenLinkButton = radioOpenLinkButton;
    this.radioSubscribeButton = radioSubscribeButton;
    this.rootSettingTitle = rootSettingTitle;
    this.switchSwipeMode = switchSwipeMode;
    this.titleAutoSpeak = titleAutoSpeak;
    this.titleBleAutoSpeak = titleBleAutoSpeak;
    this.titleCameraPreview = titleCameraPreview;
    this.titleOpenExternal = titleOpenExternal;
    this.titleOpenInternal = titleOpenInternal;
    this.titleSubscribeListen = titleSubscribeListen;
    this.titleSubscribePrimary = titleSubscribePrimary;
    this.titleSwipeForwardHost = titleSwipeForwardHost;
    this.titleSwipeMode = titleSwipeMode;
    this.toPopupSetting = toPopupSetting;
    this.valueSwipeForwardHost = valueSwipeForwardHost;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the same root that was passed to bind. After the one-argument inflate, it is not yet
    // attached to any parent.
    return rootView;
  }

  @NonNull
  public static ActivitySettingChatBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout_ attributes produce no LayoutParams until it is
    // added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attaching is wanted. An attached inflate would
    // return the parent, and bind would then cast and search the parent instead of the layout
    // root.
    View root = inflater.inflate(R.layout.activity_setting_chat, parent, false);
    if (attachToParent) {
      // Reaching this line with a null parent throws NullPointerException, so attachToParent true
      // needs a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingChatBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores the id first and breaks on null, so after a break id names the first
    // missing view in alphabetical order. Later missing views stay unreported until that one is
    // restored. With both titleAutoSpeak and valueSwipeForwardHost absent, the search stops at the
    // twentieth lookup and the message names only titleAutoSpeak.
    missingId: {
      id = R.id.areaSwipeForwardHost;
      // findChildViewById is generic, so its result is cast to the declared local type on
      // assignment. A view of another class at this id throws ClassCastException rather than
      // breaking out.
      RelativeLayout areaSwipeForwardHost = ViewBindings.findChildViewById(rootView, id);
      if (areaSwipeForwardHost == null) {
        break missingId;
      }

      id = R.id.arrowSwipeHost;
      AppCompatImageView arrowSwipeHost = ViewBindings.findChildViewById(rootView, id);
      if (arrowSwipeHost == null) {
        break missingId;
      }

      id = R.id.autoSpeakSwitch;
      Switch autoSpeakSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoSpeakSwitch == null) {
        break missingId;
      }

      id = R.id.autoSpeakTextSwitch;
      Switch autoSpeakTextSwitch = ViewBindings.findChildViewById(rootView, id);
      if (autoSpeakTextSwitch == null) {
        break missingId;
      }

      id = R.id.backButton;
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.cameraPreviewSwitch;
      Switch cameraPreviewSwitch = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreviewSwitch == null) {
        break missingId;
      }

      id = R.id.frameOpenExternal;
      FrameLayout frameOpenExternal = ViewBindings.findChildViewById(rootView, id);
      if (frameOpenExternal == null) {
        break missingId;
      }

      id = R.id.frameOpenInternal;
      FrameLayout frameOpenInternal = ViewBindings.findChildViewById(rootView, id);
      if (frameOpenInternal == null) {
        break missingId;
      }

      id = R.id.frameSubscribeListen;
      FrameLayout frameSubscribeListen = ViewBindings.findChildViewById(rootView, id);
      if (frameSubscribeListen == null) {
        break missingId;
      }

      id = R.id.frameSubscribePrimary;
      FrameLayout frameSubscribePrimary = ViewBindings.findChildViewById(rootView, id);
      if (frameSubscribePrimary == null) {
        break missingId;
      }

      id = R.id.largePopSwitch;
      Switch largePopSwitch = ViewBindings.findChildViewById(rootView, id);
      if (largePopSwitch == null) {
        break missingId;
      }

      id = R.id.radioButtonOpenExternal;
      // Must be an AppCompatRadioButton or a subclass; a plain RadioButton would be found yet fail
      // this assignment's cast.
      AppCompatRadioButton radioButtonOpenExternal = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonOpenExternal == null) {
        break missingId;
      }

      id = R.id.radioButtonOpenInternal;
      AppCompatRadioButton radioButtonOpenInternal = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonOpenInternal == null) {
        break missingId;
      }

      id = R.id.radioButtonSubscribeListen;
      AppCompatRadioButton radioButtonSubscribeListen = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonSubscribeListen == null) {
        break missingId;
      }

      id = R.id.radioButtonSubscribePrimary;
      AppCompatRadioButton radioButtonSubscribePrimary = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonSubscribePrimary == null) {
        break missingId;
      }

      id = R.id.radioOpenLinkButton;
      // Looked up independently of the radio buttons found above; the lookup order in bind says
      // nothing about how these views are nested.
      RadioGroup radioOpenLinkButton = ViewBindings.findChildViewById(rootView, id);
      if (radioOpenLinkButton == null) {
        break missingId;
      }

      id = R.id.radioSubscribeButton;
      RadioGroup radioSubscribeButton = ViewBindings.findChildViewById(rootView, id);
      if (radioSubscribeButton == null) {
        break missingId;
      }

      id = R.id.rootSettingTitle;
      TextView rootSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (rootSettingTitle == null) {
        break missingId;
      }

      id = R.id.switchSwipeMode;
      Switch switchSwipeMode = ViewBindings.findChildViewById(rootView, id);
      if (switchSwipeMode == null) {
        break missingId;
      }

      id = R.id.titleAutoSpeak;
      TextView titleAutoSpeak = ViewBindings.findChildViewById(rootView, id);
      if (titleAutoSpeak == null) {
        break missingId;
      }

      id = R.id.titleBleAutoSpeak;
      TextView titleBleAutoSpeak = ViewBindings.findChildViewById(rootView, id);
      if (titleBleAutoSpeak == null) {
        break missingId;
      }

      id = R.id.titleCameraPreview;
      TextView titleCameraPreview = ViewBindings.findChildViewById(rootView, id);
      if (titleCameraPreview == null) {
        break missingId;
      }

      id = R.id.titleOpenExternal;
      TextView titleOpenExternal = ViewBindings.findChildViewById(rootView, id);
      if (titleOpenExternal == null) {
        break missingId;
      }

      id = R.id.titleOpenInternal;
      TextView titleOpenInternal = ViewBindings.findChildViewById(rootView, id);
      if (titleOpenInternal == null) {
        break missingId;
      }

      id = R.id.titleSubscribeListen;
      TextView titleSubscribeListen = ViewBindings.findChildViewById(rootView, id);
      if (titleSubscribeListen == null) {
        break missingId;
      }

      id = R.id.titleSubscribePrimary;
      TextView titleSubscribePrimary = ViewBindings.findChildViewById(rootView, id);
      if (titleSubscribePrimary == null) {
        break missingId;
      }

      id = R.id.titleSwipeForwardHost;
      TextView titleSwipeForwardHost = ViewBindings.findChildViewById(rootView, id);
      if (titleSwipeForwardHost == null) {
        break missingId;
      }

      id = R.id.titleSwipeMode;
      TextView titleSwipeMode = ViewBindings.findChildViewById(rootView, id);
      if (titleSwipeMode == null) {
        break missingId;
      }

      id = R.id.toPopupSetting;
      FrameLayout toPopupSetting = ViewBindings.findChildViewById(rootView, id);
      if (toPopupSetting == null) {
        break missingId;
      }

      id = R.id.valueSwipeForwardHost;
      TextView valueSwipeForwardHost = ViewBindings.findChildViewById(rootView, id);
      if (valueSwipeForwardHost == null) {
        break missingId;
      }

      // Runs only after all thirty lookups returned non-null. The cast of rootView to LinearLayout
      // is the one check outside the missingId block, and it fails with ClassCastException.
      return new ActivitySettingChatBinding((LinearLayout) rootView, areaSwipeForwardHost,
          arrowSwipeHost, autoSpeakSwitch, autoSpeakTextSwitch, backButton, cameraPreviewSwitch,
          frameOpenExternal, frameOpenInternal, frameSubscribeListen, frameSubscribePrimary,
          largePopSwitch, radioButtonOpenExternal, radioButtonOpenInternal,
          radioButtonSubscribeListen, radioButtonSubscribePrimary, radioOpenLinkButton,
          radioSubscribeButton, rootSettingTitle, switchSwipeMode, titleAutoSpeak,
          titleBleAutoSpeak, titleCameraPreview, titleOpenExternal, titleOpenInternal,
          titleSubscribeListen, titleSubscribePrimary, titleSwipeForwardHost, titleSwipeMode,
          toPopupSetting, valueSwipeForwardHost);
    }
    // getResourceName maps the saved int back to a name of the form package:id/entry, so in the
    // example above the message ends in id/titleAutoSpeak.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException with that name appended, so a missing view
    // surfaces during bind rather than later as a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
