package resources;

/** Resource ids of the app's R under the names its callers use. */
public final class DrawableIds {
    private DrawableIds() {
    }
    public static final int music_placeholder = com.elrelor.R.drawable.music_placeholder;
    public static final int video_placeholder = com.elrelor.R.drawable.video_placeholder;
    public static final int ic_back = com.elrelor.R.drawable.ic_back;
    public static final int guide_placeholder = com.elrelor.R.drawable.guide_placeholder;
    public static final int ic_close = com.elrelor.R.drawable.ic_close;
    public static final int ic_delete = com.elrelor.R.drawable.ic_delete;
    public static final int ic_nav_back = com.elrelor.R.drawable.ic_nav_back;
}
