package resources;

import com.elrelor.R;

public final class ColorIds {
    private ColorIds() {
    }
    public static final int selectedBorder = R.color.selected_border;
}
