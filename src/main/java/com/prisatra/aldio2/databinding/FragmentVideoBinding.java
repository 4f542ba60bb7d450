/*
 * Gives typed access to the views of layout R.layout.fragment_video. Both inflate methods build
 * the view tree and pass it to bind. bind looks up 25 child views by id and passes them, with the
 * root, to the private constructor. A field is only set after its lookup returned non-null, and
 * each field is final, so holders never need null checks. If any view is missing, bind throws
 * instead of returning a partial object. The class holds no other state, and each inflate or bind
 * call makes a new instance.
 */
package com.prisatra.aldio2.databinding;

import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;
import com.prisatra.aldio2.ui.video.RotationAwareLayout;
import com.prisatra.aldiov2engine.excamera.UVCCameraUtil.VelbemexCameraTextureView;
import com.prisatra.aldiov2engine.excamera.UVCCameraUtil.XactiCameraTextureView;

/** Video fragment. */
public final class FragmentVideoBinding implements ViewBinding {
  /**
   * Top view of the tree, kept private and exposed only through getRoot. bind casts the view it
   * receives to RelativeLayout before storing it here.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RotationAwareLayout VelbemexCameraLayout;

  @NonNull
  public final VelbemexCameraTextureView VelbemexCameraView;

  /**
   * The field has the same simple name as its type. Java tells them apart by context, which is why
   * bind can declare a local with both names on one line.
   */
  @NonNull
  public final GLSurfaceView GLSurfaceView;

  @NonNull
  public final RotationAwareLayout XactiCameraLayout;

  @NonNull
  public final XactiCameraTextureView XactiCameraView;

  @NonNull
  public final ConstraintLayout infoLayout;

  @NonNull
  public final FrameLayout invertButton;

  @NonNull
  public final AppCompatImageView invertIcon;

  @NonNull
  public final FrameLayout lightButton;

  @NonNull
  public final AppCompatImageView lightIcon;

  @NonNull
  public final FrameLayout liveButton;

  @NonNull
  public final AppCompatImageView liveButtonImageView;

  @NonNull
  public final RotationAwareLayout liveLayout;

  @NonNull
  public final RotationAwareLayout previewLayout;

  @NonNull
  public final TextView recCaption;

  @NonNull
  public final FrameLayout recIcon;

  @NonNull
  public final FrameLayout rotateButton;

  @NonNull
  public final TextView senderName;

  @NonNull
  public final FrameLayout stretch;

  @NonNull
  public final FrameLayout talkButtonVideo;

  @NonNull
  public final TextureView textureView;

  @NonNull
  public final ConstraintLayout timestampFrame;

  @NonNull
  public final TextView timestampText;

  @NonNull
  public final LinearLayout videoInformation;

  @NonNull
  public final TextView videoInformationText;

