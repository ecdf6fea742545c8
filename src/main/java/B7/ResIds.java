package B7;

public final class ResIds {
    public static final int iv_close = com.elrelor.R.id.iv_close;
    public static final int tv_contact_us = com.elrelor.R.id.tv_contact_us;
    public static final int tv_description = com.elrelor.R.id.tv_description;
    public static final int tv_error_url = com.elrelor.R.id.tv_error_url;
    public static final int tv_login = com.elrelor.R.id.tv_login;
    public static final int tv_update = com.elrelor.R.id.tv_update;
    public static final int vg_contact = com.elrelor.R.id.vg_contact;
    public static final int video_view = com.elrelor.R.id.video_view;
}
