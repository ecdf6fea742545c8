package B7;

import com.elrelor.R;

public final class LayoutRes {
    public static final int download_view_no_watermark_guide = R.layout.download_view_no_watermark_guide;
}
