package app.resids;

import com.elrelor.R;

public final class LayoutIds2 {
    private LayoutIds2() {
    }
}
