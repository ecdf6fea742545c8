package com.galvalia.music.base.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import com.elrelor.R;
import com.galvalia.music.base.lyrics.Metadata;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicShareCardViewTest {

    private static int cardColor(MusicShareCardView view) {
        return ((GradientDrawable) view.findViewById(R.id.card_view).getBackground()).getColor().getDefaultColor();
    }

    /** Tapping the card walks its three styles and wraps around; the copy button copies the link. */
    @Test
    public void cardCyclesStylesAndCopiesTheLink() {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        MusicShareCardView view = new MusicShareCardView(app);
        view.attachShareInfo(new Metadata("Artist", "Track"), Color.RED, Color.BLUE, "https://example.org/s?key=1");

        assertEquals("Track", ((TextView) view.findViewById(R.id.track_name_tv)).getText().toString());
        assertEquals(Color.BLUE, cardColor(view));
        view.findViewById(R.id.card_view).performClick();
        assertEquals(app.getColor(R.color.background_color2), cardColor(view));
        view.findViewById(R.id.card_view).performClick();
        assertEquals(app.getColor(R.color.background_color3), cardColor(view));
        view.findViewById(R.id.card_view).performClick();
        assertEquals(Color.BLUE, cardColor(view));

        view.findViewById(R.id.copy_vg).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://example.org/s?key=1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
