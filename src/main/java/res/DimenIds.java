package res;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class DimenIds {
    private DimenIds() {
    }

    public static final int thumbnail_size = R.dimen.thumbnail_size;
}
