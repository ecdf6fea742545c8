package app.res.ids;

import com.elrelor.R;

public final class CommonStringIds {
    private CommonStringIds() {
    }
}
