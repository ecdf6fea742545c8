package com.torlabex.download.engine.player.cover;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import java.util.List;

/**
 * The play queue in the player's panel; the playing item is marked.
 */
public class PlaylistView extends ScrollView {
    public interface OnItemSelectedListener {
        void onItemSelected(MusicItemInfo item);
    }

    public PlaylistView(Context context, List<MusicItemInfo> items, OnItemSelectedListener listener) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list);
        MusicItemInfo current = MediaPlayer.getInstance().getCurrentItem();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (MusicItemInfo item : items) {
            TextView row = new TextView(context);
            row.setText(item.getTrack());
            row.setSingleLine(true);
            row.setEllipsize(TextUtils.TruncateAt.END);
            row.setPadding(padding, padding, padding, padding);
            row.setTextColor(item.equals(current) ? Color.rgb(0xFF, 0xC1, 0x07) : Color.WHITE);
            row.setOnClickListener(v -> listener.onItemSelected(item));
            list.addView(row);
        }
    }
}
