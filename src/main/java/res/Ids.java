package res;

import com.elrelor.R;

public final class Ids {
    private Ids() {
    }
}
