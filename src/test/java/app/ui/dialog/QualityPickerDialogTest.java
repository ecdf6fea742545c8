package app.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.download.engine.util.AutoPlaySettings;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.res.ids.LayoutIds;
import app.res.ids.ViewIds;

/**
 * The music settings' two pickers store the row the user taps under the setting that the settings
 * screens read back for the row's summary.
 */
@RunWith(RobolectricTestRunner.class)
public class QualityPickerDialogTest {
    private Activity activity;

    @Before
    public void setUp() {
        Framework.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void tapRow(android.app.Dialog dialog, int position) {
        RecyclerView list = dialog.findViewById(ViewIds.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void tappedQualityIsStoredAndTheDialogCloses() {
        int[] values = activity.getResources().getIntArray(LayoutIds.quality_values);
        QualityPickerDialog dialog = new QualityPickerDialog(activity);
        dialog.show();

        tapRow(dialog, 2);

        assertEquals(values[2], AutoPlaySettings.getQualityValue());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tappedFormatIsStoredApartFromTheQuality() {
        int[] values = activity.getResources().getIntArray(LayoutIds.format_values);
        AutoPlaySettings.setQualityValue(-5);
        FormatPickerDialog dialog = new FormatPickerDialog(activity);
        dialog.show();

        tapRow(dialog, 1);

        assertEquals(values[1], AutoPlaySettings.getFormatValue());
        assertEquals(-5, AutoPlaySettings.getQualityValue());
    }
}
