package com.dalmelia.lib.network.http.response;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torlabex.whatsapp.sticker.base.Framework;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import config.RemoteConfig;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class ResponseHandlerTest {

  private final List<String> calls = new ArrayList<>();

  @Before
  public void setUp() {
    Framework.init(RuntimeEnvironment.getApplication());
  }

  private static Response response(String body) {
    Response.Builder builder = new Response.Builder()
        .request(new Request.Builder().url("http://localhost/api").build())
        .protocol(Protocol.HTTP_1_1).code(200).message("OK");
    if (body != null) {
      builder.body(ResponseBody.create(body, MediaType.get("application/json")));
    }
    return builder.build();
  }

  @Test
  public void successEnvelopeDeliversTheResultAndSavesTheConfigThatRemoteConfigReads() {
    new JsonResponseHandler() {
      @Override
      public void onResult(int responseCode, JSONObject resultBody) {
        calls.add("result " + resultBody.optString("id"));
      }

      @Override
      public void onArray(int responseCode, JSONArray data) {
      }

      @Override
      public void onFailure(int code, String message) {
        calls.add("failure " + code);
      }
    }.onResponse(response("{\"status\":{\"code\":0},\"result\":{\"id\":\"a1\"},"
        + "\"config\":{\"admob\":{\"app_on_splash_wait\":3000}}}"));
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(List.of("result a1"), calls);
    assertEquals(3000, RemoteConfig.getInt(RuntimeEnvironment.getApplication(), 5000, "admob", "app_on_splash_wait"));
  }

  @Test
  public void errorStatusAndMissingBodyReachOnFailure() {
    new JsonResponseHandler() {
      @Override
      public void onArray(int responseCode, JSONArray data) {
      }

      @Override
      public void onFailure(int code, String message) {
        calls.add("json " + code + " " + message);
      }
    }.onResponse(response("{\"status\":{\"code\":7,\"description\":\"bad\"}}"));
    new StringResponseHandler() {
      @Override
      public void onSuccess(int responseCode, String responseBody) {
        calls.add("string success");
      }

      @Override
      public void onFailure(int code, String message) {
        calls.add("string " + code);
      }
    }.onResponse(response(null));
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(List.of("json 7 bad", "string 200"), calls);
  }
}
