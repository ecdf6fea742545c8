/*
 * Lists the chapters of the player's current item and reports the tapped one. The constructor
 * starts a background task that reads the chapters from ChapterDao, then moves to the UI thread to
 * attach the layout manager and a ChapterAdapter; until then the list has no adapter and shows
 * nothing. ChapterAdapter is static and reports taps only through the listener passed to it.
 */
package com.torlabex.download.engine.player.cover;

import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.download.engine.db.ChapterDao;
import com.torlabex.download.engine.db.ChapterItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.TimeFormatter;

import java.util.List;

public class ChapterView extends LinearLayout {
    public ChapterView(Context context, OnChapterSelectedListener l) {
        super(context);

        LayoutInflater.from(context).inflate(LayoutIds2.chapter_view, this);

        RecyclerView rv = findViewById(ViewIds.recycler_view);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.VERTICAL);

        TaskExecutor.execute(() -> {
            // Runs on the executor so the database read stays off the UI thread; the current item
            // is read when the task runs, not when the view was built.
            List<ChapterItemInfo> chapters = ChapterDao.getChapters(Framework.getContext(), MediaPlayer.getInstance().getCurrentItem());
            // RecyclerView must be touched on the UI thread, so adapter setup is posted back
            // there.
            ThreadUtils.runOnUiThread(() -> {
                // The adapter calls its listener without a null check, so it always gets this
                // wrapper, which drops the event when l is null.
                ChapterAdapter adapter = new ChapterAdapter(chapters, chapterItemInfo -> {
                    if (l != null) {
                        l.onChapterSelected(chapterItemInfo);
                    }
                });
                // The layout manager is set together with the adapter, only after the load
                // finishes.
                rv.setLayoutManager(manager);
                rv.setAdapter(adapter);
            });
        }, true);
    }

    static class ChapterAdapter extends RecyclerView.Adapter {
        private List<ChapterItemInfo> chapters;
        private OnChapterSelectedListener listener;
        public ChapterAdapter(List<ChapterItemInfo> chapters, OnChapterSelectedListener l) {
            this.chapters = chapters;
            this.listener = l;
        }

        private void notifyChapterSelected(ChapterItemInfo info, View v) {
            listener.onChapterSelected(info);
        }

        @Override
        public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new ChapterViewHolder(inflater.inflate(LayoutIds2.chapter_item, parent, false));
        }

        public void bindChapter(ChapterViewHolder holder, int position) {
            ChapterItemInfo info = chapters.get(position);
            holder.titleTV.setText(info.title);
            // startTime is divided by 1000 before formatting, e.g. 65000 becomes 65.
            holder.timeTV.setText(TimeFormatter.format(info.startTime / 1000));
            holder.container.setOnClickListener(view -> notifyChapterSelected(info, view));
        }

        @Override
        public int getItemCount() {
            // A null result from ChapterDao is treated as an empty list.
            if (chapters == null || chapters.size() == 0) {
                return 0;
            }
            return chapters.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindChapter((ChapterViewHolder) holder, position);
        }

        class ChapterViewHolder extends RecyclerView.ViewHolder {
            public TextView titleTV;
            public TextView timeTV;
            public View container;

            public ChapterViewHolder(View itemView) {
                super(itemView);
                titleTV = itemView.findViewById(ViewIds.title_tv);
                timeTV = itemView.findViewById(ViewIds.time_tv);
                container = itemView.findViewById(ViewIds.container);
            }
        }
    }

    public interface OnChapterSelectedListener {
        void onChapterSelected(ChapterItemInfo info);
    }
}
