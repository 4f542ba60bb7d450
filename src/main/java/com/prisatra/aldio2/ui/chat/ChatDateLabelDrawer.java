/*
 * Keeps the inline date labels of a chat RecyclerView consistent with the day that ChatFragment is
 * given. Whenever the first attached child changes, its days tag goes to
 * fragment.updateDateLabelIfNeeded and its own date label is hidden, while label-carrying rows
 * below it show theirs. When the top child detaches, the second child becomes the top and gets the
 * same treatment.
 */
package com.prisatra.aldio2.ui.chat;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.prisatra.aldio2.R;

public class ChatDateLabelDrawer implements RecyclerView.OnChildAttachStateChangeListener {
    private final ChatFragment fragment;

    public ChatDateLabelDrawer(ChatFragment fragment) {
        this.fragment = fragment;
    }

    // 0x10000 in the item view type marks entries that carry a date label
    @Override
    public void onChildViewAttachedToWindow(@NonNull View child) {
        // A row arriving as child 0 is the new top; any other row only shows its label if its view
        // type carries one.
        if (child == this.fragment.layoutManager.getChildAt(0)) {
            onAttachedToWindowTop(child);
        } else if ((this.fragment.layoutManager.getItemViewType(child) & 0x10000) != 0) {
            View view = child.findViewById(R.id.dateLabel);
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(@NonNull View view) {
        if (view == this.fragment.layoutManager.getChildAt(0)) {
            onDetachedFromWindowTop(view);
        }
    }

    private void onAttachedToWindowTop(View child) {
        // getTag returns null when no day was set, and that null is passed on unchanged.
        Integer currentDays = (Integer) child.getTag(R.id.days);
        this.fragment.updateDateLabelIfNeeded(currentDays);

        if ((this.fragment.layoutManager.getItemViewType(child) & 0x10000) != 0) {
            View view = child.findViewById(R.id.dateLabel);
            // INVISIBLE rather than GONE keeps the row height the same while its label is hidden
            // at the top.
            view.setVisibility(View.INVISIBLE);
        }

        // The former top row is now child 1 and gets its label back.
        View next = this.fragment.layoutManager.getChildAt(1);
        if (next != null) {
            if ((this.fragment.layoutManager.getItemViewType(next) & 0x10000) != 0) {
                View view = next.findViewById(R.id.dateLabel);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    private void onDetachedFromWindowTop(View child) {
        // Child 1 is about to become the top, so its day and hidden label are applied now.
        View next = this.fragment.layoutManager.getChildAt(1);
        if (next != null) {
            Integer currentDays = (Integer) next.getTag(R.id.days);
            this.fragment.updateDateLabelIfNeeded(currentDays);

            if ((this.fragment.layoutManager.getItemViewType(next) & 0x10000) != 0) {
                View view = next.findViewById(R.id.dateLabel);
                view.setVisibility(View.INVISIBLE);
            }
        }
    }
}
