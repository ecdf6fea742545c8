package res;

import com.elrelor.R;

public final class StringRes {
    private StringRes() {
    }
}
