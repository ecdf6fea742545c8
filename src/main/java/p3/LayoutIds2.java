package p3;

import com.elrelor.R;

public final class LayoutIds2 {
    private LayoutIds2() {
    }
}
