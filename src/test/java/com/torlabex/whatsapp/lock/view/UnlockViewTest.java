package com.torlabex.whatsapp.lock.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.dalmelia.lib.uitls.HashUtils;
import com.elrelor.R;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import applock.PasswordHelper;
import applock.PasswordListener;
import prefs.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class UnlockViewTest {
    private final List<String> confirmed = new ArrayList<>();
    private final PasswordListener recorder = new PasswordListener() {
        @Override
        public void onInputPassword(String password) {
        }

        @Override
        public void onPasswordConfirm(String password) {
            confirmed.add(password);
        }
    };
    /** The decor is painted with the lock colour only when the countdown starts. */
    private final List<Integer> lockColours = new ArrayList<>();
    private Activity activity;
    private UnlockView unlockView;

    @Before
    public void setUp() {
        Framework.init(RuntimeEnvironment.getApplication());
        PreferenceStore.putString(PasswordHelper.KEY_LOCK_MODE, "PIN");
        PreferenceStore.putString(PasswordHelper.KEY_LOCK_PASSWORD, HashUtils.hash("1234"));
        PreferenceStore.putInt("key_fail_count", 0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        unlockView = new UnlockView(activity);
        activity.setContentView(unlockView);
        unlockView.setUnlockDecorView(new UnlockView.UnlockDectorView() {
            @Override
            public void setBackgroundDrawable(Drawable drawable) {
            }

            @Override
            public void setBackgroundColorRes(int colorRes) {
                lockColours.add(colorRes);
            }
        });
        unlockView.setPasswordListener(recorder);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void type(String digits) {
        for (char c : digits.toCharArray()) {
            int id = activity.getResources().getIdentifier("digit" + c, "id", activity.getPackageName());
            unlockView.findViewById(id).performClick();
        }
    }

    @Test
    public void rightPinUnlocksAsItIsTyped() {
        type("1234");
        assertEquals(List.of("1234"), confirmed);
    }

    @Test
    public void threeWrongPinsStartTheCountdown() {
        for (int i = 0; i < 3; i++) {
            type("9999");
            unlockView.findViewById(R.id.apply_button).performClick();
            // The error flash takes 1.6 s; the countdown starts when it ends.
            idle(2000);
            assertEquals(i == 2 ? 1 : 0, lockColours.size());
        }
        assertEquals(List.of(R.color.lock_lock_background), lockColours);
        assertTrue(confirmed.isEmpty());
        idle(31000);
        assertFalse(unlockView.findViewById(R.id.count_down_root).getVisibility() == View.VISIBLE);
        type("1234");
        assertEquals(List.of("1234"), confirmed);
    }

    private static void touch(View view, int action, int row, int column) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, column * 100 + 50, row * 100 + 50, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void aDrawnPatternUnlocksAndAShortOneIsIgnored() {
        PreferenceStore.putString(PasswordHelper.KEY_LOCK_MODE, "Pattern");
        PreferenceStore.putString(PasswordHelper.KEY_LOCK_PASSWORD, HashUtils.hash("00011121"));
        UnlockView patternView = new UnlockView(activity);
        activity.setContentView(patternView);
        patternView.setPasswordListener(recorder);
        shadowOf(Looper.getMainLooper()).idle();
        View pad = patternView.findViewById(R.id.pattern_lock_view);
        pad.layout(0, 0, 300, 300);

        // Three dots are too few: nothing is checked and no failure counts.
        touch(pad, MotionEvent.ACTION_DOWN, 0, 0);
        touch(pad, MotionEvent.ACTION_MOVE, 0, 1);
        touch(pad, MotionEvent.ACTION_MOVE, 1, 1);
        touch(pad, MotionEvent.ACTION_UP, 1, 1);
        idle(500);
        assertTrue(confirmed.isEmpty());
        assertEquals(0, PreferenceStore.getInt("key_fail_count", 0));

        touch(pad, MotionEvent.ACTION_DOWN, 0, 0);
        touch(pad, MotionEvent.ACTION_MOVE, 0, 1);
        touch(pad, MotionEvent.ACTION_MOVE, 1, 1);
        touch(pad, MotionEvent.ACTION_MOVE, 2, 1);
        touch(pad, MotionEvent.ACTION_UP, 2, 1);
        assertEquals(List.of("00011121"), confirmed);
    }
}
