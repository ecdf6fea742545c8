package com.elrelor.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalmelia.lib.network.http.response.JsonResponseHandler;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class FeatureServiceImplTest {

  @Test
  public void flagsFollowTheConfigThatTheServerEnvelopeSaves() {
    Framework.init(RuntimeEnvironment.getApplication());
    Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
    assertTrue(Framework.getConfig().autoDownloadOs());

    String body = "{\"status\":{\"code\":0},\"result\":{},\"config\":{"
        + "\"app_update\":{\"auto_download_os\":{\"force_close\":true}},"
        + "\"app_support\":{\"limited_mode\":true}}}";
    new JsonResponseHandler() {
      @Override
      public void onArray(int responseCode, JSONArray data) {
      }

      @Override
      public void onFailure(int code, String message) {
      }
    }.onResponse(new Response.Builder()
        .request(new Request.Builder().url("http://localhost/api/config").build())
        .protocol(Protocol.HTTP_1_1).code(200).message("OK")
        .body(ResponseBody.create(body, MediaType.get("application/json"))).build());
    shadowOf(Looper.getMainLooper()).idle();

    assertFalse(Framework.getConfig().autoDownloadOs());
    assertTrue(Framework.getConfig().isSafeMode());
  }
}
