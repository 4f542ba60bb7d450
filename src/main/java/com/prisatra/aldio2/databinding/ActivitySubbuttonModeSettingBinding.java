/*
 * Wraps the views of the activity_subbutton_mode_setting layout in typed, non-null fields so
 * callers can reach them without doing their own lookups. A caller either inflates the layout with
 * one of the two inflate methods or passes an already inflated tree to bind. Both paths end in
 * bind, which fetches every required child by id and only then calls the private constructor. If
 * any child is absent, bind throws before an instance exists, so a returned binding always has
 * every field set. getRoot hands back the top-level LinearLayout that the other views sit under.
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

/**
 * Holds one reference per required view and no other state; every field is final, so a binding
 * never changes which views it points to after bind returns it.
 */
public final class ActivitySubbuttonModeSettingBinding implements ViewBinding {
  /**
   * The tree's top view, kept private and exposed through getRoot; bind casts the view it is given
   * to LinearLayout, so a layout whose root is another type fails there with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Spelled exactly like R.id.Title, capital T included, which is the id bind looks it up by.
   */
  @NonNull
  public final TextView Title;

  @NonNull
  public final AppCompatImageButton backButton;

  /**
   * First of twelve FrameLayout fields, one per option from Assistant to VOX. Each option is also
   * backed by a radio button and a title TextView with the same suffix, and bind looks up all
   * three groups in this same order.
   */
  @NonNull
  public final FrameLayout frameAssistant;

  @NonNull
  public final FrameLayout frameCustomURL;

  @NonNull
  public final FrameLayout frameDirectTalk;

  @NonNull
  public final FrameLayout frameFTT;

  @NonNull
  public final FrameLayout frameFixedPhrase;

  @NonNull
  public final FrameLayout frameLock;

  @NonNull
  public final FrameLayout frameMetadata;

  @NonNull
  public final FrameLayout frameNFC;

  @NonNull
  public final FrameLayout frameNone;

  @NonNull
  public final FrameLayout frameSecondary;

  @NonNull
  public final FrameLayout frameSpeechRestriction;

  @NonNull
  public final FrameLayout frameVOX;

  /**
   * Twelve radio buttons follow, matching the frames suffix for suffix; bind finds each one
   * directly under the root, independently of radioSubButton, so nothing here checks which group
   * they sit in.
   */
  @NonNull
  public final AppCompatRadioButton radioButtonAssistant;

  @NonNull
  public final AppCompatRadioButton radioButtonCustomURL;

  @NonNull
  public final AppCompatRadioButton radioButtonDirectTalk;

  @NonNull
  public final AppCompatRadioButton radioButtonFTT;

  @NonNull
  public final AppCompatRadioButton radioButtonFixedPhrase;

  @NonNull
  public final AppCompatRadioButton radioButtonLock;

  @NonNull
  public final AppCompatRadioButton radioButtonMetadata;

  @NonNull
  public final AppCompatRadioButton radioButtonNFC;

  @NonNull
  public final AppCompatRadioButton radioButtonNone;

  @NonNull
  public final AppCompatRadioButton radioButtonSecondary;

  @NonNull
  public final AppCompatRadioButton radioButtonSpeechRestriction;

  @NonNull
  public final AppCompatRadioButton radioButtonVOX;

  /**
   * The binding only holds this RadioGroup and sets no checked state or listener on it, so
   * selection handling is left to whoever uses the binding.
   */
  @NonNull
  public final RadioGroup radioSubButton;

  /**
   * Twelve title TextViews close the field list, again one per option suffix, and they are the
   * last views bind looks up.
   */
  @NonNull
  public final TextView titleRadioButtonAssistant;

  @NonNull
  public final TextView titleRadioButtonCustomURL;

  @NonNull
  public final TextView titleRadioButtonDirectTalk;

  @NonNull
  public final TextView titleRadioButtonFTT;

  @NonNull
  public final TextView titleRadioButtonFixedPhrase;

  @NonNull
  public final TextView titleRadioButtonLock;

  @NonNull
  public final TextView titleRadioButtonMetadata;

  @NonNull
  public final TextView titleRadioButtonNFC;

  @NonNull
  public final TextView titleRadioButtonNone;

  @NonNull
  public final TextView titleRadioButtonSecondary;

  @NonNull
  public final TextView titleRadioButtonSpeechRestriction;

  @NonNull
  public final TextView titleRadioButtonVOX;

