/*
 * Binds the map settings layout to nineteen typed views and exposes each one as a final public
 * field. The views are a back button, five framed rows, two switches, a list, a radio group with
 * its two radio buttons, and seven text views. inflate builds the tree from that layout and hands
 * the root to bind. bind looks up every view by id, in the alphabetical order of the field names,
 * and calls the private constructor only when all nineteen are found. The root is kept private and
 * is returned by getRoot as a LinearLayout.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivitySettingMapBinding implements ViewBinding {
  /**
   * Returned by getRoot; typed as LinearLayout because bind casts the root to that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final FrameLayout frameLocationSettingDesc;

  @NonNull
  public final FrameLayout frameLocationSettingLink;

  @NonNull
  public final FrameLayout frameLocationUpload;

  @NonNull
  public final FrameLayout frameMapTypeNormal;

  @NonNull
  public final FrameLayout frameMapTypeSatellite;

  @NonNull
  public final Switch locationAcquireSwitch;

  @NonNull
  public final TextView locationSettingLink;

  @NonNull
  public final Switch locationUploadSwitch;

  /**
   * Only the ListView itself is bound here; its rows come from whatever adapter callers set.
   */
  @NonNull
  public final ListView periodList;

  /**
   * The two radio buttons and radioMapType are separate fields, each found from the root. bind
   * therefore does not check that the buttons sit inside that group.
   */
  @NonNull
  public final AppCompatRadioButton radioButtonMapTypeNormal;

  @NonNull
  public final AppCompatRadioButton radioButtonMapTypeSatellite;

  @NonNull
  public final RadioGroup radioMapType;

  @NonNull
  public final TextView rootSettingTitle;

  @NonNull
  public final TextView titleLocationAcquire;

  @NonNull
  public final TextView titleLocationUpload;

  @NonNull
  public final TextView titleMapTypeNormal;

  @NonNull
  public final TextView titleMapTypeSatellite;

  @NonNull
  public final TextView titlePeriod;

  /**
   * Private, so instances come only from bind after every lookup has succeeded; the parameters
   * follow the lookup order.
   */
  private ActivitySettingMapBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton backButton, @NonNull FrameLayout frameLocationSettingDesc,
      @NonNull FrameLayout frameLocationSettingLink, @NonNull FrameLayout frameLocationUpload,
      @NonNull FrameLayout frameMapTypeNormal, @NonNull FrameLayout frameMapTypeSatellite,
      @NonNull Switch locationAcquireSwitch, @NonNull TextView locationSettingLink,
      @NonNull Switch locationUploadSwitch, @NonNull ListView periodList,
      @NonNull AppCompatRadioButton radioButtonMapTypeNormal,
      @NonNull AppCompatRadioButton radioButtonMapTypeSatellite, @NonNull RadioGroup radioMapType,
      @NonNull TextView rootSettingTitle, @NonNull TextView titleLocationAcquire,
      @NonNull TextView titleLocationUpload, @NonNull TextView titleMapTypeNormal,
      @NonNull TextView titleMapTypeSatellite, @NonNull TextView titlePeriod) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.frameLocationSettingDesc = frameLocationSettingDesc;
    this.frameLocationSettingLink = frameLocationSettingLink;
    this.frameLocationUpload = frameLocationUpload;
    this.frameMapTypeNormal = frameMapTypeNormal;
    this.frameMapTypeSatellite = frameMapTypeSatellite;
    this.locationAcquireSwitch = locationAcquireSwitch;
    this.locationSettingLink = locationSettingLink;
    this.locationUploadSwitch = locationUploadSwitch;
    this.periodList = periodList;
    this.radioButtonMapTypeNormal = radioButtonMapTypeNormal;
    this.radioButtonMapTypeSatellite = radioButtonMapTypeSatellite;
    this.radioMapType = radioMapType;
    this.rootSettingTitle = rootSettingTitle;
    this.titleLocationAcquire = titleLocationAcquire;
    this.titleLocationUpload = titleLocationUpload;
    this.titleMapTypeNormal = titleMapTypeNormal;
    this.titleMapTypeSatellite = titleMapTypeSatellite;
    this.titlePeriod = titlePeriod;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, leaving the root unattached for the caller to place.
   */
  @NonNull
  public static ActivitySettingMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the layout's root as the view handed to bind, while a
    // given parent still supplies layout parameters. The manual addView below needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_setting_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingMapBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    // A failed lookup breaks out of this labelled block, skipping the constructor call, with id
    // still set to the id that failed.
    missingId: {
      id = R.id.backButton;
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.frameLocationSettingDesc;
      FrameLayout frameLocationSettingDesc = ViewBindings.findChildViewById(rootView, id);
      if (frameLocationSettingDesc == null) {
        break missingId;
      }

      id = R.id.frameLocationSettingLink;
      FrameLayout frameLocationSettingLink = ViewBindings.findChildViewById(rootView, id);
      if (frameLocationSettingLink == null) {
        break missingId;
      }

      id = R.id.frameLocationUpload;
      FrameLayout frameLocationUpload = ViewBindings.findChildViewById(rootView, id);
      if (frameLocationUpload == null) {
        break missingId;
      }

      id = R.id.frameMapTypeNormal;
      FrameLayout frameMapTypeNormal = ViewBindings.findChildViewById(rootView, id);
      if (frameMapTypeNormal == null) {
        break missingId;
      }

      id = R.id.frameMapTypeSatellite;
      FrameLayout frameMapTypeSatellite = ViewBindings.findChildViewById(rootView, id);
      if (frameMapTypeSatellite == null) {
        break missingId;
      }

      // The two switches are bound like any other view; their checked state is neither read nor
      // set here.
      id = R.id.locationAcquireSwitch;
      Switch locationAcquireSwitch = ViewBindings.findChildViewById(rootView, id);
      if (locationAcquireSwitch == null) {
        break missingId;
      }

      id = R.id.locationSettingLink;
      TextView locationSettingLink = ViewBindings.findChildViewById(rootView, id);
      if (locationSettingLink == null) {
        break missingId;
      }

      id = R.id.locationUploadSwitch;
      Switch locationUploadSwitch = ViewBindings.findChildViewById(rootView, id);
      if (locationUploadSwitch == null) {
        break missingId;
      }

      id = R.id.periodList;
      ListView periodList = ViewBindings.findChildViewById(rootView, id);
      if (periodList == null) {
        break missingId;
      }

      id = R.id.radioButtonMapTypeNormal;
      AppCompatRadioButton radioButtonMapTypeNormal = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonMapTypeNormal == null) {
        break missingId;
      }

      id = R.id.radioButtonMapTypeSatellite;
      AppCompatRadioButton radioButtonMapTypeSatellite = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonMapTypeSatellite == null) {
        break missingId;
      }

      // The group's checked button is left as the layout defines it; bind only finds the view.
      id = R.id.radioMapType;
      RadioGroup radioMapType = ViewBindings.findChildViewById(rootView, id);
      if (radioMapType == null) {
        break missingId;
      }

      id = R.id.rootSettingTitle;
      TextView rootSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (rootSettingTitle == null) {
        break missingId;
      }

      id = R.id.titleLocationAcquire;
      TextView titleLocationAcquire = ViewBindings.findChildViewById(rootView, id);
      if (titleLocationAcquire == null) {
        break missingId;
      }

      id = R.id.titleLocationUpload;
      TextView titleLocationUpload = ViewBindings.findChildViewById(rootView, id);
      if (titleLocationUpload == null) {
        break missingId;
      }

      id = R.id.titleMapTypeNormal;
      TextView titleMapTypeNormal = ViewBindings.findChildViewById(rootView, id);
      if (titleMapTypeNormal == null) {
        break missingId;
      }

      id = R.id.titleMapTypeSatellite;
      TextView titleMapTypeSatellite = ViewBindings.findChildViewById(rootView, id);
      if (titleMapTypeSatellite == null) {
        break missingId;
      }

      id = R.id.titlePeriod;
      TextView titlePeriod = ViewBindings.findChildViewById(rootView, id);
      if (titlePeriod == null) {
        break missingId;
      }

      // The argument order must match the private constructor, which mirrors the lookup order. The
      // root is cast to LinearLayout, so a layout with a different root class throws
      // ClassCastException here.
      return new ActivitySettingMapBinding((LinearLayout) rootView, backButton,
          frameLocationSettingDesc, frameLocationSettingLink, frameLocationUpload,
          frameMapTypeNormal, frameMapTypeSatellite, locationAcquireSwitch, locationSettingLink,
          locationUploadSwitch, periodList, radioButtonMapTypeNormal, radioButtonMapTypeSatellite,
          radioMapType, rootSettingTitle, titleLocationAcquire, titleLocationUpload,
          titleMapTypeNormal, titleMapTypeSatellite, titlePeriod);
    }
    // Example: if only periodList is missing, the nine lookups before it succeed, id is left at
    // R.id.periodList, and the message ends with id/periodList. The nine views after it are never
    // looked up, so only the first missing view is named even when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
