package app.resources;

import com.elrelor.R;

public final class StringIds {
    private StringIds() {
    }
}
