package res;

import com.elrelor.R;

public final class Layouts {
    private Layouts() {
    }
}
