package app.resources;

import com.elrelor.R;

public final class ColorRes {
    private ColorRes() {
    }
}
