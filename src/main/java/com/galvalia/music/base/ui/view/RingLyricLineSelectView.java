/*
 * Vertical list of lyric lines with their timestamps, where taps choose a contiguous block of
 * lines whose first and last times getStartTime and getEndTime report. A tap on a line outside the
 * current block starts a new block there that runs about 40 seconds ahead. A tap on the line just
 * after the block extends it by one, unless that line is more than 60 seconds after the block's
 * start. A tap on the block's last line shrinks it by one. The selection lives in two indices on
 * the outer view that the inner adapter reads while binding and changes on taps.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TimeFormatter;

import java.util.List;

import toast.ToastUtils;

public class RingLyricLineSelectView extends RecyclerView {

    /**
     * Limit in seconds between the block's first line and the line being added; line times are in
     * milliseconds, hence the multiplication by 1000 at use.
     */
    private static final int MAX_TIME = 60; // 最大60秒
    private static final int DEFAULT_TIME = 40; // 缺省的选择范围为40秒

    private LyricLineAdapter mAdapter;

    /**
     * Both -1 means no selection; otherwise they are the inclusive first and last indices of the
     * block.
     */
    private int mStartIndex = -1;
    private int mEndIndex = -1;
    private OnLyricLineSelectListener mOnLyricLineSelectListener;

    public RingLyricLineSelectView(Context context) {
        this(context, null);
    }

    public RingLyricLineSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds a new vertical layout manager and adapter on every call.
     */
    public void setLyrics(List<Lyric.Line> lyrics) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(VERTICAL);
        mAdapter = new LyricLineAdapter(lyrics);
        setLayoutManager(layoutManager);
        setAdapter(mAdapter);
    }

    /**
     * Start of the block in milliseconds, or -1 with no selection; the adapter is not touched in
     * that case.
     */
    public long getStartTime() {
        if (mStartIndex == -1) {
            return -1;
        }

        return mAdapter.getLine(mStartIndex).time;
    }

    public long getEndTime() {
        if (mEndIndex == -1) {
            return -1;
        }

        return mAdapter.getLine(mEndIndex).time;
    }

    public void setOnLyricRangeChangedListener(OnLyricLineSelectListener listener) {
    }

    static class LyricLineViewHolder extends RecyclerView.ViewHolder {
        public View selectedView;
        public TextView contentTV;
        public TextView timeTV;
        public View clickView;

        public LyricLineViewHolder(View itemView) {
            super(itemView);
            contentTV = itemView.findViewById(ViewIds.contentTV);
            timeTV = itemView.findViewById(ViewIds.timeTV);
            clickView = itemView.findViewById(ViewIds.clickView);
            selectedView = itemView.findViewById(ViewIds.selectedView);
        }
    }

    class LyricLineAdapter extends Adapter<LyricLineViewHolder> {

        private List<Lyric.Line> lyrics;

        public LyricLineAdapter(List<Lyric.Line> lyrics) {
            this.lyrics = lyrics;
        }

        @Override
        public int getItemCount() {
            // A null or empty list shows no rows.
            return lyrics == null || lyrics.size() == 0 ? 0 : lyrics.size();
        }

        @Override
        public void onBindViewHolder(@NonNull LyricLineViewHolder holder, int position) {
            bindItem(holder, position);
        }

        public Lyric.Line getLine(int index) {
            return lyrics.get(index);
        }

        public void bindItem(LyricLineViewHolder holder, int position) {
            Lyric.Line lyricLine = lyrics.get(position);
            holder.contentTV.setText(lyricLine.lrcContent);
            holder.timeTV.setText(TimeFormatter.format((int) (lyricLine.time / 1000)));
            // With both indices at -1 no position can fall in the range, so no row is marked.
            holder.selectedView.setSelected(position >= mStartIndex && position <= mEndIndex);
            // The position is captured at bind time; every tap ends in notifyDataSetChanged, so
            // all rows are bound again with fresh positions.
            holder.clickView.setOnClickListener(view -> onLineClicked(position, lyricLine, view));
        }

        @NonNull
        @Override
        public LyricLineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(LayoutIds.lyricLineLayout, parent, false);
            return new LyricLineViewHolder(view);
        }

        private void onLineClicked(int position, Lyric.Line lyricLine, View view) {
            if (position == mEndIndex) {
                mEndIndex--;
                if (mEndIndex < mStartIndex) {
                    mStartIndex = mEndIndex = -1;
                }
            } else if (mStartIndex == -1 || position != mEndIndex + 1) {
                mStartIndex = position;
                mEndIndex = findLineIndex(lyricLine.time + DEFAULT_TIME * 1000);
            } else {
                Lyric.Line startLine = lyrics.get(mStartIndex);
                // Measured from the block's first line to the tapped line, in milliseconds.
                if (lyrics.get(position).time - startLine.time > (MAX_TIME * 1000)) {
                    ToastUtils.makeText(Framework.getContext(), StringIds.lyricRangeTooLong).show();
                    return;
                }
                mEndIndex++;
            }
            notifyDataSetChanged();
        }

        /**
         * Binary search over line times: it moves right when the probed line is at or before the
         * given time, and returns that probe as soon as the next line is later or there is none.
         * It returns 0 if the window closes first.
         */
        private int findLineIndex(long time) {
            int l = 0;
            int h = lyrics.size();
            int mid;
            do {
                mid = (h + l) / 2;
                if (time < lyrics.get(mid).time) {
                    h = mid - 1;
                } else {
                    l = mid + 1;
                    if (l >= lyrics.size() || time < lyrics.get(l).time) {
                        return mid;
                    }
                }
            } while (l <= h);
            return 0;
        }
    }


    public interface OnLyricLineSelectListener {
    }
}
