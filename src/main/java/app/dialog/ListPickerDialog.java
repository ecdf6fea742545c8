/*
 * Single-choice list at 80% width built from two parallel arrays, with labels in items and values
 * in values, shown as Pair rows through PairAdapter. The current value picks the starting row.
 * Choosing a row closes the dialog before the chosen pair is passed to the optional listener.
 */
package app.dialog;

import android.content.Context;
import android.util.Pair;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.widget.TransparentBackgroundDialog;

import java.util.ArrayList;
import java.util.List;

import app.ui.adapter.PairAdapter;
import res.AppIds;
import res.AppLayouts;

public class ListPickerDialog extends TransparentBackgroundDialog {
    /**
     * Parallel to values: items[i] is the label for values[i], and values must be at least as long
     * as items.
     */
    private String[] items;
    private int[] values;

    private RecyclerView recyclerView;
    private PairAdapter.OnPairSelectedListener listener;
    private PairAdapter adapter;

    public ListPickerDialog(Context context, String[] items, int[] values, int value) {
        super(context);

        this.items = items;
        this.values = values;

        setContentView(AppLayouts.dialog_list_picker);
        findViews();
        DensityUtils.setWidthRatio(getWindow(), 0.8f);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        adapter = new PairAdapter(buildItems(context), indexOfValue(value));
        // The lambda reads listener at click time, so setOnPickListener may be called after the
        // constructor.
        adapter.setOnPairSelectedListener(pair -> {
            onItemPicked(pair);
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void findViews() {
        recyclerView = findViewById(AppIds.recycler_view);
    }

    /**
     * Returns the first index holding value, or 0 when none does; with values {10, 20, 30}, 20
     * gives 1 and 25 gives 0.
     */
    private int indexOfValue(int value) {
        for (int i = 0; i < values.length; i++) {
            if (value == values[i]) {
                return i;
            }
        }

        return 0;
    }

    private void onItemPicked(Pair pair) {
        dismiss();
        if (listener != null) {
            listener.onPairSelected(pair);
        }
    }

    private List buildItems(Context context) {
        List list = new ArrayList();
        for (int i = 0; i < items.length; i++) {
            list.add(new Pair<>(items[i], values[i]));
        }

        return list;
    }

    public void setOnPickListener(PairAdapter.OnPairSelectedListener listener) {
        this.listener = listener;
    }
}
