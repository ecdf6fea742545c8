package favorite;

/**
 * Keys under which ListenerRegistry announces changes of the home page's favourite sites.
 */
public final class RefreshConstants {
    public static final String FAVORITE_CHANGED = "content://com.elrelor.browser/favorite";

    private RefreshConstants() {
    }
}
