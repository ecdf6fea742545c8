package com.torlabex.instagram.ui;

import static org.junit.Assert.assertEquals;

import com.elrelor.R;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InsHelperActivityTest {
    @Test
    public void theHelpPageShowsUnderItsTitle() {
        Framework.init(RuntimeEnvironment.getApplication());
        InsHelperActivity activity = Robolectric.buildActivity(InsHelperActivity.class).setup().get();
        assertEquals(activity.getString(R.string.helper_title), String.valueOf(activity.getToolbar().getTitle()));
    }
}
