package app.resources;

import com.elrelor.R;

public final class AnimIds {
    private AnimIds() {
    }
}
