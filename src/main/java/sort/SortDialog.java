package sort;

import android.content.Context;
import android.util.Pair;

import app.dialog.ListPickerDialog;

/**
 * The sort-order picker: each name with its order value, the current one preselected; a pick
 * hands on the name and its value.
 */
public class SortDialog extends ListPickerDialog {

    public interface OnItemSelectedListener {
        void onItemSelected(Pair<String, Integer> pair);
    }

    public SortDialog(Context context, String[] names, int[] values, int current) {
        super(context, names, values, current);
    }

    @SuppressWarnings("unchecked")
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        setOnPickListener(pair -> listener.onItemSelected((Pair<String, Integer>) pair));
    }
}
