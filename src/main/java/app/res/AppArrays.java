package app.res;

import com.elrelor.R;

public final class AppArrays {
    private AppArrays() {
    }
    public static final int qualityLabels = R.array.quality_labels;
    public static final int qualityValues = R.array.quality_values;
}
