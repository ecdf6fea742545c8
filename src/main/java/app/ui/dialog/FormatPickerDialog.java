/*
 * Lets the user pick a format value from an integer array resource and stores it in
 * AutoPlaySettings. The constructor builds one label per value and wraps label-value pairs in a
 * PairAdapter with the stored value preselected. The adapter's selection callback saves the chosen
 * value, shows a toast and closes the dialog.
 */
package app.ui.dialog;

import app.res.ids.CommonStringIds;
import app.res.ids.LayoutIds;
import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;

import android.app.Dialog;
import android.content.Context;
import android.util.Pair;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.download.engine.util.AutoPlaySettings;
import com.dalmelia.lib.uitls.ThreadUtils;

import app.ui.adapter.PairAdapter;

import java.util.ArrayList;
import java.util.List;

import toast.ToastUtils;

public class FormatPickerDialog extends Dialog {
    private RecyclerView recyclerView;
    private PairAdapter adapter;
    private String[] labels;
    private int[] values;

    public FormatPickerDialog(Context context) {
        super(context);
        // values and labels are parallel arrays: labels[i] is format_item_label formatted with
        // values[i], and buildItems relies on both having the same length.
        values = context.getResources().getIntArray(LayoutIds.format_values);
        labels = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            labels[i] = context.getString(CommonStringIds.format_item_label, values[i]);
        }
        setContentView(LayoutIds2.dialog_format_picker);
        findViews();
        // Width is 80% of the screen width alone, not of the shorter side.
        int width = (int) (ThreadUtils.getScreenWidth(context) * 0.8);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new PairAdapter(buildItems(context), indexOfValue(AutoPlaySettings.getFormatValue()));
        adapter.setOnPairSelectedListener(item -> onItemPicked(context, item));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    private void findViews() {
        recyclerView = findViewById(ViewIds.recycler_view);
    }

    private void onItemPicked(Context context, Pair item) {
        // The cast holds because buildItems boxes each int value into an Integer as the pair's
        // second element.
        AutoPlaySettings.setFormatValue((Integer) item.second);
        ToastUtils.makeText(context, CommonStringIds.setting_saved).show();
        dismiss();
    }

    private List buildItems(Context context) {
        List items = new ArrayList();
        for (int i = 0; i < labels.length; i++) {
            items.add(new Pair(labels[i], values[i]));
        }
        return items;
    }

    // Falls back to the first entry when the stored value is not in the list.
    private int indexOfValue(int value) {
        // Example: values {10, 20, 30} with stored 20 returns 1; stored 25, or an empty array,
        // returns 0.
        for (int i = 0; i < values.length; i++) {
            if (value == values[i]) {
                return i;
            }
        }
        return 0;
    }
}
