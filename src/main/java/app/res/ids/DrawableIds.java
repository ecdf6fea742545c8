package app.res.ids;

import com.elrelor.R;

public final class DrawableIds {
    private DrawableIds() {
    }
}
