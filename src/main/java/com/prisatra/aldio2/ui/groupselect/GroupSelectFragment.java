/*
 * Lets the user pick talk, secondary and listened groups from a searchable, sortable list. All
 * groups live in entries keyed by id, and populate copies those matching the filter text into
 * filtered, which is the adapter's own backing list, then sorts it in place. Row taps set the
 * single talk group, swipe actions set or clear the single secondary group, and the row checkbox
 * toggles listening, all by editing the shared GroupEntry objects; tap and swipe changes then
 * notify GroupSelectActivity. currentSelectedGroupCnt starts from the value passed to
 * setCurrentSelectedGroupCnt and is adjusted on each flag change, and a change that pushes it over
 * 60 is rolled back. Sort choices come back from SortConditionDialog through onActivityResult.
 */
package com.prisatra.aldio2.ui.groupselect;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.FragmentGroupSelectBinding;
import com.prisatra.aldiov2engine.base.GroupEntry;
import com.prisatra.aldiov2engine.util.NumberComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupSelectFragment extends Fragment {

    /**
     * Matched in onActivityResult to recognise the sort dialog's result.
     */
    final int REQUEST_CODE = 1;
    /**
     * Each value's number is both the preselected index sent to the sort dialog and the which code
     * mapped back in onActivityResult, so it must follow the order of R.array.GroupSortItemList.
     */
    enum SortType{State(0), NameAscent(1), NameDecent(2), TimeDecent(3);
        private int value;

        private SortType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    };
    private SortType sortType = SortType.State;
    private String filterString = "";
    /**
     * Passed to every row's bindView; deSelect sets it and any row tap clears it.
     */
    private Boolean p2pUsed = false;
    /**
     * Number of groups holding at least one of talk, secondary, listen or mandatory, changed only
     * when a group gains its first flag or loses its last one.
     */
    private Integer currentSelectedGroupCnt = 0;

    AppCompatImageButton clearButton;
    EditText filterText;
    LinearLayout header;
    ListView groupList;
    Button sortText;
    AppCompatImageButton sortButton;
    /**
     * Every known group keyed by id; the flag edits in this class change these objects directly.
     */
    public HashMap<Long, GroupEntry> entries = new HashMap<>();
    /**
     * The displayed subset in display order; list positions in the click and swipe handlers index
     * this list, not entries.
     */
    public List<GroupEntry> filtered = new ArrayList<>();
    private GroupListAdapter adapter;

    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        final FragmentGroupSelectBinding fragmentGroupSelectBinding = FragmentGroupSelectBinding.inflate(inflater, container, false);
        LinearLayout root = fragmentGroupSelectBinding.getRoot();
        header = fragmentGroupSelectBinding.header;
        groupList = fragmentGroupSelectBinding.groupList;
        sortText = fragmentGroupSelectBinding.sortText;
        sortButton = fragmentGroupSelectBinding.sortButton;
        filterText  = fragmentGroupSelectBinding.filterText;
        clearButton = fragmentGroupSelectBinding.clearButton;

        fragmentGroupSelectBinding.searchButton.setOnClickListener( this::onSearchClick);
        clearButton.setOnClickListener( this::onClearClick);
        sortButton.setOnClickListener( this::onSortClick);
        sortText.setOnClickListener( this::onSortClick);

        filterText.setOnEditorActionListener( this::onEditorAction);
        filterText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() == 0){
                    clearButton.setVisibility(View.GONE);
                }else{
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The adapter wraps filtered itself, so clearing or refilling filtered changes the rows
        // once notifyDataSetChanged is called.
        adapter = new GroupListAdapter(getContext(), R.layout.listview_group_row_swipe, filtered);
        groupList.setOnItemClickListener(( AdapterView<?> parent, View view, int position, long id) -> {

            p2pUsed = false;

            // primary group select
            HashMap<Long, Boolean> current = new HashMap<>();
            // Every talk flag is snapshotted first so the whole selection can be put back if the
            // limit is hit.
            for (Map.Entry<Long, GroupEntry> e : entries.entrySet()) {
                current.put(e.getKey(), e.getValue().talk);

                // Only one group may talk, so each current talker is demoted: a mandatory one is
                // kept as a listener, and any other that held no other flag stops counting.
                if (e.getValue().talk) {
                    e.getValue().talk = false;
                    if(e.getValue().mandatory)
                    {
                        e.getValue().listen = true;
                    }
                    else
                    {
                        if(!e.getValue().secondary && !e.getValue().listen){
                            currentSelectedGroupCnt--;
                        }
                    }
                }
            }
            GroupEntry group = filtered.get(position);
            group.talk = true;

            // Only a group with no flag yet adds to the count. For example, with 60 counted,
            // demoting a talk-only group gives 59 and tapping an unflagged group gives 60 again,
            // which is accepted.
            if(!group.mandatory && !group.secondary && !group.listen){
                currentSelectedGroupCnt++;

                if(isGroupSelectionLimitExceeded()){
                    currentSelectedGroupCnt--;
                    // Over the limit: every talk flag goes back to its snapshot value and the
                    // activity is not told.
                    for(Map.Entry<Long, Boolean> e : current.entrySet()) {
                        entries.get(e.getKey()).talk = e.getValue();
                    }
                    return;
                }
            }

            ((GroupSelectActivity) getActivity()).didNormalGroupSelected();
            adapter.notifyDataSetChanged();

        });
        groupList.setAdapter(adapter);

        redraw();

        return root;
    }

    /**
     * Case-insensitive substring test that returns false if either argument is null.
     */
    public boolean containsIgnoreCase(String str, String searchStr) {
        if (null == str || null == searchStr) {
            return false;
        }

        final int length = searchStr.length();
        if (length == 0) {
            return true; // Empty string is contained
        }

        // Tries each start index from the last possible one down to 0. For "Alpha" and "PH", i
        // starts at 3 ("ha"), then 2 ("ph") matches. If searchStr is longer than str, i starts
        // below 0 and the result is false.
        for (int i = str.length() - length; i >= 0; i--) {
            if (str.regionMatches(true, i, searchStr, 0, length)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Turns on the p2pUsed row state and redraws the rows; the adapter check allows this call
     * before the view exists.
     */
    public void deSelect() {
        p2pUsed = true;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds filtered for the current filter and sort, or hands the reload to the activity,
     * depending on the activity's load state.
     */
    public void populate(boolean forceLoad) {
        GroupSelectActivity activity = (GroupSelectActivity) getActivity();
        filtered.clear();

        // forceLoad bypasses the load-state check. Any state other than 0 or 6 leaves filtered
        // empty.
        if (activity.firstLoadStatus == 0 || forceLoad) {


            for (GroupEntry entry: entries.values()) {

                // An empty filter lists every group; otherwise the display name must contain the
                // filter text, ignoring case.
                if("".equals(filterString)  || containsIgnoreCase(entry.displayName, filterString)){
                    filtered.add(entry);
                }
            }
            sort();
        }else if (activity.firstLoadStatus == 6) {
            // Here the current flags are merged into the activity's list first, and the activity
            // then reloads with the same filter.
            margeSelectStatus(activity);
            activity.loadTalkgroupList(filterString, false);
        }
    }

    /**
     * Replaces activity.currentTalkGroupList with only the groups that carry a flag. It takes the
     * listen, mandatory and secondary groups from the old list, using the object from entries when
     * the id is there, then those from entries, and finally the talk group.
     */
    protected void margeSelectStatus(GroupSelectActivity activity) {
        Map<Long, GroupEntry> newDummyMap = new HashMap<>();
        GroupEntry talkGroup = null;

        for (Map.Entry<Long, GroupEntry> old : activity.currentTalkGroupList.entrySet()) {

            // the group ID must not be 0.
            Long id = old.getKey();
            if (0 == id) {
                continue;
            }

            // talking group
            GroupEntry entry = old.getValue();
            // A talker is remembered, not stored yet, so it is added once at the end.
            if (entry.talk) {
                talkGroup = entry;
            }else {

                if(entry.listen || entry.mandatory || entry.secondary){
                    // prefer the group status from the current entries,
                    // fall back to the old one when it is not there.
                    GroupEntry new_ = entries.get(id);
                    if (null != new_) {
                        entry = new_;
                    }
                    newDummyMap.put(id, entry);
                }
            }
        }

        // Runs after the old list, so for an id present in both, the object from entries wins, and
        // any talker found in entries replaces the old one.
        for (Map.Entry<Long, GroupEntry> new_ : entries.entrySet()) {

            GroupEntry entry = new_.getValue();
            if (entry.talk) {
                talkGroup = entry;
            } else {
                //  add group with is mandatory/secondary/listen group.
                if(entry.listen || entry.mandatory || entry.secondary){
                    newDummyMap.put(entry.id, entry);
                }
            }
        }

        // Adding the talk group last puts it in the map under its id whatever its other flags are.
        newDummyMap.put(talkGroup.id, talkGroup);
        activity.currentTalkGroupList = newDummyMap;
    }
    /**
     * Orders filtered in place by the current sort type, then redraws the list.
     */
    protected void sort() {

        switch (sortType) {
            case State:
                Collections.sort(filtered, (a,b) -> {
                    // State score: talk 4, secondary 2, listen or mandatory 1. A talking listener
                    // scores 5 and goes before a group that is only secondary (2).
                    int ae = (a.talk ? 4:0) + (a.secondary ? 2:0) + (a.listen || a.mandatory ? 1:0);
                    int be = (b.talk ? 4:0) + (b.secondary ? 2:0) + (b.listen || b.mandatory ? 1:0);
                    if(ae == be){
                        NumberComparator numberComparator = new NumberComparator();
                        return numberComparator.compare(a.displayName, b.displayName);
                    }
                    // Reversed arguments give a higher score first; equal scores fall back to name
                    // order above.
                    return Integer.compare(be, ae);
                });
                break;
            case NameAscent:
                Collections.sort(filtered, (a,b) -> {
                    NumberComparator numberComparator = new NumberComparator();
                    return numberComparator.compare(a.displayName, b.displayName);
                });
                break;
            case NameDecent:
                Collections.sort(filtered, (a,b) -> {
                    NumberComparator numberComparator = new NumberComparator();
                    return numberComparator.compare(b.displayName, a.displayName);
                });
                break;
            case TimeDecent:
                Collections.sort(filtered, (a,b) -> {
                    // Newest access time first; equal times are ordered by name ascending.
                    if(a.lastAccessTime == b.lastAccessTime){
                        NumberComparator numberComparator = new NumberComparator();
                        return numberComparator.compare(a.displayName, b.displayName);
                    }
                    return Long.compare(b.lastAccessTime, a.lastAccessTime);
                });
                break;
        }
        adapter.notifyDataSetChanged();
     }

    /**
     * Shows the sort label and arrow for sortType; the name sort uses the up arrow for ascending
     * and the down arrow for descending.
     */
    void redraw(){
        switch (sortType) {
            case State:
                sortText.setText(R.string.State);
                sortButton.setImageResource(R.drawable.d_arrow);
                break;
            case NameAscent:
                sortText.setText(R.string.Name);
                sortButton.setImageResource(R.drawable.u_arrow);
                break;
            case NameDecent:
                sortText.setText(R.string.Name);
                sortButton.setImageResource(R.drawable.d_arrow);
                break;
            case TimeDecent:
                sortText.setText(R.string.Call_Time);
                sortButton.setImageResource(R.drawable.d_arrow);
                break;
        }
    }

    /**
     * Focus moves to the header first so the filter field gives up focus before the soft keyboard
     * is hidden.
     */
    void closeKeyboard(){
        header.requestFocus();
        InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(header.getWindowToken(), 0);
    }
    void onSearchClick(View v) {
        filterText.requestFocus();
        InputMethodManager in = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.showSoftInput(filterText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Clears the filter, then repopulates subject to the load-state rules in populate.
     */
    void onClearClick(View v) {
        filterText.setText("");
        filterString = "";
        clearButton.setVisibility(View.GONE);

        populate(false);
        closeKeyboard();
    }

    /**
     * The filter is applied only on the keyboard's done action; typing alone just toggles the
     * clear button. Returning true consumes every editor action, not only done.
     */
    boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            filterString = v.getText().toString();
            populate(false);
            closeKeyboard();
        }
        return true;
    }

    /**
     * Opens the sort dialog with the item labels and the current sort index preselected.
     */
    void onSortClick(View v) {

        String[] items = getResources().getStringArray(R.array.GroupSortItemList);
        DialogFragment dialog = new SortConditionDialog();

        Bundle args = new Bundle();
        args.putCharSequenceArray("items", items);
        args.putInt("current", sortType.getValue());
        dialog.setArguments(args);
        // The target fragment and request code let the dialog report the chosen index back through
        // onActivityResult.
        dialog.setTargetFragment(GroupSelectFragment.this, REQUEST_CODE);

        dialog.show(getFragmentManager(), "SortDialog");
    }
    @Override
    public void onActivityResult(int requestCode, int which, Intent data) {
        if (requestCode == REQUEST_CODE) {
            switch (which) {
                case 0:
                    sortType = SortType.State;
                    redraw();
                    populate(true);
                    break;
                case 1:
                    sortType = SortType.NameAscent;
                    redraw();
                    populate(true);
                    break;
                case 2:
                    sortType = SortType.NameDecent;
                    redraw();
                    populate(true);
                    break;
                case 3:
                    sortType = SortType.TimeDecent;
                    redraw();
                    populate(true);
                    break;
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds GroupEntry rows and turns their swipe and checkbox events into flag changes on
     * entries.
     */
    class GroupListAdapter extends ArrayAdapter<GroupEntry> {

        private int layoutResource;
        private LayoutInflater inflater;

        public GroupListAdapter(Context context, int layoutResource, List<GroupEntry> objects) {
            super(context, layoutResource, objects);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.layoutResource = layoutResource;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call, and its listeners capture this position.
            SwipeableGroupRowLayout view = (SwipeableGroupRowLayout) inflater.inflate(layoutResource, null);
            view.addSwipeableGroupRowLayoutListener(new SwipeableGroupRowLayout.SwipeableGroupRowLayoutListener() {
                @Override
                public void onClickSecondary(SwipeableGroupRowLayout view) {

                    // secondary group select
                    HashMap<Long, Boolean> current = new HashMap<>();
                    // Secondary works like talk: at most one group holds it, so the old one is
                    // cleared and snapshotted first for rollback.
                    for (Map.Entry<Long, GroupEntry> e : entries.entrySet()) {
                        current.put(e.getKey(), e.getValue().secondary);
                        if (e.getValue().secondary) {
                            e.getValue().secondary = false;
                            if(!e.getValue().talk && !e.getValue().mandatory && !e.getValue().listen){
                                currentSelectedGroupCnt--;
                            }
                        }
                    }
                    GroupEntry group = filtered.get(position);
                    group.secondary = true;

                    // Counts the group only if it had no other flag, then rolls back every
                    // secondary flag if the limit is now exceeded.
                    if(!group.talk && !group.mandatory && !group.listen) {
                        currentSelectedGroupCnt++;

                        if (isGroupSelectionLimitExceeded()) {
                            currentSelectedGroupCnt--;
                            for (Map.Entry<Long, Boolean> e : current.entrySet()) {
                                entries.get(e.getKey()).secondary = e.getValue();
                            }
                            return;
                        }
                    }
                    ((GroupSelectActivity) getActivity()).didNormalGroupSelected();
                    adapter.notifyDataSetChanged();

                }

                @Override
                public void onClickReset(SwipeableGroupRowLayout view) {

                    // secondary group reset
                    for (GroupEntry e : entries.values()) {
                        if (e.secondary) {
                            e.secondary = false;
                            if(!e.talk && !e.mandatory && !e.listen){
                                currentSelectedGroupCnt--;
                            }
                        }
                    }
                    ((GroupSelectActivity) getActivity()).didNormalGroupSelected();
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onCheckedChangeListen(SwipeableGroupRowLayout view, boolean isChecked) {

                    GroupEntry group;
                    group = filtered.get(position);

                    // subscribe / unsubscribe
                    if (isChecked) {
                        if (!group.listen) {
                            // A group already counted through another flag can start listening
                            // without touching the limit.
                            boolean counted = group.talk || group.secondary || group.mandatory;
                            if (!counted) currentSelectedGroupCnt++;

                            if(!counted && isGroupSelectionLimitExceeded()){
                                currentSelectedGroupCnt--;
                                // On rejection the checkbox is unchecked again and listen stays
                                // false, so a call back here with false changes nothing.
                                view.subscribed.setChecked(false);
                            }else{
                                group.listen = true;
                            }
                        }
                    } else {
                        if (group.listen) {
                            group.listen = false;
                            // Stops counting only if listening was the group's last flag.
                            if (!group.talk && !group.secondary && !group.mandatory) currentSelectedGroupCnt--;
                        }
                    }
                }
            });
            GroupEntry group = getItem(position);

            // setup data in layout.
            view.bindView(group, p2pUsed);

            // The talking group is highlighted and every other row gets a transparent background.
            if (group.talk) {
                view.setBackgroundColor(getResources().getColor(R.color.translucent_white));
            }
            else {
                view.setBackgroundColor(Color.TRANSPARENT);
            }

            GroupSelectActivity activity = (GroupSelectActivity) getActivity();
            // Alert groups are matched by tenant id and talkgroup id, while authorization failure
            // is looked up by the entry id.
            boolean contains = activity.containsAlertGroups(group.talkgroupTenantId, group.talkgroupId);
            view.showAlertIcon(contains);
            boolean isAuthorizationFailed = activity.isAuthorizationFailed(group.id);
            view.showAuthorizationFailedIcon(isAuthorizationFailed);
            return view;
        }
    }
    /**
     * Rejects only counts above 60, so exactly 60 selected groups is allowed; a toast tells the
     * user the cap.
     */
    public boolean isGroupSelectionLimitExceeded(){
        if(currentSelectedGroupCnt > 60){
            Toast.makeText(getContext(), getResources().getString(R.string.Select_Group_Limit, 60),Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Sets the starting count, since this class only adjusts it step by step.
     */
    public void setCurrentSelectedGroupCnt(Integer currentSelectedGroupCnt) {
        this.currentSelectedGroupCnt = currentSelectedGroupCnt;
    }
}
