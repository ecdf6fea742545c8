package com.elrelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.io.Serializable;
import java.util.List;
import java.util.Properties;

import appserver.AppServer;
import chartserver.ChartServer;
import matchserver.LocalMatchServer;
import photosite.PhotoSiteServer;
import ringtonecdn.RingtoneCdnServer;
import storageserver.StorageServer;
import stubsite.SiteServer;
import subtitleservice.SubtitleServer;

import musicsources.AppleCatalogueServer;
import musicsources.DeezerRadioServer;
import musicsources.LyricSourceServer;
import musicsources.MusicServer;
import musicsources.TranslateServer;

/**
 * Starts the app as Android does: the Application that the manifest names, then the launcher
 * activity (or the one named by -Dstart.activity, with -Dstart.action, -Dstart.data and
 * -Dstart.extras=key=value,key=value), following each screen it starts on to the next. Saves a
 * PNG of each screen under target/screens/ and prints which activity shows. -Dstart.type=id=text
 * types text into a field and -Dstart.click=id clicks a view on the first screen; -Dstart.type.2 and
 * -Dstart.click.2 (and so on) do the same on a later screen; -Dstart.object=key=class:JSON adds an
 * object extra; -Dstart.wait=ms (2000) lets each screen load before its picture.
 *
 * <p>Before the application is created (Robolectric creates it for each test method, after
 * {@code @BeforeClass}), the stand-in servers of stubs/ start and their settings point at them, the
 * active network has internet as a device's has, and the app's native library folder holds
 * Debian's ffprobe as libffprobe.so, as the APK's native libraries would.
 *
 * <p>Run: mvn -q test -Dtest=AppStart [-Dstart.activity=com.elrelor.ui.MainActivity ...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

  private static final int MAX_SCREENS = 6;

  private static Properties settings;
  private static AppServer appServer;

  @BeforeClass
  public static void startStandIns() throws Exception {
    settings = (Properties) System.getProperties().clone();
    // The app's own server first: it holds the own-server address and hands the chart and
    // ringtone CDN paths to their servers.
    appServer = AppServer.start();
    SiteServer.start();
    ChartServer.start();
    RingtoneCdnServer.start();
    LocalMatchServer.start();
    SubtitleServer.start();
    PhotoSiteServer.start();
    StorageServer.start();
    startSourceStandIns();
    // Robolectric's active network has no internet capability; a device's connected one has.
    NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
    shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
    shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    new ShadowConnectivityManager().setNetworkCapabilities(ShadowNetwork.newInstance(ConnectivityManager.TYPE_MOBILE), caps);
  }

  @AfterClass
  public static void stopStandIns() {
    // Later tests in this process start from the settings as they were.
    appServer.stop();
    System.setProperties(settings);
  }

  /** The music sources' stand-ins (lyrics, translator, music catalogue with the Spotify-sourced one, Apple catalogue, Deezer radio), before the app starts. */
  private static void startSourceStandIns() throws Exception {
    LyricSourceServer.start();
    TranslateServer.start();
    MusicServer.start();
    AppleCatalogueServer.start();
    DeezerRadioServer.start();
  }

  @Test
  public void start() throws Exception {
    System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
    // The APK's native libraries hold ffprobe; here Debian's.
    File libs = Files.createTempDirectory("lib").toFile();
    Files.createSymbolicLink(new File(libs, "libffprobe.so").toPath(), new File("/usr/bin/ffprobe").toPath());
    RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = libs.getAbsolutePath();
    // -Dstart.delay: the start's own work (its config among it) runs this long before the first
    // screen, as for a screen the user opens later.
    settle(Long.getLong("start.delay", 0));
    Intent intent = firstIntent();
    File dir = new File("target/screens");
    dir.mkdirs();
    Activity previous = null;
    for (int i = 1; intent != null && i <= MAX_SCREENS; i++) {
      Class<? extends Activity> type = activityClass(intent);
      if (type == null) {
        return;
      }
      // A screen that the one before started for a result hands it back when it closes.
      ShadowActivity.IntentForResult asked = previous == null ? null : shadowOf(previous).getNextStartedActivityForResult();
      // A copy: Robolectric names the component on the intent it builds with, and the request that
      // started it for a result is found again by the intent as it was sent.
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, new Intent(intent)).create();
      if (!controller.get().isFinishing()) {
        // Android neither starts nor resumes an activity that finished in onCreate.
        controller.start().postCreate(null).resume().visible();
      }
      settle();
      Activity activity = controller.get();
      act(activity, i == 1 ? "" : "." + i);
      System.out.println("showing: " + type.getName() + (activity.isFinishing() ? " (finishing)" : ""));
      save(activity.getWindow().getDecorView(), new File(dir, i + "-" + type.getSimpleName() + ".png"));
      // A dialog is a window of its own: the one the screen shows is saved beside it.
      android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
      if (dialog != null && dialog.isShowing()) {
        save(dialog.getWindow().getDecorView(), new File(dir, i + "-" + type.getSimpleName() + "-dialog.png"));
      }
      if (asked != null && asked.intent == intent && activity.isFinishing()) {
        shadowOf(previous).receiveResult(intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        settle();
        activity = previous;
      }
      intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
      if (intent == null) {
        intent = shadowOf(activity).getNextStartedActivity();
      }
      previous = activity;
    }
  }

  /**
   * Runs the main looper for -Dstart.wait ms (2000), its clock moving with the real one, so that
   * answers the screen asked its servers for and the work it posted for later show.
   */
  private static void settle() throws InterruptedException {
    settle(Long.getLong("start.wait", 2000));
  }

  private static void settle(long ms) throws InterruptedException {
    for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(50);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static Intent firstIntent() {
    String name = System.getProperty("start.activity", "");
    Intent intent;
    if (name.isEmpty() && !System.getProperty("start.action", "").isEmpty()) {
      // An in-app action alone: the screen that answers it, as the app's own intents open it.
      intent = new Intent().setPackage(RuntimeEnvironment.getApplication().getPackageName());
    } else if (name.isEmpty()) {
      intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
          .setPackage(RuntimeEnvironment.getApplication().getPackageName());
      List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
          .queryIntentActivities(intent, 0);
      if (found.isEmpty()) {
        System.out.println("no launcher activity in the manifest");
        return null;
      }
      intent.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
    } else {
      intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
    }
    String action = System.getProperty("start.action", "");
    if (!action.isEmpty()) {
      intent.setAction(action);
    }
    String data = System.getProperty("start.data", "");
    if (!data.isEmpty()) {
      intent.setData(Uri.parse(data));
    }
    for (String pair : System.getProperty("start.extras", "").split(",")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
      }
    }
    // -Dstart.object=key=<class>:<JSON>: an object extra (an ArtistInfo, say) made from JSON
    String object = System.getProperty("start.object", "");
    int eq = object.indexOf('=');
    int colon = object.indexOf(':', eq);
    if (eq > 0 && colon > eq) {
      try {
        intent.putExtra(object.substring(0, eq), (Serializable) new com.google.gson.Gson()
            .fromJson(object.substring(colon + 1), Class.forName(object.substring(eq + 1, colon))));
      } catch (ClassNotFoundException e) {
        System.out.println("no class " + object.substring(eq + 1, colon));
      }
    }
    return intent;
  }

  @SuppressWarnings("unchecked")
  private static Class<? extends Activity> activityClass(Intent intent) {
    String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
    if (name == null) {
      // An in-app action: the activity whose intent-filter answers it, as Android picks it.
      List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
          .queryIntentActivities(intent, 0);
      name = found.isEmpty() ? null : found.get(0).activityInfo.name;
    }
    if (name == null) {
      System.out.println("next intent has no component: " + intent);
      return null;
    }
    try {
      return (Class<? extends Activity>) Class.forName(name);
    } catch (ClassNotFoundException e) {
      System.out.println("not in the build yet: " + name);
      return null;
    }
  }

  /** Plays the typing and the click of one screen: start.type/start.click for the first, start.click.2 etc. for later ones. */
  private static void act(Activity activity, String screen) throws InterruptedException {
    String type = System.getProperty("start.type" + screen, "");
    int eq = type.indexOf('=');
    if (eq > 0) {
      View field = find(activity, type.substring(0, eq));
      if (field instanceof TextView) {
        ((TextView) field).setText(type.substring(eq + 1));
      }
    }
    String click = System.getProperty("start.click" + screen, "");
    if (!click.isEmpty()) {
      View view = find(activity, click);
      if (view != null) {
        view.performClick();
        settle();
        System.out.println("clicked: " + click);
      }
    }
  }

  private static View find(Activity activity, String idName) {
    int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
    View view = id == 0 ? null : activity.findViewById(id);
    if (view == null) {
      System.out.println("no view with id " + idName);
    }
    return view;
  }

  private static void save(View root, File file) throws Exception {
    int width = root.getWidth() > 0 ? root.getWidth() : 1080;
    int height = root.getHeight() > 0 ? root.getHeight() : 1920;
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("saved: " + file);
  }
}
