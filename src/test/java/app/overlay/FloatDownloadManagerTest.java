package app.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.elrelor.R;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import floatwindow.FloatWindow;
import floatwindow.WindowFactory;

@RunWith(RobolectricTestRunner.class)
public class FloatDownloadManagerTest {
    @Test
    public void showsTheDownloadStateAndHidesItselfSixSecondsAfterAStart() {
        Framework.init(RuntimeEnvironment.getApplication());
        FloatDownloadManager.getInstance().show("Clip", false, false);
        FloatWindow window = WindowFactory.get("FloatDownloadWindow");
        assertTrue(window.isShowing());
        TextView status = window.getView().findViewById(R.id.float_download_status);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.float_download_working), status.getText().toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(window.isShowing());

        FloatDownloadManager.getInstance().show("Clip", true, true);
        assertTrue(window.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.float_download_done), status.getText().toString());
    }
}
