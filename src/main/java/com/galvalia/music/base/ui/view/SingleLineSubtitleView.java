/*
 * Lists an item's subtitle cues one per row and keeps the row being played highlighted. A
 * main-thread Handler re-posts a single message every 500 ms; each tick reads the player position,
 * finds the cue it falls in, bolds that row and scrolls it into view. The loop starts when the
 * view is attached and shown, or through startUpdatePosition, and it stops on detach, on
 * stopUpdatePosition, or once the cue list is empty. updateData swaps in a new cue list and
 * installs the empty view once; onAdjusted shifts every cue's start time in place.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.util.SubtitleCueUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ClipboardHelper;
import com.dalmelia.lib.uitls.TimeFormatter;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;

import java.util.ArrayList;
import java.util.List;

import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import toast.ToastUtils;

public class SingleLineSubtitleView extends RecyclerViewForEmpty {

    private SubtitleAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private OnSubtitleLineClickListener mOnSubtitleLineClickListener;

    /**
     * Each handler tick does one update and then schedules the next, which keeps the polling loop
     * alive.
     */
    private static final int MESSAGE = 109010;
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            updatePosition();
            scheduleUpdateTask();
        }
    };

    public SingleLineSubtitleView(Context context) {
        this(context, null);
    }

    public SingleLineSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        setLayoutManager(mLayoutManager);

        mAdapter = new SubtitleAdapter(new ArrayList(), -1);
        setAdapter(mAdapter);
    }

    /**
     * Removing any pending message first keeps at most one tick queued, so repeated start calls
     * never stack up several loops.
     */
    private void scheduleUpdateTask() {
        mHandler.removeMessages(MESSAGE);
        if (!CollectionUtils.isEmpty(mAdapter.getItems())) {
            mHandler.sendEmptyMessageDelayed(MESSAGE, 500);
        }
    }

    // Highlights the line being played and keeps it in view
    private void updatePosition() {
        if (!isShown()) {
            return;
        }
        List<SubtitleCueUtils.SubtitleCue> subtitleList = mAdapter.getItems();
        if (CollectionUtils.isEmpty(subtitleList)) {
            return;
        }

        long position = MediaPlayer.getInstance().getCurrentPosition();
        int index = -1;
        for (int i = 0; i < subtitleList.size(); i++) {
            SubtitleCueUtils.SubtitleCue line = subtitleList.get(i);
            if (position >= line.start * 1000.0 && position <= line.getEnd() * 1000.0) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            mAdapter.setHighlightIndex(index);
            if (index > 5) {
                mLayoutManager.scrollToPositionWithOffset(index - 4, 0);
            }
        }
    }

    public void startUpdatePosition() {
        scheduleUpdateTask();
    }

    public void stopUpdatePosition() {
        mHandler.removeMessages(MESSAGE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached while hidden does not start polling; the caller must start it later with
        // startUpdatePosition.
        if (isShown()) {
            startUpdatePosition();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopUpdatePosition();
    }

    public List<SubtitleCueUtils.SubtitleCue> getData() {
        return mAdapter.getItems();
    }

    /**
     * Only start times move: an offset of 1500 subtracts 1.5 from each start. The cue objects are
     * changed in place and the adapter is not notified, so the shown times refresh only at the
     * next rebind.
     */
    public void onAdjusted(long offset) {
        List<SubtitleCueUtils.SubtitleCue> subtitleLines = mAdapter.getItems();
        if (CollectionUtils.isEmpty(subtitleLines)) {
            return;
        }

        for (SubtitleCueUtils.SubtitleCue line : subtitleLines) {
            line.start = line.start - offset * 1.0f / 1000;
        }
    }

    /**
     * The empty view is built just once, from the first call's item and selected track; later
     * calls replace only the cue list.
     */
    public void updateData(List<SubtitleCueUtils.SubtitleCue> subtitleLines, MusicItemInfo musicItemInfo, MediaPlayer.SubtitleIndex selected) {
        if (!hasSetEmptyView()) {
            SubtitleEmptyView emptyView = new SubtitleEmptyView(getContext());
            emptyView.attach(musicItemInfo, selected);
            setEmptyView(emptyView);
        }
        mAdapter.setItems(subtitleLines);
    }

    public void setOnSubtitleLineClickListener(OnSubtitleLineClickListener listener) {
        mOnSubtitleLineClickListener = listener;
    }

    class SubtitleAdapter extends RecyclerView.Adapter {

        /**
         * highlightIndex is -1 when no row is highlighted, which never equals a valid position.
         */
        private List items;
        private int highlightIndex;

        public SubtitleAdapter(List items, int highlightIndex) {
            this.items = items;
            this.highlightIndex = highlightIndex;
        }

        /**
         * Refreshes every row so that the previously bold line returns to normal.
         */
        public void setHighlightIndex(int highlightIndex) {
            this.highlightIndex = highlightIndex;
            notifyDataSetChanged();
        }

        public void setItems(List items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public List getItems() {
            return items;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return (items == null || items.size() == 0) ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindLine((SubtitleViewHolder) holder, position);
        }

        /**
         * Listeners are reset on every bind so that a recycled row acts on its current cue.
         */
        public void bindLine(SubtitleViewHolder holder, int position) {
            SubtitleCueUtils.SubtitleCue line = (SubtitleCueUtils.SubtitleCue) items.get(position);
            holder.timeTV.setText(formatTime(line.start));
            holder.textTV.setText(line.text);
            holder.textTV.setTypeface(highlightIndex == position
                    ? Typeface.DEFAULT_BOLD
                    : Typeface.DEFAULT
            );
            holder.lineView.setOnClickListener(v -> onLineClicked(line, v));
            holder.lineView.setOnLongClickListener(v -> onLineLongClicked(line, v));
        }

        /**
         * Fractions are dropped before formatting: a start of 12.9 is shown as 12.
         */
        private String formatTime(double time) {
            return TimeFormatter.format((int) time);
        }

        /**
         * Taps are ignored when no listener is set.
         */
        private void onLineClicked(SubtitleCueUtils.SubtitleCue line, View v) {
            if (mOnSubtitleLineClickListener != null) {
                mOnSubtitleLineClickListener.onLineClick(line);
            }
        }

        // Copies the line's text to the clipboard
        private boolean onLineLongClicked(SubtitleCueUtils.SubtitleCue line, View v) {
            ClipboardHelper.getInstance(getContext()).copy("subtitle", line.text);
            ToastUtils.makeText(Framework.getContext(), StringIds.copied_to_clipboard).show();
            return true;
        }

        @NonNull
        @Override
        public SubtitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new SubtitleViewHolder(inflater.inflate(LayoutIds.single_line_subtitle_item, parent, false));
        }

        class SubtitleViewHolder extends RecyclerView.ViewHolder {

            public TextView timeTV;
            public TextView textTV;
            public View lineView;

            public SubtitleViewHolder(@NonNull View itemView) {
                super(itemView);

                timeTV = itemView.findViewById(ViewIds.time_tv);
                textTV = itemView.findViewById(ViewIds.title_tv);
                lineView = itemView.findViewById(ViewIds.line_vg);
            }
        }
    }

    public interface OnSubtitleLineClickListener {
        void onLineClick(SubtitleCueUtils.SubtitleCue line);
    }
}
