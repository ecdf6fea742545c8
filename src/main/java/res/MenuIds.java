package res;

/** Resource ids of the app's R under the names its callers use. */
public final class MenuIds {
    private MenuIds() {
    }
    public static final int subscription_menu = com.elrelor.R.menu.subscription_menu;
}
