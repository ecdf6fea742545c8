package chartsres;

import com.elrelor.R;

/**
 * Resource ids that part B's code names through this holder.
 */
public final class DrawableIds {
    private DrawableIds() {
    }

    public static final int coverPlaceholder = R.drawable.cover_placeholder;
}
