/*
 * Shows a list of ChatObject records as chat bubble rows in a RecyclerView, styled for either the
 * main chat or a pinned list. getItemViewType takes each record's type bits and adds 0x10000 for
 * the first row of a day and 0x20000 for the last. onCreateViewHolder picks a layout and colours
 * from those bits, and onBindViewHolder fills in text, icons and tap handlers. A touch listener
 * stores which half of a bubble was pressed in the shared clickType field, and the click handler
 * then passes it to ChatClickListener. Links go through one shared MyLinkMovementMethod, which
 * calls back into onUrlClick.
 */
package com.prisatra.aldio2.ui.chat;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.base.ChatObject;
import com.prisatra.aldio2.ui.MyWebViewActivity;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.Engine;
import com.prisatra.aldiov2engine.chat.OnloadDataParser;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements OnUrlClickListener so that the shared movement method sends URL taps back here, where
 * the context and app settings are available.
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ItemViewHolder> implements MyLinkMovementMethod.OnUrlClickListener {
    private final Context ctx;
    /**
     * Backing list that getItem and getItemCount read directly; it is public and the constructor
     * keeps the caller's list, so whoever changes it must send the usual RecyclerView notify calls
     * for rows to match.
     */
    public List<ChatObject> dataSet;
    /**
     * Formats each row's start time as a medium date plus medium time, in the time zone of the
     * default Calendar set in the constructor.
     */
    private final DateFormat dateFormat;
    private ChatClickListener chatClickListener;
    private View.OnClickListener dateLabelClickListener;
    /**
     * Set on ACTION_DOWN by the touch listener of whichever bubble was pressed and read by the
     * click that follows; one field serves all rows, relying on a tap's down event arriving before
     * its click.
     */
    private int clickType;
    private final ChatDateLabelFormatter dateLabelFormatter;
    private final LinkMovementMethod linkMovementMethod;
    /**
     * Chooses pinned or main styling in onCreateViewHolder and whether day labels are filled in
     * onBindViewHolder; it cannot change after construction.
     */
    public final Purpose purpose;

    public enum Purpose{
        MAIN,
        PINNED
    };

    /**
     * ctx must give access to resources, be able to start activities and reach AldioApplication,
     * since onBindViewHolder and onUrlClick use it for all three.
     */
    public MyAdapter(Context ctx, List<ChatObject> dataSet, Purpose purpose){
        super();
        this.ctx = ctx;
        this.dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
        this.dateFormat.setTimeZone(Calendar.getInstance().getTimeZone());
        this.dateLabelFormatter = new ChatDateLabelFormatter(ctx);
        // One movement method serves every row; with longClickable false, a link pressed longer
        // than the system long-press timeout is not opened.
        this.linkMovementMethod = new MyLinkMovementMethod(this, false);
        this.dataSet = dataSet;
        this.purpose = purpose;
    }

    /**
     * Must be set before any row is tapped, because the click and long-click handlers call it
     * without a null check.
     */
    public void setOnClickListener(ChatClickListener listener) {
        chatClickListener = listener;
    }

    /**
     * Attached to day labels in the main list only; each label carries its startDays value under
     * the R.id.days tag, so the listener can tell which day was tapped.
     */
    public void setOnDateLabelClickListener(View.OnClickListener listener){
        dateLabelClickListener = listener;
    }

    /**
     * The view type carries the full type bits plus the day bits, so each combination gets its own
     * holders and binding never has to undo styling from another kind of row. Rows with 0x08 or
     * 0x40 use the image layouts and the rest use the text layouts. Bit 0x01 picks the from or to
     * variant. Example: viewType 0x21 is a sent text row with its translate controls shown, while
     * 0x01 hides them.
     */
    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemViewHolder vh;
        // bit 0x01: sent by this side; 0x08 / 0x40: image-style row
        if ((viewType & 0x08) != 0 || (viewType & 0x40) != 0){
            ConstraintLayout v = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                    .inflate((viewType & 1)==0?R.layout.chat_image_from:R.layout.chat_image_to, parent, false);
            vh = new ItemViewHolder(v);
            if ((viewType & 1)==0){
                // Received bubble: light grey text on the navy background.
                vh.chatText.setTextColor(Color.rgb(204,204,204));
                vh.bubble.setBackgroundResource(R.mipmap.navy);
            } else {
                vh.chatText.setTextColor(Color.rgb(0,0,0));
                // Sent bubble: black text on white, with the sender name hidden; INVISIBLE keeps
                // the space it occupies.
                vh.chatName.setVisibility(View.INVISIBLE);
                vh.bubble.setBackgroundResource(R.mipmap.white);
            }
        } else {
            ConstraintLayout v = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                    .inflate((viewType & 1)==0?R.layout.chat_row_from:R.layout.chat_row_to, parent, false);
            vh = new ItemViewHolder(v);
            if ((viewType & 1)==0){
                vh.chatText.setTextColor(Color.rgb(204,204,204));
                vh.transText.setTextColor(Color.rgb(204,204,204));
                vh.playIcon.setImageResource(R.drawable.play_bg_white);
                vh.transIcon.setImageResource(R.drawable.trans_white);
                vh.bubble.setBackgroundResource(R.mipmap.navy);
            } else {
                vh.chatName.setVisibility(View.INVISIBLE);
                vh.chatText.setTextColor(Color.rgb(0,0,0));
                vh.transText.setTextColor(Color.rgb(0,0,0));
                vh.playIcon.setImageResource(R.drawable.play_bg_black);
                vh.transIcon.setImageResource(R.drawable.trans);
                vh.bubble.setBackgroundResource(R.mipmap.white);
            }
            // Bit 0x20 enables the translate icon and label; without it both are INVISIBLE and
            // still take up their space.
            if ((viewType & 0x20) == 0){
                vh.transIcon.setVisibility(View.INVISIBLE);
                vh.transText.setVisibility(View.INVISIBLE);
            }
        }
        // The pin is looked up inside chatAdditional instead of being held as a holder field.
        AppCompatImageView pin = vh.chatAdditional.findViewById(R.id.pin);
        // Bit 0x80 shows the pin, but never in the pinned list itself.
        if ((viewType & 0x80) != 0 && purpose!=Purpose.PINNED){
            pin.setVisibility(View.VISIBLE);
        } else {
            pin.setVisibility(View.INVISIBLE);
        }
        switch (purpose) {
            case PINNED:
                // In the pinned list the pin is GONE, so it takes no space, and the time and name
                // are black; the main list uses light grey instead.
                pin.setVisibility(View.GONE);
                vh.startTime.setTextColor(Color.rgb(0,0,0));
                vh.chatName.setTextColor(Color.rgb(0,0,0));
                break;
            case MAIN:
            default:
                vh.startTime.setTextColor(Color.rgb(204,204,204));
                vh.chatName.setTextColor(Color.rgb(204,204,204));
                break;
        }
        return vh;
    }

    /**
     * Binds one row in this order: time and day markers, tap handlers, then content chosen by the
     * record's type bits. Records that are not yet ready return early with a status text, so the
     * content steps after that point are skipped for them.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        ChatObject obj = getItem(position);
        int viewType = holder.getItemViewType();

        // startTime is null when the inflated layout has no such view; day markers are handled
        // only when it exists.
        if (holder.startTime != null){
            holder.startTime.setText(dateFormat.format(obj.startTime));
            holder.itemView.setTag(R.id.days, obj.startDays);

            if (purpose == Purpose.MAIN){
                // Only the first row of a day fills its label; the tag and listener let the date
                // label click listener know which day was tapped.
                if ((viewType&0x10000) != 0){
                    holder.dateLabel.setTag(R.id.days, obj.startDays);
                    holder.dateLabel.setOnClickListener(dateLabelClickListener);
                    holder.dateText.setText(dateLabelFormatter.format(obj.startDays));

                    // When this app option is on, the label's end is constrained to the parent's
                    // end, since 0 is ConstraintLayout's PARENT_ID.
                    if (Engine.getInstance().checkApps(Const.APPS_TYPE.Reserved1)){
                        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) holder.dateLabel.getLayoutParams();
                        lp.endToEnd = 0;
                        holder.dateLabel.setLayoutParams(lp);
                    }
                }
                // The tail marker is only ever made visible, never hidden again; this works
                // because 0x20000 is part of the view type, so a holder is reused only by rows
                // with the same tail status.
                if ((viewType&0x20000) != 0){
                    holder.dateTail.setVisibility(View.VISIBLE);
                }
            }
        }
        // Returns false so the click and long-click handlers still run after it, and records which
        // half of the bubble's width the press fell in. Example: with a bubble 300 px wide, a
        // touch at x 120 gives LEFT and one at x 150 gives RIGHT.
        View.OnTouchListener onTouchListener = (v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int halfWidth = holder.bubble.getWidth() / 2;
                if (event.getX() < halfWidth) {
                    clickType = ChatClickListener.CLICK_TYPE_LEFT;
                } else {
                    clickType = ChatClickListener.CLICK_TYPE_RIGHT;
                }
            }
            return false;
        };
        View.OnClickListener onClickListener = (v) -> {
            // The item may have been removed between press and click; checking for NO_POSITION
            // skips the callback instead of reporting a stale row.
            int adapterPosition = holder.getBindingAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION){
                chatClickListener.onClick(this, adapterPosition, clickType);
            }
        };
        View.OnLongClickListener onLongClickListener = (v) -> {
            int adapterPosition = holder.getBindingAdapterPosition();
            if (adapterPosition != RecyclerView.NO_POSITION){
                chatClickListener.onClick(this, adapterPosition, ChatClickListener.CLICK_TYPE_LONG);
            }
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        };
        holder.bubble.setOnTouchListener(onTouchListener);
        holder.bubble.setOnClickListener(onClickListener);
        holder.bubble.setOnLongClickListener(onLongClickListener);
        // The text view gets the same three handlers, so presses on the text act like presses on
        // the bubble and share the same clickType.
        if (holder.chatText != null){
            holder.chatText.setOnTouchListener(onTouchListener);
            holder.chatText.setOnClickListener(onClickListener);
            holder.chatText.setOnLongClickListener(onLongClickListener);
        }
        
        // Hidden records show a placeholder text and icon instead of their content, with the icon
        // colour chosen by the sent bit 0x01.
        if (obj.hidden){
            if ((obj.type & 0x01) != 0){
                holder.chatText.setText(R.string.Hidden_data);
                holder.chatImage.setImageResource(R.drawable.chat_hidden);
            } else {
                holder.chatText.setText(R.string.Hidden_data);
                holder.chatImage.setImageResource(R.drawable.chat_hidden_white);
            }   
        } else {
            holder.chatName.setText(obj.displayName);
            // Records that are not ready show a status and stop here; 0x02 is checked first, so a
            // record with both 0x02 and 0x08 shows talking.
            if (!obj.isReady){
                if ((obj.type & 0x02) != 0){
                    holder.chatText.setText("talking...");
                    return;
                }
                if ((obj.type & 0x08) != 0){
                    holder.chatText.setText("streaming...");
                    return;
                }
            }
            // File rows: the part of path before the first colon, lowercased, selects the data
            // type. Example: a path of "PDF:rest" yields "pdf", and a path with no colon is used
            // whole.
            if ((obj.type&0x08) != 0) {
                Const.OffloadDataType dataType = Const.OffloadDataType.getEnumFromExtension(obj.path.split(":")[0].toLowerCase());
                // Received rows use the white icon variants and sent rows the dark ones; the
                // labels are the same for both.
                if ((obj.type&0x01) == 0){
                    if (dataType == Const.OffloadDataType.Jpeg || dataType == Const.OffloadDataType.Png) {
                        holder.chatText.setText(R.string.Show_Image);
                        holder.chatImage.setImageResource(R.drawable.chat_image_white);
                    } else if (dataType == Const.OffloadDataType.Mp4 || dataType == Const.OffloadDataType.Qt) {
                        holder.chatText.setText(R.string.Show_Video);
                        holder.chatImage.setImageResource(R.drawable.chat_movie_white);
                    } else if (dataType == Const.OffloadDataType.Pdf) {
                        holder.chatText.setText(R.string.Open_PDF);
                        holder.chatImage.setImageResource(R.drawable.pdf_white);
                    } else if (dataType == Const.OffloadDataType.Unknown) {
                        holder.chatText.setText(R.string.No_File);
                        holder.chatImage.setImageResource(R.drawable.nofile_white);
                    }
                } else {
                    if (dataType == Const.OffloadDataType.Jpeg || dataType == Const.OffloadDataType.Png) {
                        holder.chatText.setText(R.string.Show_Image);
                        holder.chatImage.setImageResource(R.drawable.chat_image);
                    } else if (dataType == Const.OffloadDataType.Mp4 || dataType == Const.OffloadDataType.Qt) {
                        holder.chatText.setText(R.string.Show_Video);
                        holder.chatImage.setImageResource(R.drawable.chat_movie);
                    } else if (dataType == Const.OffloadDataType.Pdf) {
                        holder.chatText.setText(R.string.Open_PDF);
                        holder.chatImage.setImageResource(R.drawable.pdf);
                    } else if (dataType == Const.OffloadDataType.Unknown) {
                        holder.chatText.setText(R.string.No_File);
                        holder.chatImage.setImageResource(R.drawable.nofile);
                    }
                }
            } else {
                // Text rows; if the layout has no chatText, nothing below is set.
                if (holder.chatText != null){
                    // The toggle label offers undo when the record is already shown translated.
                    if (obj.tranlated){
                        holder.transText.setText(R.string.Translate_Undo);
                    } else {
                        holder.transText.setText(R.string.Translate);
                    }
                    // Translated text is shown only when it exists; a record marked tranlated
                    // whose traslatedText is null falls back to the original text below.
                    if (obj.tranlated && obj.traslatedText != null){
                        holder.chatText.setText(obj.traslatedText);
                        holder.chatText.setMovementMethod(linkMovementMethod);
                    } else {
                        // A null text shows the duration instead: milliseconds, cut down to whole
                        // seconds. Example: 125000 ms gives 125 s, which is 2 minutes and 5
                        // seconds, shown as 02:05.
                        if (obj.text == null){
                            int dur = obj.duration / 1000;

                            int minutes = dur / 60;
                            int seconds = dur % 60;

                            holder.chatText.setText(String.format("%02d:%02d", minutes, seconds));
                        } else {
                            // Bit 0x10 marks text that may begin with an onload prefix (sound,
                            // alert, MML or URI); text with no such prefix is shown as it is, and
                            // this branch adds no link handling to it.
                            if ((obj.type & 0x10) != 0) {
                                if (obj.text.startsWith(Const.OnloadDataType.SOUND.getPrefixString())) {
                                    try {
                                        // The digits after the prefix choose a label. Ids 1 and 2
                                        // append it in brackets, while any other number or
                                        // non-numeric tail shows the raw text. Example: the prefix
                                        // followed by 2 shows the text plus the Door_Bell2 label.
                                        int id = Integer.parseInt(obj.text.substring(Const.OnloadDataType.SOUND.getPrefixString().length()));
                                        switch (id) {
                                            case 1:
                                                holder.chatText.setText(obj.text + " (" + ctx.getResources().getString(R.string.Door_Bell1) + ") ");
                                                break;
                                            case 2:
                                                holder.chatText.setText(obj.text + " (" + ctx.getResources().getString(R.string.Door_Bell2) + ") ");
                                                break;
                                            default:
                                                holder.chatText.setText(obj.text);
                                        }
                                    } catch (NumberFormatException e) {
                                        holder.chatText.setText(obj.text);
                                    }
                                } else if (obj.text.startsWith(Const.OnloadDataType.ALERT.getPrefixString())) {
                                    try {
                                        // Same scheme as the sound case, with ids 1 to 3 mapped to
                                        // the three alert labels.
                                        int id = Integer.parseInt(obj.text.substring(Const.OnloadDataType.ALERT.getPrefixString().length()));
                                        switch (id) {
                                            case 1:
                                                holder.chatText.setText(obj.text + " (" + ctx.getResources().getString(R.string.Alert1) + ") ");
                                                break;
                                            case 2:
                                                holder.chatText.setText(obj.text + " (" + ctx.getResources().getString(R.string.Alert2) + ") ");
                                                break;
                                            case 3:
                                                holder.chatText.setText(obj.text + " (" + ctx.getResources().getString(R.string.Alert3) + ") ");
                                                break;
                                            default:
                                                holder.chatText.setText(obj.text);
                                        }
                                    } catch (NumberFormatException e) {
                                        holder.chatText.setText(obj.text);
                                    }
                                } else if (obj.text.startsWith(Const.OnloadDataType.MML.getPrefixString())) {
                                    // MML text is shown only as its parsed title, after the
                                    // localized MML label and a colon.
                                    OnloadDataParser parser = new OnloadDataParser(obj.text, Const.OnloadDataType.MML);
                                    String title = ctx.getText(R.string.MML) + ":" + parser.getTitle();
                                    holder.chatText.setText(title);
                                } else if (obj.text.startsWith(Const.OnloadDataType.URI.getPrefixString())) {
                                    // Turning auto-link off means the only link in the text is the
                                    // anchor built below.
                                    holder.chatText.setAutoLinkMask(0);
                                    holder.chatText.setLinksClickable(true);
                                    OnloadDataParser parser = new OnloadDataParser(obj.text, Const.OnloadDataType.URI);
                                    String title = parser.getTitle();
                                    // An empty title falls back to the link target, so the anchor
                                    // still has visible text.
                                    if (title.length() == 0) {
                                        title = parser.getMainText();
                                    }
                                    // escape message content so it cannot inject markup into the link
                                    String html_text = "<a href=\"" + TextUtils.htmlEncode(parser.getMainText()) + "\">" + TextUtils.htmlEncode(title) + "</a>";
                                    holder.chatText.setText(Html.fromHtml(html_text));
                                    // With the shared movement method set, tapping the anchor
                                    // reaches onUrlClick instead of the default URLSpan handling.
                                    holder.chatText.setMovementMethod(linkMovementMethod);
                                } else {
                                    holder.chatText.setText(obj.text);
                                }
                            } else {
                                // Ordinary text rows also get the movement method, so any link
                                // spans the text carries are routed through onUrlClick.
                                holder.chatText.setText(obj.text);
                                holder.chatText.setMovementMethod(linkMovementMethod);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    /**
     * Returns the record's type bits, plus 0x10000 for the first row of a day and 0x20000 for the
     * last, which are the bits onCreateViewHolder and onBindViewHolder read. Example: type 0x21 on
     * a day's first row gives 0x10021.
     */
    @Override
    public int getItemViewType(int position) {
        int result = getItem(position).type;
        if (isDaySectionHead(position)){
            result |= 0x10000;
        }
        if (isDaySectionTail(position)){
            result |= 0x20000;
        }
        return result;
    }

    public ChatObject getItem(int position){
        return dataSet.get(position);
    }

    /**
     * Position 0 always starts a section; any later row starts one when its startDays differs from
     * the previous row's. Example: startDays 5, 5, 6 puts heads at positions 0 and 2.
     */
    public boolean isDaySectionHead(int position){
        ChatObject cur = getItem(position);
        if (position == 0){
            return true;
        }
        ChatObject prev = getItem(position-1);
        return cur.startDays != prev.startDays;
    }

    /**
     * The last row is never a tail; any other row is one when the next row's startDays differs.
     * With 5, 5, 6, only position 1 is a tail.
     */
    public boolean isDaySectionTail(int position){
        ChatObject cur = getItem(position);
        if (position == getItemCount()-1){
            return false;
        }
        ChatObject next = getItem(position+1);
        return cur.startDays != next.startDays;
    }

    /**
     * Holds the views of every layout kind; a field whose id is missing from the inflated layout
     * stays null, which is why binding checks startTime and chatText.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View dateLabel;
        public TextView dateText;
        public View dateTail;
        public TextView chatName;
        public TextView startTime;
        public ConstraintLayout bubble;
        public TextView chatText;
        public AppCompatImageView playIcon;
        public AppCompatImageView transIcon;
        public TextView transText;
        public ImageView chatImage;
        public LinearLayout chatAdditional;

        public ItemViewHolder(View v) {
            super(v);

            dateLabel = v.findViewById(R.id.dateLabel);
            dateText = v.findViewById(R.id.date);
            dateTail = v.findViewById(R.id.dateTail);
            chatName = v.findViewById(R.id.chatName);
            startTime = v.findViewById(R.id.startTime);
            bubble = v.findViewById(R.id.bubble);
            chatText = v.findViewById(R.id.chatText);
            playIcon = v.findViewById(R.id.playIcon);
            transIcon = v.findViewById(R.id.transIcon);
            transText = v.findViewById(R.id.transText);
            chatImage = v.findViewById(R.id.chatImage);
            chatAdditional = v.findViewById(R.id.chat_additional);
        }
    }

    /**
     * Scans in list order for the first record whose startTime is at or after d, without assuming
     * the list is sorted; returns -1 when no record matches or the list is empty.
     */
    public int getFirstItemPositionAfterInclusive(Date d){
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).startTime.compareTo(d) >= 0){
                return i;
            }
        }
        return -1;
    }

    /**
     * Called by the movement method for URL spans. Mode 1 from the Chat.openLinkMode setting opens
     * MyWebViewActivity with the URL under the url extra. A missing setting or any other value
     * uses an ACTION_VIEW intent. When canOpenInBrowser returns false, mode is forced to 0 and the
     * ACTION_VIEW intent is used.
     */
    @Override
    public void onUrlClick(Uri uri) {
        String url = String.valueOf(uri);
        AldioApplication app = (AldioApplication) ctx.getApplicationContext();

        Object mode = app.settings.get("Chat.openLinkMode");
        if (!app.canOpenInBrowser(url)){
            mode = 0;
        }
        Intent intent;
        // The setting must be stored as an Integer, because the cast fails for any other type.
        if (mode != null && ((Integer) mode).intValue() == 1) {
            intent = new Intent(ctx, MyWebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            intent.putExtras(bundle);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // If no activity can handle the intent, the invalid-URL toast is shown and the exception
        // does not propagate.
        try {
            ctx.startActivity(intent);
        } catch (ActivityNotFoundException e){
            Toast.makeText(ctx, R.string.Chat_Invalid_URL, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the row position and one of three click types; LEFT and RIGHT come from the half of
     * the bubble that was pressed.
     */
    public interface ChatClickListener {
        int CLICK_TYPE_LEFT = 0;
        int CLICK_TYPE_RIGHT = 1;
        int CLICK_TYPE_LONG = 2;

        void onClick(MyAdapter me, int position, int clickType);
    }
}
