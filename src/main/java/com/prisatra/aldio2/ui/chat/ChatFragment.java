/*
 * Shows the chat timeline of the engine's active channel. It keeps a sliding window of rows in the
 * adapter that is bounded by minId, localMaxId and maxId and holds at most MAX_CACHE_ID_SIZE rows.
 * Engine requests return futures whose results are routed into onChatGetEntry, which applies each
 * page on the UI thread according to an Operation. Scrolling, date search, engine callbacks and
 * EventBus events all move the same id bounds, and chatGetEntryOngoingFlg allows only one paging
 * fetch at a time. The floating button is a push-to-talk control while the input is empty and a
 * send button otherwise; it can also be dragged. Pinned entries live in a separate map, and each
 * row carries a 0x80 bit set from that map.
 */
package com.prisatra.aldio2.ui.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.base.ChatObject;
import com.prisatra.aldio2.base.ChatObjectListBuilder;
import com.prisatra.aldio2.base.ChatObjectMapBuilder;
import com.prisatra.aldio2.base.ChatObjectSoloBuilder;
import com.prisatra.aldio2.base.OffloadData;
import com.prisatra.aldio2.databinding.FilterSettingLabelBinding;
import com.prisatra.aldio2.databinding.FragmentChatBinding;
import com.prisatra.aldio2.ui.DialogMicPermissionCheck;
import com.prisatra.aldio2.ui.MyWebViewActivity;
import com.prisatra.aldio2.util.AndroidIO;
import com.prisatra.aldio2.util.VibrationFactory;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.base.ChatCallback;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.GroupEntry;
import com.prisatra.aldiov2engine.base.User;
import com.prisatra.aldiov2engine.base.cipher.AES;
import com.prisatra.aldiov2engine.base.cipher.CryptInputStream;
import com.prisatra.aldiov2engine.chat.AlertSoundQueue;
import com.prisatra.aldiov2engine.chat.ChatEntry;
import com.prisatra.aldiov2engine.chat.LargePopupQueue;
import com.prisatra.aldiov2engine.chat.MediaSoundQueue;
import com.prisatra.aldiov2engine.chat.MmlSoundQueue;
import com.prisatra.aldiov2engine.chat.OnloadDataParser;
import com.prisatra.aldiov2engine.chat.TTSSoundQueue;
import com.prisatra.aldiov2engine.events.ChatChannelInvalidEvent;
import com.prisatra.aldiov2engine.events.ChatChannelReadyEvent;
import com.prisatra.aldiov2engine.events.OfflineMessageEvent;
import com.prisatra.aldiov2engine.events.ReleaseRttEvent;
import com.prisatra.aldiov2engine.events.RestrictionChangedEvent;
import com.prisatra.aldiov2engine.events.ShowLargePopupEvent;
import com.prisatra.aldiov2engine.outbound.ChatGetEntryByIdRes;
import com.prisatra.aldiov2engine.outbound.ChatGetMaxIdRes;
import com.prisatra.aldiov2engine.outbound.ChatGetMinIdRes;
import com.prisatra.aldiov2engine.outbound.ChatGetUrlRes;
import com.prisatra.aldiov2engine.outbound.ChatSendDataRes;
import com.prisatra.aldiov2engine.outbound.ChatTranslateRes;
import com.prisatra.aldiov2engine.outbound.PinnedChatGetEntryListRes;
import com.prisatra.aldiov2engine.util.DateUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.Cipher;

import java8.util.concurrent.CompletableFuture;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as adapter click listener, floating-button touch listener, engine chat callback and input
 * text watcher, so all four event sources share the id bounds and the adapter list below.
 */
public class ChatFragment extends Fragment implements MyAdapter.ChatClickListener, View.OnTouchListener, ChatCallback, TextWatcher {

    /**
     * Upper bound on rows kept in the adapter; onChatGetEntry trims rows from the end opposite to
     * where a page is added so the list stays near this size.
     */
    public static final int MAX_CACHE_ID_SIZE = 200;
    public static final int MAX_RESPONSE_ID_SIZE = 100;
    public static final int MAX_REQUEST_ID_SIZE = 50;

    private DialogChatFilterSetting dialogChatFilterSetting;
    private int lastPosition = 0;
    private ItemTouchHelper touchHelper;
    private float startX;
    private float startY;
    private int lastAction;
    private float scale;
    private float viewX;
    private float viewY;
    private Handler handler;
    private DialogMicPermissionCheck dialogMicPermissionCheck;
    private User me;
    private MediaDialogFragment mediaDialogFragment;
    public LinearLayoutManager layoutManager;
    private MyAdapter adapter;
    private String[] locales;
    private ChatDateLabelFormatter dateLabelFormatter;

    /**
     * Highest id requested into the list. Several paths raise it before the fetch returns, so it
     * marks what has been asked for, not only what is shown; localMaxId == maxId means the newest
     * entry has been requested.
     */
    private long localMaxId = 0L;
    /**
     * Lowest id the server still holds; when the first row's id equals it, scrolling to the top
     * fetches nothing more.
     */
    private long minId = 1L;
    /**
     * Highest id known on the server, raised by the max-id reply, by each new-message callback
     * and, during filtering, by the newest entry returned.
     */
    private long maxId = 0L;
    /**
     * True while the list tracks the newest message. New messages are then appended with
     * BottomRead; otherwise they only trigger notifications and the scroll-to-new button is shown.
     */
    private boolean follow = true;
    private boolean initialized = false;
    private boolean visible = false;
    /**
     * Set with compareAndSet before a paging or reload fetch and cleared after its page has been
     * applied, so a second fetch from the scroll listener cannot overlap the first.
     */
    private final AtomicBoolean chatGetEntryOngoingFlg = new AtomicBoolean(false);
    /**
     * Pinned entries keyed by id. The pinned dialog receives this same map, and the 0x80 bit on
     * list rows is kept in step with it.
     */
    private final Map<Long, ChatObject> pinnedDataSet = new HashMap<>();
    private DialogPinnedChat dialogPinnedChat;
    /**
     * Set when the channel becomes ready; when true and filter types are selected, fetches use the
     * engine's filtered request instead of an id range.
     */
    private Boolean isFilteringEnabled = false;
    private AldioApplication app;

    public ChatFragment(AldioApplication app) {
        super();
        EventBus.getDefault().register(this);
        this.app = app;
    }

    /**
     * Tells onChatGetEntry how to merge a page. BackwardRead prepends older rows, ForwardRead and
     * BottomRead append newer ones (BottomRead also scrolls to the end), TopRead loads a fresh
     * window and scrolls to its top, SingleUpdate refreshes one row, and ReadOnly leaves the list
     * unchanged and only drives notifications.
     */
    enum Operation {
        BackwardRead,
        ForwardRead,
        TopRead,
        BottomRead,
        SingleUpdate,
        ReadOnly,
        NoOp
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved state is not passed to the base class.
        super.onCreate(null);
        // initialized turns true at the end of onCreateView, so the locale list and adapter are
        // built once and a later onCreate on this retained instance keeps the existing rows.
        if (!initialized) {
            setRetainInstance(true);

            locales = getResources().getStringArray(R.array.TTSLocaleList);

            this.adapter = new MyAdapter(getContext(), new ArrayList<ChatObject>(), MyAdapter.Purpose.MAIN);
            this.adapter.setOnClickListener(this);
            this.adapter.setOnDateLabelClickListener(this::onDateLabelClick);
        }
    }

    RecyclerView recyclerView;
    EditText editText;
    FloatingActionButton fab;
    RelativeLayout dateLabel;
    ConstraintLayout constraintLayout;
    LinearLayout editTextArea;
    RelativeLayout scrollNew;
    TextView backgroundText;
    LinearLayout filterSettingLabel;
    TextView filterOptionText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Routes engine chat callbacks (new messages, changes, pins) to this fragment each time a
        // view is created.
        app.engine.setChatCallback(this);

        FragmentChatBinding binding = FragmentChatBinding.inflate(inflater, container, false);
        View rootView = binding.getRoot();

        // The filter label lives in an included layout and is bound separately to reach its own
        // views.
        FilterSettingLabelBinding filterSettingBinding = FilterSettingLabelBinding.bind(binding.includeFilterSetting.getRoot());
        recyclerView = binding.recyclerView1;
        editText = binding.editText;
        fab = binding.fab;
        dateLabel = binding.dateLabel;
        constraintLayout = binding.constraintLayout;
        editTextArea = binding.editTextArea;
        scrollNew = binding.scrollNew;
        backgroundText = binding.backgroundText;
        filterSettingLabel = filterSettingBinding.filterSettingLabel;

        filterOptionText = filterSettingBinding.filterOptionText;

        filterSettingLabel.setOnClickListener(this::onFilterSettingLabel);
        dateLabel.setOnClickListener(this::onDateLabelClick);
        scrollNew.setOnClickListener(this::scrollNewClick);
        binding.plusButton.setOnClickListener(this::plusClick);

        scale = getResources().getDisplayMetrics().density;
        handler = new Handler(Looper.getMainLooper());

        // The custom manager re-evaluates follow and the floating date label after every layout
        // pass.
        layoutManager = new ChatLayoutManager(getActivity());
        layoutManager.setAutoMeasureEnabled(false);

