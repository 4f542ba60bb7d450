/*
 * Connects the views of the notification settings layout to typed fields so that an activity can
 * read and change them without searching by id itself. Both inflate methods build the layout from
 * R.layout.activity_setting_notification and pass the new root to bind. bind looks up every
 * required child under that root and stores them through the private constructor. getRoot then
 * hands back the same root. If bind cannot find a view, it stops at the first one missing and
 * throws, so a half-filled instance is never returned.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivitySettingNotificationBinding implements ViewBinding {
  /**
   * This holds the view that bind received. Its type is LinearLayout because bind casts that view
   * before storing it, and getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field below is final and is set once by the constructor. Each one is non-null,
   * because bind does not build an instance while any of these views is absent.
   */
  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final Switch notifyInForegroundSwitch;

  @NonNull
  public final Switch onNewMessageSwitch;

  @NonNull
  public final Switch onNewTalkerSwitch;

  @NonNull
  public final TextView rootSettingTitle;

  @NonNull
  public final Switch talkAutoEndSwitch;

  @NonNull
  public final TextView titleNotifyInForeground;

  @NonNull
  public final TextView titleOeNewMessage;

  @NonNull
  public final TextView titleOnNewTalker;

  @NonNull
  public final TextView titleTalkAutoEnd;

  @NonNull
  public final TextView titleVibeOnNewMessage;

  @NonNull
  public final TextView titleVibeOnNewTalker;

  @NonNull
  public final TextView titleVibeTypeOnNewMessage;

  @NonNull
  public final TextView titleVibeTypeOnNewTalker;

  @NonNull
  public final TextView titleVoiceNotification;

  @NonNull
  public final Switch vibeOnNewMessageSwitch;

  @NonNull
  public final Switch vibeOnNewTalkerSwitch;

  @NonNull
  public final FrameLayout vibeTypeOnNewMessage;

  @NonNull
  public final TextView vibeTypeOnNewMessageSettingName;

  @NonNull
  public final FrameLayout vibeTypeOnNewTalker;

  @NonNull
  public final TextView vibeTypeOnNewTalkerSettingName;

  /**
   * view2 and view3 are stored only as plain View. Callers who need a method of a more specific
   * widget class must cast them themselves.
   */
  @NonNull
  public final View view2;

  @NonNull
  public final View view3;

  @NonNull
  public final Switch voiceNotificationSwitch;

  /**
   * The constructor is private, so bind is the only path that creates an instance. It stores each
   * argument in the field of the same name and does no lookup or check of its own.
   */
  private ActivitySettingNotificationBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton backButton, @NonNull Switch notifyInForegroundSwitch,
      @NonNull Switch onNewMessageSwitch, @NonNull Switch onNewTalkerSwitch,
      @NonNull TextView rootSettingTitle, @NonNull Switch talkAutoEndSwitch,
      @NonNull TextView titleNotifyInForeground, @NonNull TextView titleOeNewMessage,
      @NonNull TextView titleOnNewTalker, @NonNull TextView titleTalkAutoEnd,
      @NonNull TextView titleVibeOnNewMessage, @NonNull TextView titleVibeOnNewTalker,
      @NonNull TextView titleVibeTypeOnNewMessage, @NonNull TextView titleVibeTypeOnNewTalker,
      @NonNull TextView titleVoiceNotification, @NonNull Switch vibeOnNewMessageSwitch,
      @NonNull Switch vibeOnNewTalkerSwitch, @NonNull FrameLayout vibeTypeOnNewMessage,
      @NonNull TextView vibeTypeOnNewMessageSettingName, @NonNull FrameLayout vibeTypeOnNewTalker,
      @NonNull TextView vibeTypeOnNewTalkerSettingName, @NonNull View view2, @NonNull View view3,
      @NonNull Switch voiceNotificationSwitch) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.notifyInForegroundSwitch = notifyInForegroundSwitch;
    this.onNewMessageSwitch = onNewMessageSwitch;
    this.onNewTalkerSwitch = onNewTalkerSwitch;
    this.rootSettingTitle = rootSettingTitle;
    this.talkAutoEndSwitch = talkAutoEndSwitch;
    this.titleNotifyInForeground = titleNotifyInForeground;
    this.titleOeNewMessage = titleOeNewMessage;
    this.titleOnNewTalker = titleOnNewTalker;
    this.titleTalkAutoEnd = titleTalkAutoEnd;
    this.titleVibeOnNewMessage = titleVibeOnNewMessage;
    this.titleVibeOnNewTalker = titleVibeOnNewTalker;
    this.titleVibeTypeOnNewMessage = titleVibeTypeOnNewMessage;
    this.titleVibeTypeOnNewTalker = titleVibeTypeOnNewTalker;
    this.titleVoiceNotification = titleVoiceNotification;
    this.vibeOnNewMessageSwitch = vibeOnNewMessageSwitch;
    this.vibeOnNewTalkerSwitch = vibeOnNewTalkerSwitch;
    this.vibeTypeOnNewMessage = vibeTypeOnNewMessage;
    this.vibeTypeOnNewMessageSettingName = vibeTypeOnNewMessageSettingName;
    this.vibeTypeOnNewTalker = vibeTypeOnNewTalker;
    this.vibeTypeOnNewTalkerSettingName = vibeTypeOnNewTalkerSettingName;
    this.view2 = view2;
    this.view3 = view3;
    this.voiceNotificationSwitch = voiceNotificationSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // This returns the exact view given to bind. All of the public fields are descendants of it.
    return rootView;
  }

  /**
   * This shortcut inflates with a null parent and no attaching. The root therefore gets no layout
   * parameters from a parent, and the caller must place it into a hierarchy.
   */
  @NonNull
  public static ActivitySettingNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true; attaching
    // happens on the next line instead. Passing parent here still lets the inflater create layout
    // parameters for the root from that parent. A true flag with a null parent fails at
    // parent.addView.
    View root = inflater.inflate(R.layout.activity_setting_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs on the fresh root whether or not it was attached. A layout that lacks any required
    // id therefore fails right here, not later when a field is used.
    return bind(root);
  }

  /**
   * The method checks each required id in the same order as the fields. A view is found only if
   * findChildViewById returns non-null for it under rootView. Passing a root from a different
   * layout works only if that layout contains every one of these ids.
   */
  @NonNull
  public static ActivitySettingNotificationBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Leaving this block with break is the only way to reach the throw below. When every lookup
    // succeeds, the method returns from inside the block.
    missingId: {
      // id is set before each lookup so that the error path can report the right view. For
      // example, if both backButton and view3 were missing, id would still hold R.id.backButton,
      // because the first break ends the search.
      id = R.id.backButton;
      // The generic lookup takes its result type from this variable. A view that has this id but
      // is of another class would fail with ClassCastException on this line, not with the
      // missing-view error.
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.notifyInForegroundSwitch;
      Switch notifyInForegroundSwitch = ViewBindings.findChildViewById(rootView, id);
      if (notifyInForegroundSwitch == null) {
        break missingId;
      }

      id = R.id.onNewMessageSwitch;
      Switch onNewMessageSwitch = ViewBindings.findChildViewById(rootView, id);
      if (onNewMessageSwitch == null) {
        break missingId;
      }

      id = R.id.onNewTalkerSwitch;
      Switch onNewTalkerSwitch = ViewBindings.findChildViewById(rootView, id);
      if (onNewTalkerSwitch == null) {
        break missingId;
      }

      id = R.id.rootSettingTitle;
      TextView rootSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (rootSettingTitle == null) {
        break missingId;
      }

      id = R.id.talkAutoEndSwitch;
      Switch talkAutoEndSwitch = ViewBindings.findChildViewById(rootView, id);
      if (talkAutoEndSwitch == null) {
        break missingId;
      }

      id = R.id.titleNotifyInForeground;
      TextView titleNotifyInForeground = ViewBindings.findChildViewById(rootView, id);
      if (titleNotifyInForeground == null) {
        break missingId;
      }

      id = R.id.titleOeNewMessage;
      TextView titleOeNewMessage = ViewBindings.findChildViewById(rootView, id);
      if (titleOeNewMessage == null) {
        break missingId;
      }

      id = R.id.titleOnNewTalker;
      TextView titleOnNewTalker = ViewBindings.findChildViewById(rootView, id);
      if (titleOnNewTalker == null) {
        break missingId;
      }

      id = R.id.titleTalkAutoEnd;
      TextView titleTalkAutoEnd = ViewBindings.findChildViewById(rootView, id);
      if (titleTalkAutoEnd == null) {
        break missingId;
      }

      id = R.id.titleVibeOnNewMessage;
      TextView titleVibeOnNewMessage = ViewBindings.findChildViewById(rootView, id);
      if (titleVibeOnNewMessage == null) {
        break missingId;
      }

      id = R.id.titleVibeOnNewTalker;
      TextView titleVibeOnNewTalker = ViewBindings.findChildViewById(rootView, id);
      if (titleVibeOnNewTalker == null) {
        break missingId;
      }

      id = R.id.titleVibeTypeOnNewMessage;
      TextView titleVibeTypeOnNewMessage = ViewBindings.findChildViewById(rootView, id);
      if (titleVibeTypeOnNewMessage == null) {
        break missingId;
      }

      id = R.id.titleVibeTypeOnNewTalker;
      TextView titleVibeTypeOnNewTalker = ViewBindings.findChildViewById(rootView, id);
      if (titleVibeTypeOnNewTalker == null) {
        break missingId;
      }

      id = R.id.titleVoiceNotification;
      TextView titleVoiceNotification = ViewBindings.findChildViewById(rootView, id);
      if (titleVoiceNotification == null) {
        break missingId;
      }

      id = R.id.vibeOnNewMessageSwitch;
      Switch vibeOnNewMessageSwitch = ViewBindings.findChildViewById(rootView, id);
      if (vibeOnNewMessageSwitch == null) {
        break missingId;
      }

      id = R.id.vibeOnNewTalkerSwitch;
      Switch vibeOnNewTalkerSwitch = ViewBindings.findChildViewById(rootView, id);
      if (vibeOnNewTalkerSwitch == null) {
        break missingId;
      }

      id = R.id.vibeTypeOnNewMessage;
      FrameLayout vibeTypeOnNewMessage = ViewBindings.findChildViewById(rootView, id);
      if (vibeTypeOnNewMessage == null) {
        break missingId;
      }

      id = R.id.vibeTypeOnNewMessageSettingName;
      TextView vibeTypeOnNewMessageSettingName = ViewBindings.findChildViewById(rootView, id);
      if (vibeTypeOnNewMessageSettingName == null) {
        break missingId;
      }

      id = R.id.vibeTypeOnNewTalker;
      FrameLayout vibeTypeOnNewTalker = ViewBindings.findChildViewById(rootView, id);
      if (vibeTypeOnNewTalker == null) {
        break missingId;
      }

      id = R.id.vibeTypeOnNewTalkerSettingName;
      TextView vibeTypeOnNewTalkerSettingName = ViewBindings.findChildViewById(rootView, id);
      if (vibeTypeOnNewTalkerSettingName == null) {
        break missingId;
      }

      id = R.id.view2;
      View view2 = ViewBindings.findChildViewById(rootView, id);
      if (view2 == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      id = R.id.voiceNotificationSwitch;
      Switch voiceNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (voiceNotificationSwitch == null) {
        break missingId;
      }

      // Reaching this line means all the lookups succeeded. The cast still requires rootView
      // itself to be a LinearLayout; any other root class throws ClassCastException here.
      return new ActivitySettingNotificationBinding((LinearLayout) rootView, backButton,
          notifyInForegroundSwitch, onNewMessageSwitch, onNewTalkerSwitch, rootSettingTitle,
          talkAutoEndSwitch, titleNotifyInForeground, titleOeNewMessage, titleOnNewTalker,
          titleTalkAutoEnd, titleVibeOnNewMessage, titleVibeOnNewTalker, titleVibeTypeOnNewMessage,
          titleVibeTypeOnNewTalker, titleVoiceNotification, vibeOnNewMessageSwitch,
          vibeOnNewTalkerSwitch, vibeTypeOnNewMessage, vibeTypeOnNewMessageSettingName,
          vibeTypeOnNewTalker, vibeTypeOnNewTalkerSettingName, view2, view3, voiceNotificationSwitch);
    }
    // getResourceName turns the numeric id left by the failed lookup into a readable name of the
    // form package:id/entry, so the message names the view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is raised as a NullPointerException. Code that wants to recover from a missing
    // view has to catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
