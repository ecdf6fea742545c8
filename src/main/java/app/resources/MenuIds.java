package app.resources;

import com.elrelor.R;

public final class MenuIds {
    private MenuIds() {
    }
}
