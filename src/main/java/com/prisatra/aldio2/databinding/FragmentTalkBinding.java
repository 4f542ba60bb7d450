/*
 * Gives typed, non-null access to twenty-three views of the fragment_talk layout under a
 * LinearLayout root, including two ConstraintLayout guidelines and a MeterView from the
 * com.prisatra.aldio2.ui package. Both inflate overloads converge on bind, which is also the entry
 * point for a root inflated elsewhere. bind checks each id in a fixed sequence, stops at the first
 * one it cannot find and throws with that id's resource name. Only when all twenty-three resolve
 * does it pass them, by position, to the private constructor, which sets every final field once.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;
import com.prisatra.aldio2.ui.MeterView;

public final class FragmentTalkBinding implements ViewBinding {
  /**
   * Returned unchanged by getRoot, and bind obtains it by casting the view it was given.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView backToGroupTalkIcon;

  @NonNull
  public final TextView backToGroupTalkLabel;

  /**
   * Guideline is a View subclass, so it is found and checked the same way as the visible children,
   * and removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guidelineModeTextEnd;

  @NonNull
  public final Guideline guidelineModeTextStart;

  @NonNull
  public final RelativeLayout memberArea;

  @NonNull
  public final AppCompatImageView memberArrow;

  @NonNull
  public final TextView memberList;

  /**
   * MeterView comes from the app's own ui package, and the lookup only requires that the view with
   * this id be an instance of it.
   */
  @NonNull
  public final MeterView meterView;

  @NonNull
  public final AppCompatTextView modeText;

  @NonNull
  public final TextView nfcText;

  @NonNull
  public final TextView nfcTextLeft;

  @NonNull
  public final TextView presenceLabel;

  @NonNull
  public final ImageView pttButton;

  @NonNull
  public final TextView stateText;

  @NonNull
  public final FrameLayout subButton;

  @NonNull
  public final AppCompatImageView subButtonImage;

  @NonNull
  public final FrameLayout subButtonLeft;

  @NonNull
  public final AppCompatImageView subButtonLeftImage;

  @NonNull
  public final TextView subButtonLeftTitle;

  @NonNull
  public final TextView subButtonTitle;

  @NonNull
  public final AppCompatImageView talkIcon;

  @NonNull
  public final ImageView talkbuttonBg;

  @NonNull
  public final TextView talkerName;

  /**
   * Parameters are positional and many share a type, such as the nine TextView ones. The call in
   * bind must keep the same order, because swapping two arguments of the same type would still
   * compile and bind the wrong views.
   */
  private FragmentTalkBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView backToGroupTalkIcon, @NonNull TextView backToGroupTalkLabel,
      @NonNull Guideline guidelineModeTextEnd, @NonNull Guideline guidelineModeTextStart,
      @NonNull RelativeLayout memberArea, @NonNull AppCompatImageView memberArrow,
      @NonNull TextView memberList, @NonNull MeterView meterView,
      @NonNull AppCompatTextView modeText, @NonNull TextView nfcText,
      @NonNull TextView nfcTextLeft, @NonNull TextView presenceLabel, @NonNull ImageView pttButton,
      @NonNull TextView stateText, @NonNull FrameLayout subButton,
      @NonNull AppCompatImageView subButtonImage, @NonNull FrameLayout subButtonLeft,
      @NonNull AppCompatImageView subButtonLeftImage, @NonNull TextView subButtonLeftTitle,
      @NonNull TextView subButtonTitle, @NonNull AppCompatImageView talkIcon,
      @NonNull ImageView talkbuttonBg, @NonNull TextView talkerName) {
    // Assignments only: no view is checked or changed here, since bind has already made sure every
    // argument is non-null.
    this.rootView = rootView;
    this.backToGroupTalkIcon = backToGroupTalkIcon;
    this.backToGroupTalkLabel = backToGroupTalkLabel;
    this.guidelineModeTextEnd = guidelineModeTextEnd;
    this.guidelineModeTextStart = guidelineModeTextStart;
    this.memberArea = memberArea;
    this.memberArrow = memberArrow;
    this.memberList = memberList;
    this.meterView = meterView;
    this.modeText = modeText;
    this.nfcText = nfcText;
    this.nfcTextLeft = nfcTextLeft;
    this.presenceLabel = presenceLabel;
    this.pttButton = pttButton;
    this.stateText = stateText;
    this.subButton = subButton;
    this.subButtonImage = subButtonImage;
    this.subButtonLeft = subButtonLeft;
    this.subButtonLeftImage = subButtonLeftImage;
    this.subButtonLeftTitle = subButtonLeftTitle;
    this.subButtonTitle = subButtonTitle;
    this.talkIcon = talkIcon;
    this.talkbuttonBg = talkbuttonBg;
    this.talkerName = talkerName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTalkBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root is detached and gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTalkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the LinearLayout root rather than the
    // parent, which bind needs for its cast. Attaching is left to addView, which requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_talk, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTalkBinding bind(@NonNull View rootView) {
    // Each lookup breaks out of the block with the id of the first missing view.
    int id;
    // The labeled block lets any of the twenty-three checks jump to the shared throw below without
    // nested conditions or a flag.
    missingId: {
      id = R.id.backToGroupTalkIcon;
      // findChildViewById infers its return type from this declaration, so a view of another type
      // under this id throws ClassCastException here instead of reaching the missing-view message.
      AppCompatImageView backToGroupTalkIcon = ViewBindings.findChildViewById(rootView, id);
      if (backToGroupTalkIcon == null) {
        break missingId;
      }

      id = R.id.backToGroupTalkLabel;
      TextView backToGroupTalkLabel = ViewBindings.findChildViewById(rootView, id);
      if (backToGroupTalkLabel == null) {
        break missingId;
      }

      id = R.id.guidelineModeTextEnd;
      Guideline guidelineModeTextEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineModeTextEnd == null) {
        break missingId;
      }

      id = R.id.guidelineModeTextStart;
      Guideline guidelineModeTextStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineModeTextStart == null) {
        break missingId;
      }

      id = R.id.memberArea;
      RelativeLayout memberArea = ViewBindings.findChildViewById(rootView, id);
      if (memberArea == null) {
        break missingId;
      }

      id = R.id.memberArrow;
      AppCompatImageView memberArrow = ViewBindings.findChildViewById(rootView, id);
      if (memberArrow == null) {
        break missingId;
      }

      id = R.id.memberList;
      TextView memberList = ViewBindings.findChildViewById(rootView, id);
      if (memberList == null) {
        break missingId;
      }

      id = R.id.meterView;
      // As with every lookup, a null result skips all later ids, so a single call reports only one
      // missing view.
      MeterView meterView = ViewBindings.findChildViewById(rootView, id);
      if (meterView == null) {
        break missingId;
      }

      id = R.id.modeText;
      AppCompatTextView modeText = ViewBindings.findChildViewById(rootView, id);
      if (modeText == null) {
        break missingId;
      }

      id = R.id.nfcText;
      TextView nfcText = ViewBindings.findChildViewById(rootView, id);
      if (nfcText == null) {
        break missingId;
      }

      id = R.id.nfcTextLeft;
      TextView nfcTextLeft = ViewBindings.findChildViewById(rootView, id);
      if (nfcTextLeft == null) {
        break missingId;
      }

      id = R.id.presenceLabel;
      TextView presenceLabel = ViewBindings.findChildViewById(rootView, id);
      if (presenceLabel == null) {
        break missingId;
      }

      id = R.id.pttButton;
      // pttButton is typed as ImageView, so any ImageView subclass at this id satisfies the
      // lookup.
      ImageView pttButton = ViewBindings.findChildViewById(rootView, id);
      if (pttButton == null) {
        break missingId;
      }

      id = R.id.stateText;
      TextView stateText = ViewBindings.findChildViewById(rootView, id);
      if (stateText == null) {
        break missingId;
      }

      id = R.id.subButton;
      FrameLayout subButton = ViewBindings.findChildViewById(rootView, id);
      if (subButton == null) {
        break missingId;
      }

      id = R.id.subButtonImage;
      AppCompatImageView subButtonImage = ViewBindings.findChildViewById(rootView, id);
      if (subButtonImage == null) {
        break missingId;
      }

      id = R.id.subButtonLeft;
      FrameLayout subButtonLeft = ViewBindings.findChildViewById(rootView, id);
      if (subButtonLeft == null) {
        break missingId;
      }

      id = R.id.subButtonLeftImage;
      AppCompatImageView subButtonLeftImage = ViewBindings.findChildViewById(rootView, id);
      if (subButtonLeftImage == null) {
        break missingId;
      }

      id = R.id.subButtonLeftTitle;
      TextView subButtonLeftTitle = ViewBindings.findChildViewById(rootView, id);
      if (subButtonLeftTitle == null) {
        break missingId;
      }

      id = R.id.subButtonTitle;
      TextView subButtonTitle = ViewBindings.findChildViewById(rootView, id);
      if (subButtonTitle == null) {
        break missingId;
      }

      // The lookup uses R.id.talk_icon, and the field it fills is talkIcon, so the field name and
      // the id need not match.
      id = R.id.talk_icon;
      AppCompatImageView talkIcon = ViewBindings.findChildViewById(rootView, id);
      if (talkIcon == null) {
        break missingId;
      }

      id = R.id.talkbuttonBg;
      ImageView talkbuttonBg = ViewBindings.findChildViewById(rootView, id);
      if (talkbuttonBg == null) {
        break missingId;
      }

      id = R.id.talkerName;
      TextView talkerName = ViewBindings.findChildViewById(rootView, id);
      if (talkerName == null) {
        break missingId;
      }

      // Reached only when none of the twenty-three lookups was null, and a root that is not a
      // LinearLayout fails the cast with ClassCastException.
      return new FragmentTalkBinding((LinearLayout) rootView, backToGroupTalkIcon,
          backToGroupTalkLabel, guidelineModeTextEnd, guidelineModeTextStart, memberArea,
          memberArrow, memberList, meterView, modeText, nfcText, nfcTextLeft, presenceLabel,
          pttButton, stateText, subButton, subButtonImage, subButtonLeft, subButtonLeftImage,
          subButtonLeftTitle, subButtonTitle, talkIcon, talkbuttonBg, talkerName);
    }
    // id still holds the lookup that failed, so a missing meterView yields a message ending in the
    // package name followed by :id/meterView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
