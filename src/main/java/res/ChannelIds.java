package res;

import com.elrelor.R;

/**
 * Raw resources of the channel notice.
 */
public final class ChannelIds {
    private ChannelIds() {
    }

    public static final int joinTip = R.raw.join_tip;
}
