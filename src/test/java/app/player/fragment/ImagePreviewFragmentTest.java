package app.player.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.elrelor.R;
import com.galvalia.music.base.ui.ArtistPhotoPreviewActivity;
import com.sun.net.httpserver.HttpServer;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import app.ui.adapter.ArtistPhotoAdapter;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewFragmentTest {
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void aTappedArtistPhotoOpensFullSizeInThePreview() throws Exception {
        Framework.init(RuntimeEnvironment.getApplication());
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.png", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(png.toByteArray());
            }
        });
        server.start();
        // Glide's caches outlive the test, and an earlier test may have served another image at
        // the same port and path: this address is the test's own.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png?" + System.nanoTime();

        Activity player = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> photos = new ArrayList<>();
        photos.add(url);
        ArtistPhotoAdapter adapter = new ArtistPhotoAdapter(player, photos);
        androidx.recyclerview.widget.RecyclerView list = new androidx.recyclerview.widget.RecyclerView(player);
        list.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(player));
        list.setAdapter(adapter);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).findViewById(R.id.cover_image).performClick();
        Intent intent = shadowOf(player).getNextStartedActivity();
        assertEquals(ArtistPhotoPreviewActivity.class.getName(), intent.getComponent().getClassName());

        ArtistPhotoPreviewActivity preview = Robolectric.buildActivity(ArtistPhotoPreviewActivity.class, intent).setup().get();
        long end = System.currentTimeMillis() + 20_000;
        Drawable shown = null;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Fragment page = preview.getSupportFragmentManager().findFragmentByTag("f0");
            if (page != null && page.getView() != null) {
                shown = ((ImageView) page.getView().findViewById(R.id.photo_view)).getDrawable();
                // the square placeholder shows until the photo has loaded
                if (isServedPhoto(shown)) {
                    break;
                }
            }
            Thread.sleep(20);
        }
        assertTrue(isServedPhoto(shown));
    }

    /** The served 40x30 photo, scaled to the page. */
    private static boolean isServedPhoto(Drawable shown) {
        if (!(shown instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) shown).getBitmap();
        return bitmap.getWidth() * 3 == bitmap.getHeight() * 4;
    }
}
