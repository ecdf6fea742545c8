package res;

import com.elrelor.R;

public final class DrawableIds {
    private DrawableIds() {
    }
}
