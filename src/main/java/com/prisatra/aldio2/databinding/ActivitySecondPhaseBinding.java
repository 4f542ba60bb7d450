/*
 * Gives typed access to seven child views of R.layout.activity_second_phase and to its
 * ConstraintLayout root; one of the views is a FloatingLabelEditText from the app's ui package.
 * inflate creates the tree and passes the root to bind. bind finds the views by id in alphabetical
 * order of the field names. It then either builds the instance or throws a NullPointerException
 * naming the first id it could not find. Every reference is final and set once in the private
 * constructor.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;
import com.prisatra.aldio2.ui.FloatingLabelEditText;

public final class ActivitySecondPhaseBinding implements ViewBinding {
  /**
   * The view handed to bind, cast to ConstraintLayout. The constraintLayout field has the same
   * type, but bind looks that one up by id like the other child views.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final TextView bubbleTextView;

  @NonNull
  public final FloatingLabelEditText confirmCode;

  @NonNull
  public final TextView confirmCodeDescLabel;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final Button submitButton;

  private ActivitySecondPhaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button backButton, @NonNull TextView bubbleTextView,
      @NonNull FloatingLabelEditText confirmCode, @NonNull TextView confirmCodeDescLabel,
      @NonNull ConstraintLayout constraintLayout, @NonNull ImageView logo,
      @NonNull Button submitButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.bubbleTextView = bubbleTextView;
    this.confirmCode = confirmCode;
    this.confirmCodeDescLabel = confirmCodeDescLabel;
    this.constraintLayout = constraintLayout;
    this.logo = logo;
    this.submitButton = submitButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given: the root stays detached and gets no layout params from a container.
   */
  @NonNull
  public static ActivitySecondPhaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySecondPhaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater. A parent only provides layout params, and addView
    // below keeps bind receiving the layout root, not the parent.
    View root = inflater.inflate(R.layout.activity_second_phase, parent, false);
    // attachToParent true with a null parent ends in a NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySecondPhaseBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If confirmCode is absent, id is R.id.confirmCode when the block is left, so the message
    // names it. The four later ids are never searched for.
    missingId: {
      id = R.id.backButton;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bubbleTextView;
      TextView bubbleTextView = ViewBindings.findChildViewById(rootView, id);
      if (bubbleTextView == null) {
        break missingId;
      }

      id = R.id.confirmCode;
      FloatingLabelEditText confirmCode = ViewBindings.findChildViewById(rootView, id);
      if (confirmCode == null) {
        break missingId;
      }

      id = R.id.confirmCodeDescLabel;
      TextView confirmCodeDescLabel = ViewBindings.findChildViewById(rootView, id);
      if (confirmCodeDescLabel == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.submitButton;
      Button submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      // Reached only when all seven lookups found a view; a root that is not a ConstraintLayout
      // fails at the cast.
      return new ActivitySecondPhaseBinding((ConstraintLayout) rootView, backButton, bubbleTextView,
          confirmCode, confirmCodeDescLabel, constraintLayout, logo, submitButton);
    }
    // getResourceName gives the full package:type/entry name of the failed id, or throws
    // Resources.NotFoundException if the id has none.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
