/*
 * Binds the camera preview layout, whose RelativeLayout root holds an image view, a PlayerView,
 * cancel and send image views and two FrameLayouts. inflate builds the layout and passes its root
 * to bind. bind looks up the six ids in order and returns a binding only when all are present;
 * otherwise it throws naming the first absent one.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.exoplayer2.ui.PlayerView;
import com.prisatra.aldio2.R;

public final class ActivityCameraPreviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Declared as AppCompatImageView, so the layout's view with id cancelButton must be that class
   * or a subclass, or bind fails with ClassCastException.
   */
  @NonNull
  public final AppCompatImageView cancelButton;

  @NonNull
  public final FrameLayout cancelLayout;

  /**
   * ExoPlayer's PlayerView; the binding only holds the reference, so attaching a player to it and
   * releasing that player are up to the code using the binding.
   */
  @NonNull
  public final PlayerView exoPlayerView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final AppCompatImageView sendButton;

  @NonNull
  public final FrameLayout sendLayout;

  private ActivityCameraPreviewBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView cancelButton, @NonNull FrameLayout cancelLayout,
      @NonNull PlayerView exoPlayerView, @NonNull ImageView imageView,
      @NonNull AppCompatImageView sendButton, @NonNull FrameLayout sendLayout) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.cancelLayout = cancelLayout;
    this.exoPlayerView = exoPlayerView;
    this.imageView = imageView;
    this.sendButton = sendButton;
    this.sendLayout = sendLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCameraPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCameraPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; attaching happens on the next lines so the
    // returned binding always wraps the layout root. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_camera_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCameraPreviewBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      // Checks run in field order; if both cancelButton and sendButton are absent, the exception
      // names cancelButton.
      id = R.id.cancelButton;
      AppCompatImageView cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cancelLayout;
      FrameLayout cancelLayout = ViewBindings.findChildViewById(rootView, id);
      if (cancelLayout == null) {
        break missingId;
      }

      id = R.id.exoPlayerView;
      PlayerView exoPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (exoPlayerView == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.sendButton;
      AppCompatImageView sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.sendLayout;
      FrameLayout sendLayout = ViewBindings.findChildViewById(rootView, id);
      if (sendLayout == null) {
        break missingId;
      }

      // The root cast happens only after all six lookups succeed, so a wrong root type shows up as
      // ClassCastException rather than as a missing-view error.
      return new ActivityCameraPreviewBinding((RelativeLayout) rootView, cancelButton, cancelLayout,
          exoPlayerView, imageView, sendButton, sendLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
