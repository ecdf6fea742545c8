package resources;

import com.elrelor.R;

/** The app's array resources under the names its callers use. */
public final class AppArrays {
    public static final int downloadTabTitles = R.array.download_tab_titles;
    public static final int sortOrderLabels = R.array.sort_order_labels;
    public static final int sortOrderValues = R.array.sort_order_values;
    public static final int sort_names = R.array.sort_names;
    public static final int sort_values = R.array.sort_values;
}
