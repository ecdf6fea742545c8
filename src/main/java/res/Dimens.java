package res;

import com.elrelor.R;

public final class Dimens {
    private Dimens() {
    }
    public static final int breatheDiffusWidth = R.dimen.breathe_diffus_width;
}
