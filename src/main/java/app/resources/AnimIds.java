package app.resources;

import com.elrelor.R;

public final class AnimIds {
    private AnimIds() {
    }
    public static final int activity_exit = R.anim.activity_exit;
}
