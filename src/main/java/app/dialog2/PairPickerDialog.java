/*
 * Lets the user pick one label-value pair from two parallel resource arrays shown in a vertical
 * list, and reports it to a listener. The constructor preselects index 0 or 2 from its flag, and
 * the adapter's selection callback updates selectedItem. Confirm passes that pair to the listener,
 * while cancel only calls onCancel. Neither button dismisses the dialog here, so the listener's
 * owner must.
 */
package app.dialog2;

import android.content.Context;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.ArrayIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.widget.TransparentBackgroundDialog;

import app.ui.adapter.PairAdapter;

import java.util.ArrayList;
import java.util.List;

public class PairPickerDialog extends TransparentBackgroundDialog {
    private RecyclerView recyclerView;
    private View confirmView;
    private View cancelView;
    private PairAdapter adapter;

    /**
     * Starts as the preselected pair, so confirming without touching the list returns the default.
     */
    private Pair selectedItem;
    private Listener listener;

    public PairPickerDialog(Context context, boolean decoder) {
        super(context);

        setContentView(LayoutIds.dialogPairPicker);
        bindViews();
        DensityUtils.setWidthRatio(getWindow(), 0.85f);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // A true flag selects the first entry and false the third, so the arrays need at least
        // three entries in that case.
        int selectedIndex = decoder ? 0 : 2;
        this.adapter = new PairAdapter(buildItems(), selectedIndex);
        selectedItem = adapter.getItem(selectedIndex);
        adapter.setOnPairSelectedListener(this::onItemSelected);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void bindViews() {
        recyclerView = findViewById(ViewIds.recyclerView);
        confirmView = findViewById(ViewIds.okButton);
        cancelView = findViewById(ViewIds.cancelButton);
        confirmView.setOnClickListener(this::onConfirmClick);
        cancelView.setOnClickListener(this::onCancelClick);
    }


    private void onConfirmClick(View view) {
        notifyConfirm();
    }

    private void onCancelClick(View view) {
        notifyCancel();
    }

    private void onItemSelected(Pair pair) {
        selectedItem = pair;
    }

    /**
     * Pairs labels[i] with values[i] as String and Integer. The loop runs over the labels, so the
     * values array needs at least as many entries.
     */
    private List buildItems() {
        String[] resolutions = getContext().getResources().getStringArray(ArrayIds.pickerLabels);
        int[] values = getContext().getResources().getIntArray(ArrayIds.pickerValues);
        List<Pair> items = new ArrayList<>();
        for (int i = 0; i < resolutions.length; i++) {
            items.add(new Pair(resolutions[i], values[i]));
        }
        return items;
    }

    private void notifyCancel() {
        // With no listener set, both buttons do nothing and the dialog stays open.
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void notifyConfirm() {
        if (listener != null) {
            listener.onConfirm(selectedItem);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onCancel();

        void onConfirm(Pair pair);
    }
}
