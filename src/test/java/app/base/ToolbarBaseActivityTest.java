package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrelor.R;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolbarBaseActivityTest {

  public static class Page extends ToolbarBaseActivity {
    static boolean swipeBack = true;
    final List<String> events = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.layout_plain);
      setTitleText("Page");
    }

    @Override
    protected boolean isSwipeBackEnabled() {
      return swipeBack;
    }

    @Override
    protected void onConfigUpdated() {
      events.add("config");
    }
  }

  @Before
  public void setUp() {
    Framework.init(RuntimeEnvironment.getApplication());
  }

  @Test
  public void pageSitsUnderTheToolbarAndHearsConfigUpdates() {
    Page page = Robolectric.buildActivity(Page.class).setup().get();
    assertSame(page.getToolbar(), page.findViewById(R.id.base_toolbar));
    assertEquals("Page", page.getSupportActionBar().getTitle().toString());
    FrameLayout content = page.findViewById(R.id.base_content);
    assertEquals(1, content.getChildCount());

    page.sendBroadcast(new Intent("com.dalmelia.action.remote.config.updated").setPackage(page.getPackageName()));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("config"), page.events);
  }

  @Test
  public void startForResultHandsTheResultToItsCallback() {
    Page page = Robolectric.buildActivity(Page.class).setup().get();
    List<String> results = new ArrayList<>();
    page.startForResult(new Intent(page, Page.class),
        (requestCode, resultCode, data) -> results.add(resultCode + " " + data.getStringExtra("v")));
    Intent started = shadowOf(page).getNextStartedActivity();
    shadowOf(page).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("v", "x"));
    assertEquals(List.of(Activity.RESULT_OK + " x"), results);
  }

  @Test
  public void dragFromTheLeftEdgeClosesThePageOnlyWhenSwipeBackIsOn() {
    Page.swipeBack = false;
    Page fixed = Robolectric.buildActivity(Page.class).setup().get();
    drag(fixed);
    assertFalse(fixed.isFinishing());

    Page.swipeBack = true;
    Page page = Robolectric.buildActivity(Page.class).setup().get();
    drag(page);
    assertTrue(page.isFinishing());
  }

  private static void drag(Activity activity) {
    long t = SystemClock.uptimeMillis();
    activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 500, 0));
    activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 900, 500, 0));
    activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 900, 500, 0));
  }
}
