package res;

import com.elrelor.R;

public final class StringRes {
    private StringRes() {
    }
    public static final int file_size = R.string.file_size;
}
