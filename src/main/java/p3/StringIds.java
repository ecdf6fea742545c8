package p3;

import com.elrelor.R;

public final class StringIds {
    private StringIds() {
    }
}
