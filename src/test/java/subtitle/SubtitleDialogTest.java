package subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.app.youtube.api.model.YTSubtitle;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTSubtitleCallback;
import com.galvalia.app.youtube.music.api.YTMusicServiceImpl;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubsite.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class SubtitleDialogTest {

    /** A video's caption tracks, as the player asks for them, open in the summary dialog with their lines. */
    @Test
    public void videoCaptionsOpenInTheSummaryDialog_andCopyTheirText() throws Exception {
        SiteServer.start();
        Framework.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Object[] tracks = new Object[1];
        CountDownLatch latch = new CountDownLatch(1);
        YTDataHelper.requestSubtitles("cat00000003", new YTSubtitleCallback<List<YTSubtitle>>() {
            @Override
            public void onSuccess(List<YTSubtitle> subtitles) {
                tracks[0] = subtitles;
                latch.countDown();
            }

            @Override
            public void onError(String tag, int code, String message) {
                latch.countDown();
            }
        });
        latch.await(10, TimeUnit.SECONDS);
        MusicItemInfo track = new MusicItemInfo();
        track.title = "Harbor Song";

        new YTMusicServiceImpl().showSummary(activity, track, (List<YTSubtitle>) tracks[0]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        RecyclerView list = dialog.findViewById(R.id.yt_subtitle_list);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() >= 2);
        assertEquals(2, list.getAdapter().getItemCount());

        dialog.findViewById(R.id.yt_subtitle_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Harbor Song\nThe Quiet Harbors\n", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