  /**
   * Private, so the only way to get an instance is through bind, which has already checked every
   * argument for null. The constructor itself only stores references and checks nothing.
   */
  private FragmentVideoBinding(@NonNull RelativeLayout rootView,
      @NonNull RotationAwareLayout VelbemexCameraLayout,
      @NonNull VelbemexCameraTextureView VelbemexCameraView, @NonNull GLSurfaceView GLSurfaceView,
      @NonNull RotationAwareLayout XactiCameraLayout,
      @NonNull XactiCameraTextureView XactiCameraView, @NonNull ConstraintLayout infoLayout,
      @NonNull FrameLayout invertButton, @NonNull AppCompatImageView invertIcon,
      @NonNull FrameLayout lightButton, @NonNull AppCompatImageView lightIcon,
      @NonNull FrameLayout liveButton, @NonNull AppCompatImageView liveButtonImageView,
      @NonNull RotationAwareLayout liveLayout, @NonNull RotationAwareLayout previewLayout,
      @NonNull TextView recCaption, @NonNull FrameLayout recIcon, @NonNull FrameLayout rotateButton,
      @NonNull TextView senderName, @NonNull FrameLayout stretch,
      @NonNull FrameLayout talkButtonVideo, @NonNull TextureView textureView,
      @NonNull ConstraintLayout timestampFrame, @NonNull TextView timestampText,
      @NonNull LinearLayout videoInformation, @NonNull TextView videoInformationText) {
    this.rootView = rootView;
    this.VelbemexCameraLayout = VelbemexCameraLayout;
    this.VelbemexCameraView = VelbemexCameraView;
    this.GLSurfaceView = GLSurfaceView;
    this.XactiCameraLayout = XactiCameraLayout;
    this.XactiCameraView = XactiCameraView;
    this.infoLayout = infoLayout;
    this.invertButton = invertButton;
    this.invertIcon = invertIcon;
    this.lightButton = lightButton;
    this.lightIcon = lightIcon;
    this.liveButton = liveButton;
    this.liveButtonImageView = liveButtonImageView;
    this.liveLayout = liveLayout;
    this.previewLayout = previewLayout;
    this.recCaption = recCaption;
    this.recIcon = recIcon;
    this.rotateButton = rotateButton;
    this.senderName = senderName;
    this.stretch = stretch;
    this.talkButtonVideo = talkButtonVideo;
    this.textureView = textureView;
    this.timestampFrame = timestampFrame;
    this.timestampText = timestampText;
    this.videoInformation = videoInformation;
    this.videoInformationText = videoInformationText;
  }

