/*
 * Holds typed references to the views of an inflated activity_edit_phrase layout, which has a
 * LinearLayout root, including three buttons, an EditText and a TextView. Callers get an instance
 * from inflate, which creates the view tree, or from bind, which wraps a tree that already exists.
 * bind runs the same lookup sequence either way and throws as soon as one required id cannot be
 * found, so a returned binding never holds a null field.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivityEditPhraseBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final LinearLayout editArea;

  @NonNull
  public final EditText editText;

  @NonNull
  public final TextView phraseArea;

  @NonNull
  public final Button sendButton;

  @NonNull
  public final RelativeLayout top;

  /**
   * Private, so instances come only from bind once every lookup has succeeded.
   */
  private ActivityEditPhraseBinding(@NonNull LinearLayout rootView, @NonNull Button backButton,
      @NonNull Button confirmButton, @NonNull LinearLayout editArea, @NonNull EditText editText,
      @NonNull TextView phraseArea, @NonNull Button sendButton, @NonNull RelativeLayout top) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.confirmButton = confirmButton;
    this.editArea = editArea;
    this.editText = editText;
    this.phraseArea = phraseArea;
    this.sendButton = sendButton;
    this.top = top;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditPhraseBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditPhraseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false argument stops the inflater from attaching. A supplied parent still shapes the
    // root's layout params, and attachment is done explicitly below when requested. Passing
    // attachToParent as true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_edit_phrase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditPhraseBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with id set to that view's id.
    int id;
    missingId: {
      id = R.id.backButton;
      // Each lookup walks the descendants of rootView rather than only its direct children, so
      // nesting inside editArea or top does not matter.
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.confirm_button;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.editArea;
      LinearLayout editArea = ViewBindings.findChildViewById(rootView, id);
      if (editArea == null) {
        break missingId;
      }

      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.phraseArea;
      TextView phraseArea = ViewBindings.findChildViewById(rootView, id);
      if (phraseArea == null) {
        break missingId;
      }

      id = R.id.sendButton;
      Button sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.top;
      RelativeLayout top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      // rootView must really be a LinearLayout, or this cast throws even though every child was
      // found.
      return new ActivityEditPhraseBinding((LinearLayout) rootView, backButton, confirmButton,
          editArea, editText, phraseArea, sendButton, top);
    }
    // The id still holds the value assigned just before the failed check. If phraseArea is
    // missing, the message therefore names the phraseArea entry, not a later one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
