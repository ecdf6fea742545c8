package app.resids;

import com.elrelor.R;

public final class StringRes {
    private StringRes() {
    }
}
