package app.resources;

import com.elrelor.R;

public final class DimenIds {
    private DimenIds() {
    }
    public static final int playlist_cover_dimen = R.dimen.playlist_cover_dimen;
}
