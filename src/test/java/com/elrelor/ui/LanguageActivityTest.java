package com.elrelor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalmelia.lib.uitls.LocaleUtils;
import com.elrelor.R;
import com.elrelor.TestSupport;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

  @Test
  public void pickedLanguageIsConfirmedSavedAndAppliedToTheNextScreen() {
    Framework.init(RuntimeEnvironment.getApplication());
    LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
    RecyclerView list = activity.findViewById(R.id.language_list);
    TestSupport.layout(list);
    View spanish = list.findViewHolderForAdapterPosition(2).itemView;
    assertEquals("Español", ((TextView) spanish.findViewById(R.id.language_label)).getText().toString());

    spanish.performClick();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Switch the app to Español?", shadowOf(dialog).getMessage().toString());
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals("es", LocaleUtils.getSavedLanguage());
    assertTrue(activity.isFinishing());
    LanguageActivity next = Robolectric.buildActivity(LanguageActivity.class).setup().get();
    assertEquals("es", next.getResources().getConfiguration().locale.getLanguage());
  }

  @Test
  public void aRegionalLanguageAppliesItsLanguageAndCountry() {
    Framework.init(RuntimeEnvironment.getApplication());
    LocaleUtils.saveLanguage("pt-BR");
    LocaleUtils.userLanguageSet = true;
    LanguageActivity next = Robolectric.buildActivity(LanguageActivity.class).setup().get();
    assertEquals(new java.util.Locale("pt", "BR"), next.getResources().getConfiguration().locale);
  }
}
