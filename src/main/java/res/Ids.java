package res;

import com.elrelor.R;

public final class Ids {
    private Ids() {
    }
    public static final int appNameTv = R.id.app_name_tv;
    public static final int cancelTv = R.id.cancel_tv;
    public static final int contentTv = R.id.content_tv;
    public static final int descriptionTv = R.id.description_tv;
    public static final int okTv = R.id.ok_tv;
    public static final int timeTv = R.id.time_tv;
    public static final int titleTv = R.id.title_tv;
}
