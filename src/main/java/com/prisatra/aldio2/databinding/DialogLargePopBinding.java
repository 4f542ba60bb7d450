/*
 * Holds typed references to every view in the dialog_large_pop layout, so callers reach them as
 * fields instead of looking each one up. An instance comes either from inflate, which builds the
 * layout and then binds it, or from bind on a view tree that already exists. Both paths end in
 * bind, which resolves each required child once and passes them to the private constructor. After
 * that the object only stores references, and getRoot returns the top-level view for a dialog or
 * parent to show.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class DialogLargePopBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView groupIcon;

  @NonNull
  public final RelativeLayout groupLayout;

  @NonNull
  public final TextView groupName;

  /**
   * This is the same object as the root view, not a separate child: bind assigns it from rootView
   * directly instead of searching for it.
   */
  @NonNull
  public final RelativeLayout largePopupLayout;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ImageView newImage;

  @NonNull
  public final AppCompatTextView newMessage;

  @NonNull
  public final Button okButton;

  @NonNull
  public final RelativeLayout section1;

  @NonNull
  public final FrameLayout section2;

  @NonNull
  public final FrameLayout section3;

  @NonNull
  public final TextView sendTime;

  @NonNull
  public final TextView userName;

  /**
   * The constructor is private, so instances come only from bind, which has already confirmed that
   * every argument was found. It stores the references without further checks.
   */
  private DialogLargePopBinding(@NonNull RelativeLayout rootView, @NonNull ImageView groupIcon,
      @NonNull RelativeLayout groupLayout, @NonNull TextView groupName,
      @NonNull RelativeLayout largePopupLayout, @NonNull ImageView logo,
      @NonNull ImageView newImage, @NonNull AppCompatTextView newMessage, @NonNull Button okButton,
      @NonNull RelativeLayout section1, @NonNull FrameLayout section2,
      @NonNull FrameLayout section3, @NonNull TextView sendTime, @NonNull TextView userName) {
    this.rootView = rootView;
    this.groupIcon = groupIcon;
    this.groupLayout = groupLayout;
    this.groupName = groupName;
    this.largePopupLayout = largePopupLayout;
    this.logo = logo;
    this.newImage = newImage;
    this.newMessage = newMessage;
    this.okButton = okButton;
    this.section1 = section1;
    this.section2 = section2;
    this.section3 = section3;
    this.sendTime = sendTime;
    this.userName = userName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLargePopBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to resolve the root's layout parameters
    // against, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLargePopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // This always passes false and attaches by hand below. That way the inflater returns the
    // layout's own root rather than the parent, which is the view bind expects.
    View root = inflater.inflate(R.layout.dialog_large_pop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLargePopBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Each lookup sets id before it searches, so when one fails the break leaves id naming that
    // view. The order here decides which ID is reported when several are missing. For example, if
    // groupIcon and groupLayout are found but groupName is absent, id becomes R.id.groupName and
    // the block exits before logo is tried.
    missingId: {
      id = R.id.groupIcon;
      ImageView groupIcon = ViewBindings.findChildViewById(rootView, id);
      if (groupIcon == null) {
        break missingId;
      }

      id = R.id.groupLayout;
      RelativeLayout groupLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupLayout == null) {
        break missingId;
      }

      id = R.id.groupName;
      TextView groupName = ViewBindings.findChildViewById(rootView, id);
      if (groupName == null) {
        break missingId;
      }

      // The root is taken here rather than searched for. The cast throws ClassCastException if the
      // root is not a RelativeLayout, and that happens before the remaining lookups run.
      RelativeLayout largePopupLayout = (RelativeLayout) rootView;

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.newImage;
      ImageView newImage = ViewBindings.findChildViewById(rootView, id);
      if (newImage == null) {
        break missingId;
      }

      id = R.id.newMessage;
      AppCompatTextView newMessage = ViewBindings.findChildViewById(rootView, id);
      if (newMessage == null) {
        break missingId;
      }

      id = R.id.okButton;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.section1;
      RelativeLayout section1 = ViewBindings.findChildViewById(rootView, id);
      if (section1 == null) {
        break missingId;
      }

      id = R.id.section2;
      FrameLayout section2 = ViewBindings.findChildViewById(rootView, id);
      if (section2 == null) {
        break missingId;
      }

      id = R.id.section3;
      FrameLayout section3 = ViewBindings.findChildViewById(rootView, id);
      if (section3 == null) {
        break missingId;
      }

      id = R.id.sendTime;
      TextView sendTime = ViewBindings.findChildViewById(rootView, id);
      if (sendTime == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // This is reached only after all twelve lookups succeed. The root is passed twice: once as
      // rootView and once, through largePopupLayout, as a public field.
      return new DialogLargePopBinding((RelativeLayout) rootView, groupIcon, groupLayout, groupName,
          largePopupLayout, logo, newImage, newMessage, okButton, section1, section2, section3,
          sendTime, userName);
    }
    // The failing ID is turned into its full resource name so the message says which view the
    // layout lacks. This runs only when the labeled block was left by a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
