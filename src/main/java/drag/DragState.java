package drag;

/**
 * The range of positions that a dragged row may move within.
 */
public class DragState {
    public final int start;
    public final int end;

    public DragState(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
