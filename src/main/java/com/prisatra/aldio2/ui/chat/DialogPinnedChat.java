/*
 * Shows pinned chat messages in a full-screen list sorted by start time, oldest first, and scrolls
 * to the newest on resume. The caller sets pinnedDataSet and chatClickListener before the dialog
 * is created. reload later re-reads the same map and refreshes the list. An empty map replaces the
 * list with a no-contents view.
 */
package com.prisatra.aldio2.ui.chat;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisatra.aldio2.base.ChatObject;
import com.prisatra.aldio2.databinding.DialogPinnedChatBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class DialogPinnedChat extends DialogFragment {
    RecyclerView recyclerView;
    private final StartTimeComparator startTimeComparator = new StartTimeComparator();
    private MyAdapter adapter;
    public Map<Long, ChatObject> pinnedDataSet;
    public MyAdapter.ChatClickListener chatClickListener;
    ImageButton closeButton;
    RelativeLayout noContentsView;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        DialogPinnedChatBinding layout = DialogPinnedChatBinding.inflate(getLayoutInflater());

        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout.getRoot());
        // -1 is MATCH_PARENT for both width and height, so the dialog fills the screen.
        dialog.getWindow().setLayout(-1, -1);

        recyclerView = layout.recyclerView1;
        closeButton = layout.closeButton;
        noContentsView = layout.noContentsView;

        layout.closeButton.setOnClickListener(this::onClickCloseButton);


        // Needs only pinnedDataSet's size, so it can run before the adapter exists; the map must
        // already be set.
        loadDisplayView();

        ArrayList<ChatObject> dataSet = new ArrayList<>(pinnedDataSet.values());
        Collections.sort(dataSet, startTimeComparator);

        adapter = new MyAdapter(getContext(), dataSet, MyAdapter.Purpose.PINNED);

        adapter.setOnClickListener(chatClickListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(false);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(null);

        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Items run from oldest to newest, so the last index is the latest pinned message.
        recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount()-1);
    }

    /**
     * Works only after onCreateDialog has created the adapter and recyclerView. The new list is
     * swapped in at once, but the visibility toggle and redraw are posted to the RecyclerView so
     * they run on the UI thread.
     */
    public void reload() {

        ArrayList<ChatObject> dataSet = new ArrayList<>(pinnedDataSet.values());
        Collections.sort(dataSet, startTimeComparator);

        adapter.dataSet = dataSet;

        recyclerView.post(() -> {
            loadDisplayView();
            adapter.notifyDataSetChanged();
        });
    }

    public void loadDisplayView() {
        if (pinnedDataSet.size() == 0){
            recyclerView.setVisibility(View.INVISIBLE);
            noContentsView.setVisibility(View.VISIBLE);
        }
        else {
            recyclerView.setVisibility(View.VISIBLE);
            noContentsView.setVisibility(View.INVISIBLE);
        }
    }

    public void onClickCloseButton(View v) {
        dismiss();
    }

    /**
     * Sorts ascending by startTime when order is 1: for 1000 ms and 2000 ms, c is -1000 and
     * compare returns -1, so cr1 comes first.
     */
    public static class StartTimeComparator implements Comparator<ChatObject> {

        public final int order;

        public StartTimeComparator() {
            this.order = 1;
        }

        @Override
        public int compare(ChatObject cr1, ChatObject cr2) {
            long c = cr1.startTime.getTime() - cr2.startTime.getTime();
            if (c > 0) {
                return order;
            } else if (c < 0) {
                return -order;
            }
            return 0 * order;
        }
    }
}
