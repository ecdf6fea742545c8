package com.galvalia.ringtone.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RingtoneMainActivityTest {
    @Test
    public void theRingtoneActionOpensTheCategoriesLedByMakeRingtone() {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        Intent intent = new Intent(BaseConstants.getRingtoneAction()).setPackage(app.getPackageName());
        assertEquals(RingtoneMainActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        RingtoneMainActivity activity = Robolectric.buildActivity(RingtoneMainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.make_ringtone),
                String.valueOf(((TextView) list.getChildAt(0).findViewById(R.id.reserved_text)).getText()));
        assertEquals("Classic", String.valueOf(((TextView) list.getChildAt(1).findViewById(R.id.title)).getText()));
    }
}
