package com.elrelor.lib.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.elrelor.R;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import signin.LocalAccountService;

@RunWith(RobolectricTestRunner.class)
public class AccountLoginActivityTest {

  @Test
  public void signingInThroughTheAccountServiceClosesTheScreenWithOk() {
    Application app = RuntimeEnvironment.getApplication();
    Framework.init(app);
    Framework.registerNamed("account", new LocalAccountService(app));
    assertNull(Framework.getAccountService().getAccountId());

    AccountLoginActivity activity = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
    activity.findViewById(R.id.login_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertNotNull(Framework.getAccountService().getAccountId());
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
  }
}
