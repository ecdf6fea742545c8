package res;

import com.elrelor.R;

public final class LayoutIds {
    private LayoutIds() {
    }
}
