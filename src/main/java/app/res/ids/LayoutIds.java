/*
 * Collects array resource ids. Four are fixed integer constants; three are read from the generated
 * R class, so those follow resource changes.
 */
package app.res.ids;

import com.elrelor.R;

public abstract class LayoutIds {
    public static final int ID_7F030000=2130903040;
    public static final int ID_7F030008=2130903048;
    public static final int ID_7F03000B=2130903051;
    public static final int ID_7F030011=2130903057;
    public static final int format_values = R.array.format_values;
    public static final int quality_values = R.array.quality_values;
    public static final int aspect_ratio_names = com.elrelor.R.array.aspect_ratio_names;
}
