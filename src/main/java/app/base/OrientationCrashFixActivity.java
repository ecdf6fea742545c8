/*
 * On API 26 only, and only when OrientationBugFix.needsFix agrees, applies OrientationBugFix
 * before the activity is created and drops each setRequestedOrientation call; on other versions
 * both methods behave as in AppCompatActivity.
 */
package app.base;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalmelia.lib.logger.SLogger;

/**
 * 修复 android 8.0 上设置屏幕方向时崩溃问题的基类
 */
public abstract class OrientationCrashFixActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // fix crash on android O
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && OrientationBugFix.needsFix(this)) {
            // Runs before super.onCreate so the fix is in place before the base activity sets
            // itself up.
            OrientationBugFix.applyFix(this);
            SLogger.d("Fix crash on android O(onCreate), activity:" + getClass().getName());
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && OrientationBugFix.needsFix(this)) {
            SLogger.d("Fix crash on android O(setRequestedOrientation), activity:" + getClass().getName());
            return;
        }
        super.setRequestedOrientation(requestedOrientation);
    }
}