        recyclerView.setLayoutManager(layoutManager);
        touchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Swipe mode 0 returns only an idle-state flag, so rows cannot be swiped; any
                // other mode allows left and right swipes.
                if ((Integer) app.settings.get("Chat.swipeMode") == 0) {
                    return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.RIGHT);
                } else {
                    return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.RIGHT) | ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
                }
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // A swipe forwards the row's translated text when translated is set, else its
                // original text, together with sender name and start time, over UDP to the
                // configured host on port 1971.
                ChatObject item = adapter.getItem(viewHolder.getBindingAdapterPosition());
                String data = item.tranlated ? item.traslatedText : item.text;
                String destHost = (String) app.settings.get("Chat.swipeForwardHost");
                app.udp.send(data, item.displayName, item.startTime, destHost, 1971);
                // The row stays in the list, so rebinding it returns the swiped view to its place.
                adapter.notifyItemChanged(viewHolder.getBindingAdapterPosition());
            }
        });
        touchHelper.attachToRecyclerView(recyclerView);

        recyclerView.setAdapter(adapter);

        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getActivity().getCurrentFocus();
                if(view != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    recyclerView.requestFocus();
                }
                return false;
            }
        });

        // The scroll listener loads older or newer pages at the edges; the attach listener draws
        // per-row date labels.
        recyclerView.addOnScrollListener(new ChatScrollListener());
        recyclerView.addOnChildAttachStateChangeListener(new ChatDateLabelDrawer(this));
        dateLabelFormatter = new ChatDateLabelFormatter(requireContext());

        dateLabel.setVisibility(View.INVISIBLE);

        recyclerView.setItemAnimator(null);

        fab.setOnTouchListener(this);

        editText.addTextChangedListener(this);
        // Caps typed chat text at 500 characters.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500) });

        initialized = true;
        fab.setContentDescription("hf_add_commands:\u30c8\u30fc\u30af\u306e\u958b\u59cb|\u30c8\u30fc\u30af\u306e\u7d42\u4e86");

        return rootView;
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReleaseRttRes(ReleaseRttEvent event) {
        fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestrictionChanged(RestrictionChangedEvent event) {
        // Either a CHAT or a SENDCHAT restriction hides the input area and discards any draft
        // text; onTouch also checks both before sending.
        if (app.engine.checkRestriction(Const.RestrictionType.CHAT.getValue()) || app.engine.checkRestriction(Const.RestrictionType.SENDCHAT.getValue())) {
            editTextArea.setVisibility(View.GONE);
            editText.setText("");
        } else {
            editTextArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds all rows, since data may have changed while paused, and returns to the newest
        // row only when following.
        adapter.notifyDataSetChanged();
        if (follow) {
            layoutManager.scrollToPosition(adapter.getItemCount() - 1);
        }

        visible = true;

        // Applies the same restriction rule as onRestrictionChanged, so the input area matches the
        // engine state each time the fragment returns.
        if (app.engine.checkRestriction(Const.RestrictionType.CHAT.getValue()) || app.engine.checkRestriction(Const.RestrictionType.SENDCHAT.getValue())) {
            editTextArea.setVisibility(View.GONE);
            editText.setText("");
        } else {
            editTextArea.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // visible prevents the keyboard handling from running twice, for example when onPause runs
        // before onResume has set it.
        if (visible) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getCurrentFocus();
            if(view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                recyclerView.requestFocus();
            }

            visible = false;
        }

        // Ends a hold-to-talk that was started from the button, since the ACTION_UP that would
        // stop it may never reach a paused fragment.
        if (app.engine.pttScreenHolding) {
            app.engine.stopScreenHoldTalk();
        }
    }

    public void onChatTabReselected() {
        // Reselecting the tab behaves like the scroll-to-new button: fetch the newest window if
        // needed, then scroll to the end. Nothing happens on an empty list.
        if (adapter.getItemCount() == 0) return;

        recyclerView.stopScroll();
        reloadLatest(app.engine.getActiveChannel());
    }

    void showMediaDialog(ChatObject selectedItem) {
        CommServerChannel channel = app.engine.getActiveChannel();
        // Media playback is refused on channels whose talkgroup option has the E2E encryption bit;
        // an error dialog is shown instead.
        if ((channel.getTalkgroupOption() & Const.ChannelOption.E2E_ENCRYPTION.getValue()) != 0) {
            DialogInvalidActionError.newInstance(getString(R.string.E2EE_cannot_play)).show(getParentFragmentManager(), "DialogInvalidActionError");
        } else {
            mediaDialogFragment = new MediaDialogFragment();
            mediaDialogFragment.channel = channel;
            mediaDialogFragment.id = selectedItem.id;
            mediaDialogFragment.duration = selectedItem.duration;
            mediaDialogFragment.displayName = selectedItem.displayName;

            mediaDialogFragment.show(getParentFragmentManager(), "MediaDialogFragment");
        }
    }

    /**
     * Called by the media dialog when it closes so the reference to it is dropped.
     */
    void onCloseDialog() {
        mediaDialogFragment = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void onFilterSettingLabel(View v) {
        dialogChatFilterSetting = new DialogChatFilterSetting();
        dialogChatFilterSetting.show(getParentFragmentManager(), "DialogChatFilterSetting");
    }

    public void onDateLabelClick(View v) {
        recyclerView.stopScroll();

        DialogSelectDateTime dialogSelectDatetime = new DialogSelectDateTime();
        dialogSelectDatetime.setOnDateTimeSetListener(this::reloadFromDatetime);

        Bundle args = new Bundle();
        // The days tag is written by updateDateLabelIfNeeded; without it the picker starts at the
        // current time. The chosen time goes to reloadFromDatetime.
        Integer days = (Integer) v.getTag(R.id.days);
        Date initDate = (days == null) ? new Date() : DateUtil.toDate(days);
        args.putSerializable("initialDate", initDate);
        dialogSelectDatetime.setArguments(args);

        dialogSelectDatetime.show(getParentFragmentManager(), "dialogSelectDateTime");
    }

    /**
     * Makes the floating label visible and reformats its text only when the day changes; the days
     * value is cached in the view tag and also read back by onDateLabelClick.
     */
    public void updateDateLabelIfNeeded(Integer days) {
        dateLabel.setVisibility(View.VISIBLE);
        Integer currentDays = (Integer) dateLabel.getTag(R.id.days);
        if (!Objects.equals(days, currentDays)) {
            TextView date = dateLabel.findViewById(R.id.date);
            String dateText = dateLabelFormatter.format(days);
            date.setText(dateText);

            dateLabel.setTag(R.id.days, days);
        }
    }

    public void plusClick(View v) {
        DialogSelectData fileselect = new DialogSelectData();
        fileselect.show(getParentFragmentManager(), "DialogSelectData");
    }

    public void scrollNewClick(View v) {
        if (adapter.getItemCount() == 0) return;

        recyclerView.stopScroll();
        reloadLatest(app.engine.getActiveChannel());
    }

    /**
     * Pinned chats exist only for group channels; on peer-to-peer a toast is shown instead.
     */
    public void openPinnedDialog() {
        // ピン留めはP2Pチャットでは使用できない
        if (app.engine.isPeerToPeer()) {
            Toast.makeText(getContext(), R.string.Pinned_Disable_P2P, Toast.LENGTH_SHORT).show();
        }
        else {
            dialogPinnedChat = new DialogPinnedChat();
            // The dialog gets the live map, not a copy, so reloadPinnedDialog can refresh it after
            // pin updates change the map.
            dialogPinnedChat.pinnedDataSet = pinnedDataSet;
            dialogPinnedChat.chatClickListener = this;
            dialogPinnedChat.show(getParentFragmentManager(), "DialogPinnedChat");
        }
    }

    public void reloadPinnedDialog() {
        if (dialogPinnedChat != null) {
            dialogPinnedChat.reload();
        }
    }

    /**
     * action 0 and action 1 act on the row content; action 2 opens a menu with copy and pin or
     * unpin choices. Rows whose isReady is false ignore every action.
     */
    @Override
    public void onClick(MyAdapter adapter, int position, int action) {
        final ChatObject selectedItem = adapter.getItem(position);

        // 処理中・生成中アイテムはタップ操作を全て無視
        if (!selectedItem.isReady) return;

        switch (action) {
            case 0:
            {
                // 非表示行は短タップを無視
                if (selectedItem.hidden) break;

                // The first matching bit wins, in the order 0x2, 0x4 or 0x100, 0x10, 0x8. For 0x2
                // a translated row plays its translation as TTS, or stops it if already playing;
                // any other 0x2 row opens the media dialog.
                if ((selectedItem.type & 0x2) != 0) {
                    if (selectedItem.tranlated && null != selectedItem.traslatedText) {
                        // 翻訳済みはTTSを再生
                        if (app.engine.isSoundQueuePlaying(selectedItem.id)) {
                            app.engine.stopSoundQueue(true);
                        } else {
                            TTSSoundQueue queue = new TTSSoundQueue(selectedItem.traslatedText, selectedItem.id);
                            app.engine.tryToPlay(queue, true);
                        }
                    } else {
                        // 翻訳前はメディアダイアログ
                        showMediaDialog(selectedItem);
                    }
                } else if ((selectedItem.type & 0x4) != 0 || (selectedItem.type & 0x100) != 0) {
                    // 再生中なら停止、無ければ再生
                    if (app.engine.isSoundQueuePlaying(selectedItem.id)) {
                        // Tapping a row whose sound queue is playing stops it. Otherwise the
                        // translated text is spoken when present, else the original text.
                        app.engine.stopSoundQueue(true);
                    } else if (selectedItem.tranlated && null != selectedItem.traslatedText) {
                        TTSSoundQueue queue = new TTSSoundQueue(selectedItem.traslatedText, selectedItem.id);
                        app.engine.tryToPlay(queue, true);
                    } else if (null != selectedItem.text) {
                        TTSSoundQueue queue = new TTSSoundQueue(selectedItem.text, selectedItem.id);
                        app.engine.tryToPlay(queue, true);
                    }
                } else if ((selectedItem.type & 0x10) != 0) {
                    // 再生中なら停止、無ければテキストプレフィクスからサウンドタイプを選択して作成・再生
                    if (app.engine.isSoundQueuePlaying(selectedItem.id)) {
                        app.engine.stopSoundQueue(true);
                    } else if (selectedItem.text.startsWith(Const.OnloadDataType.SOUND.getPrefixString())) {
                        // For 0x10 rows the text prefix picks the player: sound, alert, MML, or
                        // URI, which opens a link instead of playing anything.
                        MediaSoundQueue queue = new MediaSoundQueue(selectedItem.text, selectedItem.id);
                        app.engine.tryToPlay(queue, true);
                    } else if (selectedItem.text.startsWith(Const.OnloadDataType.ALERT.getPrefixString())) {
                        AlertSoundQueue queue = new AlertSoundQueue(selectedItem.text, selectedItem.id, true);
                        app.engine.tryToPlay(queue, true);
                    } else if (selectedItem.text.startsWith(Const.OnloadDataType.MML.getPrefixString())) {
                        MmlSoundQueue queue = new MmlSoundQueue(selectedItem.text, selectedItem.id);
                        app.engine.tryToPlay(queue, true);
                    } else if (selectedItem.text.startsWith(Const.OnloadDataType.URI.getPrefixString())) {
                        openURI(selectedItem.text);
                    }
                } else if ((selectedItem.type & 0x8) != 0) {
                    // 画像・動画・PDFの表示
                    Const.OffloadDataType fileType = Const.OffloadDataType.getEnumFromExtension((selectedItem.path.split(":"))[0].toLowerCase());
                    // The text before the first colon of path, lowercased, is looked up as a file
                    // extension. Video and image rows open full-screen activities with the id and
                    // name; only video also receives the path.
                    if (fileType == Const.OffloadDataType.Mp4 || fileType == Const.OffloadDataType.Qt) {
                        Intent intent = new Intent(getActivity(), FullScreenVideoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("id", selectedItem.id);
                        bundle.putString("path", selectedItem.path);
                        bundle.putString("displayName", selectedItem.displayName);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (fileType == Const.OffloadDataType.Jpeg || fileType == Const.OffloadDataType.Png) {
                        Intent intent = new Intent(getActivity(), FullScreenImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("id", selectedItem.id);
                        bundle.putString("displayName", selectedItem.displayName);
                        bundle.putString("extention", fileType.getExtension());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (fileType == Const.OffloadDataType.Pdf) {
                        CommServerChannel channel = app.engine.getPrimaryChannel();
                        // PDFs are fetched by URL from the primary channel and decrypted with that
                        // channel's cryptor before being viewed. Result -3 shows a cannot-open
                        // toast; other non-zero results do nothing.
                        app.engine.chatGetUrl(channel, selectedItem.id, ChatEntry.DataType.OffloadData.getValue()).whenComplete((res, ex) -> {
                            if (res.getResultCode() == 0) {
                                saveFile(res.getUrl(), Const.OffloadDataType.Pdf, channel.getCryptor());
                            } else if (res.getResultCode() == -3) {
                                // The completion callback may run off the main thread, so the
                                // toast is posted to the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), R.string.Not_Open_File, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    }
                }
            }
            break;

            case 1:
            {
                // 非表示行は長タップを無視
                if (selectedItem.hidden) break;

                if ((selectedItem.type & 0x4) != 0 || (selectedItem.type & 0x100) != 0) {
                    // For text rows, action 1 only acts when bit 0x20 is set. It switches between
                    // original and translation when a translation exists, otherwise it requests
                    // one.
                    if ((selectedItem.type & 0x20) == 0) break;

                    // 翻訳済みの場合
                    if (null != selectedItem.traslatedText) {
                        // 翻訳済みフラグをトグル
                        selectedItem.tranlated = !selectedItem.tranlated;
                        adapter.notifyItemChanged(position);
                        break;
                    }
                    // Empty or null text has nothing to translate.
                    if (null == selectedItem.text || selectedItem.text.isEmpty()) break;

                    // ピン留め一覧からは翻訳しない
                    if (adapter.purpose == MyAdapter.Purpose.PINNED) break;

                    // Translation targets the engine's current chat language; peer channels use
                    // the peer request with the target's tenant and user ids.
                    final CommServerChannel channel = app.engine.getActiveChannel();
                    final short lang = app.engine.getCurrentChatLanguage();
                    CompletableFuture<ChatTranslateRes> fut;
                    if (app.engine.isPeerToPeerChannel(channel)) {
                        User target = app.engine.getPeerToPeerTarget();
                        fut = app.engine.chatPeerTranslateById(channel, target.tenantId, target.userId, selectedItem.id, lang);
                    } else {
                        fut = app.engine.chatTranslateById(channel, selectedItem.id, lang);
                    }
                    // On success the entry is fetched again as SingleUpdate through
                    // onChatTranslate, which writes the translation into the existing row.
                    fut.whenComplete((res, ex) -> {
                        if (res.getResultCode() == 0) {
                            onChatTranslate(channel, selectedItem.id);
                        }
                    });
                } else if ((selectedItem.type & 0x10) != 0) {
                    // For 0x10 rows action 1 only opens URI entries; for 0x8 rows it behaves like
                    // a short tap.
                    if (selectedItem.text.startsWith(Const.OnloadDataType.URI.getPrefixString())) {
                        openURI(selectedItem.text);
                    }
                } else if ((selectedItem.type & 0x8) != 0) {
                    Const.OffloadDataType extension = Const.OffloadDataType.getEnumFromExtension((selectedItem.path.split(":"))[0].toLowerCase());
                    if (extension == Const.OffloadDataType.Mp4 || extension == Const.OffloadDataType.Qt) {
                        Intent intent = new Intent(getActivity(), FullScreenVideoActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("id", selectedItem.id);
                        bundle.putString("path", selectedItem.path);
                        bundle.putString("displayName", selectedItem.displayName);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (extension == Const.OffloadDataType.Jpeg || extension == Const.OffloadDataType.Png) {
                        Intent intent = new Intent(getActivity(), FullScreenImageActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putLong("id", selectedItem.id);
                        bundle.putString("displayName", selectedItem.displayName);
                        bundle.putString("extention", extension.getExtension());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (extension == Const.OffloadDataType.Pdf) {
                        CommServerChannel channel = app.engine.getPrimaryChannel();
                        app.engine.chatGetUrl(channel, selectedItem.id, ChatEntry.DataType.OffloadData.getValue()).whenComplete((res, ex) -> {
                            if (res.getResultCode() == 0) {
                                saveFile(res.getUrl(), Const.OffloadDataType.Pdf, channel.getCryptor());
                            } else if (res.getResultCode() == -3) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getContext(), R.string.Not_Open_File, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        });
                    }
                }
            }
            break;

            case 2:
            {
                // The menu is built from lambdas that capture the selected row. Any choice left
                // null is not offered.
                CommServerChannel primaryChannel = app.engine.getActiveChannel();
                DialogChatLongTap dialogChatLongTap = new DialogChatLongTap();

                DialogChatLongTap.RowClickAction copyTextAction = () -> { copyChatText(selectedItem); };

                if ((selectedItem.type & 0x4) != 0 || (selectedItem.type & 0x100) != 0) {
                    String sourceText = selectedItem.tranlated ? selectedItem.traslatedText : selectedItem.text;
                    // Copy is offered only when the text currently shown (translation or original)
                    // is not blank after trimming.
                    if (!sourceText.trim().isEmpty()) dialogChatLongTap.copyTextAction = copyTextAction;
                }
                else if ((selectedItem.type & 0x10) != 0) {
                    // For 0x10 rows only URI entries can be copied; copyChatText strips the prefix
                    // before copying.
                    if (selectedItem.text.startsWith(Const.OnloadDataType.URI.getText())) dialogChatLongTap.copyTextAction = copyTextAction;
                }


                // Pin choices appear only for the primary channel. Bit 0x80 picks unpin for a
                // pinned row and pin otherwise, and a PINEDIT restriction removes both.
                if (app.engine.isPrimaryChannel(primaryChannel)) {
                    DialogChatLongTap.RowClickAction pinChatAction = () -> pinChat(primaryChannel, selectedItem.id);
                    DialogChatLongTap.RowClickAction unpinChatAction = () -> unpinChat(primaryChannel, selectedItem.id);

                    // ピン留め編集が禁止されている場合は不可
                    if (!app.engine.checkRestriction(Const.RestrictionType.PINEDIT.getValue())) {
                        // ピン留め済みなら解除、未設定ならピン留め
                        if ((selectedItem.type & 0x80) != 0) {
                            dialogChatLongTap.unpinChatAction = unpinChatAction;
                        } else {
                            dialogChatLongTap.pinChatAction = pinChatAction;
                        }
                    }
                }

                // With neither copy nor pin choices available the dialog is not shown at all.
                if (dialogChatLongTap.noAction()) break;

                dialogChatLongTap.show(getParentFragmentManager(), "DialogChatLongTap");
            }
            break;
        }
    }

    /**
     * Copies the visible text of text rows, or the URI without its prefix for 0x10 rows. Any other
     * row, or a missing clipboard service, reports failure.
     */
    private void copyChatText(ChatObject selectedItem) {
        boolean copySuccess = false;
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        if (null != clipboard) {
            if ((selectedItem.type & 0x4) != 0 || (selectedItem.type & 0x100) != 0) {
                String sourceText = selectedItem.tranlated ? selectedItem.traslatedText : selectedItem.text;
                ClipData clip = ClipData.newPlainText("buddycom_copy_text", sourceText);
                clipboard.setPrimaryClip(clip);
                copySuccess = true;
            }
            else if ((selectedItem.type & 0x10) != 0) {
                if (selectedItem.text.startsWith(Const.OnloadDataType.URI.getText())) {
                    String uriText = selectedItem.text.substring(Const.OnloadDataType.URI.getPrefixString().length());
                    ClipData clip = ClipData.newPlainText("buddycom_copy_text", uriText);
                    clipboard.setPrimaryClip(clip);
                    copySuccess = true;
                }
            }
        }

        boolean finalCopySuccess = copySuccess;
        // The result toast is posted through the main-thread handler, so it appears on the UI
        // thread whichever thread made the call.
        handler.post(() -> {
            if (finalCopySuccess) {
                Toast.makeText(getContext(), R.string.Copied_Text, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getContext(), R.string.Failed_Copy_Message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void pinChat(CommServerChannel primaryChannel, long id) {
        app.engine.addPinnedChat(primaryChannel, id).whenComplete((res, ex) -> {
            handler.post(() -> {
                short resCode = res.getResultCode();

                // Result -4 reports that the entry is already pinned and -27 that the pin limit is
                // reached; any other non-zero code is a generic failure.
                if (resCode == -4) {
                    Toast.makeText(getContext(), R.string.Add_Pinned_Already_Exist, Toast.LENGTH_SHORT).show();
                } else if (resCode == -27) {
                    Toast.makeText(getContext(), R.string.Add_Pinned_MAX_SIZE, Toast.LENGTH_SHORT).show();
                } else if (resCode != 0) {
                    Toast.makeText(getContext(), R.string.Add_Pinned_Failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.Add_Pinned_Success, Toast.LENGTH_SHORT).show();
                }

            });

        });
    }

    private void unpinChat(CommServerChannel primaryChannel, long id) {
        app.engine.removePinnedChat(primaryChannel, id).whenComplete((res, ex) -> {
            handler.post(() -> {
                short resCode = res.getResultCode();

                // -5 and any other non-zero result show the same failure toast; only 0 reports
                // success.
                if (resCode == -5) {
                    Toast.makeText(getContext(), R.string.Remove_Pinned_Failed, Toast.LENGTH_SHORT).show();
                } else if (resCode != 0) {
                    Toast.makeText(getContext(), R.string.Remove_Pinned_Failed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.Remove_Pinned_Success, Toast.LENGTH_SHORT).show();
                }

            });

        });
    }

    /**
     * Downloads the file at url into a temp file, then hands it to an external viewer.
     */
    private void saveFile(String url, Const.OffloadDataType fileType, AES cryptor) {

        app.engine.downloadStream(url, new Engine.StreamResultListener() {
            @Override
            public void onResponse(InputStream inputStream, String url, short resultCode) {
                // A failed download is dropped without any message.
                if (resultCode != 0) return;
                OffloadData offloadData = new OffloadData(fileType);
                try {
                    File tmp = offloadData.createTempFile(getContext());
                    // With a cryptor the stream is decrypted while saving; without one the bytes
                    // are stored as received.
                    InputStream stream = (cryptor != null) ? new CryptInputStream(inputStream, cryptor, Cipher.DECRYPT_MODE) : inputStream;
                    AndroidIO.saveStream(stream, tmp);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The read grant lets the viewing app open the temp file's URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(offloadData.getUri(), fileType.getMimeType());
                    startActivity(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.post(() -> Toast.makeText(getContext(), R.string.Not_Open_File, Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int w = fab.getWidth();
        int h = fab.getHeight();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            {
                if (editText.getText().length() == 0) {
                    // マイクのパーミッションチェック
                    int audioPermission = PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO);
                    // Returning false on ACTION_DOWN means the rest of the gesture is not
                    // delivered, so a missing microphone permission or a speech restriction ends
                    // the touch here.
                    if (audioPermission != PermissionChecker.PERMISSION_GRANTED) {
                        dialogMicPermissionCheck = new DialogMicPermissionCheck();
                        dialogMicPermissionCheck.show(getParentFragmentManager(), "DialogMicPermissionCheck");
                        return false;
                    }

                    if (app.engine.getSpeechRestricted()) {
                        app.engine.playSpeechRestrictionAlert();
                        return false;
                    }

                    // Mode 0 is hold-to-talk: talk starts here and ends on ACTION_UP. Any other
                    // mode toggles talk on each press and leaves ACTION_UP alone.
                    if ((Integer) app.settings.get("Talk.miniTalkButtonMode") == 0) {
                        app.engine.startScreenHoldTalk(null);
                        fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark)));
                    } else {
                        if (app.engine.isTalking()) {
                            app.engine.stopTalk();
                            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                        } else {
                            app.engine.toggleTalk(null);
                            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimaryDark)));
                        }
                    }
                }
                // The view position and raw touch point at press time are the origin for the drag
                // and for the tap-distance test.
                viewX = view.getX();
                viewY = view.getY();

                startX = event.getRawX();
                startY = event.getRawY();

                lastAction = MotionEvent.ACTION_DOWN;
            }
            break;

            case MotionEvent.ACTION_MOVE:
            {

                // The new position is the press position plus the finger's travel, clamped to keep
                // the whole button inside the container.
                float nextX = viewX + (event.getRawX() - startX);
                float nextY = viewY + (event.getRawY() - startY);

                if (nextX < 0) nextX = 0;
                if (nextX > constraintLayout.getWidth() - w) nextX = constraintLayout.getWidth() - w;

                if (nextY < 0) nextY = 0;
                if (nextY > constraintLayout.getHeight() - h) nextY = constraintLayout.getHeight() - h;

                // Bias is position over free space. Container 1000 px wide, button 100 px, nextX
                // 450 gives 450 / 900 = 0.5, centering the button.
                float bias_x = nextX / (constraintLayout.getWidth() - w);
                float bias_y = nextY / (constraintLayout.getHeight() - h);

                // Cloning the current constraints keeps every other view's layout while only the
                // button's bias changes.
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(constraintLayout);
                constraintSet.setHorizontalBias(R.id.fab, bias_x);
                constraintSet.setVerticalBias(R.id.fab, bias_y);
                constraintSet.applyTo(constraintLayout);

                lastAction = MotionEvent.ACTION_MOVE;
            }
            break;

            case MotionEvent.ACTION_UP:
            {
                float xx = view.getX();
                float yy = view.getY();

                // Squared distance the button moved during the gesture; it is compared with a
                // squared threshold, so no square root is needed.
                double distance = Math.pow(xx - viewX, 2.0) + Math.pow(yy - viewY, 2.0);

                if (editText.getText().length() == 0) {
                    // Only hold-to-talk mode stops talking on release; toggle mode already acted
                    // on ACTION_DOWN.
                    if ((Integer) app.settings.get("Talk.miniTalkButtonMode") == 0) {
                        app.engine.stopScreenHoldTalk();
                        fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                    }
                } else {

                    // A restricted channel rejects the send with a toast and leaves the draft in
                    // place.
                    if (app.engine.checkRestriction(Const.RestrictionType.CHAT.getValue()) || app.engine.checkRestriction(Const.RestrictionType.SENDCHAT.getValue())) {
                        Toast.makeText(getContext(), R.string.Restricted, Toast.LENGTH_SHORT).show();
                    } else if (distance < Math.pow(w * 0.1d, 2.0)) {
                        // Sending only counts as a tap when the button moved less than a tenth of
                        // its width, for a 100 px button under 10 px. The client id lets the reply
                        // be matched to a server id.
                        Long clientId = app.engine.getClientIdAndIncriment();
                        String text = editText.getText().toString();

                        // チャットテキストの先頭部分でテキストタイプを選別する
                        if (text.startsWith(Const.OnloadDataType.SOUND.getPrefixString())) {
                            // Sound, alert and MML commands are played locally at once and also
                            // sent as onload data; URI text is only sent.
                            app.engine.tryToPlay(new MediaSoundQueue(text, clientId), false);
                            chatSendData(clientId, ChatEntry.DataType.OnloadData, text);
                        }
                        else if (text.startsWith(Const.OnloadDataType.ALERT.getPrefixString())) {
                            app.engine.tryToPlay(new AlertSoundQueue(text, clientId, true), false);
                            chatSendData(clientId, ChatEntry.DataType.OnloadData, text);
                        }
                        else if (text.startsWith(Const.OnloadDataType.MML.getPrefixString())) {
                            app.engine.tryToPlay(new MmlSoundQueue(text, clientId), false);

                            chatSendData(clientId, ChatEntry.DataType.OnloadData, text);
                        }
                        else if (text.startsWith(Const.OnloadDataType.URI.getPrefixString())) {
                            chatSendData(clientId, ChatEntry.DataType.OnloadData, text);
                        }
                        else if (app.engine.isFormattedTemplate(text)) {
                            // A formatted template is not sent directly; the phrase editor opens
                            // with the reserved client id.
                            Intent intent = new Intent(getActivity(), EditPhraseActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putLong("clientId", clientId);
                            bundle.putString("formattedTemplate", text);
                            intent.putExtras(bundle);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_up_in, R.anim.to_invisible);
                        }
                        else {
                            // Plain text passes through the engine's text substitution and is sent
                            // as chat text.
                            chatSendData(clientId, ChatEntry.DataType.ChatText, app.engine.textSubstitution(text));
                        }

                        // Clearing the input also swaps the button back to talk mode through
                        // onTextChanged.
                        editText.setText("");

                        // 最新まで取得済みなら末尾へスクロール
                        if (localMaxId == maxId) {
                            // Scrolls to the end only when the newest entry is already requested;
                            // otherwise the list would jump to a row that is not the newest.
                            lastPosition = adapter.getItemCount() - 1;
                            layoutManager.scrollToPosition(lastPosition);
                        }
                    }
                }
            }
            break;

            default:
                // Other touch actions, such as cancel, are not consumed.
                return false;
        }

        return true;
    }

    /**
     * Sends on the active channel; the overload below picks the request type.
     */
    public void chatSendData(Long clientId, ChatEntry.DataType dataType, String data) {
        CommServerChannel channel = app.engine.getActiveChannel();
        chatSendData(channel, clientId, dataType, data);
    }

    public void chatSendData(CommServerChannel channel, Long clientId, ChatEntry.DataType dataType, String data) {
        // With no channel the send fails at once with a toast on the UI thread.
        if (null == channel) {
            requireActivity().runOnUiThread(() -> Toast.makeText(getContext(), R.string.Chat_Send_Failed_Not_Connected_Channel, Toast.LENGTH_SHORT).show());
            return;
        }
        CompletableFuture<ChatSendDataRes> res;
        // Talkgroup id 0 marks a peer channel; the engine's peer target supplies the recipient.
        if (channel.getTalkgroupId() == 0) {
            User target = app.engine.getPeerToPeerTarget();
            if (target.userId == Const.ASSISTANT_USERID.ChatGPT.getValue() || Engine.getInstance().isChatBot(target.userId))  {
                // アシスタント・チャットボット宛ては専用APIで送信する
                res = app.engine.chatAssistantSendData(channel, clientId, target.userId, dataType, data);
            } else {
                res = app.engine.chatPeerSendData(channel, target.tenantId, target.userId, clientId, dataType, data);
            }
        } else {
            res = app.engine.chatSendData(channel, clientId, dataType, data);
        }
        // The reply is handled whenever it arrives; the returned future is not exposed to callers.
        res.whenComplete((response, ex) -> {
            onChatSendData(response);
        });
    }

    public void onChatSendData(ChatSendDataRes res) {
        // Maps the temporary client id to the server id whatever the result code.
        app.engine.updateCliantIdToServerId(res.getClientId(), res.getServerId());

        // -5 shows the offline message and 2 the network message; other codes show nothing.
        if (res.getResultCode() == -5) {
            requireActivity().runOnUiThread(() -> Toast.makeText(getContext(), R.string.Failed_To_Send_Chat_Cause_By_Offline, Toast.LENGTH_SHORT).show());
        } else if (res.getResultCode() == 2) {
            requireActivity().runOnUiThread(() -> Toast.makeText(getContext(), R.string.Failed_To_Send_Chat_Cause_By_Network, Toast.LENGTH_SHORT).show());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatChannelReady(ChatChannelReadyEvent event) {
        // Filtering is available only when the Reserved1 app type is enabled for the account; the
        // label constraint change widens the date label to the parent's end.
        isFilteringEnabled = app.engine.checkApps(Const.APPS_TYPE.Reserved1);
        if (isFilteringEnabled) {
            filterSettingLabel.setVisibility(View.VISIBLE);
            reloadFilterOptionText();
            ConstraintLayout.LayoutParams dateLabelParam = (ConstraintLayout.LayoutParams) dateLabel.getLayoutParams();
            dateLabelParam.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            dateLabel.setLayoutParams(dateLabelParam);
        } else {
            filterSettingLabel.setVisibility(View.GONE);
        }

        // Resetting to localMaxId 0, minId 1, maxId 0 and follow true makes the max-id reply load
        // the newest window.
        localMaxId = 0L;
        minId = 1L;
        maxId = 0L;
        follow = true;

        scrollNew.setVisibility(View.GONE);

        adapter.dataSet.clear();
        chatGetEntryOngoingFlg.set(false);
        pinnedDataSet.clear();

        adapter.notifyDataSetChanged();
        backgroundText.setText("");
        dateLabel.setVisibility(View.INVISIBLE);

        // Chat languages are 1-based: language 1 selects locales[0].
        Locale locale = new Locale(locales[app.engine.getCurrentChatLanguage() - 1]);
        app.engine.setTtsLanguage(locale);

        CommServerChannel channel = app.engine.getActiveChannel();
        // Keeps the user's own tenant and user id from the channel.
        me = new User(channel.getUserTenantId(), channel.getUserId(), null);

        CompletableFuture<ChatGetMaxIdRes> maxIdFuture;
        CompletableFuture<ChatGetMinIdRes> minIdFuture;
        if (app.engine.isPeerToPeerChannel(channel)) {
            User target = app.engine.getPeerToPeerTarget();
            maxIdFuture = app.engine.chatPeerGetMaxId(channel, target.tenantId, target.userId);
            minIdFuture = app.engine.chatPeerGetMinId(channel, target.tenantId, target.userId);
        } else {
            maxIdFuture = app.engine.chatGetMaxId(channel);
            minIdFuture = app.engine.chatGetMinId(channel);
            app.engine.pinnedChatGetEntryList(channel).whenComplete((res, ex) -> {
                onPinnedChatGetEntryList(res, Operation.BottomRead, channel);
            });
        }
        // The max-id and min-id replies arrive independently; minId is overwritten without waiting
        // for the first page.
        maxIdFuture.whenComplete((res, ex) -> {
            onChatGetMaxId(res, channel);
        });
        minIdFuture.whenComplete((res, ex) -> {
            minId = res.getMinId();
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatInvalid(ChatChannelInvalidEvent event) {
        adapter.dataSet.clear();
        chatGetEntryOngoingFlg.set(false);
        pinnedDataSet.clear();

        adapter.notifyDataSetChanged();
        backgroundText.setText("");
        dateLabel.setVisibility(View.INVISIBLE);
    }

    private void onChatGetMaxId(ChatGetMaxIdRes res, CommServerChannel channel) {
        // Failed replies leave maxId and the list as they were.
        if (res.getResultCode() != 0) return;

        // チャンネルごとのmaxIdを管理
        if (!app.engine.isPeerToPeerChannel(channel)) {
            // Group channels store their last seen max id. Stored 120 and a reply of 125 gives 5,
            // which is announced as an offline-message notification; -1 means nothing was stored
            // yet.
            GroupEntry group = (GroupEntry) app.engine.getCurrentTalkGroupList().get(channel.id);
            if (group != null) {
                if (group.getChatMaxId() != -1) {
                    int messageCount = (int) (res.getLastId() - group.getChatMaxId());
                    if (messageCount > 0) {
                        notifyOfflineMessage(channel.getGroupName(), messageCount);
                    }
                }
                group.setChatMaxId(res.getLastId());
            }
        }

        // Records the server's newest id even when no page is fetched.
        maxId = res.getLastId();

        // Loads only when there are unrequested ids and the list is following.
        if (localMaxId != maxId && follow) {
            // At most the newest 100 ids are fetched. localMaxId 0 and maxId 500 gives ids 401 to
            // 500; localMaxId 480 gives ids 481 to 500.
            long startId = Math.max(localMaxId + 1, maxId - 99L);
            localMaxId = maxId;

            CompletableFuture<ChatGetEntryByIdRes> getEntryFut;
            List<Byte> chatFilterTypes = getChatFilterTypes();
            // A filtered fetch gets 0, maxId and a count of 100 instead of the id window.
            if (isFilteringEnabled && !chatFilterTypes.isEmpty()) {
                getEntryFut = app.engine.chatGetFilteredEntryById(channel, chatFilterTypes, 0L, maxId, 100L);
            } else {
                getEntryFut = app.engine.chatGetEntryById(channel, startId, maxId);
            }
            getEntryFut.whenComplete((entryRes, ex) -> {
                onChatGetEntry(entryRes, Operation.BottomRead, false, channel);
            });
        }

        // maxId 0 means the channel has no history, so a placeholder text is shown.
        if (maxId == 0) {
            requireActivity().runOnUiThread(() -> backgroundText.setText(getString(R.string.Chat_No_History)));
        }
    }

    @Override
    public void afterTextChanged(Editable s) { }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty input shows the talk icon in accent color; any text switches to the send icon in
        // red. onTouch branches on the same emptiness test.
        if (s.length() == 0) {
            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
            fab.setImageResource(R.drawable.talk_icon_ff);
        } else {
            fab.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.warm_red)));
            fab.setImageResource(R.drawable.send_icon);
        }
    }

    /**
     * Failed pinned-list replies are ignored; successful entries go through onPinnedChatGetEntry.
     */
    public void onPinnedChatGetEntryList(PinnedChatGetEntryListRes res, Operation operation, CommServerChannel channel) {
        if (res.getResultCode() != 0) return;
        onPinnedChatGetEntry(res.getEntries(), operation, channel);
    }
    /**
     * Applies a fetched page on the UI thread through recyclerView.post. The future resolves true
     * once the page is applied and false on a failed reply, an empty page, a fallback or a post
     * that could not be queued. Callers clear chatGetEntryOngoingFlg only after it resolves.
     */
    public CompletableFuture<Boolean> onChatGetEntry(ChatGetEntryByIdRes res, Operation operation, boolean isReal, CommServerChannel channel) {
        // A failed reply completes at once without touching the list.
        if (res.getResultCode() != 0) {
            return CompletableFuture.completedFuture(false);
        }

        CompletableFuture<Boolean> ft = new CompletableFuture<>();
        // All list and id mutation happens inside this runnable, keeping it on the UI thread
        // together with scroll and layout callbacks.
        boolean queued = recyclerView.post(new Runnable() {
            @Override
            public void run() {
                boolean contains = doOperation();
                ft.complete(contains);
            }

            public boolean doOperation() {
                long startId = res.getStartId();
                long endId = res.getEndId();
                List<ChatEntry> entries = res.getEntries();

                if (operation == Operation.ForwardRead) {
                    // 取得できなかった場合、または取得開始と一致しない場合は最小IDからの読み直しにフォールバックする
                    if (entries.size() == 0 || startId != entries.get(0).id) {
                        // A forward page that is empty or does not start at the response's start
                        // id cannot be joined to the list, so the timeline restarts from the
                        // minimum id.
                        reloadFromMin();
                        return false;
                    }
                }

                // 一件も取得できなかった場合でもminIdは合わせる
                if (operation == Operation.BackwardRead && entries.size() == 0) {
                    // An empty older page means nothing lies below the first row, so minId moves
                    // to that row and the top edge stops triggering fetches.
                    minId = adapter.dataSet.get(0).id;
                    return false;
                }

                // An empty bottom page moves minId to the response's end id.
                if (operation == Operation.BottomRead && entries.size() == 0) {
                    minId = endId;
                    return false;
                }
                if (entries.size() == 0) return false;

                // After a fresh top load, localMaxId is the newest id actually returned, which may
                // be below the requested end.
                if (operation == Operation.TopRead) {
                    localMaxId = entries.get(entries.size() - 1).id;
                }

                // When entries begin above the requested start, the ids below the first returned
                // entry are treated as gone and minId rises to it.
                if ((operation == Operation.BackwardRead || operation == Operation.BottomRead) && startId != entries.get(0).id) {
                    minId = entries.get(0).id;
                }

                // Newest id in the raw page, taken before filtering removes any entries.
                long latestId = entries.get(entries.size() - 1).id;

                List<Byte> chatFilterTypes = getChatFilterTypes();
                // Filtered requests are not bounded by an id window, so newer entries can arrive;
                // maxId and localMaxId are raised to the newest returned id for forward and bottom
                // reads.
                if (!chatFilterTypes.isEmpty()) {
                    switch (operation) {
                        case BottomRead:
                        case ForwardRead:
                            // フィルタ中は取得できた最大値で更新する
                            if (latestId > maxId) {
                                maxId = latestId;
                            }
                            if (latestId > localMaxId) {
                                localMaxId = latestId;
                            }
                            break;
                    }
                }

                // 取得結果を表示用モデルにする
                List<ChatObject> viewModels = (List<ChatObject>) new ChatObjectListBuilder(channel)
                        .from(entries)
                        .addEntryFilter((entry) -> {
                            // With filtering, entries whose data type is not in the selected types
                            // are dropped; an empty type list keeps all entries.
                            return chatFilterTypes.isEmpty() || chatFilterTypes.contains(entry.dataType.getValue());
                        })
                        .addCommonValuesSetter((viewModel, entry) -> {
                            // Rows already in the pinned map get bit 0x80 when built.
                            if (pinnedDataSet.containsKey(entry.id)) {
                                viewModel.type |= 0x80;
                            }
                        })
                        .build();

                // 通知用に最新エントリのモデルを用意する（フィルタで除外された場合も含む）
                ChatObject lastEntryObject = null;
                // Notifications concern the newest raw entry. If filtering dropped it, a model is
                // built from the raw entries for that id alone.
                if (!viewModels.isEmpty()) {
                    lastEntryObject = viewModels.get(viewModels.size() - 1);
                }
                if (null == lastEntryObject || latestId != lastEntryObject.id) {
                    lastEntryObject = (ChatObject) new ChatObjectSoloBuilder(channel)
                            .from(entries)
                            .addEntryFilter((entry) -> entry.id == latestId)
                            .build();
                }


                int removeCount;
                // A page of 100 or more models replaces the whole list. Otherwise just enough rows
                // are removed to stay at 200: 180 rows plus 50 new gives 30 removed, and 100 rows
                // plus 50 removes none.
                if (viewModels.size() >= 100) {
                    removeCount = adapter.dataSet.size();
                } else {
                    removeCount = Math.max(0, Math.min(adapter.dataSet.size() + viewModels.size() - MAX_CACHE_ID_SIZE, adapter.dataSet.size()));
                }

                // The first visible row and its view are captured before any change so the scroll
                // position can be restored afterwards.
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                View firstItem = layoutManager.findViewByPosition(firstVisiblePosition);

                if (!viewModels.isEmpty()) {
                    switch (operation) {
                        case BackwardRead:
                            // Older rows go in at the top, so trimming happens at the bottom.
                            // localMaxId then drops to the last kept id, and the trimmed newer
                            // rows are fetched again later.
                            adapter.dataSet.subList(adapter.dataSet.size() - removeCount, adapter.dataSet.size()).clear();
                            adapter.notifyItemRangeRemoved(adapter.getItemCount(), removeCount);
                            adapter.dataSet.addAll(0, viewModels);
                            adapter.notifyItemRangeInserted(0, viewModels.size());

                            localMaxId = adapter.dataSet.get(adapter.getItemCount() - 1).id;
                            int topOffset = firstItem != null ? firstItem.getTop() + firstItem.getHeight(): 0;
                            // Scrolls to just past the prepended rows; 50 added puts position 51
                            // at the old first row's bottom, so the view does not jump to the new
                            // top.
                            layoutManager.scrollToPositionWithOffset(viewModels.size() + 1, topOffset);
                            break;
                        case ForwardRead:
                            // Newer rows go in at the bottom, so trimming happens at the top.
                            adapter.dataSet.subList(0, removeCount).clear();
                            adapter.notifyItemRangeRemoved(0, removeCount);
                            adapter.dataSet.addAll(viewModels);
                            adapter.notifyItemRangeInserted(adapter.getItemCount() - viewModels.size(), viewModels.size());
                            if (removeCount != 0) {
                                int offset = firstItem != null ? firstItem.getTop() : 0;
                                // After removing rows above, the same content moves up by
                                // removeCount positions: first visible 120 with 30 removed becomes
                                // 90, at its old pixel offset.
                                layoutManager.scrollToPositionWithOffset(firstVisiblePosition - removeCount, offset);
                            }
                            break;
                        case TopRead:
                            adapter.dataSet.subList(adapter.dataSet.size() - removeCount, adapter.dataSet.size()).clear();
                            adapter.notifyItemRangeRemoved(adapter.getItemCount(), removeCount);
                            adapter.dataSet.addAll(0, viewModels);
                            adapter.notifyItemRangeInserted(0, viewModels.size());
                            // Like BackwardRead, but the view jumps to the first row, as the date
                            // search and min-id reload expect.
                            localMaxId = adapter.dataSet.get(adapter.getItemCount() - 1).id;

                            layoutManager.scrollToPositionWithOffset(0, 0);
                            break;
                        case BottomRead:
                            adapter.dataSet.subList(0, removeCount).clear();
                            adapter.notifyItemRangeRemoved(0, removeCount);
                            adapter.dataSet.addAll(viewModels);
                            adapter.notifyItemRangeInserted(adapter.getItemCount() - viewModels.size(), viewModels.size());
                            // BottomRead always ends at the newest row.
                            layoutManager.scrollToPosition(adapter.getItemCount() - 1);
                            break;
                        case SingleUpdate:
                            updateChatData(viewModels.get(0));
                            // The row is replaced in place; the view only moves when following.
                            if (follow) {
                                layoutManager.scrollToPosition(adapter.getItemCount() - 1);
                            }
                            break;
                    }
                }

                // Only pages from the new-message worker pass isReal. Rows with bit 0x1 set raise
                // no sound or notification, and a clone is passed so later edits to the row do not
                // reach the notification.
                if (isReal && ((lastEntryObject.type & 0x1) == 0)) {
                    notifyChatData(channel, lastEntryObject.clone());
                    notifySingleMessage(lastEntryObject.displayName, channel.getGroupName());
                }

                // Clears the no-history placeholder once any row exists.
                if (adapter.getItemCount() != 0) {
                    backgroundText.setText("");
                }
                return true;
            }
        });
        // post returns false when the runnable cannot be queued; the future is then completed so
        // chained callers do not wait forever.
        if (!queued) {
            ft.complete(false);
        }
        return ft;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOfflineMessage(OfflineMessageEvent event) {
        notifyOfflineMessage(event.getGroupName(), event.getMessageCount());
    }

    private void notifyChatData(CommServerChannel channel, ChatObject item) {
        // Sound-type entries with a sound, alert or MML prefix are auto-played without the user's
        // tap; URI entries play nothing.
        if ((item.type & 0x10) != 0) {
            if (item.text.startsWith(Const.OnloadDataType.SOUND.getPrefixString())) {
                MediaSoundQueue queue = new MediaSoundQueue(item.text, item.id);
                app.engine.tryToPlay(queue, false);
            } else if (item.text.startsWith(Const.OnloadDataType.ALERT.getPrefixString())) {
                AlertSoundQueue queue = new AlertSoundQueue(item.text, item.id, true);
                app.engine.tryToPlay(queue, false);
            } else if (item.text.startsWith(Const.OnloadDataType.MML.getPrefixString())) {
                MmlSoundQueue queue = new MmlSoundQueue(item.text, item.id);
                app.engine.tryToPlay(queue, false);
            }
        } else if ((item.type & 0x8) != 0) {
            // Media entries are announced by voice by extension. Images can also open a large
            // popup.
            Const.OffloadDataType fileType = Const.OffloadDataType.getEnumFromExtension((item.path.split(":"))[0].toLowerCase());
            if (fileType == Const.OffloadDataType.Mp4 || fileType == Const.OffloadDataType.Qt) {
                app.engine.voiceNotification(getResources().getString(R.string.Receive_Video));
            } else if (fileType == Const.OffloadDataType.Jpeg || fileType == Const.OffloadDataType.Png) {
                app.engine.voiceNotification(getResources().getString(R.string.Receive_Image));
                // The large popup needs the enable setting at 1 and the Image bit in the option
                // mask; a missing bit ends the whole method here.
                if ((Integer) app.settings.get("Chat.enableLargePop") == 1) {
                    if ((((Integer) app.settings.get("Chat.largePopOption")) & ShowLargePopupEvent.LargePopupType.Image.getValue()) == 0) {return;}

                    CompletableFuture<ChatGetUrlRes> getUrlFut;
                    // The image URL is fetched on the same kind of channel, peer or group, that
                    // the entry came from, and only a successful reply queues the popup.
                    if (app.engine.isPeerToPeerChannel(channel)) {
                        User target = app.engine.getPeerToPeerTarget();
                        getUrlFut = app.engine.chatPeerGetUrl(channel, target.tenantId, target.userId, item.id, ChatEntry.DataType.OffloadData.getValue());
                    } else {
                        getUrlFut = app.engine.chatGetUrl(channel, item.id, ChatEntry.DataType.OffloadData.getValue());
                    }
                    getUrlFut.whenComplete((res, ex) -> {
                        if (res.getResultCode() == 0) {
                            queueMessage(ShowLargePopupEvent.LargePopupType.Image, channel.getGroupName(), item.displayName, res.getUrl(), item.startTime);
                        }
                    });
                }
            } else if (fileType == Const.OffloadDataType.Pdf) {
                app.engine.voiceNotification(getResources().getString(R.string.Receive_Pdf));
            }
        } else if (((item.type & 0x4) != 0) || ((item.type & 0x100) != 0)) {
            // A translated entry is spoken when autoSpeak is on. An untranslated one is spoken
            // only when bit 0x2 is clear and autoSpeakText is on.
            if (item.tranlated && (int)app.settings.get("Chat.autoSpeak") != 0) {
                TTSSoundQueue queue = new TTSSoundQueue(item.traslatedText, item.id);
                app.engine.tryToPlay(queue, false);
            } else if (((item.type & 0x2) == 0) && ((int)app.settings.get("Chat.autoSpeakText") != 0)) {
                TTSSoundQueue queue = new TTSSoundQueue(item.text, item.id);
                app.engine.tryToPlay(queue, false);
            }

            // Text popups need the Text bit in the option mask; they show the translation when
            // translated is set, else the original.
            if ((Integer) app.settings.get("Chat.enableLargePop") == 1) {
                if ((((Integer) app.settings.get("Chat.largePopOption")) & ShowLargePopupEvent.LargePopupType.Text.getValue()) == 0) {return;}

                if (item.tranlated) {
                    queueMessage(ShowLargePopupEvent.LargePopupType.Text, channel.getGroupName(), item.displayName, item.traslatedText, item.startTime);
                } else {
                    queueMessage(ShowLargePopupEvent.LargePopupType.Text, channel.getGroupName(), item.displayName, item.text, item.startTime);
                }
            }
        }
    }

    private void notifySingleMessage(String userName, String fullGroupName) {
        // With notifyInForeground at 0, nothing is notified while the app is visible.
        if ((Integer) app.settings.get("Notification.notifyInForeground") == 0 && app.isVisible()) {
            return;
        }
        // Notification and vibration have independent settings.
        if ((Integer) app.settings.get("Notification.onNewMessage") != 0) {
            // notify
            app.engine.notify(getResources().getString(R.string.New_Message), fullGroupName + " " + userName);
        }

        if ((Integer) app.settings.get("Notification.vibeOnNewMessage") != 0) {
            // vibration
            Vibrator vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);

            // The pattern comes from the chosen vibration type; -1 plays it once without
            // repeating.
            vibrator.vibrate(VibrationFactory.getInstance().getVibration((Integer) app.settings.get("Notification.vibeTypeOnNewMessage")).pattern, -1);
        }
    }

    /**
     * The same plural message, formatted with group name and count, is shown and also spoken.
     */
    private void notifyOfflineMessage(String groupName, int messageCount) {
        app.engine.notify(getResources().getString(R.string.New_Message), getResources().getQuantityString(R.plurals.Messages_Notification, messageCount, groupName, messageCount));
        app.engine.voiceNotification(getResources().getQuantityString(R.plurals.Messages_Notification, messageCount, groupName, messageCount));
    }

    /**
     * Runs on the UI thread, drops null or empty content, appends the popup to the engine queue
     * and asks the engine to show it.
     */
    public void queueMessage(ShowLargePopupEvent.LargePopupType type, String group, String userName, String showData, Date timestamp) {
        requireActivity().runOnUiThread(() -> {
            if (null == showData || showData.length() <= 0) return;
            LargePopupQueue popup = new LargePopupQueue(type, group, userName, showData, timestamp);
            app.engine.addLargePopupQueueLast(popup);
            app.engine.showLargePopup();
        });
    }

    @Override
    public void onChatTranslate(CommServerChannel channel, long entryId) {
        app.engine.chatGetEntryById(channel, entryId, entryId).whenComplete((res, ex) -> {
            onChatGetEntry(res, Operation.SingleUpdate, false, channel);
        });
    }

    @Override
    public void onChatNotifyChange(CommServerChannel channel, List<ChatEntry> entries) {
        ChatObject viewModel = (ChatObject) new ChatObjectSoloBuilder(channel)
                .from(entries)
                .addCommonValuesSetter((viewModel_, entry) -> {
                    if (pinnedDataSet.containsKey(entry.id)) {
                        viewModel_.type |= 0x80;
                    }
                })
                .build();
        updateChatData(viewModel);
    }

    /**
     * Merges the model into the row with the same id. The search runs from the end, where recent
     * rows sit, and stops at the first match.
     */
    public void updateChatData(ChatObject viewModel) {
        // 表示中のモデルを更新
        for (int i = adapter.dataSet.size() - 1; i >= 0 ; i--) {
            ChatObject existItem = adapter.dataSet.get(i);
            if (existItem.id == viewModel.id) {
                existItem.update(viewModel);
                int updateIndex = i;
                // The model is updated at once, but the redraw is posted to the main thread
                // because this can be called from engine callbacks.
                handler.post(() -> {
                    adapter.notifyItemChanged(updateIndex);
                });
                break;
            }
        }

        // ピンデータセットも更新
        ChatObject pinnedItem = pinnedDataSet.get(viewModel.id);
        // The pinned dialog shows its own objects, so the pinned copy is updated separately.
        if (pinnedItem != null) {
            pinnedItem.update(viewModel);
            reloadPinnedDialog();
        }
    }

    @Override
    public void onChatSendDataComplete(CommServerChannel channel, short result, long clientId, long serverId) {
    }

    @Override
    public void onChatUpdate(CommServerChannel channel, long entryId) {
    }

    @Override
    public void onGetUploadURL(CommServerChannel channel, String url) {
    }

    @Override
    public void onChatNewMessage(CommServerChannel channel, long entryId, int tenantId, int userId) {
        // Posts to the main looper so the worker reads and writes the id bounds on the same thread
        // as onChatGetEntry.
        handler.post(new onChatNewMessageWorker(channel, entryId, tenantId, userId));
    }

    /**
     * Decides what to do with one new-message id: only notify, only update translation results,
     * refresh one row, or append newer rows.
     */
    class onChatNewMessageWorker implements Runnable {

        CommServerChannel channel;
        long id;
        User sender;

        public onChatNewMessageWorker(CommServerChannel channel, long id, int tenantId, int userId) {
            this.channel = channel;
            this.id = id;
            // Only tenant and user ids matter for the sender checks below.
            this.sender = new User(tenantId, userId, null);
        }

        @Override
        public void run() {
            // On a peer channel, messages from the target or from the user fall through to normal
            // handling; any other sender is only notified through ReadOnly.
            if (app.engine.isPeerToPeerChannel(channel)) {
                // 1:1の場合

                if ((sender.userId != app.engine.getPeerToPeerTarget().userId) && (sender.userId != app.engine.getCurrentUserId())) {
                    // 相手でも自分でもない送信者のメッセージは表示せず通知のみ行う
                    app.engine.chatPeerGetEntryById(channel, sender.tenantId, sender.userId, id, id, (short) -1).whenComplete((res, ex) -> {
                        onChatGetEntry(res, Operation.ReadOnly, true, channel);
                    });
                    return;
                }
                // The user's own message with the translate assistant active fetches the
                // translation in the target language. It is delivered only if the translate
                // activity is on top, and the timeline is not updated in either case.
                if ((sender.userId == app.engine.getCurrentUserId()) && (sender.tenantId == app.engine.getCurrentTenantId()) && app.engine.getAssistantTranslateActive()) {
                    // 自分が送信したメッセージで翻訳アシスタントが有効な場合は翻訳結果を取得する
                    Activity currentActivity = app.getTopActivity();
                    if (currentActivity instanceof AssistantTranslateActivity) {
                        app.engine.chatPeerGetEntryById(channel, sender.tenantId, Const.ASSISTANT_USERID.Translate.getValue(), id, id, app.engine.getTargetLanguageIndex()).whenComplete((res, e) -> {
                            if (e == null) {
                                ((AssistantTranslateActivity)currentActivity).onTranslateResultReceived(res);
                            }
                        });
                    }
                    return;
                }
            } else if (!app.engine.isPrimaryChannel(channel)) {
                // アクティブでないグループは表示せず通知のみ行う
                app.engine.chatGetEntryById(channel, id, id).whenComplete((res, ex) -> {
                    // Group messages outside the primary channel are only notified.
                    onChatGetEntry(res, Operation.ReadOnly, true, channel);
                });
                return;
            }

            // チャットのIDを管理
            if (id > maxId) {
                // maxId only grows here, so a late callback for an older id does not lower it.
                maxId = id;
            }

            Operation operation;
            long start, end;
            // An id already inside the requested range refreshes that single row. It is skipped
            // when the row exists and is ready; a row not found is fetched anyway.
            if (id <= localMaxId) {
                operation = Operation.SingleUpdate;

                // 表示済みかつ受信完了済みなら再取得しない
                {
                    int dataIndex = adapter.dataSet.size() - 1;
                    while( 0 <= dataIndex) {
                        if (adapter.dataSet.get(dataIndex).id == id) {
                            if (adapter.dataSet.get(dataIndex).isReady == true) {
                                return;
                            } else {
                                break;
                            }
                        }
                        dataIndex--;
                    }
                }
                start = id;
                end = id;
            } else {
                // When following, the gap from localMaxId + 1 to the new id is appended.
                // localMaxId 100 and id 103 fetches 101 to 103, and localMaxId moves to 103 before
                // the reply.
                if (follow) {
                    operation = Operation.BottomRead;
                    start = localMaxId + 1;
                    end = id;
                    localMaxId = end;

                } else {
                    // When not following, the list stays put; ReadOnly only drives the
                    // notification, and localMaxId < maxId keeps the scroll-to-new button visible.
                    operation = Operation.ReadOnly;
                    start = id;
                    end = id;
                }
            }
            final Operation finalOperation = operation;
            app.engine.chatGetEntryById(channel, start, end).whenComplete((res, ex) -> {
                onChatGetEntry(res, finalOperation, true, channel);
            });

        }
    }

    /**
     * Linear manager that re-checks follow and the floating date label after each completed
     * layout.
     */
    public class ChatLayoutManager extends LinearLayoutManager {

        public ChatLayoutManager(Context context) {
            super(context);
        }

        public ChatLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        @Override
        public void onLayoutCompleted(RecyclerView.State state) {
            super.onLayoutCompleted(state);

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            // follow is re-enabled when the list is empty, or when all ids are requested and the
            // last row is on screen. This catches layout changes that fire no scroll callback.
            if (adapter.getItemCount() == 0 || (localMaxId == maxId && firstVisibleItem + visibleItemCount >= totalItemCount)) {
                follow = true;
                scrollNew.setVisibility(View.GONE);
            }

            for (int i = 0; i < visibleItemCount; i++) {
                View child = this.getChildAt(i);
                if (child == null) continue;
                // The top child's days tag drives the floating label.
                if (i == 0) {
                    updateDateLabelIfNeeded((Integer) child.getTag(R.id.days));
                }
                // Rows whose view type has bit 0x10000 carry their own date label; the top one is
                // hidden because the floating label shows that date.
                if ((this.getItemViewType(child) & 0x10000) != 0) {
                    View dateLabel = child.findViewById(R.id.dateLabel);
                    dateLabel.setVisibility((i == 0) ? View.INVISIBLE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * Recomputes follow on each scroll and starts a page fetch when the list reaches either edge.
     */
    public class ChatScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // スクロールされていないので各種の判定は必要ない
            if (dx == 0 && dy == 0) {
                // Zero deltas come from layout passes, not user scrolling.
                return;
            }

            // チャット取得中の場合は何もしない
            if (chatGetEntryOngoingFlg.get()) return;

            // While a fetch is running, follow and the button are left alone, since localMaxId has
            // already moved ahead of the shown rows.
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            // 最新取得済み＋最新位置に来た場合
            follow = localMaxId == maxId
                    && (firstVisibleItem + visibleItemCount) >= totalItemCount;
            scrollNew.setVisibility(follow ? View.GONE : View.VISIBLE);
            // canScrollVertically(1) false means the bottom edge is reached.
            if (!recyclerView.canScrollVertically(1)) {
                // 最下部に来た場合は、表示しきっていないチャットがあれば続きを取得
                if (localMaxId < maxId) {
                    // compareAndSet lets only one caller start the fetch; a concurrent one returns
                    // here.
                    if (!chatGetEntryOngoingFlg.compareAndSet(false, true)) return;
                    final long start = localMaxId + 1;
                    // Pages up to 50 ids past localMaxId, capped at maxId: localMaxId 300 and
                    // maxId 320 fetches 301 to 320.
                    final long end = Math.min(localMaxId + 50L, maxId);
                    localMaxId = end;
                    final CommServerChannel channel = app.engine.getActiveChannel();
                    CompletableFuture<ChatGetEntryByIdRes> getEntryFut;
                    List<Byte> chatFilterTypes = getChatFilterTypes();
                    // The filtered forward request passes the start id, 0 and a count of 50.
                    if (isFilteringEnabled && !chatFilterTypes.isEmpty()) {
                        getEntryFut = app.engine.chatGetFilteredEntryById(channel, chatFilterTypes, start, 0L, 50L);
                    } else {
                        getEntryFut = app.engine.chatGetEntryById(channel, start, end);
                    }
                    // thenCompose waits until onChatGetEntry has applied the page on the UI thread
                    // before the flag is cleared.
                    getEntryFut.thenCompose((res) -> {
                        return onChatGetEntry(res, Operation.ForwardRead, false, channel);
                    }).whenComplete((res, ex) -> {
                        chatGetEntryOngoingFlg.set(false);
                    });
                }
            } else if (!recyclerView.canScrollVertically(-1)) {
                // 最上部に来た場合、取得できる最小IDまで取得済みでなければ過去分を取得
                if (minId < adapter.dataSet.get(0).id) {
                    // At the top edge, older rows are fetched only while minId lies below the
                    // first row's id.
                    if (!chatGetEntryOngoingFlg.compareAndSet(false, true)) return;
                    // Loads up to 50 ids below the first row: first id 401 and minId 1 fetches 351
                    // to 400; first id 30 fetches 1 to 29.
                    final long start = Math.max(minId, adapter.dataSet.get(0).id - 50L);
                    final long end = adapter.dataSet.get(0).id - 1;
                    final CommServerChannel channel = app.engine.getActiveChannel();
                    CompletableFuture<ChatGetEntryByIdRes> getEntryFut;
                    List<Byte> chatFilterTypes = getChatFilterTypes();
                    if (isFilteringEnabled && !chatFilterTypes.isEmpty()) {
                        // The filtered backward request passes 0, the end id and a count of 50.
                        getEntryFut = app.engine.chatGetFilteredEntryById(channel, chatFilterTypes, 0L, end, 50L);
                    } else {
                        getEntryFut = app.engine.chatGetEntryById(channel, start, end);
                    }
                    getEntryFut.thenCompose((res) -> {
                        return onChatGetEntry(res, Operation.BackwardRead, false, channel);
                    }).whenComplete((res, ex) -> {
                        chatGetEntryOngoingFlg.set(false);
                    });
                }
            }

        }
    }

    /**
     * Jumps to the newest message, fetching the newest window first when it has not been
     * requested.
     */
    private void reloadLatest(CommServerChannel channel) {
        // The last visible row's id measures how far onReloadLatest has to scroll.
        int lastInnerPosition = layoutManager.findLastVisibleItemPosition();
        long lastVisibleItemId = adapter.getItem(lastInnerPosition).id;
        // All ids are already requested, so only scrolling is needed.
        if (localMaxId == maxId) {
            onReloadLatest(lastVisibleItemId);
            return;
        }
        if (!chatGetEntryOngoingFlg.compareAndSet(false, true)) return;

        // Same window as the max-id reply: the newest 100 ids at most.
        long start = Math.max(localMaxId + 1, maxId - 99L);
        localMaxId = maxId;


        CompletableFuture<ChatGetEntryByIdRes> future;
        List<Byte> chatFilterTypes = getChatFilterTypes();
        if (isFilteringEnabled && !chatFilterTypes.isEmpty()) {
            future = app.engine.chatGetFilteredEntryById(channel, chatFilterTypes, 0L, maxId, 100L);
        } else {
            future = app.engine.chatGetEntryById(channel, start, maxId);
        }

        // The scroll runs after the page is applied and the flag cleared, even when the fetch
        // failed.
        future.thenCompose((res) -> {
            return onChatGetEntry(res, Operation.BottomRead, false, channel);
        }).whenComplete((value, ex) -> {
            chatGetEntryOngoingFlg.set(false);
            onReloadLatest(lastVisibleItemId);
        });
    }

    /**
     * 最新位置までチャットのタイムラインをスクロールさせる
     *  - 最新位置から離れている場合は手前まで一気に移動してからスムーズスクロールする
     *
     * @param lastVisibleItemId - スクロール開始時に最後に表示されていたアイテムID
     */
    private void onReloadLatest(long lastVisibleItemId) {
        // More than 25 ids behind (localMaxId 500, last visible 450) jumps to 25 rows from the end
        // first, so the smooth scroll covers only a short distance.
        if (localMaxId - lastVisibleItemId > 25) {
            recyclerView.scrollToPosition(adapter.getItemCount() - 25);
        }
        recyclerView.smoothScrollToPosition(adapter.getItemCount() - 1);
    }

    /**
     * Scrolls to the first message at or after target. The window is refetched around target only
     * when the target lies outside the loaded rows and the list does not already reach that end.
     */
    private void reloadFromDatetime(Date target) {
        // With fewer than two rows there is nothing to compare, so it only scrolls.
        if (2 <= adapter.getItemCount()) {
            ChatObject firstItem = adapter.getItem(1);
            // The approximate last row is 20 rows from the end, at least row 1; targets after it
            // count as outside the loaded range.
            ChatObject lastItemApproximate = adapter.getItem(Math.max(1, adapter.getItemCount() - 20));
            // 表示中の範囲に含まれる場合や、端まで取得済みの場合は再取得しない
            if (target.before(firstItem.startTime)) {
                // Before the loaded rows, but the top is already minId: no older rows exist, so it
                // scrolls within the list.
                if (adapter.getItem(0).id == minId) {
                    onReloadFromDatetime(target);
                    return;
                }
            } else if (target.after(lastItemApproximate.startTime)) {
                // After the loaded rows, but the last row is already maxId: no newer rows exist.
                if (adapter.getItem(adapter.getItemCount() - 1).id == maxId) {
                    onReloadFromDatetime(target);
                    return;
                }
            } else {
                // Targets inside the loaded range need no fetch.
                onReloadFromDatetime(target);
                return;
            }
        } else {
            onReloadFromDatetime(target);
            return;
        }

        // Asks the server for the first id at the target time, then loads a 100-id window around
        // it.
        CommServerChannel channel = app.engine.getActiveChannel();
        app.engine.chatGetMinIdByDatetime(channel, target)
                .thenCompose((res) -> {
                    long start, end;
                    if (res.getResultCode() == 0) {
                        // 日時に対応するIDより少し前から取得する
                        start = Math.max(minId, res.getMinId() - 25L);
                        // The window starts 25 ids early: first id 1000, minId 1 and maxId 1200
                        // gives 975 to 1074.
                        end = Math.min(start + 99L, maxId);
                    } else if (res.getResultCode() == -5) {
                        // Result -5 falls back to the newest 100 ids.
                        start = Math.max(minId, maxId - 99L);
                        end = maxId;
                    } else {
                        // Other failures skip loading; onReloadFromDatetime still runs in
                        // whenComplete and scrolls within the current rows.
                        return CompletableFuture.failedFuture(new RuntimeException());
                    }
                    // localMaxId becomes the window end before the reply arrives.
                    localMaxId = end;

                    CompletableFuture<ChatGetEntryByIdRes> getEntryFuture;
                    List<Byte> chatFilterTypes = getChatFilterTypes();
                    if (isFilteringEnabled && !chatFilterTypes.isEmpty()) {
                        // The filtered request passes the start id, 0 and a count of 100.
                        getEntryFuture = app.engine.chatGetFilteredEntryById(channel, chatFilterTypes, start, 0L, 100L);
                    } else {
                        getEntryFuture = app.engine.chatGetEntryById(channel, start, end);
                    }

                    return getEntryFuture;
                })
                .thenCompose((res) -> {
                    // The clear is posted before onChatGetEntry posts its own runnable, so on the
                    // same queue the list is emptied before TopRead fills it.
                    recyclerView.post(() -> {
                        adapter.dataSet.clear();
                        adapter.notifyDataSetChanged();
                        backgroundText.setText("");
                    });
                    // TopRead trims, prepends and scrolls to the top; the following step then
                    // moves to the target row.
                    return onChatGetEntry(res, Operation.TopRead, false, channel);
                })
                .whenComplete((value, ex) -> {
                    // Runs whether or not the chain failed.
                    onReloadFromDatetime(target);
                });
    }

    /**
     * Positions the list on the first row at or after target and tells the user when the search
     * hit either end of the history.
     */
    private void onReloadFromDatetime(Date target) {
        int position = adapter.getFirstItemPositionAfterInclusive(target);
        // No row at or after target: the last row is shown, with an up-to-date toast only when all
        // ids are loaded.
        if (position == -1) {
            // ターゲット以降のアイテムが存在しない場合は末尾を表示する
            if (localMaxId == maxId) {
                requireActivity().runOnUiThread(() -> {
                    Toast toast = Toast.makeText(getContext(), R.string.Chat_Datetime_Search_Up_To_Date, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                });
            }
            position = adapter.getItemCount() - 1;
        } else {
            // 先頭まで
            if (adapter.getItem(position).id == minId) {
                // A match on the very first available id means no earlier history exists.
                requireActivity().runOnUiThread(() -> {
                    Toast toast = Toast.makeText(getContext(), R.string.Chat_Datetime_Search_No_More_Previous, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                });
            }
        }

        // 日付ラベルに隠れないようにオフセットを調整する
        int offset = 0;
        // The offset is used only when the list can still scroll down. Rows that do not start a
        // day section would sit under the floating date label, so they are pushed down by its
        // height.
        if (recyclerView.canScrollVertically(+1)) {
            boolean containsFixedDateLabel = !adapter.isDaySectionHead(position);
            if (containsFixedDateLabel) {
                offset = dateLabel.getHeight();
            }
        }
        layoutManager.scrollToPositionWithOffset(position, offset);
    }

    @Override
    public void onPinnedChatNewMessage(CommServerChannel channel, List<ChatEntry> entries) {
        if (channel == app.engine.getPrimaryChannel()) {
            onPinnedChatGetEntry(entries, Operation.ForwardRead, channel);
        } else {
            onPinnedChatGetEntry(entries, Operation.ReadOnly, channel);
        }
    }

    /**
     * Converts pinned entries into models, adds them to the map and sets bit 0x80 on matching list
     * rows. Only BottomRead and ForwardRead change anything.
     */
    public void onPinnedChatGetEntry(List<ChatEntry> entries, Operation operation, CommServerChannel channel) {
        // A LinkedHashMap keeps the entries' order; every model gets the pinned bit.
        Map<Long, ChatObject> models = (Map<Long, ChatObject>) new ChatObjectMapBuilder(channel)
                .from(entries)
                .onto(LinkedHashMap::new)
                .addCommonValuesSetter((viewModel, entry) -> viewModel.type |= 0x80)
                .build();

        // An empty reply changes nothing and does not reload the dialog.
        if (models.isEmpty()) return;

        switch (operation) {
            case BottomRead:
            case ForwardRead:
                pinnedDataSet.putAll(models);
                changePinnedStatus(models.keySet(), 1);
                reloadPinnedDialog();
                break;
        }
    }

    @Override
    public void onPinnedChatRemoved(CommServerChannel channel, Set<Long> removedIds) {
        // Removals from other channels are ignored.
        if (channel != app.engine.getPrimaryChannel()) return;

        // Removes the ids from the map and clears their pinned bit on list rows before the dialog
        // reloads.
        pinnedDataSet.keySet().removeAll(removedIds);
        changePinnedStatus(removedIds, -1);

        reloadPinnedDialog();
    }

    /**
     * status 1 sets bit 0x80 on matching rows; any other value clears it.
     */
    public void changePinnedStatus(Collection<Long> targets, int status) {
        int count = 0;
        for (ChatObject old : adapter.dataSet) {
            if (targets.contains(old.id)) {
                if(status == 1){
                    old.type |= 0x80;
                } else {
                    old.type &= ~0x80;
                }
                count++;
                // Stops once as many rows matched as there are target ids, on the basis that each
                // id occurs once in the list.
                if (count >= targets.size()) break;
            }
        }
        if (count > 0) {
            // The whole list is rebound through the main-thread handler, and only when a row
            // changed.
            handler.post(adapter::notifyDataSetChanged);
        }
    }

    /**
     * Restarts the timeline from the oldest available id. follow is false and the scroll-to-new
     * button shown, because the newest rows are not loaded; maxId is kept to cap the first page.
     */
    private void reloadFromMin() {
        minId = 1;
        localMaxId = 0;
        follow = false;
        scrollNew.setVisibility(View.VISIBLE);

        adapter.dataSet.clear();
        chatGetEntryOngoingFlg.set(false);
        adapter.notifyDataSetChanged();
        backgroundText.setText("");
        dateLabel.setVisibility(View.INVISIBLE);

        // The fresh min id then drives a TopRead page in onChatGetMinId.
        CommServerChannel channel = app.engine.getActiveChannel();
        CompletableFuture<ChatGetMinIdRes> future;
        if (app.engine.isPeerToPeerChannel(channel)) {
            User target = app.engine.getPeerToPeerTarget();
            future = app.engine.chatPeerGetMinId(channel, target.tenantId, target.userId);
        } else {
            future = app.engine.chatGetMinId(channel);
        }
        future.whenComplete((res, ex) -> {
            onChatGetMinId(res, channel);
        });
    }

    /**
     * Shows the title of the ALL option when it is selected, otherwise a count of the selected
     * options.
     */
    private void reloadFilterOptionText() {
        List<Byte> filterOption = app.engine.getSelectFilterOptions();
        if (filterOption.contains(Const.TALK_RECORD_FILTER_OPTION.ALL.getValue())) {
            int resId = getResources().getIdentifier(Const.TALK_RECORD_FILTER_OPTION.ALL.getTitle(), "string", app.getPackageName());
            String title = getResources().getString(resId);
            filterOptionText.setText(title);
        } else {
            filterOptionText.setText(getResources().getString(R.string.Select_Filter_Option, filterOption.size()));
        }
    }

    /**
     * Converts the selected filter options into a list of entry data types. An empty result means
     * unfiltered, and every caller then uses plain id fetches.
     */
    private List<Byte> getChatFilterTypes() {
        List<Byte> filterOptions = app.engine.getSelectFilterOptions();

        List<Byte> filterTypes = new ArrayList<>();
        for (Byte filterOptionValue : filterOptions) {
            // An option value of 0 stops the loop and returns the types gathered so far; if it
            // comes first the list is empty.
            if (filterOptionValue == 0) {
                return filterTypes;
            }
            filterTypes.addAll(Const.TALK_RECORD_FILTER_OPTION.getEnum(filterOptionValue).getTypes());
        }

        return filterTypes;
    }

    private void onChatGetMinId(ChatGetMinIdRes res, CommServerChannel channel) {
        if (res.getResultCode() != 0) return;

        minId = res.getMinId();
        // The first page spans at most 100 ids from minId: minId 1 and maxId 500 loads 1 to 100.
        long end = Math.min(minId + 99L, maxId);
        CompletableFuture<ChatGetEntryByIdRes> future;
        List<Byte> chatFilterTypes = getChatFilterTypes();
        if (isFilteringEnabled && !chatFilterTypes.isEmpty()) {
            // The filtered request passes minId, 0 and a count of 100.
            future = app.engine.chatGetFilteredEntryById(channel, chatFilterTypes, minId, 0L, 100L);
        } else {
            future = app.engine.chatGetEntryById(channel, minId, end);
        }
        future.whenComplete((resEntry, ex) -> {
            onChatGetEntry(resEntry, Operation.TopRead, false, channel);
        });

        // minId 0 is treated as no history and shows the placeholder text.
        if (minId == 0) {
            requireActivity().runOnUiThread(() -> backgroundText.setText(getString(R.string.Chat_No_History)));
        }
    }

    /**
     * OffloadAPIを経由し、メッセージを送信する
     *
     * @param data - 送信するオフロードデータ
     */
    public CompletableFuture<Boolean> sendOffloadData(OffloadData data, boolean compressed) {
        // Peer mode sends on the peer channel, otherwise on the primary channel.
        if (app.engine.isPeerToPeer()) {
            return sendOffloadData(app.engine.getPeerToPeerChannel(), data, compressed);
        } else {
            return sendOffloadData(app.engine.getPrimaryChannel(), data, compressed);
        }
    }

    /**
     * Requests an upload URL, uploads the data and, once the upload succeeds, posts a chat entry
     * holding the object key. The future reports whether the upload succeeded; the chat send's own
     * result comes later through onChatSendData.
     */
    public CompletableFuture<Boolean> sendOffloadData(CommServerChannel channel, OffloadData data, boolean compressed) {
        CompletableFuture<Boolean> fut = new CompletableFuture<>();
        app.engine.chatGetOffloadURL(channel, data.getType()).whenComplete((res, ex) -> {
            String objectKey = res.getObjectKey();
            String presignedURL = res.getPresignedURL();
            Const.OffloadMethod method = res.getOffloadMethod();
            // Images are resized in memory, with the last known location and the compressed flag,
            // before upload; other files are uploaded from their URI.
            if (data.getType().getMimeType().contains("image")) {
                // リサイズした画像のバイト列を作成する、暗号化チャンネルでは後続の処理で暗号化される
                byte[] resizedImgBytes = AndroidIO.createResizedBytes(getContext(), data, app.engine.getLastLocation(), compressed);
                // A failed resize completes false without uploading.
                if (resizedImgBytes == null) {
                    fut.complete(false);
                    return;
                }

                // On encrypted channels the image bytes are encrypted here; non-image uploads
                // receive the cryptor and leave encryption to the engine.
                byte[] dataBytes = channel.isEncrypted() ? channel.getCryptor().encrypt(resizedImgBytes) : resizedImgBytes;
                app.engine.uploadOffloadData(presignedURL, objectKey, data.getType(), dataBytes, method, new Engine.StringResultListener() {
                    @Override
                    public void onResponse(String url, short resultCode) {
                        if (resultCode != 0) {
                            fut.complete(false);
                            return;
                        }
                        // A new client id is taken for the chat entry that references the uploaded
                        // object.
                        chatSendData(channel, app.engine.getClientIdAndIncriment(), ChatEntry.DataType.OffloadData, objectKey);
                        fut.complete(true);
                    }
                });
            } else {
                // The channel's cryptor is passed whether or not the channel is encrypted.
                app.engine.uploadOffloadData(getContext(), presignedURL, objectKey, data.getType(), data.getUri(), method, channel.getCryptor(), new Engine.StringResultListener() {
                    @Override
                    public void onResponse(String url, short resultCode) {
                        if (resultCode != 0) {
                            fut.complete(false);
                            return;
                        }
                        chatSendData(channel, app.engine.getClientIdAndIncriment(), ChatEntry.DataType.OffloadData, objectKey);
                        fut.complete(true);
                    }
                });
            }
        });
        return fut;
    }

    public void openURI(String text) {
        // The URI entry's main text is split on commas: the first part is the address and an
        // optional second part selects a user agent.
        String[] paramList = new OnloadDataParser(text, Const.OnloadDataType.URI).getMainText().split(",");
        String uri = paramList[0];

        // 設定のリンクオープンモード（外部アプリで開くか、アプリ内ブラウザで開くか）
        Object mode = app.settings.get("Chat.openLinkMode");
        // アプリ内ブラウザで開けないURLの場合
        if (!app.canOpenInBrowser(uri)) {
            // インテントを飛ばすモード固定にする
            mode = 0;
        }

        Intent intent;
        // Mode 1 opens the in-app web view. Any other value, a null setting, or a URI the in-app
        // browser cannot open uses an ACTION_VIEW intent.
        if (mode != null && (int) mode == 1) {

            intent = new Intent(getActivity(), MyWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", uri);

            // ユーザーエージェントの設定引数がある場合だけ設定する
            if (paramList.length >= 2) {
                // Only PC is recognized; it passes a fixed desktop user-agent string to the web
                // view, and other values add nothing.
                String userAgent = paramList[1];
                switch (userAgent) {
                    case "PC":
                        final String pcUserAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/93.0.4577.63 Safari/537.36";
                        bundle.putString("userAgent", pcUserAgent);
                        break;
                }
            }

            intent.putExtras(bundle);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        // When no app can handle the intent, an invalid-URL toast is shown.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), R.string.Chat_Invalid_URL, Toast.LENGTH_SHORT).show();
        }
    }
}
