/*
 * Wraps the views of the activity_setting_video layout in one object with typed, non-null public
 * fields for its back button, camera texts, external camera switch, two lists and their title
 * frames. Both inflate methods end in bind, which finds each required child by ID in a fixed order
 * and throws, naming the first missing one, before any binding is built. The root must be a
 * LinearLayout, because bind casts it to one.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivitySettingVideoBinding implements ViewBinding {
    /**
     * Root view this binding was built from; getRoot returns this same instance so the caller can
     * show or attach the layout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Assigned only in the constructor, like every view field here, after bind has checked that
     * the lookup was not null.
     */
    @NonNull
    public final FrameLayout ExternalCameraTypeTitleFrame;

    @NonNull
    public final AppCompatImageButton backButton;

    @NonNull
    public final TextView buddyCameraInfo;

    @NonNull
    public final TextView buddyCameraURL;

    @NonNull
    public final Switch externalCameraSwitch;

    /**
     * The two ListView fields come without adapters; nothing in this class fills them, so their
     * contents depend entirely on the caller.
     */
    @NonNull
    public final ListView externalCameraTypeList;

    @NonNull
    public final ListView resolutionList;

    @NonNull
    public final FrameLayout resolutionTitleFrame;

    @NonNull
    public final TextView rootSettingTitle;

    @NonNull
    public final TextView titleCameraResolution;

    @NonNull
    public final TextView titleExternalCamera;

    /**
     * Private so that only bind creates instances; argument order must match the call in bind,
     * since several parameters share a type and a swap would compile but bind the wrong view.
     */
    private ActivitySettingVideoBinding(@NonNull LinearLayout rootView,
                                       @NonNull FrameLayout ExternalCameraTypeTitleFrame,
                                       @NonNull AppCompatImageButton backButton,
                                       @NonNull TextView buddyCameraInfo,
                                       @NonNull TextView buddyCameraURL,
                                       @NonNull Switch externalCameraSwitch,
                                       @NonNull ListView externalCameraTypeList,
                                       @NonNull ListView resolutionList,
                                       @NonNull FrameLayout resolutionTitleFrame,
                                       @NonNull TextView rootSettingTitle,
                                       @NonNull TextView titleCameraResolution,
                                       @NonNull TextView titleExternalCamera) {
        this.rootView = rootView;
        this.ExternalCameraTypeTitleFrame = ExternalCameraTypeTitleFrame;
        this.backButton = backButton;
        this.buddyCameraInfo = buddyCameraInfo;
        this.buddyCameraURL = buddyCameraURL;
        this.externalCameraSwitch = externalCameraSwitch;
        this.externalCameraTypeList = externalCameraTypeList;
        this.resolutionList = resolutionList;
        this.resolutionTitleFrame = resolutionTitleFrame;
        this.rootSettingTitle = rootSettingTitle;
        this.titleCameraResolution = titleCameraResolution;
        this.titleExternalCamera = titleExternalCamera;
    }

    /**
     * Narrows ViewBinding's View return type to LinearLayout so callers need no cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Same as inflate(inflater, null, false): no parent for layout parameters and no attachment.
     */
    @NonNull
    public static ActivitySettingVideoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySettingVideoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is fixed at false so the layout's own root is returned; a non-null parent
        // here only supplies layout parameters.
        View root = inflater.inflate(R.layout.activity_setting_video, parent, false);
        // Attachment is done by hand, so attachToParent true needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Returns a binding only if every required child below rootView is found; otherwise throws a
     * NullPointerException naming the first missing ID in lookup order.
     */
    @NonNull
    public static ActivitySettingVideoBinding bind(@NonNull View rootView) {
        // Kept outside the labeled block so its value after a break names the view that was not
        // found.
        int id;
        missingId: {
            // Each ID is stored before its lookup; for example, if ExternalCameraTypeTitleFrame is
            // absent, the break leaves id at that ID and no later view is searched.
            id = R.id.ExternalCameraTypeTitleFrame;
            FrameLayout ExternalCameraTypeTitleFrame = ViewBindings.findChildViewById(rootView, id);
            if (ExternalCameraTypeTitleFrame == null) {
                break missingId;
            }

            id = R.id.backButton;
            AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.buddyCameraInfo;
            TextView buddyCameraInfo = ViewBindings.findChildViewById(rootView, id);
            if (buddyCameraInfo == null) {
                break missingId;
            }

            id = R.id.buddyCameraURL;
            TextView buddyCameraURL = ViewBindings.findChildViewById(rootView, id);
            if (buddyCameraURL == null) {
                break missingId;
            }

            id = R.id.externalCameraSwitch;
            Switch externalCameraSwitch = ViewBindings.findChildViewById(rootView, id);
            if (externalCameraSwitch == null) {
                break missingId;
            }

            id = R.id.externalCameraTypeList;
            // The generic lookup result is cast to ListView on assignment, so a view with this ID
            // but another class fails with ClassCastException rather than being reported as
            // missing.
            ListView externalCameraTypeList = ViewBindings.findChildViewById(rootView, id);
            if (externalCameraTypeList == null) {
                break missingId;
            }

            id = R.id.resolutionList;
            ListView resolutionList = ViewBindings.findChildViewById(rootView, id);
            if (resolutionList == null) {
                break missingId;
            }

            id = R.id.resolutionTitleFrame;
            FrameLayout resolutionTitleFrame = ViewBindings.findChildViewById(rootView, id);
            if (resolutionTitleFrame == null) {
                break missingId;
            }

            id = R.id.rootSettingTitle;
            TextView rootSettingTitle = ViewBindings.findChildViewById(rootView, id);
            if (rootSettingTitle == null) {
                break missingId;
            }

            id = R.id.titleCameraResolution;
            TextView titleCameraResolution = ViewBindings.findChildViewById(rootView, id);
            if (titleCameraResolution == null) {
                break missingId;
            }

            id = R.id.titleExternalCamera;
            TextView titleExternalCamera = ViewBindings.findChildViewById(rootView, id);
            if (titleExternalCamera == null) {
                break missingId;
            }

            // Reached only when all eleven lookups succeeded; the LinearLayout cast can still fail
            // if the layout's root is of another type.
            return new ActivitySettingVideoBinding((LinearLayout) rootView,
                    ExternalCameraTypeTitleFrame, backButton, buddyCameraInfo, buddyCameraURL,
                    externalCameraSwitch, externalCameraTypeList, resolutionList,
                    resolutionTitleFrame, rootSettingTitle, titleCameraResolution,
                    titleExternalCamera);
        }
        // getResourceName converts the numeric ID into its package:type/entry name for the
        // message, and throws Resources.NotFoundException itself for an ID these resources do not
        // know.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
