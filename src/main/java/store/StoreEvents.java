package store;

/**
 * Keys under which ListenerRegistry announces changes of the browser's bookmarks and history.
 */
public final class StoreEvents {
    public static final String CHANGED = "content://com.elrelor.browser/recent";

    private StoreEvents() {
    }
}
