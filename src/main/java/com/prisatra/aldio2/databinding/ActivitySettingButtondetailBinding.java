/*
 * Connects the activity_setting_buttondetail layout to its LinearLayout root and three typed
 * children: a ListView, an image button and a TextView. Both inflation paths end in bind, which
 * returns a fully filled instance or throws for the first id it cannot find.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

/**
 * Setting button detail
 */
public final class ActivitySettingButtondetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView actionList;

  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final TextView rootSettingTitle;

  /**
   * Private, so an instance exists only after bind has found all three views and every field is
   * non-null.
   */
  private ActivitySettingButtondetailBinding(@NonNull LinearLayout rootView,
      @NonNull ListView actionList, @NonNull AppCompatImageButton backButton,
      @NonNull TextView rootSettingTitle) {
    this.rootView = rootView;
    this.actionList = actionList;
    this.backButton = backButton;
    this.rootSettingTitle = rootSettingTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingButtondetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingButtondetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's LayoutParams here. Attaching happens separately, so bind
    // gets the inflated layout root and not the parent; attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_setting_buttondetail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingButtondetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Searches run in the order actionList, backButton, rootSettingTitle. If actionList is present
    // but backButton is not, the block exits with id equal to R.id.backButton, and
    // rootSettingTitle is never checked.
    missingId: {
      id = R.id.actionList;
      ListView actionList = ViewBindings.findChildViewById(rootView, id);
      if (actionList == null) {
        break missingId;
      }

      id = R.id.backButton;
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.rootSettingTitle;
      TextView rootSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (rootSettingTitle == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException, even after all
      // three children were found.
      return new ActivitySettingButtondetailBinding((LinearLayout) rootView, actionList, backButton,
          rootSettingTitle);
    }
    // Resolving the remaining id to its resource name lets the message show which view was missing
    // instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
