package velocity;

/**
 * Told when a list's scrolling turns fast or slow, and of each new velocity (px/s).
 */
public interface VelocityTrackListener {
    void onScrollFast();

    void onScrollSlow();

    void onVelocityChanged(int v);
}
