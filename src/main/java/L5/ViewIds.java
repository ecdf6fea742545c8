package L5;

import com.elrelor.R;

public final class ViewIds {
    public static final int actionIV = com.elrelor.R.id.action_iv;
    public static final int addFavoriteVG = com.elrelor.R.id.add_favorite_vg;
    public static final int backwardView = com.elrelor.R.id.backward_view;
    public static final int bookmarkAndHistoryTV = com.elrelor.R.id.bookmark_and_history_tv;
    public static final int bookmarkAndHistoryVG = com.elrelor.R.id.bookmark_and_history_vg;
    public static final int bookmarkTV = com.elrelor.R.id.bookmark_tv;
    public static final int cleanItemVG = com.elrelor.R.id.clean_item_vg;
    public static final int downloadVG = com.elrelor.R.id.download_vg;
    public static final int exitVG = com.elrelor.R.id.exit_vg;
    public static final int forwardView = com.elrelor.R.id.forward_view;
    public static final int hostIV = com.elrelor.R.id.host_iv;
    public static final int menuIV = com.elrelor.R.id.menu_iv;
    public static final int pinIV = com.elrelor.R.id.pin_iv;
    public static final int pinItemVG = com.elrelor.R.id.pin_item_vg;
    public static final int pinTV = com.elrelor.R.id.pin_tv;
    public static final int refreshBtn = com.elrelor.R.id.refresh_btn;
    public static final int saveImgVG = com.elrelor.R.id.save_img_vg;
    public static final int urlTV = com.elrelor.R.id.url_tv;
}
