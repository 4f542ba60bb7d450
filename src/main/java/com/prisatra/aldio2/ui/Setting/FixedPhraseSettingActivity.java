/*
 * Lists the engine's fixed phrase titles, marks each phrase with no content as unset, and opens
 * EditPhraseSettingActivity for the tapped row. onCreate builds a 0/1 array from the engine's
 * phrases and hands it, with the titles, to the inner adapter. Tapping a row starts the editor for
 * a result, passing the row position as the phrase index. When the editor returns, redraw
 * recomputes the same array in place and refreshes the list, so the activity and the adapter must
 * keep sharing that one array.
 */
package com.prisatra.aldio2.ui.Setting;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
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
import com.prisatra.aldio2.databinding.ActivitySettingFixedphraseBinding;

public class FixedPhraseSettingActivity extends AppCompatActivity {
    AldioApplication app;
    private String[] titles;
    /**
     * One entry per phrase slot: 0 when the engine's phrase at that index is empty, 1 otherwise.
     * The adapter holds this same array by reference.
     */
    private int[] isSettingArray;

    /**
     * Request code passed to startActivityForResult and checked in onActivityResult to decide
     * whether to redraw.
     */
    private final int EDITPHRASE_REQUEST = 1;

    private FixedPhraseListAdapter fixedPhraseListAdapter;
    ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivitySettingFixedphraseBinding binding = ActivitySettingFixedphraseBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        listview = binding.fixedPhraseList;

        binding.backButton.setOnClickListener(view -> finish());

        app = (AldioApplication) this.getApplication();

        // Phones are locked to portrait, while tablets keep the default orientation.
        if (!app.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        titles = app.engine.getFixedPhraseTitles();
        String[][] fixedPhrases = app.engine.getFixedPhrases();
        // Sized 20 rather than fixedPhrases.length, and the loop below writes one entry per phrase
        // returned, so each phrase index used here must stay below 20.
        isSettingArray = new int[20];
        for (int i = 0; i < fixedPhrases.length; i++) {
            // A phrase counts as set as soon as it has any element. For example, a phrase array
            // with two parts gives 1 and an empty array gives 0.
            if (fixedPhrases[i].length == 0) {
                //unset
                isSettingArray[i] = 0;
            } else {
                isSettingArray[i] = 1;
            }
        }

        fixedPhraseListAdapter = new FixedPhraseListAdapter(this, titles, isSettingArray);
        // Clicks go through the list's current adapter, so a tap reaches
        // FixedPhraseListAdapter.onItemClick with the row position.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ((FixedPhraseListAdapter) parent.getAdapter()).onItemClick(view, position, id);
            }
        });
        listview.setAdapter(fixedPhraseListAdapter);
    }

    /**
     * Row count comes from the title array. getItem returns null, so a row is identified only by
     * its position, which is also its phrase index.
     */
    class FixedPhraseListAdapter extends BaseAdapter {
        protected LayoutInflater inflater;
        String[] list;
        int[] isSettingArray;

        public FixedPhraseListAdapter(Context context, String[] list, int[] isSettingArray) {
            super();

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.list = list;
            this.isSettingArray = isSettingArray;
        }

        @Override
        public int getCount() {
            return list.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call. The detail text is overwritten with the Unset
            // string only for unset phrases, so set phrases keep whatever the layout defines.
            View view = inflater.inflate(R.layout.listview_detailtext_row, null);

            TextView rowName = view.findViewById(R.id.RowName);
            rowName.setText(list[position]);

            if (this.isSettingArray[position] == 0) {
                TextView detailName = view.findViewById(R.id.DetailName);
                detailName.setText(R.string.Unset);
            }

            return view;
        }

        /**
         * The position is sent as the "fixedPhraseIndex" extra, so the list order must match the
         * engine's phrase order.
         */
        void onItemClick(View view, int position, long id) {
            Intent intent = new Intent(FixedPhraseSettingActivity.this, EditPhraseSettingActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("fixedPhraseIndex", position);
            intent.putExtras(bundle);
            FixedPhraseSettingActivity.this.startActivityForResult(intent, EDITPHRASE_REQUEST);
        }
    }

    /**
     * Rewrites isSettingArray element by element instead of replacing it, because the adapter
     * holds the same array reference. notifyDataSetChanged then rebuilds the rows with the new
     * unset markers.
     */
    private void redraw() {
        titles = app.engine.getFixedPhraseTitles();
        String[][] fixedPhrases = app.engine.getFixedPhrases();
        for (int i = 0; i < fixedPhrases.length; i++) {
            if (fixedPhrases[i].length == 0) {
                //unset
                isSettingArray[i] = 0;
            } else {
                isSettingArray[i] = 1;
            }
        }
        fixedPhraseListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, null);

        // Any return from the editor triggers a refresh whatever the result code, so a cancelled
        // edit also redraws.
        if (requestCode == EDITPHRASE_REQUEST) {
            redraw();
        }
    }
}
