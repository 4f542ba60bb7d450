/*
 * Binds the code scanner layout: a ConstraintLayout root with back and login buttons, a
 * SurfaceView with id overlaySurface and a CameraX PreviewView. inflate builds the layout and
 * passes its root to bind, which resolves the four ids in order and returns the binding or throws
 * naming the first absent one.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivityCodeScannerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final Button loginButton;

  /**
   * A plain SurfaceView; the binding does not touch its surface, so any drawing on it and its
   * holder callbacks belong to the caller.
   */
  @NonNull
  public final SurfaceView overlaySurface;

  /**
   * CameraX view that shows the camera stream once a Preview use case is given its surface
   * provider; the binding only holds the reference.
   */
  @NonNull
  public final PreviewView previewView;

  private ActivityCodeScannerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button backButton, @NonNull Button loginButton,
      @NonNull SurfaceView overlaySurface, @NonNull PreviewView previewView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.loginButton = loginButton;
    this.overlaySurface = overlaySurface;
    this.previewView = previewView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCodeScannerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCodeScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done below rather than by the inflater so bind always gets the layout root;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_code_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCodeScannerBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.backButton;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.overlaySurface;
      SurfaceView overlaySurface = ViewBindings.findChildViewById(rootView, id);
      if (overlaySurface == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other type fails with ClassCastException here,
      // after all four lookups.
      return new ActivityCodeScannerBinding((ConstraintLayout) rootView, backButton, loginButton,
          overlaySurface, previewView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
