/*
 * Groups three int constants, named as drawable resource ids.
 */
package app.cast;

public abstract class DrawableIds {

    public static final int BUTTON_BACKGROUND = 2131231345;

    public static final int BUTTON_BACKGROUND_ALT = 2131231346;

    public static final int BADGE_BACKGROUND = 2131231909;
}
