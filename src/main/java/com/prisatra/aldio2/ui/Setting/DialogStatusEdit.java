/*
 * Builds a full-screen, title-less dialog for editing the user's status text, prefilled with the
 * value passed to newInstance. The engine's non-empty fixed statuses appear as a tappable list,
 * and tapping one copies it into the edit box. If the list would be empty, a message is shown
 * instead. Saving trims horizontal whitespace and, only when the result differs from the opening
 * value, writes it to the engine and the settings preferences and asks the hosting
 * ProfileSettingActivity to redraw. Both buttons then dismiss the dialog.
 */
package com.prisatra.aldio2.ui.Setting;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;

import java.util.ArrayList;
import java.util.List;

public class DialogStatusEdit extends DialogFragment {
    /**
     * The status travels in the fragment arguments under "status", so onCreateDialog can read it
     * back after the fragment is recreated.
     */
    public static DialogStatusEdit newInstance(String status) {
        Bundle args = new Bundle();
        args.putString("status", status);
        DialogStatusEdit fragment = new DialogStatusEdit();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 変更内容反映のため
        AldioApplication app = (AldioApplication)getActivity().getApplication();

        Dialog dialog = new Dialog(getActivity());
        // Window features must be requested before setContentView adds content, so this has to
        // come before the layout is set.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A transparent window background lets only the layout's own drawn shape show around the
        // content.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_status_edit);

        EditText et = dialog.findViewById(R.id.editTextArea);
        // Kept final so the save handler can compare the edited text with the value the dialog
        // opened with.
        final String status = getArguments().getString("status");
        et.setText(status);
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            //InputMethodManagerの呼び出し
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // InputMethodManagerを呼出
                InputMethodManager inputMethodManager
                        =(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // 隠す
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                v.clearFocus();
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs after the keyboard is hidden.
                return false;
            }
        });

        // 固定ステータス選択の配置処理
        List<String> statusList = new ArrayList<>();
        for(String phrase: app.engine.getFixedStatuses()) {
            // Null and empty entries are skipped, so a list holding only blanks counts as empty
            // and shows the no-status message.
            if ((phrase != null) && !phrase.isEmpty()) statusList.add(phrase);
        }
        if (statusList.isEmpty()) {
            // ステータスが設定されていないメッセージの表示
            dialog.findViewById(R.id.noStatusMessage).setVisibility(View.VISIBLE);
        } else {
            // 固定ステータス選択リストの表示
            ListView list = dialog.findViewById(R.id.statusList);
            list.setVisibility(View.VISIBLE);
            // リップルの色
            RippleDrawable rippleDrawable = (RippleDrawable) list.getSelector();
            // Recolors the list's press ripple to the app's gray.
            rippleDrawable.setColor(ColorStateList.valueOf(getResources().getColor(R.color.gray)));

            FixedStatusListAdapter adapter = new FixedStatusListAdapter(app.getApplicationContext(), R.layout.listview_select_fixedstatus, statusList);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter returns the phrase at the tapped position, and it replaces the
                    // whole edit text rather than being appended.
                    String status = ((FixedStatusListAdapter)parent.getAdapter()).onItemClick(view, position, id);
                    et.setText(status);
                }
            });

            list.setAdapter(adapter);
        }

        // 設定の反映
        dialog.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = et.getText().toString().replaceFirst("^[\\h]+","").replaceFirst("[\\h]+$","");
                // With unchanged text nothing is written, so reopening and saving " away" when
                // "away" was stored does nothing.
                if (!value.equals(status)) {
                    app.engine.setUserStatus(value);
                    // The host is cast to ProfileSettingActivity, so this dialog must only be
                    // shown from that activity.
                    app.putSettingsPreferenceString("userStatus", value);
                    ((ProfileSettingActivity) getActivity()).redraw();
                }
                dismiss();
            }
        });

        // 変更内容を反映させずにダイアログを閉じる
        dialog.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return dialog;
    }

    /**
     * Read-only adapter over the filtered status list; each row is a freshly inflated view whose
     * text view shows one phrase.
     */
    static class FixedStatusListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        int resource;
        List<String> statusList;

        public FixedStatusListAdapter(Context context, int resource, List<String> statusList) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.resource = resource;
            this.statusList = statusList;
        }

        @Override
        public int getCount() {
            return statusList.size();
        }

        @Override
        public String getItem(int position) {
            return statusList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = inflater.inflate(this.resource, null);
            TextView tv = view.findViewById(R.id.context);
            String phrase = statusList.get(position);
            tv.setText(phrase);
            return view;
        }

        public String onItemClick(View view, int position, long id) {
            // Returns the phrase for the tapped row; view and id are not used.
            return statusList.get(position);
        }
    }
}
