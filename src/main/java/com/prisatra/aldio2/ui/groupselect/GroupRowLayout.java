/*
 * Renders one talk-group row and ties its listen switch back to the row's GroupEntry. The child
 * views are looked up once in onFinishInflate, so bindView only works after inflation. bindView
 * can run again on a reused row, because it resets every view's state from the given entry and
 * replaces the switch listener.
 */
package com.prisatra.aldio2.ui.groupselect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisatra.aldio2.databinding.ListviewGroupRowBinding;
import com.prisatra.aldiov2engine.base.GroupEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GroupRowLayout extends LinearLayout {
    TextView displayName;
    TextView lastAccessTime;
    AppCompatImageView primaryGroup;
    Switch subscribed;
    Switch subscribedMandatory;

    public GroupRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ListviewGroupRowBinding b = ListviewGroupRowBinding.bind(this);
        this.displayName = b.displayName;
        this.lastAccessTime = b.lastAccessTime;
        this.primaryGroup = b.primaryGroup;
        this.subscribed = b.subscribed;
        this.subscribedMandatory = b.subscribedMandatory;
    }

    public void bindView(GroupEntry entry, boolean isPeerToPeer) {

        // Mandatory groups get a separate switch that is fixed on and not clickable, so the user
        // cannot unsubscribe from them.
        if (entry.mandatory) {
            subscribed.setVisibility(View.GONE);
            subscribedMandatory.setVisibility(View.VISIBLE);
            subscribedMandatory.setChecked(true);
            subscribedMandatory.setClickable(false);
        } else {
            subscribed.setVisibility(View.VISIBLE);
            subscribedMandatory.setVisibility(View.GONE);
        }

        // Each bind replaces the previous listener, so a reused row writes only to its current
        // entry. Turning off a group that is being talked in snaps the switch back on; any other
        // change is stored in entry.listen.
        subscribed.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (entry.talk) {
                // is talking in it, keep the switch on
                subscribed.setChecked(true);
            } else {
                entry.listen = isChecked;
            }
        });
        displayName.setText(entry.displayName);

        // A time of zero shows a blank. Other values are read as epoch milliseconds and shown in
        // the default time zone, e.g. 13:05:09.
        if (entry.lastAccessTime == 0) {
            lastAccessTime.setText("");
        } else {
            // display the last access time
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            lastAccessTime.setText(format.format(new Date(entry.lastAccessTime)));
        }

        // set primary/secondary group icon
        if (isPeerToPeer) {
            primaryGroup.setVisibility(View.INVISIBLE);
        } else {
            if (entry.talk) {
                primaryGroup.setVisibility(View.VISIBLE);
            } else {
                primaryGroup.setVisibility(View.INVISIBLE);
            }
        }
        // set listen switch state
        subscribed.setChecked(entry.talk || entry.listen);
    }
}