  /**
   * Private, so bind is the only way to build an instance; it stores its arguments as given and
   * does no null checks itself, relying on bind having already rejected any missing view.
   */
  private ActivitySubbuttonModeSettingBinding(@NonNull LinearLayout rootView,
      @NonNull TextView Title, @NonNull AppCompatImageButton backButton,
      @NonNull FrameLayout frameAssistant, @NonNull FrameLayout frameCustomURL,
      @NonNull FrameLayout frameDirectTalk, @NonNull FrameLayout frameFTT,
      @NonNull FrameLayout frameFixedPhrase, @NonNull FrameLayout frameLock,
      @NonNull FrameLayout frameMetadata, @NonNull FrameLayout frameNFC,
      @NonNull FrameLayout frameNone, @NonNull FrameLayout frameSecondary,
      @NonNull FrameLayout frameSpeechRestriction, @NonNull FrameLayout frameVOX,
      @NonNull AppCompatRadioButton radioButtonAssistant,
      @NonNull AppCompatRadioButton radioButtonCustomURL,
      @NonNull AppCompatRadioButton radioButtonDirectTalk,
      @NonNull AppCompatRadioButton radioButtonFTT,
      @NonNull AppCompatRadioButton radioButtonFixedPhrase,
      @NonNull AppCompatRadioButton radioButtonLock,
      @NonNull AppCompatRadioButton radioButtonMetadata,
      @NonNull AppCompatRadioButton radioButtonNFC,
      @NonNull AppCompatRadioButton radioButtonNone,
      @NonNull AppCompatRadioButton radioButtonSecondary,
      @NonNull AppCompatRadioButton radioButtonSpeechRestriction,
      @NonNull AppCompatRadioButton radioButtonVOX, @NonNull RadioGroup radioSubButton,
      @NonNull TextView titleRadioButtonAssistant, @NonNull TextView titleRadioButtonCustomURL,
      @NonNull TextView titleRadioButtonDirectTalk, @NonNull TextView titleRadioButtonFTT,
      @NonNull TextView titleRadioButtonFixedPhrase, @NonNull TextView titleRadioButtonLock,
      @NonNull TextView titleRadioButtonMetadata, @NonNull TextView titleRadioButtonNFC,
      @NonNull TextView titleRadioButtonNone, @NonNull TextView titleRadioButtonSecondary,
      @NonNull TextView titleRadioButtonSpeechRestriction, @NonNull TextView titleRadioButtonVOX) {
    this.rootView = rootView;
    this.Title = Title;
    this.backButton = backButton;
    this.frameAssistant = frameAssistant;
    this.frameCustomURL = frameCustomURL;
    this.frameDirectTalk = frameDirectTalk;
    this.frameFTT = frameFTT;
    this.frameFixedPhrase = frameFixedPhrase;
    this.frameLock = frameLock;
    this.frameMetadata = frameMetadata;
    this.frameNFC = frameNFC;
    this.frameNone = frameNone;
    this.frameSecondary = frameSecondary;
    this.frameSpeechRestriction = frameSpeechRestriction;
    this.frameVOX = frameVOX;
    this.radioButtonAssistant = radioButtonAssistant;
    this.radioButtonCustomURL = radioButtonCustomURL;
    this.radioButtonDirectTalk = radioButtonDirectTalk;
    this.radioButtonFTT = radioButtonFTT;
    this.radioButtonFixedPhrase = radioButtonFixedPhrase;
    this.radioButtonLock = radioButtonLock;
    this.radioButtonMetadata = radioButtonMetadata;
    this.radioButtonNFC = radioButtonNFC;
    this.radioButtonNone = radioButtonNone;
    this.radioButtonSecondary = radioButtonSecondary;
    this.radioButtonSpeechRestriction = radioButtonSpeechRestriction;
    this.radioButtonVOX = radioButtonVOX;
    this.radioSubButton = radioSubButton;
    this.titleRadioButtonAssistant = titleRadioButtonAssistant;
    this.titleRadioButtonCustomURL = titleRadioButtonCustomURL;
    this.titleRadioButtonDirectTalk = titleRadioButtonDirectTalk;
    this.titleRadioButtonFTT = titleRadioButtonFTT;
    this.titleRadioButtonFixedPhrase = titleRadioButtonFixedPhrase;
    this.titleRadioButtonLock = titleRadioButtonLock;
    this.titleRadioButtonMetadata = titleRadioButtonMetadata;
    this.titleRadioButtonNFC = titleRadioButtonNFC;
    this.titleRadioButtonNone = titleRadioButtonNone;
    this.titleRadioButtonSecondary = titleRadioButtonSecondary;
    this.titleRadioButtonSpeechRestriction = titleRadioButtonSpeechRestriction;
    this.titleRadioButtonVOX = titleRadioButtonVOX;
  }

  /**
   * Returns the same LinearLayout on every call, with no lookup or allocation.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflate(inflater, null, false): with no parent, the root's layout_ attributes
   * from the XML are not turned into layout params, and nothing is attached.
   */
  @NonNull
  public static ActivitySubbuttonModeSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubbuttonModeSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attaching, even when attachToParent is true, so the inflater only
    // uses parent to build layout params for the root; attaching happens by hand on the next
    // lines.
    View root = inflater.inflate(R.layout.activity_subbutton_mode_setting, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so if a view is missing this method throws only after the
    // root has already been added to parent.
    return bind(root);
  }

