/*
 * Binds the dialog_media layout's playback controls (a close ImageButton, a play/pause Button, a
 * SeekBar, and the talker name and time texts) to typed fields. inflate delegates to bind, and
 * bind finds each control in turn and fails on the first one that is absent. Unlike the other
 * bindings, bind nests if blocks instead of using a labeled block, but the effect is the same.
 */
package com.prisatra.aldio2.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.prisatra.aldio2.R;

public final class DialogMediaBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final Button playPause;

    @NonNull
    public final SeekBar seekBar;

    @NonNull
    public final TextView talkerName;

    @NonNull
    public final TextView timeLabel;

    private DialogMediaBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton closeButton,
                               @NonNull Button playPause, @NonNull SeekBar seekBar, @NonNull TextView talkerName,
                               @NonNull TextView timeLabel) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.playPause = playPause;
        this.seekBar = seekBar;
        this.talkerName = talkerName;
        this.timeLabel = timeLabel;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static DialogMediaBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogMediaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attachment off so the root comes back, and it is then added
        // to the parent only when asked.
        View root = inflater.inflate(R.layout.dialog_media, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogMediaBinding bind(@NonNull View rootView) {
        // The ID for the close button is close_button, not closeButton, so the field and resource
        // names differ here. Renaming either one in the layout must match this reference.
        int id = R.id.close_button;
        // Casts are written out explicitly here, but the result is the same as the untyped calls
        // in the sibling bindings: a view of the wrong type fails at the assignment.
        ImageButton closeButton = (ImageButton) ViewBindings.findChildViewById(rootView, id);
        if (closeButton != null) {
            id = R.id.playPause;
            Button playPause = (Button) ViewBindings.findChildViewById(rootView, id);
            if (playPause != null) {
                id = R.id.seekBar;
                SeekBar seekBar = (SeekBar) ViewBindings.findChildViewById(rootView, id);
                if (seekBar != null) {
                    id = R.id.talkerName;
                    TextView talkerName = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (talkerName != null) {
                        id = R.id.timeLabel;
                        TextView timeLabel = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (timeLabel != null) {
                            // This is the only return, reached when all five lookups have
                            // succeeded; every failed branch falls through to the throw.
                            return new DialogMediaBinding((RelativeLayout) rootView, closeButton, playPause,
                                    seekBar, talkerName, timeLabel);
                        }
                    }
                }
            }
        }

        // id holds the last ID tried. For example, if seekBar is null, id was set to R.id.seekBar
        // just before that check, so the message names seekBar, and talkerName and timeLabel are
        // never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
