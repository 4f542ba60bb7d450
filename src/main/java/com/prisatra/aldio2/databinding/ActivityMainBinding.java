/*
 * Binds the views of an inflated activity_main layout, which has a LinearLayout root holding
 * eleven views. Among them are several ImageButtons and AppCompatImageViews, a TextView, a
 * RelativeLayout, a TabLayout and a NonSwipeViewPager. Callers obtain an instance from inflate,
 * which builds the tree, or from bind applied to an existing root. bind resolves the eleven ids
 * one after another and creates the binding only when every view is present. It throws on the
 * first id that is missing, so a returned binding never carries a null field and its references
 * never change afterwards.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.ui.NonSwipeViewPager;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Root of the bound tree, reachable only through getRoot; this is what an activity passes to
   * setContentView.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView alertIcon;

  @NonNull
  public final ImageButton groupIcon;

  @NonNull
  public final ImageButton groupOpen;

  @NonNull
  public final TextView groupText;

  @NonNull
  public final RelativeLayout icon;

  @NonNull
  public final ImageButton limitedIcon;

  @NonNull
  public final ImageButton networkSpeedTestOpen;

  @NonNull
  public final AppCompatImageView peerStatusIcon;

  @NonNull
  public final ImageButton settingButton;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final NonSwipeViewPager viewPager;

  /**
   * Private; the eleven view arguments arrive from bind already checked as non-null, and the order
   * here must match the order of the call in bind.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView alertIcon,
      @NonNull ImageButton groupIcon, @NonNull ImageButton groupOpen, @NonNull TextView groupText,
      @NonNull RelativeLayout icon, @NonNull ImageButton limitedIcon,
      @NonNull ImageButton networkSpeedTestOpen, @NonNull AppCompatImageView peerStatusIcon,
      @NonNull ImageButton settingButton, @NonNull TabLayout tabLayout,
      @NonNull NonSwipeViewPager viewPager) {
    this.rootView = rootView;
    this.alertIcon = alertIcon;
    this.groupIcon = groupIcon;
    this.groupOpen = groupOpen;
    this.groupText = groupText;
    this.icon = icon;
    this.limitedIcon = limitedIcon;
    this.networkSpeedTestOpen = networkSpeedTestOpen;
    this.peerStatusIcon = peerStatusIcon;
    this.settingButton = settingButton;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not applied to any container and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached. A given parent contributes only layout params, and attachment happens
    // through addView afterwards when asked for. attachToParent true therefore needs a non-null
    // parent, or the addView call throws.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with id set to that view's id.
    int id;
    missingId: {
      id = R.id.alertIcon;
      // Lookups search the whole subtree under rootView, not just direct children, so views nested
      // inside icon or any other container still resolve.
      AppCompatImageView alertIcon = ViewBindings.findChildViewById(rootView, id);
      if (alertIcon == null) {
        break missingId;
      }

      id = R.id.groupIcon;
      ImageButton groupIcon = ViewBindings.findChildViewById(rootView, id);
      if (groupIcon == null) {
        break missingId;
      }

      id = R.id.groupOpen;
      ImageButton groupOpen = ViewBindings.findChildViewById(rootView, id);
      if (groupOpen == null) {
        break missingId;
      }

      id = R.id.groupText;
      TextView groupText = ViewBindings.findChildViewById(rootView, id);
      if (groupText == null) {
        break missingId;
      }

      // This id resolves to a RelativeLayout; if the layout gave the id to a view of another type,
      // the assignment on the next line would fail with a ClassCastException.
      id = R.id.icon;
      RelativeLayout icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.limitedIcon;
      ImageButton limitedIcon = ViewBindings.findChildViewById(rootView, id);
      if (limitedIcon == null) {
        break missingId;
      }

      // Each check overwrites id before the lookup, so a failure here leaves id pointing at
      // networkSpeedTestOpen and earlier successes do not affect the message.
      id = R.id.networkSpeedTestOpen;
      ImageButton networkSpeedTestOpen = ViewBindings.findChildViewById(rootView, id);
      if (networkSpeedTestOpen == null) {
        break missingId;
      }

      id = R.id.peerStatusIcon;
      AppCompatImageView peerStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (peerStatusIcon == null) {
        break missingId;
      }

      id = R.id.settingButton;
      ImageButton settingButton = ViewBindings.findChildViewById(rootView, id);
      if (settingButton == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // viewPager is the last lookup. If several views were missing, the message names only the
      // first one in this sequence, so errors may surface one per run.
      id = R.id.viewPager;
      NonSwipeViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws after all eleven lookups have passed.
      return new ActivityMainBinding((LinearLayout) rootView, alertIcon, groupIcon, groupOpen,
          groupText, icon, limitedIcon, networkSpeedTestOpen, peerStatusIcon, settingButton,
          tabLayout, viewPager);
    }
    // getResourceName gives the package:type/entry form, for example
    // com.prisatra.aldio2:id/limitedIcon for a missing limitedIcon. That form lets the message be
    // matched directly to the element in the layout file.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
