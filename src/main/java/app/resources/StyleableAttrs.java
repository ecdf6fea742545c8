package app.resources;

import com.elrelor.R;

public final class StyleableAttrs {
    private StyleableAttrs() {
    }
}
