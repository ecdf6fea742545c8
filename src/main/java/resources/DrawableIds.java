package resources;

/** Resource ids of the app's R under the names its callers use. */
public final class DrawableIds {
    private DrawableIds() {
    }
    public static final int music_placeholder = com.elrelor.R.drawable.music_placeholder;
    public static final int video_placeholder = com.elrelor.R.drawable.video_placeholder;
}
