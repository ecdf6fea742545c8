package ui.adapter;

/**
 * Mutable holder for a single int position, which starts at zero.
 */
public class PositionHolder {
    private int position;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
