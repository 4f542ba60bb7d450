/*
 * Shows a filterable, sortable list of peer-to-peer group entries and lets the user pick one to
 * talk to. The full list lives in entries. populate() copies the entries whose display name
 * contains the applied filter into filtered, sorts them by the current sortType and refreshes the
 * adapter, which is backed by that same filtered list. Typing in the filter field only toggles the
 * clear button; the filter is applied on the keyboard's Done action and removed by the clear
 * button. Sort changes go through SortConditionDialog, which reports the chosen row index back
 * through onActivityResult.
 */
package com.prisatra.aldio2.ui.groupselect;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.FragmentRecentSelectBinding;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.GroupEntry;
import com.prisatra.aldiov2engine.util.NumberComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RecentSelectFragment extends Fragment {
    /**
     * Sort orders offered in the sort dialog. Each value doubles as the dialog's row index, so
     * PeerSortItemList must list them in this order: 0 name ascending, 1 name descending, 2 newest
     * access first.
     */
    enum SortType {
        NameAscent(0),
        NameDecent(1),
        TimeDecent(2),
        ;

        private int value;

        SortType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Given to the sort dialog as its target request code; onActivityResult ignores results that
     * carry any other code.
     */
    final int REQUEST_CODE = 1;
    private AldioApplication app;
    private RecentListAdapter adapter;
    /**
     * Order used until the user picks another one in the dialog.
     */
    private SortType sortType = SortType.TimeDecent;
    /**
     * The filter that populate() actually applies. It changes only on the Done action or on clear,
     * not as the user types, so it can differ from the text shown in filterText.
     */
    private String filterString = "";

    /**
     * Full set of entries. After changing it, call populate() so that filtered and the list view
     * show the change.
     */
    public List<GroupEntry> entries = new ArrayList<>();
    /**
     * Visible subset in display order. The adapter holds this very list, so it is only changed in
     * place (clear, add, sort) and never reassigned.
     */
    public List<GroupEntry> filtered = new ArrayList<>();

    // view
    LinearLayout header;
    ListView groupList;
    Button sortText;
    AppCompatImageButton sortButton;
    EditText filterText;
    AppCompatImageButton clearButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        app = (AldioApplication)getActivity().getApplication();
        FragmentRecentSelectBinding binding = FragmentRecentSelectBinding.inflate(inflater, container, false);
        LinearLayout view = binding.getRoot();

        header = binding.header;
        groupList = binding.groupList;
        sortText = binding.sortText;
        sortButton = binding.sortButton;
        filterText = binding.filterText;
        clearButton = binding.clearButton;

        binding.searchButton.setOnClickListener(this::onSearchClick);
        clearButton.setOnClickListener(this::onClearClick);
        // The sort label and the arrow button open the same sort dialog.
        sortButton.setOnClickListener(this::onSortClick);
        sortText.setOnClickListener(this::onSortClick);
        filterText.setOnEditorActionListener(this::onEditorAction);
        filterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button follows the field's content; the filter itself waits for the
                // Done action.
                if (s.length() == 0) {
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        adapter = new RecentListAdapter(getContext(), R.layout.listview_p2p_row, filtered);
        groupList.setOnItemClickListener((parent, view1, position, id) -> {
            // When the engine's peer-to-peer restriction check returns true, the tap is ignored
            // and the selection stays as it was.
            if (app.engine.checkRestriction(Const.RestrictionType.PEERTOPEER.getValue())) {
                return;
            }

            // Clearing talk on all of entries, not just the visible ones, leaves exactly one
            // selected entry even when others are filtered out. This must run before the tapped
            // entry is marked.
            for (GroupEntry entry : entries) {
                entry.talk = false;
            }
            // position indexes filtered because the adapter is backed by it; for example, tapping
            // the second visible row marks filtered.get(1).
            filtered.get(position).talk = true;
            ((GroupSelectActivity)getActivity()).didRecentP2PSelected();
            adapter.notifyDataSetChanged();
        });
        groupList.setAdapter(adapter);

        // Sets the sort header to match sortType; the list rows come from later populate() calls.
        redraw();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Case-insensitive substring test that tries each start offset with regionMatches, from the
     * last possible one down to 0. A null for either argument gives false, and an empty subString
     * gives true. For "Alpha" and "PH", len is 2 and i runs 3, then 2, matching at 2. When
     * subString is longer than str, the first offset is negative, the loop never runs and the
     * result is false.
     */
    public boolean containsIgnoreCase(String str, String subString) {
        if (str == null || subString == null) {
            return false;
        }

        int len = subString.length();
        if (len == 0) {
            return true;
        }

        for (int i = str.length() - len; i >= 0; i--) {
            if (str.regionMatches(true, i, subString, 0, len)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds filtered from entries. With an empty filterString every entry is kept; otherwise
     * only entries whose displayName contains it, ignoring case, are kept, so a null displayName
     * is dropped. Then it sorts by sortType and notifies the adapter.
     */
    public void populate() {
        filtered.clear();
        for (GroupEntry entry : entries) {
            if (!filterString.isEmpty() && !containsIgnoreCase(entry.displayName, filterString)) {
                continue;
            }

            filtered.add(entry);
        }

        switch (sortType) {
            case NameAscent:
                Collections.sort(filtered, (lhs, rhs) -> new NumberComparator().compare(lhs.displayName, rhs.displayName));
                break;
            case NameDecent:
                // The descending order reuses NumberComparator with the arguments swapped.
                Collections.sort(filtered, (lhs, rhs) -> new NumberComparator().compare(rhs.displayName, lhs.displayName));
                break;
            case TimeDecent:
                // Newest access first: Long.compare with swapped arguments puts a time of 900
                // before 500. Entries with equal lastAccessTime fall back to ascending name order.
                Collections.sort(filtered, (lhs, rhs) -> {
                    if (lhs.lastAccessTime == rhs.lastAccessTime) {
                        return new NumberComparator().compare(lhs.displayName, rhs.displayName);
                    } else {
                        return Long.compare(rhs.lastAccessTime, lhs.lastAccessTime);
                    }
                });
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Updates only the sort header. Both descending orders show the down arrow and ascending name
     * shows the up arrow; the label tells name apart from call time.
     */
    void redraw() {
        switch (sortType) {
            case TimeDecent:
                sortText.setText(R.string.Call_Time);
                sortButton.setImageResource(R.drawable.d_arrow);
                break;
            case NameDecent:
                sortText.setText(R.string.Name);
                sortButton.setImageResource(R.drawable.d_arrow);
                break;
            case NameAscent:
                sortText.setText(R.string.Name);
                sortButton.setImageResource(R.drawable.u_arrow);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the talk selection on every entry, visible or not, and refreshes the rows.
     */
    public void deSelect() {
        for (GroupEntry entry : entries) {
            entry.talk = false;
        }
        adapter.notifyDataSetChanged();
    }

    void closeKeyboard() {
        // Moving focus to header first takes it off filterText; the soft keyboard is then hidden
        // through the header's window token.
        header.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(header.getWindowToken(), 0);
    }

    void onSearchClick(View v) {
        // Focuses the filter field, then asks for the keyboard with an implicit request.
        filterText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(filterText, InputMethodManager.SHOW_IMPLICIT);
    }

    void onClearClick(View v) {
        // Resets both the shown text and the applied filter, so the populate() call keeps every
        // entry.
        filterText.setText("");
        filterString = "";
        clearButton.setVisibility(View.GONE);
        populate();
        closeKeyboard();
    }

    boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The typed text becomes the filter only on the Done action. Returning true for every
        // action marks all of them as handled.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            filterString = v.getText().toString();
            populate();
            closeKeyboard();
        }
        return true;
    }

    void onSortClick(View v) {
        // Passes the labels, plus the current sort's value as the preselected row.
        // setTargetFragment lets the dialog call this fragment's onActivityResult with the chosen
        // row as resultCode.
        String[] items = getResources().getStringArray(R.array.PeerSortItemList);
        DialogFragment dialog = new SortConditionDialog();
        Bundle args = new Bundle();
        args.putCharSequenceArray("items", items);
        args.putInt("current", sortType.getValue());
        dialog.setArguments(args);
        dialog.setTargetFragment(this, REQUEST_CODE);
        dialog.show(getFragmentManager(), "SortDialog");
    }

    // extends
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is the chosen row index and maps to the SortType with that value. redraw()
        // and populate() then update the header and reorder the list; any other code is ignored.
        if (requestCode == REQUEST_CODE) {
            switch (resultCode) {
                case 0:
                    sortType = SortType.NameAscent;
                    redraw();
                    populate();
                    break;
                case 1:
                    sortType = SortType.NameDecent;
                    redraw();
                    populate();
                    break;
                case 2:
                    sortType = SortType.TimeDecent;
                    redraw();
                    populate();
                    break;
                default:
                    break;
            }
        }
    }

    // リスト表示（カスタムカラム）
    class RecentListAdapter extends ArrayAdapter<GroupEntry> {
        private LayoutInflater inflater;
        private int layoutResource;

        public RecentListAdapter(Context context, int resource, List<GroupEntry> list) {
            super(context, resource, list);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layoutResource = resource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row layout's root must be a P2PRowLayout for this cast. A new row is inflated
            // for each position and bound to the entry at that index of filtered.
            P2PRowLayout view = (P2PRowLayout)inflater.inflate(layoutResource, null);
            GroupEntry entry = getItem(position);
            view.bindView(entry);
            return view;
        }
    }
}
