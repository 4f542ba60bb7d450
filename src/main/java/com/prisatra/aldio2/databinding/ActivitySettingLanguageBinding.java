/*
 * Binds the language settings layout to typed view references. The inflate overloads build the
 * view tree from that layout and pass its root to bind. bind finds the back button, the list and
 * the title by id and hands them to the private constructor. A binding can only be obtained
 * through these static methods, and a missing view throws an exception instead of leaving a null
 * field.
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

public final class ActivitySettingLanguageBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, typed as LinearLayout because bind casts the root to
   * that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageButton backButton;

  @NonNull
  public final ListView languageList;

  @NonNull
  public final TextView rootSettingTitle;

  private ActivitySettingLanguageBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageButton backButton, @NonNull ListView languageList,
      @NonNull TextView rootSettingTitle) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.languageList = languageList;
    this.rootSettingTitle = rootSettingTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the returned root is attached nowhere until the caller adds
   * it to a hierarchy.
   */
  @NonNull
  public static ActivitySettingLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false so that the layout's own root, not the parent, reaches
    // bind. A non-null parent still supplies layout parameters, and the manual addView needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_setting_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingLanguageBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.backButton;
      AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.languageList;
      ListView languageList = ViewBindings.findChildViewById(rootView, id);
      if (languageList == null) {
        break missingId;
      }

      id = R.id.rootSettingTitle;
      TextView rootSettingTitle = ViewBindings.findChildViewById(rootView, id);
      if (rootSettingTitle == null) {
        break missingId;
      }

      // The cast needs the root to be a LinearLayout; any other root class throws
      // ClassCastException here.
      return new ActivitySettingLanguageBinding((LinearLayout) rootView, backButton, languageList,
          rootSettingTitle);
    }
    // id still holds the id whose lookup failed, so its resource name goes into the message. For
    // example, the message ends in id/languageList when only the list is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
