package com.torlabex.download.engine.player.cover;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torlabex.download.engine.model.Resolution;
import com.torlabex.download.engine.player.MediaPlayer;

import java.util.List;

/**
 * The resolution list of the player's panel; the current one is marked.
 */
public class QualityView extends ScrollView {
    public interface OnQualitySelectedListener {
        void onQualitySelected(Resolution resolution);
    }

    @SuppressWarnings("rawtypes")
    public QualityView(Context context, List resolutions, OnQualitySelectedListener listener) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(list);
        Resolution current = MediaPlayer.getInstance().getResolution();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        for (Object o : resolutions) {
            Resolution resolution = (Resolution) o;
            TextView item = new TextView(context);
            item.setText(resolution.getName());
            item.setPadding(padding, padding, padding, padding);
            item.setTextColor(resolution == current ? Color.rgb(0xFF, 0xC1, 0x07) : Color.WHITE);
            item.setOnClickListener(v -> listener.onQualitySelected(resolution));
            list.addView(item);
        }
    }
}
