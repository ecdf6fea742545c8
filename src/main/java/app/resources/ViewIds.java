package app.resources;

import com.elrelor.R;

public final class ViewIds {
    private ViewIds() {
    }
}
