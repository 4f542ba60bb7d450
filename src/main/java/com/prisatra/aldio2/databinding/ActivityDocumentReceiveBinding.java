/*
 * Binds the document receive layout: a RelativeLayout root with a close image button, a ListView
 * with id groupList, a send button and a RelativeLayout with id top. inflate builds the layout and
 * passes its root to bind, which resolves the four ids in order and returns the binding only when
 * every one is present.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivityDocumentReceiveBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton closeButton;

  /**
   * The binding sets no adapter; the list shows nothing until the caller gives it one.
   */
  @NonNull
  public final ListView groupList;

  @NonNull
  public final Button sendButton;

  @NonNull
  public final RelativeLayout top;

  private ActivityDocumentReceiveBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton closeButton, @NonNull ListView groupList, @NonNull Button sendButton,
      @NonNull RelativeLayout top) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.groupList = groupList;
    this.sendButton = sendButton;
    this.top = top;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDocumentReceiveBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDocumentReceiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; attaching is done below so the returned binding
    // wraps the layout root, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_document_receive, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDocumentReceiveBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names that view.
    int id;
    missingId: {
      id = R.id.closeButton;
      ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.groupList;
      ListView groupList = ViewBindings.findChildViewById(rootView, id);
      if (groupList == null) {
        break missingId;
      }

      id = R.id.sendButton;
      Button sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      // top is the last lookup, so it is reported as missing only when the three views before it
      // are all present.
      id = R.id.top;
      RelativeLayout top = ViewBindings.findChildViewById(rootView, id);
      if (top == null) {
        break missingId;
      }

      // A root that is not a RelativeLayout fails with ClassCastException here.
      return new ActivityDocumentReceiveBinding((RelativeLayout) rootView, closeButton, groupList,
          sendButton, top);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
