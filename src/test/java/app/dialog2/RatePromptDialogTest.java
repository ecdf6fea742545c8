package app.dialog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elrelor.R;
import com.elrelor.lib.base.ui.AccountLoginActivity;
import com.elrelor.ui.SettingActivity;
import com.torlabex.whatsapp.sticker.base.BaseConstants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatePromptDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ShadowDialog.reset();
    }

    /** The settings' "rate us" row shows the rating prompt; its button asks for sign-in to rate. */
    @Test
    public void rateRowPromptsAndItsButtonOpensSignIn() {
        Intent settings = new Intent(BaseConstants.getSettingsAction()).addCategory(Intent.CATEGORY_DEFAULT)
                .setPackage(app.getPackageName());
        assertEquals(SettingActivity.class.getName(), app.getPackageManager().resolveActivity(settings, 0).activityInfo.name);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class, settings).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment fragment = screen.getSupportFragmentManager().getFragments().get(0);

        fragment.getView().findViewById(R.id.rate_item).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.source_title_format, screen.getString(R.string.music_library_name)),
                ((TextView) prompt.findViewById(R.id.title_text)).getText().toString());
        prompt.findViewById(R.id.rate_button).performClick();

        assertFalse(prompt.isShowing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AccountLoginActivity.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
    }
}
