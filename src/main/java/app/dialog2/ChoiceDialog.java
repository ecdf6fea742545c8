/*
 * Lists the labels of a string-array resource in a transparent-background dialog and forwards the
 * picked entry to an optional listener. buildOptions pairs each label with its array position, and
 * PairAdapter shows them with no row preselected. onOptionSelected dismisses the dialog before
 * notifying the listener. The listener is read only when the user taps, so setListener may be
 * called at any point before then.
 */
package app.dialog2;

import android.content.Context;
import android.util.Pair;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.widget.TransparentBackgroundDialog;

import app.ui.adapter.PairAdapter;

import java.util.ArrayList;
import java.util.List;

import app.resources.ArrayIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class ChoiceDialog extends TransparentBackgroundDialog {
    private PairAdapter.OnPairSelectedListener listener;
    private PairAdapter adapter;
    private RecyclerView recyclerView;

    public ChoiceDialog(Context context) {
        super(context);
        setContentView(LayoutIds.dialogChoice);
        initViews();
        DensityUtils.setWidthRatio(getWindow(), 0.8f);

        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        // A selected index of -1 means no row starts out selected.
        adapter = new PairAdapter(buildOptions(), -1);
        adapter.setOnPairSelectedListener(option -> onOptionSelected(option));
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        recyclerView = findViewById(ViewIds.recyclerView);
    }

    /**
     * Dismisses first, then notifies. With a null listener a tap only closes the dialog.
     */
    private void onOptionSelected(Pair<String, Integer> pair) {
        dismiss();
        if (listener != null) {
            listener.onPairSelected(pair);
        }
    }

    private List<Pair<String, Integer>> buildOptions() {
        List<Pair<String, Integer>> options = new ArrayList<>();
        String[] items = getContext().getResources().getStringArray(ArrayIds.choiceLabels);
        for (int i = 0; i < items.length; i++) {
            // The pair's second value is the label's position in the array, so callers map it back
            // to a choice by index.
            Pair<String, Integer> option = new Pair<>(items[i], i);
            options.add(option);
        }
        return options;
    }

    public void setListener(PairAdapter.OnPairSelectedListener listener) {
        this.listener = listener;
    }
}
