/*
 * Holds two raw resource ids and the dialog theme style id read from R.
 */
package app.res.ids;

public abstract class StyleIds {
    public static final int ID_7F130144=2131951940;
    public static final int ID_7F130146=2131951942;
    public static final int dialog_theme = com.elrelor.R.style.dialog_theme;
}
