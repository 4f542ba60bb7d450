/*
 * Binds the dialog_member_menu layout to fields for its close icon, member name, peer status icon,
 * and four entries (favorite, location, peerToPeer, phone). Each entry is exposed as a
 * LinearLayout together with its own icon and text view. inflate builds the layout and delegates
 * to bind, which requires all fifteen views and throws on the first one missing. Unlike the dialog
 * bindings, the root here is a LinearLayout.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class DialogMemberMenuBinding implements ViewBinding {
  /**
   * The field is declared as LinearLayout so getRoot can return that type directly without a cast
   * at the call site.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView closeMemberMenu;

  @NonNull
  public final LinearLayout favorite;

  @NonNull
  public final AppCompatImageView favoriteIcon;

  @NonNull
  public final TextView favoriteText;

  @NonNull
  public final LinearLayout location;

  @NonNull
  public final AppCompatImageView locationIcon;

  @NonNull
  public final TextView locationText;

  @NonNull
  public final TextView memberMenuName;

  @NonNull
  public final AppCompatImageView peerStatus;

  @NonNull
  public final LinearLayout peerToPeer;

  @NonNull
  public final AppCompatImageView peerToPeerIcon;

  @NonNull
  public final TextView peerToPeerText;

  @NonNull
  public final LinearLayout phone;

  @NonNull
  public final AppCompatImageView phoneIcon;

  @NonNull
  public final TextView phoneText;

  /**
   * The constructor is private and does no checks of its own; bind is the only caller and has
   * already rejected any null view.
   */
  private DialogMemberMenuBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView closeMemberMenu, @NonNull LinearLayout favorite,
      @NonNull AppCompatImageView favoriteIcon, @NonNull TextView favoriteText,
      @NonNull LinearLayout location, @NonNull AppCompatImageView locationIcon,
      @NonNull TextView locationText, @NonNull TextView memberMenuName,
      @NonNull AppCompatImageView peerStatus, @NonNull LinearLayout peerToPeer,
      @NonNull AppCompatImageView peerToPeerIcon, @NonNull TextView peerToPeerText,
      @NonNull LinearLayout phone, @NonNull AppCompatImageView phoneIcon,
      @NonNull TextView phoneText) {
    this.rootView = rootView;
    this.closeMemberMenu = closeMemberMenu;
    this.favorite = favorite;
    this.favoriteIcon = favoriteIcon;
    this.favoriteText = favoriteText;
    this.location = location;
    this.locationIcon = locationIcon;
    this.locationText = locationText;
    this.memberMenuName = memberMenuName;
    this.peerStatus = peerStatus;
    this.peerToPeer = peerToPeer;
    this.peerToPeerIcon = peerToPeerIcon;
    this.peerToPeerText = peerToPeerText;
    this.phone = phone;
    this.phoneIcon = phoneIcon;
    this.phoneText = phoneText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMemberMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMemberMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater returning this layout's root; addView then attaches it only when
    // the caller asks.
    View root = inflater.inflate(R.layout.dialog_member_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMemberMenuBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    // Fifteen lookups run in declaration order, and each sets id before searching so a break
    // reports the right view. For example, if phone exists but phoneIcon does not, id is
    // R.id.phoneIcon when the block exits, and phoneText is never checked.
    missingId: {
      // This resource is close_member_menu in snake case, as is member_menu_name below, while the
      // other IDs match their field names. Layout IDs must keep these exact names for the lookups
      // to succeed.
      id = R.id.close_member_menu;
      AppCompatImageView closeMemberMenu = ViewBindings.findChildViewById(rootView, id);
      if (closeMemberMenu == null) {
        break missingId;
      }

      id = R.id.favorite;
      LinearLayout favorite = ViewBindings.findChildViewById(rootView, id);
      if (favorite == null) {
        break missingId;
      }

      id = R.id.favoriteIcon;
      AppCompatImageView favoriteIcon = ViewBindings.findChildViewById(rootView, id);
      if (favoriteIcon == null) {
        break missingId;
      }

      id = R.id.favoriteText;
      TextView favoriteText = ViewBindings.findChildViewById(rootView, id);
      if (favoriteText == null) {
        break missingId;
      }

      id = R.id.location;
      LinearLayout location = ViewBindings.findChildViewById(rootView, id);
      if (location == null) {
        break missingId;
      }

      id = R.id.locationIcon;
      AppCompatImageView locationIcon = ViewBindings.findChildViewById(rootView, id);
      if (locationIcon == null) {
        break missingId;
      }

      id = R.id.locationText;
      TextView locationText = ViewBindings.findChildViewById(rootView, id);
      if (locationText == null) {
        break missingId;
      }

      id = R.id.member_menu_name;
      TextView memberMenuName = ViewBindings.findChildViewById(rootView, id);
      if (memberMenuName == null) {
        break missingId;
      }

      id = R.id.peerStatus;
      AppCompatImageView peerStatus = ViewBindings.findChildViewById(rootView, id);
      if (peerStatus == null) {
        break missingId;
      }

      id = R.id.peerToPeer;
      LinearLayout peerToPeer = ViewBindings.findChildViewById(rootView, id);
      if (peerToPeer == null) {
        break missingId;
      }

      id = R.id.peerToPeerIcon;
      AppCompatImageView peerToPeerIcon = ViewBindings.findChildViewById(rootView, id);
      if (peerToPeerIcon == null) {
        break missingId;
      }

      id = R.id.peerToPeerText;
      TextView peerToPeerText = ViewBindings.findChildViewById(rootView, id);
      if (peerToPeerText == null) {
        break missingId;
      }

      id = R.id.phone;
      LinearLayout phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.phoneIcon;
      AppCompatImageView phoneIcon = ViewBindings.findChildViewById(rootView, id);
      if (phoneIcon == null) {
        break missingId;
      }

      id = R.id.phoneText;
      TextView phoneText = ViewBindings.findChildViewById(rootView, id);
      if (phoneText == null) {
        break missingId;
      }

      // The root is cast to LinearLayout. A layout whose top-level view is another type throws
      // ClassCastException here, even after every lookup has succeeded.
      return new DialogMemberMenuBinding((LinearLayout) rootView, closeMemberMenu, favorite,
          favoriteIcon, favoriteText, location, locationIcon, locationText, memberMenuName,
          peerStatus, peerToPeer, peerToPeerIcon, peerToPeerText, phone, phoneIcon, phoneText);
    }
    // Only a break reaches this line, so the resource name always belongs to a view that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
