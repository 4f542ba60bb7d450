/*
 * Lists the selectable languages sorted by their localized names and stores the tapped one as the
 * language for talk, chat and video. Each entry pairs the localized name from R.array.LanguageList
 * with the native name at the same index in nativeLanguageList. It also keeps that original index,
 * so sorting does not lose it. Settings and the engine use the index plus one, and the adapter
 * converts between the two when drawing the check mark and on a tap. The starting intent must
 * carry extras, since onCreate reads "mode" from them.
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
import androidx.appcompat.widget.AppCompatImageView;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.ActivitySettingLanguageBinding;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class LanguageSettingActivity extends AppCompatActivity {
    AldioApplication app;
    private LanguageListAdapter languageListAdapter;

    /**
     * Keeps a language's original array index alongside its localized and native names, so the
     * list can be reordered without losing it.
     */
    static public class SortLang {
        public int sortPosition;
        public String sortLang;
        public String sortNativeLang;

        public SortLang(int sortPosition, String sortLang, String sortNativeLang) {
            this.sortPosition = sortPosition;
            this.sortLang = sortLang;
            this.sortNativeLang = sortNativeLang;
        }

        /**
         * Both arrays are read at the same index, so languageListNative must be at least as long
         * as languageList. Sorting compares only the localized names, using a Collator for the
         * given locale. For example, an entry at index 4 keeps sortPosition 4 wherever it lands.
         */
        public static List<SortLang> sortLang(String[] languageList, String[] languageListNative, Locale localeLanguage) {
            List<SortLang> sortedLanguageList = new ArrayList<>();
            for (int i = 0; i < languageList.length; i++) {
                sortedLanguageList.add(new SortLang(i, languageList[i], languageListNative[i]));
            }
            final Collator collator = Collator.getInstance(localeLanguage);
            // Collections.sort is stable, so entries the collator treats as equal keep their array
            // order.
            Collections.sort(sortedLanguageList, (a, b) -> collator.compare(a.sortLang, b.sortLang));
            return sortedLanguageList;
        }
    }

    ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivitySettingLanguageBinding binding = ActivitySettingLanguageBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        listview = binding.languageList;

        binding.backButton.setOnClickListener(view -> finish());

        app = (AldioApplication) this.getApplication();

        if (!app.isTablet) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        int mode = bundle.getInt("mode");

        List<SortLang> sortedLanguageList = null;
        Locale sortLocale;

        // The sort collator follows the UI locale: Japanese for ja, Traditional Chinese for zh in
        // TW, HK or MO, and English for everything else, including other Chinese regions.
        String language = getResources().getConfiguration().locale.getLanguage();
        String country = getResources().getConfiguration().locale.getCountry();
        if (language.equals("ja")) {
            sortLocale = Locale.JAPANESE;
        } else if(language.equals("zh") && (country.equals("TW") || country.equals("HK") || country.equals("MO"))){
            sortLocale = Locale.TRADITIONAL_CHINESE;
        } else {
            sortLocale = Locale.ENGLISH;
        }
        sortedLanguageList = SortLang.sortLang(
                getResources().getStringArray(R.array.LanguageList),
                nativeLanguageList,
                sortLocale);

        // The stored talk language is the 1-based selection that the adapter compares against
        // sortPosition + 1.
        languageListAdapter = new LanguageListAdapter(this, sortedLanguageList, (int) (app.settings.get("Talk.talkLanguage")), mode);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                ((LanguageListAdapter) parent.getAdapter()).onItemClick(view, position, id);
            }
        });
        listview.setAdapter(languageListAdapter);
    }

    class LanguageListAdapter extends BaseAdapter {
        protected LayoutInflater inflater;
        private List<SortLang> sortedLanguageList;
        int selectedIndex;
        int mode;

        public LanguageListAdapter(Context context, List<SortLang> sortedLanguageList, int selectedIndex, int mode) {
            super();

            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.sortedLanguageList = sortedLanguageList;
            this.selectedIndex = selectedIndex;
            this.mode = mode;
        }

        @Override
        public int getCount() {
            return sortedLanguageList.size();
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
            SortLang sortLang = sortedLanguageList.get(position);
            // index is the position in the original arrays, not in the sorted list.
            int index = sortLang.sortPosition;

            View view = inflater.inflate(R.layout.listview_language_select_row, null);
            TextView mainLanguageName = view.findViewById(R.id.mainLanguageName);
            TextView subLangugeName = view.findViewById(R.id.subLanguageName);
            subLangugeName.setText(sortLang.sortLang);
            mainLanguageName.setText(sortLang.sortNativeLang);

            AppCompatImageView iv = view.findViewById(R.id.checkImage);

            // selectedIndex is 1-based. For example, a stored value of 3 checks the entry whose
            // original index is 2.
            iv.setVisibility(index == (selectedIndex - 1) ? View.VISIBLE : View.INVISIBLE);

            return view;
        }

        void onItemClick(View view, int position, long id) {
            // Converts the sorted row back to its original index and adds one. For example,
            // tapping the entry with sortPosition 0 stores 1.
            selectedIndex = sortedLanguageList.get(position).sortPosition + 1;

            // The same value goes to all three language settings and to the engine as shorts, so a
            // tap here changes talk, chat and video together.
            app.settings.set("Talk.talkLanguage", selectedIndex);
            app.settings.set("Chat.chatLanguage", selectedIndex);
            app.settings.set("Video.videoLanguage", selectedIndex);
            app.engine.setLanguage((short) selectedIndex, (short) selectedIndex, (short) selectedIndex);
            // Rebuilds the rows so the check mark moves to the new selection.
            notifyDataSetChanged();
        }
    }

    /**
     * Order must match R.array.LanguageList, because sortLang pairs the two arrays by index.
     */
    public static final String[] nativeLanguageList = {
            "日本語",
            "English",
            "简体中文",
            "Tiếng Việt",
            "ภาษาไทย",
            "Deutsch",
            "Français",
            "Español",
            "Italiano",
            "Português",
            "Русский",
            "한국어",
            "Bahasa Indonesia",
            "Suomi",
            "Nederlands",
            "Polski",
            "Українська",
            "繁体中文",
            "हिन्दी",
            "नेपाली",
            "සිංහල",
            "বাংলা",
            "ខ្មែរ"};
}
