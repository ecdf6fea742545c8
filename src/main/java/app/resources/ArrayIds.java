package app.resources;

import com.elrelor.R;

public final class ArrayIds {
    private ArrayIds() {
    }
}
