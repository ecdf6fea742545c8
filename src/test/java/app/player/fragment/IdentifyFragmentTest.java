package app.player.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioRecord;
import android.os.Looper;
import android.view.View;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.ui.IdentifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import androidx.fragment.app.FragmentActivity;

import app.dialog2.TapToDismissDialog;
import app.resources.ViewIds;

/** The identify screen hears of a recognition that could not start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IdentifyFragmentTest.NoAudioInput.class)
public class IdentifyFragmentTest {

    /** A device whose audio input has no usable buffer size for the asked format. */
    @Implements(AudioRecord.class)
    public static class NoAudioInput {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRateInHz, int channelCount, int audioFormat) {
            return 0;
        }
    }

    @Test
    public void sessionThatCannotStartEndsInNoMatchAfterTheSecondRecognizer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity identify = Robolectric.buildActivity(IdentifyActivity.class, new Intent(app, IdentifyActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        identify.findViewById(ViewIds.waveView).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof TapToDismissDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), dialog instanceof TapToDismissDialog);
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, identify.findViewById(ViewIds.listeningView).getVisibility());
    }

    /** A rotated identify screen keeps one identify page, the one it restores. */
    @Test
    public void rotatedScreenHoldsOneIdentifyPage() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<IdentifyActivity> controller = Robolectric.buildActivity(IdentifyActivity.class, new Intent(app, IdentifyActivity.class)).setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        FragmentActivity identify = controller.get();
        assertEquals(1, identify.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f.getId() == R.id.fragment_container).count());
    }
}
