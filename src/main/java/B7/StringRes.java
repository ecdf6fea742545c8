package B7;

public final class StringRes {
    public static final int fb_toast_no_resource = com.elrelor.R.string.fb_toast_no_resource;
    public static final int view_no_resource_youtube_error = com.elrelor.R.string.view_no_resource_youtube_error;
    public static final int facebook = com.elrelor.R.string.facebook;
}
