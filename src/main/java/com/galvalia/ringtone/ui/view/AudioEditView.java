package com.galvalia.ringtone.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The cut range over a song's timeline: two handles (start, end) that are dragged or moved by
 * adjust*Time, and the preview cursor between them. Times are in milliseconds.
 */
public class AudioEditView extends View {
    public interface OnScrollListener {
        void onScrollChanged(Segment segment);

        void onScrollFinished(Segment segment);
    }

    /** A snapshot of the range and of the handle being dragged. */
    public static class Segment {
        private final int startTime;
        private final int endTime;
        private final float startX;
        private final float endX;
        private final float draggedX;

        Segment(int startTime, int endTime, float startX, float endX, float draggedX) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.startX = startX;
            this.endX = endX;
            this.draggedX = draggedX;
        }

        public int getStartTime() {
            return startTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public float getStartX() {
            return startX;
        }

        public float getEndX() {
            return endX;
        }

        public float getDraggedX() {
            return draggedX;
        }
    }

    private static final int DEFAULT_LENGTH = 30000;
    private static final int MIN_LENGTH = 1000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private int duration;
    private int startTime;
    private int endTime;
    private int indexTime;
    /** 0 none, 1 start handle, 2 end handle. */
    private int dragging;
    private OnScrollListener listener;

    public AudioEditView(Context context) {
        this(context, null);
    }

    public AudioEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        this.listener = listener;
    }

    public void setDuration(long durationMs) {
        duration = (int) Math.max(durationMs, 0);
        startTime = 0;
        endTime = Math.min(duration, DEFAULT_LENGTH);
        indexTime = 0;
        changed(false);
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    /** The preview cursor, kept inside the range. */
    public int getIndexTime() {
        return Math.max(startTime, Math.min(indexTime, endTime));
    }

    public void adjustStartTime(int deltaMs) {
        startTime = clamp(startTime + deltaMs, 0, endTime - MIN_LENGTH);
        dragging = 1;
        changed(true);
        dragging = 0;
    }

    public void adjustEndTime(int deltaMs) {
        endTime = clamp(endTime + deltaMs, startTime + MIN_LENGTH, duration);
        dragging = 2;
        changed(true);
        dragging = 0;
    }

    public void updateCursor(int positionMs) {
        indexTime = positionMs;
        invalidate();
    }

    private int clamp(int value, int min, int max) {
        return Math.max(Math.max(min, 0), Math.min(value, max));
    }

    private float timeToX(int time) {
        float width = getWidth() - 2 * handleRadius;
        return handleRadius + (duration == 0 ? 0 : width * time / duration);
    }

    private int xToTime(float x) {
        float width = getWidth() - 2 * handleRadius;
        return width <= 0 ? 0 : (int) ((x - handleRadius) / width * duration);
    }

    private Segment segment() {
        float startX = timeToX(startTime);
        float endX = timeToX(endTime);
        return new Segment(startTime, endTime, startX, endX, dragging == 2 ? endX : dragging == 1 ? startX : -1);
    }

    private void changed(boolean finished) {
        if (indexTime < startTime || indexTime > endTime) {
            indexTime = startTime;
        }
        invalidate();
        if (listener != null) {
            Segment segment = segment();
            listener.onScrollChanged(segment);
            if (finished) {
                listener.onScrollFinished(segment);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = Math.abs(x - timeToX(startTime)) <= Math.abs(x - timeToX(endTime)) ? 1 : 2;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 1) {
                    startTime = clamp(xToTime(x), 0, endTime - MIN_LENGTH);
                } else if (dragging == 2) {
                    endTime = clamp(xToTime(x), startTime + MIN_LENGTH, duration);
                }
                changed(false);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                changed(true);
                dragging = 0;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The handles' places depend on the width: report the range once it is laid out, so the
        // time labels show before the first drag.
        if (duration > 0) {
            post(() -> changed(true));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float startX = timeToX(startTime);
        float endX = timeToX(endTime);
        paint.setColor(Color.GRAY);
        paint.setStrokeWidth(handleRadius / 3);
        canvas.drawLine(handleRadius, cy, getWidth() - handleRadius, cy, paint);
        paint.setColor(0x66FF4081);
        canvas.drawRect(startX, 0, endX, getHeight(), paint);
        paint.setColor(Color.WHITE);
        float cursorX = timeToX(getIndexTime());
        canvas.drawLine(cursorX, 0, cursorX, getHeight(), paint);
        paint.setColor(0xFFFF4081);
        canvas.drawCircle(startX, cy, handleRadius, paint);
        canvas.drawCircle(endX, cy, handleRadius, paint);
    }
}
