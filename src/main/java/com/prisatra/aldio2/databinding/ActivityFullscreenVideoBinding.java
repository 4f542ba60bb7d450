/*
 * Provides typed access to the views of an inflated activity_fullscreen_video layout, which has a
 * ConstraintLayout root holding a close ImageButton, a PlayerView, two TextViews and a nested
 * ConstraintLayout. inflate creates the tree and delegates to bind. bind resolves the five ids in
 * order and only builds the binding when all of them exist. Otherwise it throws with the resource
 * name of the first id that is missing.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerView;
import com.prisatra.aldio2.R;

public final class ActivityFullscreenVideoBinding implements ViewBinding {
  /**
   * Exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton close;

  @NonNull
  public final PlayerView exoplayer;

  @NonNull
  public final TextView mergeStatus;

  @NonNull
  public final TextView talkerName;

  @NonNull
  public final ConstraintLayout upper;

  /**
   * Private; bind is the sole path to an instance, so every field is non-null.
   */
  private ActivityFullscreenVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton close, @NonNull PlayerView exoplayer, @NonNull TextView mergeStatus,
      @NonNull TextView talkerName, @NonNull ConstraintLayout upper) {
    this.rootView = rootView;
    this.close = close;
    this.exoplayer = exoplayer;
    this.mergeStatus = mergeStatus;
    this.talkerName = talkerName;
    this.upper = upper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFullscreenVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent, so the root's layout_ attributes from the XML get no
    // container to apply to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFullscreenVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when a parent is given; the parent only supplies layout
    // params. addView then attaches on request, and this requires parent to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_fullscreen_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFullscreenVideoBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with id set to that view's id.
    int id;
    missingId: {
      id = R.id.close;
      // The search covers every descendant of rootView, so views nested in upper are found too.
      ImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.exoplayer;
      PlayerView exoplayer = ViewBindings.findChildViewById(rootView, id);
      if (exoplayer == null) {
        break missingId;
      }

      id = R.id.mergeStatus;
      TextView mergeStatus = ViewBindings.findChildViewById(rootView, id);
      if (mergeStatus == null) {
        break missingId;
      }

      id = R.id.talkerName;
      TextView talkerName = ViewBindings.findChildViewById(rootView, id);
      if (talkerName == null) {
        break missingId;
      }

      id = R.id.upper;
      ConstraintLayout upper = ViewBindings.findChildViewById(rootView, id);
      if (upper == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast fails after every lookup has succeeded.
      return new ActivityFullscreenVideoBinding((ConstraintLayout) rootView, close, exoplayer,
          mergeStatus, talkerName, upper);
    }
    // id still holds the last value assigned, which is the view that failed. A missing exoplayer,
    // for instance, is reported as com.prisatra.aldio2:id/exoplayer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
