/*
 * Shows the engine's fixed status strings in an editable list and lets each one be changed through
 * a dialog. Tapping a row opens DialogFixedStatusEdit with the row position and current text as
 * arguments. setStatus writes new text into the shared array, saves a copy under the
 * "Common.fixedStatus" setting and refreshes the list. The activity and the adapter share the same
 * fixedStatuses array, which is how an edit appears without rebuilding the adapter.
 */
package com.prisatra.aldio2.ui.Setting;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivitySettingFixedstatusBinding;

public class FixedStatusSettingActivity extends AppCompatActivity {
    private String[] fixedStatuses;
    /**
     * Settings key under which setStatus stores the whole status array.
     */
    private String path;

    private FixedStatusListAdapter fixedStatusListAdapter;
    private AldioApplication app;
    ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySettingFixedstatusBinding binding = ActivitySettingFixedstatusBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        listview = binding.fixedStatusList;
        binding.backButton.setOnClickListener(view -> finish());

        app = (AldioApplication) this.getApplication();
        path = "Common.fixedStatus";
        fixedStatuses = app.engine.getFixedStatuses();

        if (!app.isTablet) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        fixedStatusListAdapter = new FixedStatusListAdapter(this, fixedStatuses);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ((FixedStatusListAdapter) parent.getAdapter()).onItemClick(view, position, id);
            }
        });

        listview.setAdapter(fixedStatusListAdapter);
    }

    /**
     * Rows map one to one to entries of the shared statuses array, and getItem returns the string
     * at that position.
     */
    class FixedStatusListAdapter extends BaseAdapter {
        protected LayoutInflater inflater;
        String[] statuses;

        public FixedStatusListAdapter(Context context, String[] statuses) {
            super();

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.statuses = statuses;
        }

        @Override
        public int getCount() {
            return statuses.length;
        }

        @Override
        public Object getItem(int i) {
            return statuses[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(R.layout.listview_editable_row, null);

            TextView rowName = view.findViewById(R.id.RowName);
            rowName.setText(statuses[position]);

            return view;
        }

        void onItemClick(View view, int position, long id) {
            String status = statuses[position];

            //show edit dialog
            DialogFixedStatusEdit dialog = new DialogFixedStatusEdit();

            // The keys "position" and "status" carry the row index and the text shown before
            // editing.
            Bundle b = new Bundle();
            b.putInt("position", position);
            b.putString("status", status);

            dialog.setArguments(b);
            dialog.show(getSupportFragmentManager(), "dialogFixedStatus");
        }
    }

    /**
     * index must be a valid position in fixedStatuses. The array is updated in place so the
     * adapter sees the change. A clone is stored so later writes to this array do not alter the
     * value already given to settings. For example, setStatus(1, "Away") replaces the second row
     * and saves the full array.
     */
    public void setStatus(int index, String str) {
        fixedStatuses[index] = str;
        app.settings.set(path, fixedStatuses.clone());
        this.redraw();
    }

    /**
     * Only notifies the adapter and does not reload statuses from the engine.
     */
    public void redraw() {
        fixedStatusListAdapter.notifyDataSetChanged();
    }
}
