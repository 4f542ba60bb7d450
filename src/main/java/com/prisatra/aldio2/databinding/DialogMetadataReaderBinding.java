/*
 * Binds the dialog_metadata_reader layout under a FrameLayout root. It exposes two buttons (close
 * and scanAll) and two SurfaceViews (overlaySurface and previewSurface) as fields. inflate builds
 * the layout and passes it to bind, which verifies all four children exist before creating the
 * binding.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class DialogMetadataReaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button close;

  @NonNull
  public final SurfaceView overlaySurface;

  @NonNull
  public final SurfaceView previewSurface;

  @NonNull
  public final Button scanAll;

  private DialogMetadataReaderBinding(@NonNull FrameLayout rootView, @NonNull Button close,
      @NonNull SurfaceView overlaySurface, @NonNull SurfaceView previewSurface,
      @NonNull Button scanAll) {
    this.rootView = rootView;
    this.close = close;
    this.overlaySurface = overlaySurface;
    this.previewSurface = previewSurface;
    this.scanAll = scanAll;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMetadataReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMetadataReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so the returned view is its own root; attaching, if
    // requested, happens only after that.
    View root = inflater.inflate(R.layout.dialog_metadata_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMetadataReaderBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Lookups go close, overlaySurface, previewSurface, scanAll. The first one absent sets the
    // reported ID and skips the rest, so a layout missing both surfaces reports only
    // overlaySurface.
    missingId: {
      id = R.id.close;
      Button close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.overlaySurface;
      SurfaceView overlaySurface = ViewBindings.findChildViewById(rootView, id);
      if (overlaySurface == null) {
        break missingId;
      }

      id = R.id.previewSurface;
      SurfaceView previewSurface = ViewBindings.findChildViewById(rootView, id);
      if (previewSurface == null) {
        break missingId;
      }

      id = R.id.scanAll;
      Button scanAll = ViewBindings.findChildViewById(rootView, id);
      if (scanAll == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed, which matches the declared type
      // returned by getRoot.
      return new DialogMetadataReaderBinding((FrameLayout) rootView, close, overlaySurface,
          previewSurface, scanAll);
    }
    // The missing ID is resolved to its resource name so the exception says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
