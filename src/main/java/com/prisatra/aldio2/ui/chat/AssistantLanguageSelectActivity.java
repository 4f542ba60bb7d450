/*
 * Lists every entry of the LanguageList resource, sorted by the sortLang helper under a collation
 * locale picked from the system language. It puts a check mark on the language the engine
 * currently holds for one side of the translator, and that side comes from the "target" extra.
 * Tapping a row writes the choice straight to the engine, so the calling screen reads it back from
 * the engine on resume instead of receiving a result. Engine indexes are 1-based while each row's
 * sortPosition is its 0-based slot in LanguageList, which is why every comparison and write shifts
 * by one.
 */
package com.prisatra.aldio2.ui.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivitySettingLanguageBinding;
import com.prisatra.aldio2.ui.Setting.LanguageSettingActivity;

import java.util.List;
import java.util.Locale;

public class AssistantLanguageSelectActivity extends AppCompatActivity {
    ListView listview;
    private AssistantTranslateActivity.TargetLanguage target;
    private LanguageListAdapter languageListAdapter;
    private AldioApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitySettingLanguageBinding binding;
        binding = ActivitySettingLanguageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        listview = binding.languageList;

        binding.backButton.setOnClickListener(v -> finish());

        app = (AldioApplication) getApplication();

        // The activity must be started with extras holding "target"; 0 (Origin's value) selects
        // the source side and any other number selects the translated side.
        int targetValue = getIntent().getExtras().getInt("target");
        target = (targetValue == AssistantTranslateActivity.TargetLanguage.Origin.getValue()) ?
                AssistantTranslateActivity.TargetLanguage.Origin : AssistantTranslateActivity.TargetLanguage.Translated;
        short selectedLanguageIndex = (target == AssistantTranslateActivity.TargetLanguage.Origin) ?
                app.engine.getSourceLanguageIndex() : app.engine.getTargetLanguageIndex();
        Locale localeInSystemSetting = getResources().getConfiguration().locale;

        // Collation locale for the list order: Japanese for a ja system language, traditional
        // Chinese only for zh in Taiwan, Hong Kong or Macau, and English for everything else,
        // including other zh regions.
        Locale sortLocale;
        String languageInSystemSetting = localeInSystemSetting.getLanguage();
        String countryInSystemSetting = localeInSystemSetting.getCountry();
        if (languageInSystemSetting.equals("ja")) {
            sortLocale = Locale.JAPANESE;
        } else if (languageInSystemSetting.equals("zh") &&
                (countryInSystemSetting.equals("TW") || countryInSystemSetting.equals("HK") || countryInSystemSetting.equals("MO"))) {
            sortLocale = Locale.TRADITIONAL_CHINESE;
        } else {
            sortLocale = Locale.ENGLISH;
        }

        String[] languageList = getResources().getStringArray(R.array.LanguageList);
        String[] nativeLanguageList = LanguageSettingActivity.nativeLanguageList;
        List<LanguageSettingActivity.SortLang> sortedLanguageList =
                LanguageSettingActivity.SortLang.sortLang(languageList, nativeLanguageList, sortLocale);
        languageListAdapter = new LanguageListAdapter(this, sortedLanguageList, selectedLanguageIndex);
        // The click is routed through the list's current adapter so the selection state and the
        // engine write both stay inside LanguageListAdapter.
        listview.setOnItemClickListener((parent, view, position, id) -> {
            LanguageListAdapter adapter = (LanguageListAdapter) parent.getAdapter();
            adapter.onItemClick(view, position, id);
        });
        listview.setAdapter(languageListAdapter);
    }

    private class LanguageListAdapter extends BaseAdapter {

        /**
         * Holds the engine's 1-based language index, not a list position.
         */
        private int selectedIndex;
        private List<LanguageSettingActivity.SortLang> sortedLanguageList;
        private LayoutInflater inflater;

        public LanguageListAdapter(Context context, List<LanguageSettingActivity.SortLang> sortedLanguageList,  short selectedIndex) {
            inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.sortedLanguageList = sortedLanguageList;
            this.selectedIndex = selectedIndex;
        }

        @Override
        public int getCount() {
            return sortedLanguageList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LanguageSettingActivity.SortLang sortedLanguage = sortedLanguageList.get(position);
            // sortPosition is the row's 0-based index in the unsorted LanguageList, not its
            // position in the sorted list.
            int originIndex = sortedLanguage.sortPosition;

            View view = inflater.inflate(R.layout.listview_language_select_row, null);
            TextView mainLanguageName = view.findViewById(R.id.mainLanguageName);
            TextView subLanguageName = view.findViewById(R.id.subLanguageName);
            subLanguageName.setText(sortedLanguage.sortLang);
            mainLanguageName.setText(sortedLanguage.sortNativeLang);
            AppCompatImageView checkImage = view.findViewById(R.id.checkImage);
            // Example: engine index 4 checks the row whose sortPosition is 3; every other row
            // stays INVISIBLE, so the row layout keeps the space for the mark.
            checkImage.setVisibility((originIndex == selectedIndex-1) ? View.VISIBLE : View.INVISIBLE);
            return view;
        }

        void onItemClick(View view, int position, long id) {
            // Converts back to the engine's 1-based index, e.g. sortPosition 3 is stored as 4, and
            // saves it for the side chosen in onCreate.
            selectedIndex = sortedLanguageList.get(position).sortPosition + 1;
            if (target == AssistantTranslateActivity.TargetLanguage.Origin) {
                AssistantLanguageSelectActivity.this.app.engine.setSourceLanguageIndex((short) selectedIndex);
            } else {
                AssistantLanguageSelectActivity.this.app.engine.setTargetLanguageIndex((short) selectedIndex);
            }
            // Redraws the rows so the check mark moves to the tapped language; the activity stays
            // open until the back button is pressed.
            notifyDataSetChanged();
        }
    }
}
