package chartsres;

import com.elrelor.R;

/**
 * Resource ids that callers name through this holder.
 */
public final class DrawableIds {
    private DrawableIds() {
    }

    public static final int coverPlaceholder = R.drawable.cover_placeholder;
}
