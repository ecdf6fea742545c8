/*
 * Vertical list of lyric lines where the user picks up to MAX_LINES lines by tapping them.
 * setLyrics installs a new LyricLineAdapter, which owns the selection list. Each tap toggles the
 * line's check mark and indicator, updates that list and reports the whole list to the listener,
 * and getSelectLines returns the same list. Calling setLyrics again replaces the adapter, so
 * selection starts empty.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.download.engine.lyric.Lyric;

import java.util.ArrayList;
import java.util.List;

import app.resources.LayoutIds;
import resources.ViewIds;

public class LyricLineSelectView extends RecyclerView {

    /**
     * Upper limit on how many lines can be selected at once.
     */
    public static final int MAX_LINES = 6;

    class LyricLineAdapter extends Adapter {

        /**
         * Holds lines in the order they were tapped; membership relies on Lyric.Line equality
         * through contains and remove.
         */
        private List selectedLines = new ArrayList<>();
        private List lines;

        public LyricLineAdapter(List lines) {
            this.lines = lines;
        }

        public void bindLine(LineViewHolder holder, int position) {
            Lyric.Line line = (Lyric.Line) lines.get(position);
            holder.contentTV.setText(line.lrcContent);

            // The check mark and the indicator are both set from the selection list on every bind,
            // so recycled holders show the state of their new line.
            holder.checkIV.setVisibility(selectedLines.contains(line) ? View.VISIBLE : View.INVISIBLE);
            holder.selectIndicator.setSelected(selectedLines.contains(line));
            holder.clickArea.setOnClickListener(v -> {
                toggleLine(holder, line, v);
            });
        }

        private void toggleLine(LineViewHolder holder, Lyric.Line line, View view) {
            // The check mark's visibility stands for the line's current state, which bindLine
            // keeps in step with selectedLines.
            if (holder.checkIV.isShown()) {
                holder.checkIV.setVisibility(INVISIBLE);
                holder.selectIndicator.setSelected(false);
                selectedLines.remove(line);
            } else {
                // With six lines already selected, a further add is ignored and the listener is
                // not called.
                if (selectedLines.size() == MAX_LINES) return;
                holder.checkIV.setVisibility(VISIBLE);
                holder.selectIndicator.setSelected(true);
                selectedLines.add(line);
            }

            if (mOnLyricLineSelectListener != null) {
                // The listener gets the adapter's own list, not a copy, so later taps change what
                // it holds.
                mOnLyricLineSelectListener.onSelectionChanged(selectedLines);
            }
        }

        public List getSelectedLines() {
            return selectedLines;
        }

        @NonNull
        @Override
        public LineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(LayoutIds.lyric_line_select_item, parent, false);
            return new LineViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null line list counts as empty.
            if (lines == null || lines.size() == 0) {
                return 0;
            }

            return lines.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            bindLine((LineViewHolder) holder, position);
        }

        class LineViewHolder extends ViewHolder {

            public View clickArea;
            public View selectIndicator;
            public TextView contentTV;
            public ImageView checkIV;

            public LineViewHolder(@NonNull View itemView) {
                super(itemView);
                contentTV = itemView.findViewById(ViewIds.content_tv);
                checkIV = itemView.findViewById(ViewIds.check_iv);
                clickArea = itemView.findViewById(ViewIds.click_area);
                selectIndicator = itemView.findViewById(ViewIds.select_indicator);
            }
        }
    }

    public LyricLineSelectView(Context context) {
        this(context, null);
    }

    public LyricLineSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private LyricLineAdapter mAdapter;

    private OnLyricLineSelectListener mOnLyricLineSelectListener;

    public List<Lyric.Line> getSelectLines() {
        // mAdapter is set only by setLyrics, so this must be called after setLyrics.
        return mAdapter.getSelectedLines();
    }

    public void setLyrics(List<Lyric.Line> lines) {
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(VERTICAL);
        mAdapter = new LyricLineAdapter(lines);

        setLayoutManager(lm);
        setAdapter(mAdapter);
    }

    public void setOnLyricLineSelectListener(OnLyricLineSelectListener onLyricLineSelectListener) {
        mOnLyricLineSelectListener = onLyricLineSelectListener;
    }

    public interface OnLyricLineSelectListener {
        void onSelectionChanged(List<Lyric.Line> lines);
    }
}
