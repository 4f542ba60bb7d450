/*
 * Inflates or wraps R.layout.fragment_chat and exposes ten of its views as typed fields, one of
 * them a nested FilterSettingLabelBinding. bind looks ids up in field order and stops at the first
 * missing one, throwing a NullPointerException that names it. The nested binding is built in the
 * middle of that sequence by FilterSettingLabelBinding.bind, which runs its own check. Callers get
 * either a binding with every field set or an exception, never a partial binding.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prisatra.aldio2.R;

/**
 * Holds the views of R.layout.fragment_chat. includeFilterSetting is the included
 * filter_setting_label layout, bound through FilterSettingLabelBinding.
 */
public final class FragmentChatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView backgroundText;

  @NonNull
  public final ConstraintLayout constraintLayout;

  @NonNull
  public final RelativeLayout dateLabel;

  @NonNull
  public final EditText editText;

  @NonNull
  public final LinearLayout editTextArea;

  @NonNull
  public final FloatingActionButton fab;

  /**
   * This is not a view but the binding of the included label layout; its getRoot() is the view
   * carrying the include id.
   */
  @NonNull
  public final FilterSettingLabelBinding includeFilterSetting;

  @NonNull
  public final ImageButton plusButton;

  @NonNull
  public final RecyclerView recyclerView1;

  @NonNull
  public final RelativeLayout scrollNew;

  private FragmentChatBinding(@NonNull LinearLayout rootView, @NonNull TextView backgroundText,
      @NonNull ConstraintLayout constraintLayout, @NonNull RelativeLayout dateLabel,
      @NonNull EditText editText, @NonNull LinearLayout editTextArea,
      @NonNull FloatingActionButton fab, @NonNull FilterSettingLabelBinding includeFilterSetting,
      @NonNull ImageButton plusButton, @NonNull RecyclerView recyclerView1,
      @NonNull RelativeLayout scrollNew) {
    this.rootView = rootView;
    this.backgroundText = backgroundText;
    this.constraintLayout = constraintLayout;
    this.dateLabel = dateLabel;
    this.editText = editText;
    this.editTextArea = editTextArea;
    this.fab = fab;
    this.includeFilterSetting = includeFilterSetting;
    this.plusButton = plusButton;
    this.recyclerView1 = recyclerView1;
    this.scrollNew = scrollNew;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentChatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params to the root here. Adding the root is left to
    // attachToParent, which then needs parent to be non-null.
    View root = inflater.inflate(R.layout.fragment_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentChatBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.backgroundText;
      TextView backgroundText = ViewBindings.findChildViewById(rootView, id);
      if (backgroundText == null) {
        break missingId;
      }

      id = R.id.constraintLayout;
      ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout == null) {
        break missingId;
      }

      id = R.id.dateLabel;
      RelativeLayout dateLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateLabel == null) {
        break missingId;
      }

      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.editTextArea;
      LinearLayout editTextArea = ViewBindings.findChildViewById(rootView, id);
      if (editTextArea == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.includeFilterSetting;
      // Looked up as a plain View because an include id lands on the included layout's root, whose
      // type is set by filter_setting_label and not by this layout.
      View includeFilterSetting = ViewBindings.findChildViewById(rootView, id);
      if (includeFilterSetting == null) {
        break missingId;
      }
      // If the included layout lacks filterOptionText, this nested bind throws first and its
      // message names filterOptionText, not includeFilterSetting. At that point plusButton,
      // recyclerView1 and scrollNew have not been checked yet.
      FilterSettingLabelBinding binding_includeFilterSetting =
          FilterSettingLabelBinding.bind(includeFilterSetting);

      id = R.id.plusButton;
      ImageButton plusButton = ViewBindings.findChildViewById(rootView, id);
      if (plusButton == null) {
        break missingId;
      }

      id = R.id.recyclerView1;
      RecyclerView recyclerView1 = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView1 == null) {
        break missingId;
      }

      // scrollNew is the last id checked, so a layout missing both it and editText reports only
      // editText.
      id = R.id.scrollNew;
      RelativeLayout scrollNew = ViewBindings.findChildViewById(rootView, id);
      if (scrollNew == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded; the root must be a LinearLayout or the cast
      // throws ClassCastException.
      return new FragmentChatBinding((LinearLayout) rootView, backgroundText, constraintLayout,
          dateLabel, editText, editTextArea, fab, binding_includeFilterSetting, plusButton,
          recyclerView1, scrollNew);
    }
    // id still holds the first id that was missing in lookup order, and getResourceName gives its
    // full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