  /**
   * Returns the stored root as a RelativeLayout, so callers can use that type without a cast.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Calls the three-argument form with parent null and attachToParent false. The new tree is not
   * attached anywhere, and the caller must add getRoot() to a hierarchy itself.
   */
  @NonNull
  public static FragmentVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates a fresh tree on each call and binds it. When attachToParent is true, parent must not
   * be null, because parent.addView is then called on it.
   */
  @NonNull
  public static FragmentVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. Passing parent still lets LayoutInflater build
    // layout params for the root that match the parent's type.
    View root = inflater.inflate(R.layout.fragment_video, parent, false);
    // Attaching is done by hand after inflation, so the root joins the parent as its last child
    // before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child by id in a fixed order and either returns a complete binding or
   * throws. Nothing is cached, so binding the same view twice gives two objects that point to the
   * same views.
   */
  @NonNull
  public static FragmentVideoBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // The block can only end normally through the return at its bottom, and every break lands on
    // the throw after it. Lookups stop at the first null, so only the first missing view in this
    // order is reported. For example, if invertButton is absent, the six lookups before it
    // succeed, id holds R.id.invertButton at the break, and the later views are never checked.
    missingId: {
      // id is set before each lookup, so it always names the view whose check failed when break
      // runs.
      id = R.id.VelbemexCameraLayout;
      RotationAwareLayout VelbemexCameraLayout = ViewBindings.findChildViewById(rootView, id);
      if (VelbemexCameraLayout == null) {
        break missingId;
      }

      id = R.id.VelbemexCameraView;
      VelbemexCameraTextureView VelbemexCameraView = ViewBindings.findChildViewById(rootView, id);
      if (VelbemexCameraView == null) {
        break missingId;
      }

      id = R.id.GLSurfaceView;
      GLSurfaceView GLSurfaceView = ViewBindings.findChildViewById(rootView, id);
      if (GLSurfaceView == null) {
        break missingId;
      }

      id = R.id.XactiCameraLayout;
      RotationAwareLayout XactiCameraLayout = ViewBindings.findChildViewById(rootView, id);
      if (XactiCameraLayout == null) {
        break missingId;
      }

      id = R.id.XactiCameraView;
      XactiCameraTextureView XactiCameraView = ViewBindings.findChildViewById(rootView, id);
      if (XactiCameraView == null) {
        break missingId;
      }

      id = R.id.infoLayout;
      ConstraintLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
      if (infoLayout == null) {
        break missingId;
      }

      id = R.id.invertButton;
      FrameLayout invertButton = ViewBindings.findChildViewById(rootView, id);
      if (invertButton == null) {
        break missingId;
      }

      id = R.id.invertIcon;
      AppCompatImageView invertIcon = ViewBindings.findChildViewById(rootView, id);
      if (invertIcon == null) {
        break missingId;
      }

      id = R.id.lightButton;
      FrameLayout lightButton = ViewBindings.findChildViewById(rootView, id);
      if (lightButton == null) {
        break missingId;
      }

      id = R.id.lightIcon;
      AppCompatImageView lightIcon = ViewBindings.findChildViewById(rootView, id);
      if (lightIcon == null) {
        break missingId;
      }

      id = R.id.liveButton;
      FrameLayout liveButton = ViewBindings.findChildViewById(rootView, id);
      if (liveButton == null) {
        break missingId;
      }

      id = R.id.liveButtonImageView;
      AppCompatImageView liveButtonImageView = ViewBindings.findChildViewById(rootView, id);
      if (liveButtonImageView == null) {
        break missingId;
      }

      id = R.id.liveLayout;
      RotationAwareLayout liveLayout = ViewBindings.findChildViewById(rootView, id);
      if (liveLayout == null) {
        break missingId;
      }

      id = R.id.previewLayout;
      RotationAwareLayout previewLayout = ViewBindings.findChildViewById(rootView, id);
      if (previewLayout == null) {
        break missingId;
      }

      id = R.id.recCaption;
      TextView recCaption = ViewBindings.findChildViewById(rootView, id);
      if (recCaption == null) {
        break missingId;
      }

      id = R.id.recIcon;
      FrameLayout recIcon = ViewBindings.findChildViewById(rootView, id);
      if (recIcon == null) {
        break missingId;
      }

      id = R.id.rotateButton;
      FrameLayout rotateButton = ViewBindings.findChildViewById(rootView, id);
      if (rotateButton == null) {
        break missingId;
      }

      id = R.id.senderName;
      TextView senderName = ViewBindings.findChildViewById(rootView, id);
      if (senderName == null) {
        break missingId;
      }

      id = R.id.stretch;
      FrameLayout stretch = ViewBindings.findChildViewById(rootView, id);
      if (stretch == null) {
        break missingId;
      }

      id = R.id.talkButtonVideo;
      FrameLayout talkButtonVideo = ViewBindings.findChildViewById(rootView, id);
      if (talkButtonVideo == null) {
        break missingId;
      }

      id = R.id.textureView;
      TextureView textureView = ViewBindings.findChildViewById(rootView, id);
      if (textureView == null) {
        break missingId;
      }

      id = R.id.timestampFrame;
      ConstraintLayout timestampFrame = ViewBindings.findChildViewById(rootView, id);
      if (timestampFrame == null) {
        break missingId;
      }

      id = R.id.timestampText;
      TextView timestampText = ViewBindings.findChildViewById(rootView, id);
      if (timestampText == null) {
        break missingId;
      }

      id = R.id.videoInformation;
      LinearLayout videoInformation = ViewBindings.findChildViewById(rootView, id);
      if (videoInformation == null) {
        break missingId;
      }

      id = R.id.videoInformationText;
      TextView videoInformationText = ViewBindings.findChildViewById(rootView, id);
      if (videoInformationText == null) {
        break missingId;
      }

      // Reached only when all 25 lookups returned non-null. If the passed view is not a
      // RelativeLayout, the cast throws ClassCastException rather than the NullPointerException
      // below.
      return new FragmentVideoBinding((RelativeLayout) rootView, VelbemexCameraLayout,
          VelbemexCameraView, GLSurfaceView, XactiCameraLayout, XactiCameraView, infoLayout,
          invertButton, invertIcon, lightButton, lightIcon, liveButton, liveButtonImageView,
          liveLayout, previewLayout, recCaption, recIcon, rotateButton, senderName, stretch,
          talkButtonVideo, textureView, timestampFrame, timestampText, videoInformation,
          videoInformationText);
    }
    // The label and this local share the name missingId without a clash, because Java keeps labels
    // in a separate namespace. getResourceName turns the int id into a readable name of the form
    // package:type/entry, such as one ending in id/invertButton.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull promise of bind on every path that
    // returns.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
