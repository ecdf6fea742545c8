package app.resids;

import com.elrelor.R;

public final class LayoutIds2 {
    private LayoutIds2() {
    }
    public static final int guideChannels = R.layout.guide_channels;
}
