package com.galvalia.music.base.lyrics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.request.LyricHelper;
import com.galvalia.music.base.lyrics.view.lyricview.LyricDisplay;
import com.torlabex.download.engine.lyric.Lyric;

import java.util.ArrayList;
import java.util.List;

import app.lyrics.desktop.MediaMetadataMonitor;

/**
 * Shows the lyric of the attached song, the line now sung highlighted in the middle. The play
 * position comes from the metadata (position at timestamp, moving on while it plays) plus the
 * user's adjustment; the monitor's latest metadata of the same song counts, as its listeners hear
 * only of playing songs, not of a pause or a seek while paused (the lines redraw paused too). A
 * lyric without times shows as plain text. Dragging scrolls through the lines; a tap goes to the
 * tap listener.
 */
public class LrcView extends View implements LyricDisplay {

    public interface OnTapListener {
        void onTap(LrcView view, float x, float y);
    }

    /** Asked when a drag ends on a line; true keeps the view on that line. */
    public interface OnDragListener {
        boolean onDragSeek(String lineText, long time);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private Lyric lyric;
    private Metadata metadata;
    private long adjustTime;
    private boolean draggable;
    private boolean browseMode;
    private boolean supportSearch;
    private int mainColor = 0xFFFFFFFF;
    private int maskColor = 0x99FFFFFF;
    private float dragOffset;
    private float lastY;
    private boolean dragging;
    private OnTapListener tapListener;
    private OnDragListener dragListener;
    private LyricDisplay.LyricLoadListener loadListener;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (tapListener != null) {
                    tapListener.onTap(LrcView.this, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public void attachMetadata(Metadata metadata) {
        attachMetadata(metadata, false);
    }

    /**
     * Shows the lyric of this song: at once when cached, else when the lookup ends. fromJump
     * (opened from another screen) keeps a drag position of the user.
     */
    public void attachMetadata(Metadata metadata, boolean fromJump) {
        this.metadata = metadata;
        if (!fromJump) {
            dragOffset = 0;
        }
        this.lyric = null;
        invalidate();
        if (metadata == null) {
            return;
        }
        LyricHelper.loadLyric(metadata, new LyricHelper.LyricLoadListener() {
            @Override
            public void onLoadSuccess(String track, String artist, Lyric loaded) {
                post(() -> {
                    if (metadata != LrcView.this.metadata) {
                        return;
                    }
                    lyric = loaded;
                    if (loadListener != null) {
                        loadListener.onLyricFound(loaded);
                    }
                    invalidate();
                });
            }

            @Override
            public void onLoadFailed(String track, String artist) {
                post(() -> {
                    if (metadata == LrcView.this.metadata && loadListener != null) {
                        loadListener.onLyricMissing();
                    }
                });
            }
        });
    }

    public void attachMetadata(Metadata metadata, LyricDisplay.LyricLoadListener listener) {
        this.loadListener = listener;
        attachMetadata(metadata, false);
    }

    public void setOnLyricListener(LyricDisplay.LyricLoadListener listener) {
        this.loadListener = listener;
    }

    public Metadata getAttachMetadata() {
        return metadata;
    }

    public Lyric getLyric() {
        return lyric;
    }

    /** Lays the lines out again once the lyric is shown. */
    public void onLyricReady() {
        dragOffset = 0;
        invalidate();
    }

    public void onLyricNotFound(Metadata metadata) {
        if (metadata == this.metadata) {
            lyric = null;
            invalidate();
        }
    }

    public void setAdjustTime(long adjustTime) {
        this.adjustTime = adjustTime;
        invalidate();
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public void setDraggable(boolean draggable, OnDragListener listener) {
        this.draggable = draggable;
        this.dragListener = listener;
    }

    /** Browse mode: the lines don't follow the play position. */
    public void setBrowseMode(boolean browseMode) {
        this.browseMode = browseMode;
        invalidate();
    }

    public void supportSearch(boolean supportSearch) {
        this.supportSearch = supportSearch;
    }

    public boolean isSearchSupported() {
        return supportSearch;
    }

    public void setMainColor(int color) {
        mainColor = color;
        invalidate();
    }

    public void setMaskColor(int color) {
        maskColor = color;
        invalidate();
    }

    public void setOnTapListener(OnTapListener listener) {
        this.tapListener = listener;
    }

    /** The play position the lines follow, in ms. */
    public long getPlayTime() {
        if (metadata == null) {
            return 0;
        }
        Metadata latest = MediaMetadataMonitor.getInstance().getCurrentMetadata();
        Metadata playing = metadata.equals(latest) ? latest : metadata;
        long time = playing.position + adjustTime;
        if (playing.isPlaying && playing.timestamp > 0) {
            time += SystemClock.elapsedRealtime() - playing.timestamp;
        }
        return time;
    }

    private List<String> lines() {
        List<String> texts = new ArrayList<>();
        if (lyric == null) {
            return texts;
        }
        if (lyric.lrcLineList != null && !lyric.lrcLineList.isEmpty()) {
            for (Lyric.Line line : lyric.lrcLineList) {
                texts.add(line.lrcContent);
            }
        } else if (!TextUtils.isEmpty(lyric.lineBody)) {
            for (String text : lyric.lineBody.split("\n")) {
                texts.add(text);
            }
        }
        return texts;
    }

    /** Index of the line sung at the play position: the last line that has started. */
    public int getCurrentLine() {
        if (browseMode || lyric == null || lyric.lrcLineList == null || lyric.lrcLineList.isEmpty()) {
            return 0;
        }
        long now = getPlayTime();
        int current = 0;
        for (int i = 0; i < lyric.lrcLineList.size(); i++) {
            if (lyric.lrcLineList.get(i).time <= now) {
                current = i;
            }
        }
        return current;
    }

    private float lineHeight() {
        return paint.getTextSize() * 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        List<String> texts = lines();
        if (texts.isEmpty()) {
            return;
        }
        boolean timed = lyric.lrcLineList != null && !lyric.lrcLineList.isEmpty();
        int current = getCurrentLine();
        float x = getWidth() / 2f;
        float firstY = (timed && !browseMode ? getHeight() / 2f - current * lineHeight() : lineHeight()) + dragOffset;
        for (int i = 0; i < texts.size(); i++) {
            float y = firstY + i * lineHeight();
            if (y < -lineHeight() || y > getHeight() + lineHeight()) {
                continue;
            }
            paint.setColor(timed && i == current && !browseMode ? mainColor : maskColor);
            canvas.drawText(texts.get(i) == null ? "" : texts.get(i), x, y, paint);
        }
        if (timed && metadata != null && !browseMode) {
            postInvalidateDelayed(200);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        if (!draggable) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (Math.abs(dy) > 4) {
                    dragging = true;
                }
                dragOffset += dy;
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    onDragEnd();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void onDragEnd() {
        List<String> texts = lines();
        int line = Math.round(getCurrentLine() - dragOffset / lineHeight());
        line = Math.max(0, Math.min(texts.size() - 1, line));
        boolean keep = lyric != null && (lyric.lrcLineList == null || lyric.lrcLineList.isEmpty());
        if (dragListener != null && !texts.isEmpty() && lyric.lrcLineList != null && !lyric.lrcLineList.isEmpty()) {
            keep = dragListener.onDragSeek(texts.get(line), lyric.lrcLineList.get(line).time);
        }
        if (!keep) {
            dragOffset = 0;
            invalidate();
        }
    }
}
