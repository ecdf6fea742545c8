/*
 * Holds one raw resource id and the subtitle text color id read from R.
 */
package app.res.ids;

public abstract class MiscResIds {
    public static final int ID_7F0600A5=2131099813;
    public static final int subtitleTextColor = com.elrelor.R.color.subtitle_text_color;
}
