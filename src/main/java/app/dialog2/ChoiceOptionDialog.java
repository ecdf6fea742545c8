/*
 * Lets the user pick a video-quality option from a vertical list and passes the pick to a listener
 * supplied by the caller. The constructor inflates the layout, binds the list and narrows the
 * window to 80% of the screen width. It then pairs the optionNames strings with the optionValues
 * integers and hands them to a PairAdapter, with the row matching
 * AutoPlaySettings.getVideoQuality() preselected. Tapping a row closes the dialog before the
 * listener runs.
 */
package app.dialog2;

import android.content.Context;
import android.util.Pair;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ArrayIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.torlabex.download.engine.util.AutoPlaySettings;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.widget.TransparentBackgroundDialog;

import app.ui.adapter.PairAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChoiceOptionDialog extends TransparentBackgroundDialog {

    private RecyclerView recyclerView;
    private PairAdapter optionAdapter;
    private PairAdapter.OnPairSelectedListener selectionListener;

    public ChoiceOptionDialog(Context context) {
        super(context);
        setContentView(LayoutIds.dialogOptionChoice);
        bindViews();
        DensityUtils.setWidthRatio(getWindow(), 0.8f);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        List<Pair<String, Integer>> pairs = buildOptions(context);
        optionAdapter = new PairAdapter(pairs, findSelectedIndex());
        optionAdapter.setOnPairSelectedListener(selected -> onOptionSelected(selected));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(optionAdapter);
    }

    private void bindViews() {
        recyclerView = findViewById(ViewIds.recyclerView);
    }

    /**
     * Returns the position in optionValues whose value equals the saved video quality, or 1 (the
     * second row) when nothing matches. For values {a, b, c} with the saved quality equal to c,
     * the result is 2.
     */
    private int findSelectedIndex() {
        int index = 1;
        int videoQuality = AutoPlaySettings.getVideoQuality();
        int[] vals = getContext().getResources().getIntArray(ArrayIds.optionValues);
        for (int i = 0; i < vals.length; i++) {
            if (videoQuality == vals[i]) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Dismisses first and then forwards the pair, so with no listener set a tap only closes the
     * dialog.
     */
    private void onOptionSelected(Pair pair) {
        dismiss();
        if (selectionListener != null) {
            selectionListener.onPairSelected(pair);
        }
    }

    /**
     * Pairs each name with the value at the same position, so optionValues needs at least as many
     * entries as optionNames. Any extra values are ignored.
     */
    private List<Pair<String, Integer>> buildOptions(Context context) {
        String[] nameArray = context.getResources().getStringArray(ArrayIds.optionNames);
        int[] valArray = context.getResources().getIntArray(ArrayIds.optionValues);
        List<Pair<String, Integer>> pairs = new ArrayList<>();
        for (int i = 0; i < nameArray.length; i++) {
            pairs.add(Pair.create(nameArray[i], valArray[i]));
        }
        return pairs;
    }

    /**
     * Set this before the user taps a row, or the choice only closes the dialog.
     */
    public void setSelectionListener(PairAdapter.OnPairSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }
}
