/*
 * Wraps the views of the activity_setting_talk layout in one object whose public final fields give
 * typed access to its switches, radio groups, radio buttons, frames and text labels. Callers
 * either inflate the layout through one of the two inflate methods, which both end in bind, or
 * call bind directly on a view tree they already hold. bind looks up every required child by ID in
 * a fixed order and stops at the first one it cannot find, throwing with that view's resource
 * name, so a returned binding never holds a null field. The layout's root must be a LinearLayout,
 * because bind casts it to one.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class ActivitySettingTalkBinding implements ViewBinding {
    /**
     * Root view this binding was built from; getRoot returns this same instance so the caller can
     * show or attach the whole layout.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * Every public view field is assigned once, in the private constructor, and bind reaches that
     * constructor only after checking each lookup for null, so callers can use these fields
     * without null checks.
     */
    @NonNull
    public final Switch VOXSwitch;

    @NonNull
    public final AppCompatImageButton backButton;

    @NonNull
    public final Switch echoSwitch;

    @NonNull
    public final Switch faceToTalkSwitch;

    @NonNull
    public final FrameLayout frameBleHold;

    @NonNull
    public final FrameLayout frameBleToggle;

    @NonNull
    public final FrameLayout frameHold;

    @NonNull
    public final FrameLayout frameMiniTalkButtonHold;

    @NonNull
    public final FrameLayout frameMiniTalkButtonToggle;

    @NonNull
    public final FrameLayout frameToggle;

    @NonNull
    public final TextView pttDeviceLink;

    /**
     * The RadioGroup fields are looked up by their own IDs, separately from the radio button
     * fields; nothing here ties a button field to a group field.
     */
    @NonNull
    public final RadioGroup radioBleButton;

    /**
     * Radio buttons are found by ID anywhere below the root, not by asking a particular
     * RadioGroup, so moving a button to another group in the layout does not change how it is
     * bound.
     */
    @NonNull
    public final AppCompatRadioButton radioButtonBleHold;

    @NonNull
    public final AppCompatRadioButton radioButtonBleToggle;

    @NonNull
    public final AppCompatRadioButton radioButtonHold;

    @NonNull
    public final AppCompatRadioButton radioButtonToggle;

    @NonNull
    public final RadioGroup radioMainButton;

    @NonNull
    public final RadioGroup radioMiniTalkButton;

    @NonNull
    public final AppCompatRadioButton radioMiniTalkButtonHold;

    @NonNull
    public final AppCompatRadioButton radioMiniTalkButtonToggle;

    /**
     * The same ID name rootSettingTitle (and backButton) is also bound by the video settings
     * binding; each binding searches only below its own root, so the shared names do not clash.
     */
    @NonNull
    public final TextView rootSettingTitle;

    @NonNull
    public final TextView titleBleHold;

    @NonNull
    public final TextView titleBleToggle;

    @NonNull
    public final TextView titleEcho;

    @NonNull
    public final TextView titleFaceToTalk;

    @NonNull
    public final TextView titleHold;

    @NonNull
    public final TextView titleMiniTalkButtonHold;

    @NonNull
    public final TextView titleMiniTalkButtonToggle;

    @NonNull
    public final TextView titleToggle;

    @NonNull
    public final TextView titleVOX;

    /**
     * These two targets are plain FrameLayouts; this class sets no click listeners on them or on
     * any other view, so all behaviour must be attached by the caller.
     */
    @NonNull
    public final FrameLayout toFTTSetting;

    @NonNull
    public final FrameLayout toVoxSetting;

    /**
     * Private so that instances come only from bind, after every view has been checked. Argument
     * order must match the call in bind exactly: many parameters share a type, so swapping two
     * would still compile but would wire the wrong view into a field.
     */
    private ActivitySettingTalkBinding(@NonNull LinearLayout rootView, @NonNull Switch VOXSwitch,
                                      @NonNull AppCompatImageButton backButton,
                                      @NonNull Switch echoSwitch, @NonNull Switch faceToTalkSwitch,
                                      @NonNull FrameLayout frameBleHold, @NonNull FrameLayout frameBleToggle,
                                      @NonNull FrameLayout frameHold,
                                      @NonNull FrameLayout frameMiniTalkButtonHold,
                                      @NonNull FrameLayout frameMiniTalkButtonToggle,
                                      @NonNull FrameLayout frameToggle, @NonNull TextView pttDeviceLink,
                                      @NonNull RadioGroup radioBleButton,
                                      @NonNull AppCompatRadioButton radioButtonBleHold,
                                      @NonNull AppCompatRadioButton radioButtonBleToggle,
                                      @NonNull AppCompatRadioButton radioButtonHold,
                                      @NonNull AppCompatRadioButton radioButtonToggle,
                                      @NonNull RadioGroup radioMainButton,
                                      @NonNull RadioGroup radioMiniTalkButton,
                                      @NonNull AppCompatRadioButton radioMiniTalkButtonHold,
                                      @NonNull AppCompatRadioButton radioMiniTalkButtonToggle,
                                      @NonNull TextView rootSettingTitle,
                                      @NonNull TextView titleBleHold, @NonNull TextView titleBleToggle,
                                      @NonNull TextView titleEcho, @NonNull TextView titleFaceToTalk,
                                      @NonNull TextView titleHold, @NonNull TextView titleMiniTalkButtonHold,
                                      @NonNull TextView titleMiniTalkButtonToggle,
                                      @NonNull TextView titleToggle, @NonNull TextView titleVOX,
                                      @NonNull FrameLayout toFTTSetting, @NonNull FrameLayout toVoxSetting) {
        this.rootView = rootView;
        this.VOXSwitch = VOXSwitch;
        this.backButton = backButton;
        this.echoSwitch = echoSwitch;
        this.faceToTalkSwitch = faceToTalkSwitch;
        this.frameBleHold = frameBleHold;
        this.frameBleToggle = frameBleToggle;
        this.frameHold = frameHold;
        this.frameMiniTalkButtonHold = frameMiniTalkButtonHold;
        this.frameMiniTalkButtonToggle = frameMiniTalkButtonToggle;
        this.frameToggle = frameToggle;
        this.pttDeviceLink = pttDeviceLink;
        this.radioBleButton = radioBleButton;
        this.radioButtonBleHold = radioButtonBleHold;
        this.radioButtonBleToggle = radioButtonBleToggle;
        this.radioButtonHold = radioButtonHold;
        this.radioButtonToggle = radioButtonToggle;
        this.radioMainButton = radioMainButton;
        this.radioMiniTalkButton = radioMiniTalkButton;
        this.radioMiniTalkButtonHold = radioMiniTalkButtonHold;
        this.radioMiniTalkButtonToggle = radioMiniTalkButtonToggle;
        this.rootSettingTitle = rootSettingTitle;
        this.titleBleHold = titleBleHold;
        this.titleBleToggle = titleBleToggle;
        this.titleEcho = titleEcho;
        this.titleFaceToTalk = titleFaceToTalk;
        this.titleHold = titleHold;
        this.titleMiniTalkButtonHold = titleMiniTalkButtonHold;
        this.titleMiniTalkButtonToggle = titleMiniTalkButtonToggle;
        this.titleToggle = titleToggle;
        this.titleVOX = titleVOX;
        this.toFTTSetting = toFTTSetting;
        this.toVoxSetting = toVoxSetting;
    }

    /**
     * Narrows ViewBinding's View return type to LinearLayout, so callers get LinearLayout methods
     * without a cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Shortcut for inflate(inflater, null, false): with no parent, the layout parameters declared
     * on the XML root are not resolved against any container, and nothing is attached.
     */
    @NonNull
    public static ActivitySettingTalkBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySettingTalkBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false so that the returned view is the layout's own
        // root rather than the parent; when given, the parent only supplies layout parameters
        // here.
        View root = inflater.inflate(R.layout.activity_setting_talk, parent, false);
        // Attachment is done by hand after inflating, so a caller passing attachToParent true must
        // also pass a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs after any addView, so if a required view is missing the exception is thrown
        // with the root already added to the parent.
        return bind(root);
    }

    /**
     * Resolves each required child of rootView by ID and returns a binding holding all of them, or
     * throws a NullPointerException naming the first ID in lookup order that is absent.
     */
    @NonNull
    public static ActivitySettingTalkBinding bind(@NonNull View rootView) {
        // Declared outside the labeled block so that its last value survives a break and
        // identifies the view that was not found.
        int id;
        // Labeled block: any failed lookup breaks out past the return and falls through to the
        // throw below; reaching the constructor call means every lookup succeeded.
        missingId: {
            // The ID is stored before each lookup, so at a break it holds exactly the ID whose
            // lookup returned null.
            id = R.id.VOXSwitch;
            // findChildViewById is generic, so its result is cast to the declared type on
            // assignment; a view that has this ID but another class fails with ClassCastException
            // instead of being reported as missing.
            Switch VOXSwitch = ViewBindings.findChildViewById(rootView, id);
            if (VOXSwitch == null) {
                break missingId;
            }

            // Worked case: if VOXSwitch is found but backButton is not, id equals R.id.backButton
            // at the break, the message names backButton, and none of the later views are looked
            // up.
            id = R.id.backButton;
            AppCompatImageButton backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.echoSwitch;
            Switch echoSwitch = ViewBindings.findChildViewById(rootView, id);
            if (echoSwitch == null) {
                break missingId;
            }

            id = R.id.faceToTalkSwitch;
            Switch faceToTalkSwitch = ViewBindings.findChildViewById(rootView, id);
            if (faceToTalkSwitch == null) {
                break missingId;
            }

            id = R.id.frameBleHold;
            FrameLayout frameBleHold = ViewBindings.findChildViewById(rootView, id);
            if (frameBleHold == null) {
                break missingId;
            }

            id = R.id.frameBleToggle;
            FrameLayout frameBleToggle = ViewBindings.findChildViewById(rootView, id);
            if (frameBleToggle == null) {
                break missingId;
            }

            id = R.id.frameHold;
            FrameLayout frameHold = ViewBindings.findChildViewById(rootView, id);
            if (frameHold == null) {
                break missingId;
            }

            id = R.id.frameMiniTalkButtonHold;
            FrameLayout frameMiniTalkButtonHold = ViewBindings.findChildViewById(rootView, id);
            if (frameMiniTalkButtonHold == null) {
                break missingId;
            }

            id = R.id.frameMiniTalkButtonToggle;
            FrameLayout frameMiniTalkButtonToggle = ViewBindings.findChildViewById(rootView, id);
            if (frameMiniTalkButtonToggle == null) {
                break missingId;
            }

            id = R.id.frameToggle;
            FrameLayout frameToggle = ViewBindings.findChildViewById(rootView, id);
            if (frameToggle == null) {
                break missingId;
            }

            id = R.id.pttDeviceLink;
            TextView pttDeviceLink = ViewBindings.findChildViewById(rootView, id);
            if (pttDeviceLink == null) {
                break missingId;
            }

            id = R.id.radioBleButton;
            RadioGroup radioBleButton = ViewBindings.findChildViewById(rootView, id);
            if (radioBleButton == null) {
                break missingId;
            }

            id = R.id.radioButtonBleHold;
            AppCompatRadioButton radioButtonBleHold = ViewBindings.findChildViewById(rootView, id);
            if (radioButtonBleHold == null) {
                break missingId;
            }

            id = R.id.radioButtonBleToggle;
            AppCompatRadioButton radioButtonBleToggle = ViewBindings.findChildViewById(rootView, id);
            if (radioButtonBleToggle == null) {
                break missingId;
            }

            id = R.id.radioButtonHold;
            AppCompatRadioButton radioButtonHold = ViewBindings.findChildViewById(rootView, id);
            if (radioButtonHold == null) {
                break missingId;
            }

            id = R.id.radioButtonToggle;
            AppCompatRadioButton radioButtonToggle = ViewBindings.findChildViewById(rootView, id);
            if (radioButtonToggle == null) {
                break missingId;
            }

            id = R.id.radioMainButton;
            RadioGroup radioMainButton = ViewBindings.findChildViewById(rootView, id);
            if (radioMainButton == null) {
                break missingId;
            }

            id = R.id.radioMiniTalkButton;
            RadioGroup radioMiniTalkButton = ViewBindings.findChildViewById(rootView, id);
            if (radioMiniTalkButton == null) {
                break missingId;
            }

            id = R.id.radioMiniTalkButtonHold;
            AppCompatRadioButton radioMiniTalkButtonHold = ViewBindings.findChildViewById(rootView, id);
            if (radioMiniTalkButtonHold == null) {
                break missingId;
            }

            id = R.id.radioMiniTalkButtonToggle;
            AppCompatRadioButton radioMiniTalkButtonToggle = ViewBindings.findChildViewById(rootView, id);
            if (radioMiniTalkButtonToggle == null) {
                break missingId;
            }

            id = R.id.rootSettingTitle;
            TextView rootSettingTitle = ViewBindings.findChildViewById(rootView, id);
            if (rootSettingTitle == null) {
                break missingId;
            }

            id = R.id.titleBleHold;
            TextView titleBleHold = ViewBindings.findChildViewById(rootView, id);
            if (titleBleHold == null) {
                break missingId;
            }

            id = R.id.titleBleToggle;
            TextView titleBleToggle = ViewBindings.findChildViewById(rootView, id);
            if (titleBleToggle == null) {
                break missingId;
            }

            id = R.id.titleEcho;
            TextView titleEcho = ViewBindings.findChildViewById(rootView, id);
            if (titleEcho == null) {
                break missingId;
            }

            id = R.id.titleFaceToTalk;
            TextView titleFaceToTalk = ViewBindings.findChildViewById(rootView, id);
            if (titleFaceToTalk == null) {
                break missingId;
            }

            id = R.id.titleHold;
            TextView titleHold = ViewBindings.findChildViewById(rootView, id);
            if (titleHold == null) {
                break missingId;
            }

            id = R.id.titleMiniTalkButtonHold;
            TextView titleMiniTalkButtonHold = ViewBindings.findChildViewById(rootView, id);
            if (titleMiniTalkButtonHold == null) {
                break missingId;
            }

            id = R.id.titleMiniTalkButtonToggle;
            TextView titleMiniTalkButtonToggle = ViewBindings.findChildViewById(rootView, id);
            if (titleMiniTalkButtonToggle == null) {
                break missingId;
            }

            id = R.id.titleToggle;
            TextView titleToggle = ViewBindings.findChildViewById(rootView, id);
            if (titleToggle == null) {
                break missingId;
            }

            id = R.id.titleVOX;
            TextView titleVOX = ViewBindings.findChildViewById(rootView, id);
            if (titleVOX == null) {
                break missingId;
            }

            id = R.id.toFTTSetting;
            FrameLayout toFTTSetting = ViewBindings.findChildViewById(rootView, id);
            if (toFTTSetting == null) {
                break missingId;
            }

            // Last lookup; adding a required view to this binding means adding a lookup block like
            // this one, a field, a constructor parameter, and an argument in the matching position
            // below.
            id = R.id.toVoxSetting;
            FrameLayout toVoxSetting = ViewBindings.findChildViewById(rootView, id);
            if (toVoxSetting == null) {
                break missingId;
            }

            // The root is cast to LinearLayout only after all children were found, so a root of
            // another type still fails, with ClassCastException, even when every child is present.
            return new ActivitySettingTalkBinding((LinearLayout) rootView, VOXSwitch, backButton,
                    echoSwitch, faceToTalkSwitch, frameBleHold, frameBleToggle, frameHold,
                    frameMiniTalkButtonHold, frameMiniTalkButtonToggle, frameToggle, pttDeviceLink,
                    radioBleButton, radioButtonBleHold, radioButtonBleToggle, radioButtonHold,
                    radioButtonToggle, radioMainButton, radioMiniTalkButton, radioMiniTalkButtonHold,
                    radioMiniTalkButtonToggle, rootSettingTitle, titleBleHold, titleBleToggle,
                    titleEcho, titleFaceToTalk, titleHold, titleMiniTalkButtonHold,
                    titleMiniTalkButtonToggle, titleToggle, titleVOX, toFTTSetting, toVoxSetting);
        }
        // getResourceName turns the numeric ID into its package:type/entry name for a readable
        // message; it throws Resources.NotFoundException itself if the ID is unknown to these
        // resources.
        String missingId = rootView.getResources().getResourceName(id);
        // Failing here surfaces a layout and binding mismatch once, at bind time, instead of as a
        // null field dereferenced later.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
