package B7;

import com.elrelor.R;

public final class LayoutRes {
    public static final int download_view_no_watermark_guide = R.layout.download_view_no_watermark_guide;
    public static final int download_view_no_resource = com.elrelor.R.layout.download_view_no_resource;
    public static final int download_view_video = com.elrelor.R.layout.download_view_video;
}
