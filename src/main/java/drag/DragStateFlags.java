package drag;

/**
 * A row's drag state as the touch helper reports it to the adapter's bind.
 */
public class DragStateFlags {
    public static final int DRAGGING = 1;
    public static final int ACTIVE = 2;
    public static final int CHANGED = 4;

    private int flags;

    public void set(int flags) {
        this.flags = flags | ((this.flags & ~CHANGED) != flags ? CHANGED : 0);
    }

    public boolean isDragging() {
        return (flags & DRAGGING) != 0;
    }

    public boolean isActive() {
        return (flags & ACTIVE) != 0;
    }

    public boolean isChanged() {
        return (flags & CHANGED) != 0;
    }
}
