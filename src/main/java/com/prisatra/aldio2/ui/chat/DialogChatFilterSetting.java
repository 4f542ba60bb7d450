/*
 * Shows a full-screen dialog that lists every talk-record filter option with a switch, preset from
 * the engine's current selection. Each row's on/off state lives in a shared list of
 * ChatFilterOptionRow objects. The adapter's switch listener writes into that list and keeps the
 * first row, a catch-all option, exclusive of all the others. Apply reads the same list, rejects
 * an empty selection with an alert, and only when the selection differs from the engine's does it
 * store it and post ChatChannelReadyEvent. Cancel dismisses without touching the engine.
 */
package com.prisatra.aldio2.ui.chat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.events.ChatChannelReadyEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DialogChatFilterSetting extends DialogFragment {
    private List<Byte> selectFilterOptions;
    private AldioApplication app;
    private FilterOptionListAdapter adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        app = ((AldioApplication)getActivity().getApplication());
        // Snapshot of the engine's selection, used both to preset the switches and to detect on
        // apply whether anything changed.
        selectFilterOptions = app.engine.getSelectFilterOptions();

        Dialog dialog = new Dialog(getActivity());
        dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_chat_filter_setting);

        ListView filterListView = dialog.findViewById(R.id.filterOptionList);

        List<ChatFilterOptionRow> filterOptionRows = new ArrayList<>();

        // Rows are built in enum order, so list index i is the i-th option; the adapter treats
        // index 0 as the catch-all.
        for(Const.TALK_RECORD_FILTER_OPTION option : Const.TALK_RECORD_FILTER_OPTION.values()) {

            // Each title is a string resource name resolved at runtime; if no resource has that
            // name, getIdentifier returns 0 and getString throws.
            int titleId = getResources().getIdentifier(option.getTitle(),
                    "string", app.getPackageName());

            filterOptionRows.add(new ChatFilterOptionRow(option.getValue(),
                    getResources().getString(titleId),
                    selectFilterOptions.contains(option.getValue())));

        }

        adapter = new FilterOptionListAdapter(getContext(),
                R.layout.listview_filter_option_row, filterOptionRows);

        filterListView.setAdapter(adapter);

        dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog.findViewById(R.id.applyFilteringButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Built from the adapter's row objects rather than from the switches, so rows
                // scrolled off screen are still counted; each entry is the option value narrowed
                // to a byte.
                List<Byte> selectFilterOptions = new ArrayList<>();

                for(ChatFilterOptionRow row : DialogChatFilterSetting.this.adapter.filterOptionRows) {

                    if(row.selected) {

                        selectFilterOptions.add((byte)row.position);
                    }
                }

                // An empty selection is rejected: the alert's OK button does nothing and the
                // filter dialog stays open.
                if(selectFilterOptions.size() == 0) {

                    AlertDialog dialog = new AlertDialog.Builder(getContext())
                            .setTitle(R.string.Filter_Setting_Alert)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create();
                    dialog.show();
                    return;
                }

                // List.equals compares element by element in order, so the engine is updated and
                // ChatChannelReadyEvent posted only when the new list differs from the snapshot.
                if(!selectFilterOptions.equals(DialogChatFilterSetting.this.selectFilterOptions)) {

                    app.engine.setSelectFilterOptions(selectFilterOptions);

                    EventBus.getDefault().post(new ChatChannelReadyEvent());
                }

                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Adapter over the shared row list; the switches write straight into those row objects, which
     * apply later reads.
     */
    static class FilterOptionListAdapter extends BaseAdapter {

        List<ChatFilterOptionRow> filterOptionRows;

        LayoutInflater inflater;
        int resource;
        List<Switch> switches = new ArrayList<>();

        public FilterOptionListAdapter(Context c, int viewResource, List<ChatFilterOptionRow> filterOptionRows) {

            inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            resource = viewResource;
            this.filterOptionRows = filterOptionRows;
        }

        @Override
        public int getCount() {
            return filterOptionRows.size();
        }

        @Override
        public Object getItem(int i) {
            return filterOptionRows.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call and its state comes from filterOptionRows. The
            // row and its switch are tagged with their list index, so the listener can index
            // filterOptionRows and find sibling rows through findViewWithTag.
            View row = inflater.inflate(resource, null);
            row.setTag(position);

            ChatFilterOptionRow filterOptionRow = filterOptionRows.get(position);
            TextView filterOption = row.findViewById(R.id.filterOption);
            filterOption.setText(filterOptionRow.optionTitle);

            Switch filterSwitch = row.findViewById(R.id.filterSwitch);
            filterSwitch.setTag(position);
            // The state is restored before the listener is attached, so this does not trigger the
            // toggle logic.
            filterSwitch.setChecked(filterOptionRow.selected);
            filterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // The flag is updated first so that totalEnabled below sees the new state.
                    int switchPosition = (int)buttonView.getTag();
                    FilterOptionListAdapter.this.filterOptionRows.get(switchPosition).selected = isChecked;

                    Boolean totalEnabled = true;
                    List<Switch> optionSwitches = new ArrayList<>();
                    // Indices from 1 upward are the individual options, and totalEnabled stays
                    // true only if all of them are selected. Off-screen rows return null and get
                    // no switch update, but their flags are still checked.
                    for(int i = 1;i < getCount();++ i) {

                        View otherRow = parent.findViewWithTag(i);
                        if(otherRow != null) {
                            optionSwitches.add((Switch)otherRow.findViewById(R.id.filterSwitch));
                        }

                        if(!FilterOptionListAdapter.this.filterOptionRows.get(i).selected) {

                            totalEnabled = false;
                        }
                    }

                    // Row 0 is the catch-all option and excludes the individual ones
                    View totalRow = parent.findViewWithTag(0);
                    Switch totalSwitch = totalRow == null ? null : (Switch)totalRow.findViewById(R.id.filterSwitch);

                    // Turning the catch-all on clears every individual option, both visible
                    // switches and all flags. setChecked fires this same listener for each switch
                    // it changes; those nested calls only set a flag to false and match no branch.
                    if(switchPosition == 0 && isChecked) {

                        for(Switch otherSwitch : optionSwitches) {

                            otherSwitch.setChecked(false);
                            FilterOptionListAdapter.this.filterOptionRows.get((int)otherSwitch.getTag()).selected = false;
                        }
                        for(int i = 1;i < getCount();++ i) {
                            FilterOptionListAdapter.this.filterOptionRows.get(i).selected = false;
                        }
                    }
                    else if(totalEnabled) {

                        // When all individual options are selected, they collapse into the
                        // catch-all. With indices 0 to 3 and rows 1 and 2 on, turning 3 on clears
                        // rows 1 to 3 and sets row 0.
                        for(Switch otherSwitch : optionSwitches) {

                            otherSwitch.setChecked(false);
                            FilterOptionListAdapter.this.filterOptionRows.get((int)otherSwitch.getTag()).selected = false;
                        }
                        for(int i = 1;i < getCount();++ i) {
                            FilterOptionListAdapter.this.filterOptionRows.get(i).selected = false;
                        }

                        if(totalSwitch != null) {
                            totalSwitch.setChecked(true);
                        }
                        FilterOptionListAdapter.this.filterOptionRows.get(0).selected = true;
                    }
                    else if(switchPosition != 0 && isChecked){

                        // Turning any individual option on switches the catch-all off. Turning one
                        // off, outside the case above, changes nothing else, so every switch can
                        // end up off; apply then rejects the selection.
                        if(totalSwitch != null) {
                            totalSwitch.setChecked(false);
                        }
                        FilterOptionListAdapter.this.filterOptionRows.get(0).selected = false;
                    }
                }
            });

            return row;
        }
    }
}