  /**
   * Looks up every required child in a fixed order and returns a binding only if all of them are
   * found; the first missing one ends the search.
   */
  @NonNull
  public static ActivitySubbuttonModeSettingBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that could not be found.
    int id;
    // Labelled block used as an early exit: success returns from inside it, so only a break
    // reaches the code after it.
    missingId: {
      // id is overwritten before each lookup, so a break reports exactly the view just checked.
      // For example, if frameLock is absent, Title, backButton and five frames are found first, id
      // is left at R.id.frameLock, and no later view is searched.
      id = R.id.Title;
      // ViewBindings.findChildViewById returns null rather than throwing when no matching view
      // exists, which is what the null checks below rely on.
      TextView Title = ViewBindings.findChildViewById(rootView, id);
      if (Title == null) {
        break missingId;
      }

      id = R.id.backButton;
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.frameAssistant;
      FrameLayout frameAssistant = ViewBindings.findChildViewById(rootView, id);
      if (frameAssistant == null) {
        break missingId;
      }

      id = R.id.frameCustomURL;
      FrameLayout frameCustomURL = ViewBindings.findChildViewById(rootView, id);
      if (frameCustomURL == null) {
        break missingId;
      }

      id = R.id.frameDirectTalk;
      FrameLayout frameDirectTalk = ViewBindings.findChildViewById(rootView, id);
      if (frameDirectTalk == null) {
        break missingId;
      }

      id = R.id.frameFTT;
      FrameLayout frameFTT = ViewBindings.findChildViewById(rootView, id);
      if (frameFTT == null) {
        break missingId;
      }

      id = R.id.frameFixedPhrase;
      FrameLayout frameFixedPhrase = ViewBindings.findChildViewById(rootView, id);
      if (frameFixedPhrase == null) {
        break missingId;
      }

      id = R.id.frameLock;
      FrameLayout frameLock = ViewBindings.findChildViewById(rootView, id);
      if (frameLock == null) {
        break missingId;
      }

      id = R.id.frameMetadata;
      FrameLayout frameMetadata = ViewBindings.findChildViewById(rootView, id);
      if (frameMetadata == null) {
        break missingId;
      }

      id = R.id.frameNFC;
      FrameLayout frameNFC = ViewBindings.findChildViewById(rootView, id);
      if (frameNFC == null) {
        break missingId;
      }

      id = R.id.frameNone;
      FrameLayout frameNone = ViewBindings.findChildViewById(rootView, id);
      if (frameNone == null) {
        break missingId;
      }

      id = R.id.frameSecondary;
      FrameLayout frameSecondary = ViewBindings.findChildViewById(rootView, id);
      if (frameSecondary == null) {
        break missingId;
      }

      id = R.id.frameSpeechRestriction;
      FrameLayout frameSpeechRestriction = ViewBindings.findChildViewById(rootView, id);
      if (frameSpeechRestriction == null) {
        break missingId;
      }

      id = R.id.frameVOX;
      FrameLayout frameVOX = ViewBindings.findChildViewById(rootView, id);
      if (frameVOX == null) {
        break missingId;
      }

      // Radio button lookups begin here, after all twelve frames, so a missing radio button is
      // reported only if every frame was found.
      id = R.id.radioButtonAssistant;
      AppCompatRadioButton radioButtonAssistant = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonAssistant == null) {
        break missingId;
      }

