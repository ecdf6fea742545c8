package owner;

/**
 * The screen that hosts a browser page view.
 */
public interface PageOwner {
}
