package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import res.AppIds;
import resources.ViewIds;

/**
 * The library's sort picker: it opens on the current order and hands the picked label and value
 * to its listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ListPickerDialogTest {
    @Test
    public void opensOnTheCurrentOrderAndReportsThePickedOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListPickerDialog dialog = new ListPickerDialog(activity, new String[]{"Title", "Date", "Size"}, new int[]{3, 7, 9}, 7);
        Pair[] picked = new Pair[1];
        dialog.setOnPickListener(pair -> picked[0] = pair);
        dialog.show();

        RecyclerView list = dialog.findViewById(AppIds.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(ViewIds.checkIcon).getVisibility());
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(ViewIds.checkIcon).getVisibility());

        list.findViewHolderForAdapterPosition(2).itemView.performClick();

        assertEquals("Size", picked[0].first);
        assertEquals(9, picked[0].second);
        assertFalse(dialog.isShowing());
    }
}
