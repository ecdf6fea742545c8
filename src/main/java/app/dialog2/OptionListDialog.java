/*
 * Lets the user pick a value from paired label and integer resource arrays, with the entry
 * matching AutoPlaySettings' speed limit preselected. buildOptions zips labels with values, so
 * each pair carries the setting value itself rather than a position. findSelectedIndex scans the
 * same value array to find the current setting. A tap dismisses the dialog and forwards the pair
 * to the optional listener; this class stores nothing itself.
 */
package app.dialog2;

import android.content.Context;
import android.util.Pair;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.download.engine.util.AutoPlaySettings;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.widget.TransparentBackgroundDialog;

import app.ui.adapter.PairAdapter;

import java.util.ArrayList;
import java.util.List;

import app.resources.ArrayIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class OptionListDialog extends TransparentBackgroundDialog {
    private PairAdapter adapter;
    private PairAdapter.OnPairSelectedListener listener;
    private RecyclerView recyclerView;

    public OptionListDialog(Context context) {
        super(context);
        setContentView(LayoutIds.dialogOptionList);
        initViews();
        DensityUtils.setWidthRatio(getWindow(), 0.8f);

        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new PairAdapter(buildOptions(context), findSelectedIndex());
        adapter.setOnPairSelectedListener(option -> onOptionSelected(option));
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
    }

    private void initViews() {
        recyclerView = findViewById(ViewIds.recyclerView);
    }

    /**
     * Falls back to position 1 when the stored limit matches no value. For example, a limit of 7
     * with values {0, 5, 10} has no match, so the second entry (5) is preselected.
     */
    private int findSelectedIndex() {
        int speedLimit = AutoPlaySettings.getSpeedLimit();
        int[] options = getContext().getResources().getIntArray(ArrayIds.optionValues);
        for (int i = 0; i < options.length; i++) {
            if (speedLimit == options[i]) {
                return i;
            }
        }

        return 1;
    }

    /**
     * Dismisses first, then notifies. With a null listener the choice is dropped.
     */
    private void onOptionSelected(Pair<String, Integer> pair) {
        dismiss();
        if (listener != null) {
            listener.onPairSelected(pair);
        }
    }

    private List<Pair<String, Integer>> buildOptions(Context context) {
        String[] options = context.getResources().getStringArray(ArrayIds.optionLabels);
        int[] values = context.getResources().getIntArray(ArrayIds.optionValues);
        List<Pair<String, Integer>> optionValues = new ArrayList<>();

        // Loops over the labels and reads values at the same index, so the value array needs at
        // least as many entries as the label array.
        for (int i = 0; i < options.length; i++) {
            Pair<String, Integer> option = new Pair<>(options[i], values[i]);
            optionValues.add(option);
        }

        return optionValues;
    }

    public void setListener(PairAdapter.OnPairSelectedListener listener) {
        this.listener = listener;
    }
}
