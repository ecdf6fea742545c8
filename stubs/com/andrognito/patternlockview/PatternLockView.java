/*
 * Stand-in for com.andrognito.patternlockview.PatternLockView of the PatternLockView library
 * (com.andrognito.patternlockview:patternlockview, a jCenter artifact that no served repository
 * holds). A small working 3x3 pattern pad with only the members the app calls: dragging over the
 * dots builds the pattern and tells the listeners.
 */
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

public class PatternLockView extends View {
    private static final int SIZE = 3;

    /** View modes: the pattern is drawn as correct, auto-drawn or wrong. */
    public @interface PatternViewMode {
        int CORRECT = 0;
        int AUTO_DRAW = 1;
        int WRONG = 2;
    }

    public static class Dot {
        private final int row;
        private final int column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        public int getId() {
            return row * SIZE + column;
        }
    }

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final List<Dot> pattern = new ArrayList<>();
    private final boolean[][] selected = new boolean[SIZE][SIZE];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean inStealthMode;
    private int viewMode = PatternViewMode.CORRECT;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPatternLockListener(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        invalidate();
    }

    public List<Dot> getPattern() {
        return new ArrayList<>(pattern);
    }

    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            java.util.Arrays.fill(row, false);
        }
        viewMode = PatternViewMode.CORRECT;
        invalidate();
    }

    private Dot dotAt(float x, float y) {
        float cellW = getWidth() / (float) SIZE;
        float cellH = getHeight() / (float) SIZE;
        int column = (int) (x / cellW);
        int row = (int) (y / cellH);
        if (row < 0 || row >= SIZE || column < 0 || column >= SIZE) {
            return null;
        }
        float dx = x - (column + 0.5f) * cellW;
        float dy = y - (row + 0.5f) * cellH;
        float radius = Math.min(cellW, cellH) * 0.35f;
        return dx * dx + dy * dy <= radius * radius ? new Dot(row, column) : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                for (PatternLockViewListener l : listeners) {
                    l.onStarted();
                }
                addDot(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                addDot(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                if (!pattern.isEmpty()) {
                    List<Dot> done = getPattern();
                    for (PatternLockViewListener l : listeners) {
                        l.onComplete(done);
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A drawing given up clears the pad and tells the listeners (clearPattern does not).
                clearPattern();
                for (PatternLockViewListener l : listeners) {
                    l.onCleared();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void addDot(float x, float y) {
        Dot dot = dotAt(x, y);
        if (dot == null || selected[dot.row][dot.column]) {
            return;
        }
        selected[dot.row][dot.column] = true;
        pattern.add(dot);
        invalidate();
        List<Dot> progress = getPattern();
        for (PatternLockViewListener l : listeners) {
            l.onProgress(progress);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellW = getWidth() / (float) SIZE;
        float cellH = getHeight() / (float) SIZE;
        float radius = Math.min(cellW, cellH) * 0.12f;
        int lineColor = viewMode == PatternViewMode.WRONG ? Color.RED : Color.WHITE;
        paint.setStrokeWidth(radius / 2);
        if (!inStealthMode) {
            paint.setColor(lineColor);
            for (int i = 1; i < pattern.size(); i++) {
                Dot a = pattern.get(i - 1);
                Dot b = pattern.get(i);
                canvas.drawLine((a.column + 0.5f) * cellW, (a.row + 0.5f) * cellH,
                        (b.column + 0.5f) * cellW, (b.row + 0.5f) * cellH, paint);
            }
        }
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                paint.setColor(selected[r][c] && !inStealthMode ? lineColor : Color.LTGRAY);
                canvas.drawCircle((c + 0.5f) * cellW, (r + 0.5f) * cellH, radius, paint);
            }
        }
    }
}
