package app.resources;

import com.elrelor.R;

public final class StyleIds {
    private StyleIds() {
    }
}
