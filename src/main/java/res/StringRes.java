package res;

import com.elrelor.R;

public final class StringRes {
    private StringRes() {
    }
    public static final int notSupported = com.elrelor.R.string.not_supported;
    public static final int videoUnavailable = com.elrelor.R.string.video_unavailable;
    public static final int networkUnreachable = com.elrelor.R.string.network_unreachable;
    public static final int lowStorage = com.elrelor.R.string.low_storage;
    public static final int robotCheck = com.elrelor.R.string.robot_check;
    public static final int noResourceFound = com.elrelor.R.string.no_resource_found;
    public static final int noResourceHint = com.elrelor.R.string.no_resource_hint;
    public static final int file_size = R.string.file_size;
}
