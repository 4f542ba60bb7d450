/*
 * Receives a PDF shared from another app and lets the user pick one talk group to send it to.
 * onCreate checks the read-URI grant, copies a stream-only PDF into a temporary file with a 5 MB
 * cap, requires a connected engine, then lists the current talk groups sorted by role. Tapping a
 * row records checkPosition and enables the send button. Sending shows a progress dialog, hands
 * the file to the chat fragment for the group's voice channel, and finishes once the send
 * completes, whether it succeeded or failed.
 */
package com.prisatra.aldio2.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.base.OffloadData;
import com.prisatra.aldio2.databinding.ActivityDocumentReceiveBinding;
import com.prisatra.aldio2.util.AndroidIO;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.base.GroupEntry;
import com.prisatra.aldiov2engine.util.NumberComparator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DocumentReceiveActivity extends AppCompatActivity {

    private AldioApplication app;
    private List<GroupEntry> groupEntries;

    private GroupListAdapter groupListAdapter;

    /**
     * A value of -1 means no row is selected. onItemClick sets a real index, and onClickSendButton
     * uses it directly as a list index.
     */
    private int checkPosition = -1;

    /**
     * Holds either the "pdfUri" extra from the intent or the URI of the temporary copy made in
     * onCreate.
     */
    private Uri pdfUri;

    private DialogProgress dialogProgress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityDocumentReceiveBinding binding = ActivityDocumentReceiveBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        closeButton = binding.closeButton;
        sendButton = binding.sendButton;
        listview = binding.groupList;

        closeButton.setOnClickListener(view -> {
            // ダイアログを閉じる処理
            onClickCloseButton();
        });

        sendButton.setOnClickListener(view -> {
            // 選択したグループへPDFファイルを送信する処理
            onClickSendButton();
        });

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        int flag = intent.getFlags();
        // Intents without FLAG_GRANT_READ_URI_PERMISSION stop here: an error dialog is shown and
        // OK finishes the activity. The early return leaves app, the group list and the adapter
        // unset.
        if ((flag & Intent.FLAG_GRANT_READ_URI_PERMISSION) == 0) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.Error)
                    .setMessage(R.string.File_Permission_Error)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .create()
                    .show();

            return;
        }

        // Only ACTION_SEND with the PDF MIME type sets pdfUri. Any other intent continues with
        // pdfUri still null.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if (Const.OffloadDataType.Pdf.getMimeType().equals(type)) {

                // pdfURIを取得
                pdfUri = intent.getParcelableExtra("pdfUri");

                if (pdfUri == null) {
                    Uri pdfStreamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);

                    // Check file size
                    OffloadData offloadData = new OffloadData(Const.OffloadDataType.Pdf);
                    // The whole stream is copied to the temporary file before its size is known.
                    // Try-with-resources closes the input stream on every path.
                    try (InputStream inputStream = getContentResolver().openInputStream(pdfStreamUri)) {
                        File tempFile = offloadData.createTempFile(this);
                        AndroidIO.saveStream(inputStream, tempFile);
                        // 5 * 1024 * 1024 is 5,242,880 bytes. A file of exactly that size passes,
                        // and one byte more is rejected with an error dialog that finishes on OK.
                        if (tempFile.length() > 5 * 1024 * 1024) {  // 5MB
                            new AlertDialog.Builder(this)
                                    .setTitle(R.string.Error)
                                    .setMessage(R.string.File_Size_Error)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .create()
                                    .show();
                            return;
                        }
                        pdfUri = offloadData.getUri();
                    } catch (IOException e) {
                        e.printStackTrace();
                        finish();
                        return;
                    }
                }

            }
        }
        app = (AldioApplication) getApplication();
        if (app == null) {
            finish();
            return;
        }

        // engineがない、または接続されていない状態ではファイルの送信を行わない
        if (app.engine == null || app.engine.getEngineState() != Engine.EngineState.Connected) {
            Intent intent2 = new Intent(this, MainActivity.class);
            startActivity(intent2);
            finish();
            return;
        }

        HashMap<Long, GroupEntry> talkgroups = app.engine.getCurrentTalkGroupList();

        groupEntries = new ArrayList<>();

        for (GroupEntry entry : talkgroups.values()) {
            // talkgroupIdが0のグループは表示しない
            if (entry.talkgroupId == 0) {
                continue;
            }
            groupEntries.add(entry);
        }

        // Scores each group as talk 4, secondary 2, listen-or-mandatory 1, and puts higher scores
        // first. For example, talk+listen scores 5 and sorts before secondary+mandatory at 3.
        // Equal scores are ordered by displayName with NumberComparator.
        Collections.sort(groupEntries, (GroupEntry entry1, GroupEntry entry2) -> {
            int entry1Score = (entry1.talk ? 4 : 0) + (entry1.secondary ? 2 : 0) +
                    ((entry1.listen || entry1.mandatory) ? 1 : 0);
            int entry2Score = (entry2.talk ? 4 : 0) + (entry2.secondary ? 2 : 0) +
                    ((entry2.listen || entry2.mandatory) ? 1 : 0);
            if (entry1Score == entry2Score) {
                return new NumberComparator().compare(entry1.displayName, entry2.displayName);
            }
            // Swapping the arguments gives descending order by score.
            return Integer.compare(entry2Score, entry1Score);
        });

        groupListAdapter = new GroupListAdapter(this, groupEntries);
        // Passes the click to the adapter, whose handler stores the selection and refreshes the
        // rows.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupListAdapter adapter = (GroupListAdapter) parent.getAdapter();
                adapter.onItemClick(view, position, id);
            }
        });
        listview.setAdapter(groupListAdapter);

    }

    ImageButton closeButton;
    Button sendButton;
    ListView listview;

    /**
     * リストダイアログを閉じる処理
     */
    public void onClickCloseButton() {
        finish();
    }


    /**
     * 選択したグループへPDFファイルを送信する処理
     */
    public void onClickSendButton() {
        // Sendボタンを押下したらProgressダイアログを表示する
        dialogProgress = new DialogProgress();
        dialogProgress.show(getSupportFragmentManager(), "DialogProgress");
        // Takes the Voice-purpose channel of the selected group. whenComplete runs on success and
        // on exception alike, so the progress dialog closes and the activity finishes either way.
        app.chatFragment.sendOffloadData(
            groupEntries.get(checkPosition).channels.get(Const.ChannelPurpose.Voice),
            new OffloadData(this, pdfUri),
            false
        ).whenComplete(((entry, aldioEngineException) -> {
            // Progressダイアログを閉じる
            dialogProgress.dismiss();
            // リストダイアログを閉じる
            finish();
        }));
    }

    class GroupListAdapter extends BaseAdapter {

        protected LayoutInflater inflater;
        List<GroupEntry> list;

        public GroupListAdapter(Context context, List<GroupEntry> list) {
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.list = list;

        }

        @Override
        public int getCount() {
            return list.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // 行のViewを生成する
            View rowView = inflater.inflate(R.layout.listview_group_row_simple_bg_white, null);

            // 画面表示
            TextView nameLabel = rowView.findViewById(R.id.displayName);
            nameLabel.setText(list.get(position).displayName);

            // ステータス変更
            AppCompatImageView checkView = rowView.findViewById(R.id.checkView);

            if (position == checkPosition) {
                rowView.setBackgroundColor(getResources().getColor(R.color.select));
                checkView.setVisibility(View.VISIBLE);
            } else {
                rowView.setBackgroundColor(getResources().getColor(R.color.white));
                checkView.setVisibility(View.INVISIBLE);
            }

            return rowView;

        }

        void onItemClick(View view, int position, long id) {
            checkPosition = position;
            sendButton.setEnabled(true);
            // Redraws the rows, so only the newly selected row shows the select color and the
            // check mark.
            notifyDataSetChanged();
        }
    }
}
