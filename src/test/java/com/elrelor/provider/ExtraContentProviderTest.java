package com.elrelor.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.elrelor.api.FeatureServiceImpl;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtraContentProviderTest {

  @Test
  public void pathsAreTypedAndTheFeaturePathReportsTheFakeStatus() {
    Application app = RuntimeEnvironment.getApplication();
    Framework.init(app);
    Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
    ExtraContentProvider provider = Robolectric.setupContentProvider(ExtraContentProvider.class, "com.elrelor.extra");
    Uri feature = Uri.parse("content://com.elrelor.extra/feature");

    assertTrue(provider.getType(Uri.parse("content://com.elrelor.extra/shazam/abc")).startsWith("vnd.android.cursor.dir/"));
    assertTrue(provider.getType(feature).startsWith("vnd.android.cursor.item/"));

    Cursor cursor = app.getContentResolver().query(feature, null, null, null, null);
    assertTrue(cursor.moveToFirst());
    assertEquals(Framework.getConfig().isFakeStatus() ? 1 : 0, cursor.getInt(cursor.getColumnIndexOrThrow("fake_status")));
    cursor.close();
  }
}
