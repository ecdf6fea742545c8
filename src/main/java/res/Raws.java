package res;

import com.elrelor.R;

public final class Raws {
    private Raws() {
    }
    public static final int importTip = R.raw.import_tip;
}
