package app.res;

import com.elrelor.R;

public final class AppArrays {
    private AppArrays() {
    }
    public static final int qualityLabels = R.array.option_names;
    public static final int qualityValues = R.array.option_values;
}
