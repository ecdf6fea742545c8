package swipe;

/**
 * A row's swipe state as the touch helper reports it to the adapter's bind.
 */
public class SwipeStateFlags {
    public static final int SWIPING = 1;
    public static final int ACTIVE = 2;
    public static final int CHANGED = 4;

    private int flags;

    public void set(int flags) {
        this.flags = flags | ((this.flags & ~CHANGED) != flags ? CHANGED : 0);
    }

    public boolean isSwiping() {
        return (flags & SWIPING) != 0;
    }

    public boolean isActive() {
        return (flags & ACTIVE) != 0;
    }

    public boolean isChanged() {
        return (flags & CHANGED) != 0;
    }
}
