/*
 * Gives typed access to the seven child views of R.layout.activity_network_speed_test and to its
 * LinearLayout root. inflate creates the tree and hands the root to bind, which finds the views by
 * id in alphabetical order of the field names. bind builds the instance only when all seven are
 * present; otherwise it throws a NullPointerException naming the first missing id. The references
 * are final and are set once by the private constructor.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivityNetworkSpeedTestBinding implements ViewBinding {
  /**
   * The view handed to bind, cast to LinearLayout; a root of another type ends in a
   * ClassCastException at the cast.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final TextView jitter;

  @NonNull
  public final TextView lastUpdate;

  @NonNull
  public final TextView latency;

  @NonNull
  public final TextView networkSpeedStatusDesc;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button updateButton;

  private ActivityNetworkSpeedTestBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton backButton, @NonNull TextView jitter,
      @NonNull TextView lastUpdate, @NonNull TextView latency,
      @NonNull TextView networkSpeedStatusDesc, @NonNull ProgressBar progressBar,
      @NonNull Button updateButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.jitter = jitter;
    this.lastUpdate = lastUpdate;
    this.latency = latency;
    this.networkSpeedStatusDesc = networkSpeedStatusDesc;
    this.progressBar = progressBar;
    this.updateButton = updateButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root is neither attached nor given layout params from a container.
   */
  @NonNull
  public static ActivityNetworkSpeedTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNetworkSpeedTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is kept out of the inflater call. A given parent only supplies layout params, and
    // the addView below attaches the root, so bind gets the layout's own root.
    View root = inflater.inflate(R.layout.activity_network_speed_test, parent, false);
    // A true attachToParent with a null parent fails here with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNetworkSpeedTestBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If jitter and latency are both absent, id is R.id.jitter when the block is left. The message
    // names jitter, and latency is never searched for.
    missingId: {
      id = R.id.backButton;
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.jitter;
      TextView jitter = ViewBindings.findChildViewById(rootView, id);
      if (jitter == null) {
        break missingId;
      }

      id = R.id.lastUpdate;
      TextView lastUpdate = ViewBindings.findChildViewById(rootView, id);
      if (lastUpdate == null) {
        break missingId;
      }

      id = R.id.latency;
      TextView latency = ViewBindings.findChildViewById(rootView, id);
      if (latency == null) {
        break missingId;
      }

      id = R.id.networkSpeedStatusDesc;
      TextView networkSpeedStatusDesc = ViewBindings.findChildViewById(rootView, id);
      if (networkSpeedStatusDesc == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.updateButton;
      Button updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      return new ActivityNetworkSpeedTestBinding((LinearLayout) rootView, backButton, jitter,
          lastUpdate, latency, networkSpeedStatusDesc, progressBar, updateButton);
    }
    // getResourceName turns the failed id into its full resource name; an id with no name makes it
    // throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
