package app.resids;

import com.elrelor.R;

public final class DrawableRes {
    private DrawableRes() {
    }
}
