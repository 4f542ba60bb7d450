/*
 * Holds typed references to every view with an id in the translate screen's layout, so callers
 * reach them as fields instead of looking them up. A caller gets an instance in one of two ways:
 * through inflate, which inflates R.layout.activity_assistant_translate and passes the new root to
 * bind, or through bind directly with a view already inflated from that layout. bind resolves each
 * id below the root in a fixed order. It either returns a fully populated binding or throws naming
 * the first absent view, and the instance keeps no other state.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivityAssistantTranslateBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; the same object is also exposed as the
   * public rootView field, since bind passes the root view for both.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final TextView close;

  @NonNull
  public final LinearLayout contentsArea;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final LinearLayout orginTextArea;

  @NonNull
  public final EditText originText;

  @NonNull
  public final RelativeLayout originTextAreaHeader;

  @NonNull
  public final Button originTextEditButton;

  @NonNull
  public final Button originTextPlayButton;

  @NonNull
  public final ImageButton pttButton;

  /**
   * Not looked up by id: bind fills it with the root view itself, cast to ConstraintLayout, so it
   * is the same object getRoot returns.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final RelativeLayout section1;

  @NonNull
  public final RelativeLayout section2;

  @NonNull
  public final ConstraintLayout section3;

  @NonNull
  public final TextView sourceLangName;

  @NonNull
  public final RelativeLayout sourceLangSelect;

  @NonNull
  public final ImageButton swapLanguageButton;

  @NonNull
  public final TextView targetLangName;

  @NonNull
  public final RelativeLayout targetLangSelect;

  @NonNull
  public final TextView translatedText;

  @NonNull
  public final LinearLayout translatedTextArea;

  @NonNull
  public final RelativeLayout translatedTextAreaHeader;

  @NonNull
  public final Button translatedTextPlayButton;

  /**
   * Only bind calls this, after every lookup has succeeded, so each argument is non-null; it only
   * stores references and checks nothing.
   */
  private ActivityAssistantTranslateBinding(@NonNull ConstraintLayout rootView_, @NonNull TextView close,
      @NonNull LinearLayout contentsArea, @NonNull Guideline guideline,
      @NonNull LinearLayout orginTextArea, @NonNull EditText originText,
      @NonNull RelativeLayout originTextAreaHeader, @NonNull Button originTextEditButton,
      @NonNull Button originTextPlayButton, @NonNull ImageButton pttButton,
      @NonNull ConstraintLayout rootView, @NonNull RelativeLayout section1,
      @NonNull RelativeLayout section2, @NonNull ConstraintLayout section3,
      @NonNull TextView sourceLangName, @NonNull RelativeLayout sourceLangSelect,
      @NonNull ImageButton swapLanguageButton, @NonNull TextView targetLangName,
      @NonNull RelativeLayout targetLangSelect, @NonNull TextView translatedText,
      @NonNull LinearLayout translatedTextArea, @NonNull RelativeLayout translatedTextAreaHeader,
      @NonNull Button translatedTextPlayButton) {
    this.rootView_ = rootView_;
    this.close = close;
    this.contentsArea = contentsArea;
    this.guideline = guideline;
    this.orginTextArea = orginTextArea;
    this.originText = originText;
    this.originTextAreaHeader = originTextAreaHeader;
    this.originTextEditButton = originTextEditButton;
    this.originTextPlayButton = originTextPlayButton;
    this.pttButton = pttButton;
    this.rootView = rootView;
    this.section1 = section1;
    this.section2 = section2;
    this.section3 = section3;
    this.sourceLangName = sourceLangName;
    this.sourceLangSelect = sourceLangSelect;
    this.swapLanguageButton = swapLanguageButton;
    this.targetLangName = targetLangName;
    this.targetLangSelect = targetLangSelect;
    this.translatedText = translatedText;
    this.translatedTextArea = translatedTextArea;
    this.translatedTextAreaHeader = translatedTextAreaHeader;
    this.translatedTextPlayButton = translatedTextPlayButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  /**
   * Inflates with no parent, so no parent supplies layout parameters for the root.
   */
  @NonNull
  public static ActivityAssistantTranslateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent, because parent.addView is then called on it;
   * with a null parent and false this acts like the one-argument form.
   */
  @NonNull
  public static ActivityAssistantTranslateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout parameters suited to it; attaching is
    // always false here and is done by the next step instead, so that bind always receives the
    // layout's own root rather than the parent the inflater would otherwise return.
    View root = inflater.inflate(R.layout.activity_assistant_translate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException when a required id is missing below rootView, and
   * ClassCastException when a found view or the root has a different type than its field; the root
   * must be the layout's ConstraintLayout.
   */
  @NonNull
  public static ActivityAssistantTranslateBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      // Checks run in declaration order, so if several ids are absent only the first is reported,
      // here close before any other.
      id = R.id.close;
      // findChildViewById searches the root's children and their descendants; its generic result
      // is cast to the variable's type at this assignment, so a view with this id of another class
      // fails here rather than later.
      TextView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.contentsArea;
      LinearLayout contentsArea = ViewBindings.findChildViewById(rootView, id);
      if (contentsArea == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.orginTextArea;
      LinearLayout orginTextArea = ViewBindings.findChildViewById(rootView, id);
      if (orginTextArea == null) {
        break missingId;
      }

      id = R.id.originText;
      EditText originText = ViewBindings.findChildViewById(rootView, id);
      if (originText == null) {
        break missingId;
      }

      id = R.id.originTextAreaHeader;
      RelativeLayout originTextAreaHeader = ViewBindings.findChildViewById(rootView, id);
      if (originTextAreaHeader == null) {
        break missingId;
      }

      id = R.id.originTextEditButton;
      Button originTextEditButton = ViewBindings.findChildViewById(rootView, id);
      if (originTextEditButton == null) {
        break missingId;
      }

      id = R.id.originTextPlayButton;
      Button originTextPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (originTextPlayButton == null) {
        break missingId;
      }

      id = R.id.pttButton;
      ImageButton pttButton = ViewBindings.findChildViewById(rootView, id);
      if (pttButton == null) {
        break missingId;
      }

      // The root is cast here, after the first nine lookups, so a root that is not a
      // ConstraintLayout fails with ClassCastException only once those views are found; this
      // result becomes the rootView field.
      ConstraintLayout rootView1 = (ConstraintLayout) rootView;

      id = R.id.section1;
      RelativeLayout section1 = ViewBindings.findChildViewById(rootView, id);
      if (section1 == null) {
        break missingId;
      }

      id = R.id.section2;
      RelativeLayout section2 = ViewBindings.findChildViewById(rootView, id);
      if (section2 == null) {
        break missingId;
      }

      id = R.id.section3;
      ConstraintLayout section3 = ViewBindings.findChildViewById(rootView, id);
      if (section3 == null) {
        break missingId;
      }

      id = R.id.sourceLangName;
      TextView sourceLangName = ViewBindings.findChildViewById(rootView, id);
      if (sourceLangName == null) {
        break missingId;
      }

      id = R.id.sourceLangSelect;
      RelativeLayout sourceLangSelect = ViewBindings.findChildViewById(rootView, id);
      if (sourceLangSelect == null) {
        break missingId;
      }

      id = R.id.swapLanguageButton;
      ImageButton swapLanguageButton = ViewBindings.findChildViewById(rootView, id);
      if (swapLanguageButton == null) {
        break missingId;
      }

      id = R.id.targetLangName;
      TextView targetLangName = ViewBindings.findChildViewById(rootView, id);
      if (targetLangName == null) {
        break missingId;
      }

      id = R.id.targetLangSelect;
      RelativeLayout targetLangSelect = ViewBindings.findChildViewById(rootView, id);
      if (targetLangSelect == null) {
        break missingId;
      }

      id = R.id.translatedText;
      TextView translatedText = ViewBindings.findChildViewById(rootView, id);
      if (translatedText == null) {
        break missingId;
      }

      id = R.id.translatedTextArea;
      LinearLayout translatedTextArea = ViewBindings.findChildViewById(rootView, id);
      if (translatedTextArea == null) {
        break missingId;
      }

      id = R.id.translatedTextAreaHeader;
      RelativeLayout translatedTextAreaHeader = ViewBindings.findChildViewById(rootView, id);
      if (translatedTextAreaHeader == null) {
        break missingId;
      }

      id = R.id.translatedTextPlayButton;
      Button translatedTextPlayButton = ViewBindings.findChildViewById(rootView, id);
      if (translatedTextPlayButton == null) {
        break missingId;
      }

      // The first argument and rootView1 are the same root view; argument order must match the
      // constructor's parameter list, as many parameters share a type and a swap would still
      // compile.
      return new ActivityAssistantTranslateBinding((ConstraintLayout) rootView, close,
          contentsArea, guideline, orginTextArea, originText, originTextAreaHeader,
          originTextEditButton, originTextPlayButton, pttButton, rootView1, section1, section2,
          section3, sourceLangName, sourceLangSelect, swapLanguageButton, targetLangName,
          targetLangSelect, translatedText, translatedTextArea, translatedTextAreaHeader,
          translatedTextPlayButton);
    }
    // Reached only via break, with id holding the first absent view; getResourceName turns it into
    // a name of the form package:id/entry, for example ending in id/section2 when section2 is the
    // one absent. The local variable may share the label's name because Java keeps labels in their
    // own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing with an unchecked exception here means a layout lacking a view stops the caller at
    // once instead of yielding a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
