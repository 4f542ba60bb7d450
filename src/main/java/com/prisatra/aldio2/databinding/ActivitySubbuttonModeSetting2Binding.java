/*
 * Binds the activity_subbutton_mode_setting2 layout, a LinearLayout root holding a TextView, a
 * ListView and an image button, to typed fields. inflate builds the view tree and bind resolves
 * the three children by id. If any child is absent, bind throws a NullPointerException carrying
 * the first missing id's resource name.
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

public final class ActivitySubbuttonModeSetting2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The field name matches the view id, so it stays capitalised as Title.
   */
  @NonNull
  public final TextView Title;

  @NonNull
  public final ListView actionList;

  @NonNull
  public final AppCompatImageButton backButton;

  /**
   * Private, and reached only from bind after all three lookups succeeded, so no field is ever
   * null.
   */
  private ActivitySubbuttonModeSetting2Binding(@NonNull LinearLayout rootView,
      @NonNull TextView Title, @NonNull ListView actionList,
      @NonNull AppCompatImageButton backButton) {
    this.rootView = rootView;
    this.Title = Title;
    this.actionList = actionList;
    this.backButton = backButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySubbuttonModeSetting2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySubbuttonModeSetting2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the call returns the new root and not the parent. Attachment,
    // when requested, is done by hand next.
    View root = inflater.inflate(R.layout.activity_subbutton_mode_setting2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySubbuttonModeSetting2Binding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in field order. If both Title and actionList are missing, the error names
      // Title only.
      id = R.id.Title;
      TextView Title = ViewBindings.findChildViewById(rootView, id);
      if (Title == null) {
        break missingId;
      }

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

      // The unchecked cast requires the layout's root to be a LinearLayout, or ClassCastException
      // is thrown here.
      return new ActivitySubbuttonModeSetting2Binding((LinearLayout) rootView, Title, actionList,
          backButton);
    }
    // Reached only through a break, with id still naming the failed lookup, and turned into a
    // resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
