package share;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.library.base.ui.BaseActivity;
import com.torlabex.download.engine.util.UrlValidator;

import java.util.regex.Matcher;

/**
 * Share target: takes the link from the shared text (or the intent's data) and hands it to the
 * download flow, then closes.
 */
public abstract class BaseDownloadByShareActivity extends BaseActivity {

  @Override
  protected boolean useTransparentStyle() {
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String url = findLink(getIntent());
    if (url != null) {
      UrlValidator.startDownload(this, url);
    } else {
      SLogger.w("shared content has no link");
    }
    finish();
  }

  /** The first web link of EXTRA_TEXT, else the intent's data. */
  static String findLink(Intent intent) {
    String text = intent.getStringExtra(Intent.EXTRA_TEXT);
    if (!TextUtils.isEmpty(text)) {
      Matcher matcher = Patterns.WEB_URL.matcher(text);
      if (matcher.find()) {
        return matcher.group();
      }
    }
    return intent.getData() == null ? null : intent.getData().toString();
  }
}
