package resources;

import com.elrelor.R;

public final class ColorIds {
    private ColorIds() {
    }
    public static final int selectedBorder = R.color.selected_border;
    public static final int breathe_diffuse = R.color.breathe_diffuse;
    public static final int colorFrom = R.color.color_from;
    public static final int colorTo = R.color.color_to;
}
