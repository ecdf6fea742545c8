package app.dialog2;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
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

import app.resources.ArrayIds;
import app.resources.ViewIds;

/**
 * The speed-limit, audio-quality and video-quality pickers open with the stored value's row
 * checked: each reads the setting that its screen writes.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionListDialogTest {
    private Activity activity;
    private int[] values;

    @Before
    public void setUp() {
        Framework.init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        values = activity.getResources().getIntArray(ArrayIds.optionValues);
    }

    private static int checkedRow(Dialog dialog) {
        dialog.show();
        RecyclerView list = dialog.findViewById(ViewIds.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View check = list.findViewHolderForAdapterPosition(i).itemView.findViewById(resources.ViewIds.checkIcon);
            if (check.getVisibility() == View.VISIBLE) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void eachPickerChecksTheRowOfItsOwnStoredSetting() {
        AutoPlaySettings.setSpeedLimit(values[2]);
        AutoPlaySettings.setAudioQuality(values[0]);
        AutoPlaySettings.setVideoQuality(values[2]);

        assertEquals(2, checkedRow(new OptionListDialog(activity)));
        assertEquals(0, checkedRow(new OptionChoiceDialog(activity)));
        assertEquals(2, checkedRow(new ChoiceOptionDialog(activity)));
    }

    @Test
    public void aStoredValueThatNoRowHoldsChecksTheSecondRow() {
        AutoPlaySettings.setSpeedLimit(-1);

        assertEquals(1, checkedRow(new OptionListDialog(activity)));
    }
}
