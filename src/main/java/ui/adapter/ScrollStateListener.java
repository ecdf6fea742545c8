package ui.adapter;

/**
 * Getter and setter pair for an integer scroll mode.
 */
public interface ScrollStateListener {
    void setScrollMode(int scrollMode);
    int getScrollMode();
}
