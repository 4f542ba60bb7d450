/*
 * Row view for a list entry. After inflation it binds its child views, and bindView fills them
 * from a GroupEntry: the name, the last access time as a 24-hour HH:mm:ss clock in the default
 * time zone, and a primary marker shown only when the entry is talking.
 */
package com.prisatra.aldio2.ui.groupselect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisatra.aldio2.databinding.ListviewP2pRowBinding;
import com.prisatra.aldiov2engine.base.GroupEntry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class P2PRowLayout extends LinearLayout {

    AppCompatImageView primaryGroup;
    TextView displayName;
    TextView lastAccessTime;
    public P2PRowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final ListviewP2pRowBinding listviewP2pRowBinding = ListviewP2pRowBinding.bind(this);
        displayName = listviewP2pRowBinding.displayName;
        lastAccessTime= listviewP2pRowBinding.lastAccessTime;
        primaryGroup = listviewP2pRowBinding.primaryGroup;
    }

    public void bindView(GroupEntry value){
        displayName.setText(value.displayName);

        // A zero access time shows an empty label instead of a formatted time.
        if(value.lastAccessTime == 0)
            lastAccessTime.setText("");
        else {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
            lastAccessTime.setText(formatter.format(new Date(value.lastAccessTime)));
        }

        // INVISIBLE rather than GONE keeps the marker's space, so rows line up whether or not it
        // is shown.
        if(value.talk)
            primaryGroup.setVisibility(VISIBLE);
        else
            primaryGroup.setVisibility(INVISIBLE);
    }
}