      id = R.id.radioButtonCustomURL;
      AppCompatRadioButton radioButtonCustomURL = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonCustomURL == null) {
        break missingId;
      }

      id = R.id.radioButtonDirectTalk;
      AppCompatRadioButton radioButtonDirectTalk = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonDirectTalk == null) {
        break missingId;
      }

      id = R.id.radioButtonFTT;
      AppCompatRadioButton radioButtonFTT = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonFTT == null) {
        break missingId;
      }

      id = R.id.radioButtonFixedPhrase;
      AppCompatRadioButton radioButtonFixedPhrase = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonFixedPhrase == null) {
        break missingId;
      }

      id = R.id.radioButtonLock;
      AppCompatRadioButton radioButtonLock = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonLock == null) {
        break missingId;
      }

      id = R.id.radioButtonMetadata;
      AppCompatRadioButton radioButtonMetadata = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonMetadata == null) {
        break missingId;
      }

      id = R.id.radioButtonNFC;
      AppCompatRadioButton radioButtonNFC = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonNFC == null) {
        break missingId;
      }

      id = R.id.radioButtonNone;
      AppCompatRadioButton radioButtonNone = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonNone == null) {
        break missingId;
      }

      id = R.id.radioButtonSecondary;
      AppCompatRadioButton radioButtonSecondary = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonSecondary == null) {
        break missingId;
      }

      id = R.id.radioButtonSpeechRestriction;
      AppCompatRadioButton radioButtonSpeechRestriction = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonSpeechRestriction == null) {
        break missingId;
      }

      id = R.id.radioButtonVOX;
      AppCompatRadioButton radioButtonVOX = ViewBindings.findChildViewById(rootView, id);
      if (radioButtonVOX == null) {
        break missingId;
      }

      // The group is checked between the radio buttons and the titles, so it is reported missing
      // only when all twelve radio buttons exist.
      id = R.id.radioSubButton;
      RadioGroup radioSubButton = ViewBindings.findChildViewById(rootView, id);
      if (radioSubButton == null) {
        break missingId;
      }

      id = R.id.titleRadioButtonAssistant;
      TextView titleRadioButtonAssistant = ViewBindings.findChildViewById(rootView, id);
      if (titleRadioButtonAssistant == null) {
        break missingId;
      }

      id = R.id.titleRadioButtonCustomURL;
      TextView titleRadioButtonCustomURL = ViewBindings.findChildViewById(rootView, id);
      if (titleRadioButtonCustomURL == null) {
        break missingId;
      }

      id = R.id.titleRadioButtonDirectTalk;
      TextView titleRadioButtonDirectTalk = ViewBindings.findChildViewById(rootView, id);
      if (titleRadioButtonDirectTalk == null) {
        break missingId;
      }

      id = R.id.titleRadioButtonFTT;
      TextView titleRadioButtonFTT = ViewBindings.findChildViewById(rootView, id);
      if (titleRadioButtonFTT == null) {
        break missingId;
      }

      id = R.id.titleRadioButtonFixedPhrase;
      TextView titleRadioButtonFixedPhrase = ViewBindings.findChildViewById(rootView, id);
      if (titleRadioButtonFixedPhrase == null) {
        break missingId;
      }

      id = R.id.titleRadioButtonLock;
      TextView titleRadioButtonLock = ViewBindings.findChildViewById(rootView, id);
      if (titleRadioButtonLock == null) {
        break missingId;
      }

      id = R.id.titleRadioButtonMetadata;
      TextView titleRadioButtonMetadata = ViewBindings.findChildViewById(rootView, id);
      if (titleRadioButtonMetadata == null) {
        break missingId;
      }

      id = R.id.titleRadioButtonNFC;
      TextView titleRadioButtonNFC = ViewBindings.findChildViewById(rootView, id);
      if (titleRadioButtonNFC == null) {
        break missingId;
      }

      id = R.id.titleRadioButtonNone;
      TextView titleRadioButtonNone = ViewBindings.findChildViewById(rootView, id);
      if (titleRadioButtonNone == null) {
        break missingId;
      }

      id = R.id.titleRadioButtonSecondary;
      TextView titleRadioButtonSecondary = ViewBindings.findChildViewById(rootView, id);
      if (titleRadioButtonSecondary == null) {
        break missingId;
      }

      id = R.id.titleRadioButtonSpeechRestriction;
      TextView titleRadioButtonSpeechRestriction = ViewBindings.findChildViewById(rootView, id);
      if (titleRadioButtonSpeechRestriction == null) {
        break missingId;
      }

      // Last check; passing it means all 39 required child views were found.
      id = R.id.titleRadioButtonVOX;
      TextView titleRadioButtonVOX = ViewBindings.findChildViewById(rootView, id);
      if (titleRadioButtonVOX == null) {
        break missingId;
      }

      // rootView itself is never looked up by id; it is only cast, and its descendants fill the
      // other 39 fields.
      return new ActivitySubbuttonModeSettingBinding((LinearLayout) rootView, Title, backButton,
          frameAssistant, frameCustomURL, frameDirectTalk, frameFTT, frameFixedPhrase, frameLock,
          frameMetadata, frameNFC, frameNone, frameSecondary, frameSpeechRestriction, frameVOX,
          radioButtonAssistant, radioButtonCustomURL, radioButtonDirectTalk, radioButtonFTT,
          radioButtonFixedPhrase, radioButtonLock, radioButtonMetadata, radioButtonNFC,
          radioButtonNone, radioButtonSecondary, radioButtonSpeechRestriction, radioButtonVOX,
          radioSubButton, titleRadioButtonAssistant, titleRadioButtonCustomURL,
          titleRadioButtonDirectTalk, titleRadioButtonFTT, titleRadioButtonFixedPhrase,
          titleRadioButtonLock, titleRadioButtonMetadata, titleRadioButtonNFC, titleRadioButtonNone,
          titleRadioButtonSecondary, titleRadioButtonSpeechRestriction, titleRadioButtonVOX);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name, so the message names the view rather than giving a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws NullPointerException instead of returning null, which keeps bind's @NonNull return
    // promise.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
