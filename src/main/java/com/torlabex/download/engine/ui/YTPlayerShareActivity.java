/*
 * Transparent entry point for shared text or a "url" extra. It reduces the input to a URL, sends
 * non-YouTube and playlist links to the download screen, and plays other YouTube links through
 * VideoLauncher. While a stored guide flag is set, YTPlaySupportActivity is shown first and
 * playback follows only if it returns RESULT_OK, and the flag is then cleared. Each branch ends by
 * finishing this activity, the guide branch once its result arrives.
 */
package com.torlabex.download.engine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import guide.BaseGuideActivity;
import pattern.PatternProvider;
import app.engine.LinuxEnvironment;
import app.res.ids.CommonStringIds;
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.download.engine.util.VideoLauncher;
import com.torlabex.download.engine.util.YoutubeIdHelper;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.library.base.application.ActivityMarker;
import com.dalmelia.library.base.update.MarketUtils;
import com.dalmelia.library.base.update.OfflineUpgradeActivity;
import toast.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YTPlayerShareActivity extends BaseGuideActivity implements ActivityMarker {

    private void openDownloadPage(String url) {
        Intent intent = new Intent();
        intent.setAction(BaseConstants.getDownloadAction());
        intent.putExtra("url", url);
        // These extra flags are added only when the config allows YouTube downloads.
        if (Framework.getConfig().isYTBDownloadSupport()) {
            intent.putExtra("targetAction", 3);
            intent.putExtra("forceDownload", true);
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(Framework.getContext().getPackageName());
        startActivity(intent);
    }

    private boolean isPlaylistUrl(String url) {
        // For example, ".../playlist?list=PL1" counts as a playlist, while
        // ".../watch?v=x&list=PL1" does not because it contains "watch".
        return url.contains("playlist?list=") && !url.contains("watch");
    }

    private void playInYouTube(String url) {
        // A positive position is copied first. putAll then copies every original extra as well, so
        // a "position" extra present in the intent ends up in params either way, including zero.
        int startTime = getIntent().getIntExtra("position", 0);
        Bundle params = new Bundle();
        if (startTime > 0) {
            params.putInt("position", startTime);
        }
        if (getIntent().getExtras() != null) {
            params.putAll(getIntent().getExtras());
        }

        VideoLauncher.openUrlWithOptions(this, url, params);
        SLogger.du("play YT by share method");
        finish();
    }

    private void onPlayerResult(String url, int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as backing out of the guide, skips playback; the
        // activity finishes in both cases.
        if (resultCode == RESULT_OK) {
            playInYouTube(url);
        }
        finish();
    }

    private String extractUrl(String text) {
        final Matcher matcher = Pattern.compile(PatternProvider.getUrlPattern()).matcher(text);
        if (matcher.find()) {
            return "https://" + matcher.group(1).split("\\s+")[0];
        } else {
            return null;
        }
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean useTransparentStyle() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SLogger.d("YT player by app, packageName: " + this.getPackageName());
        String rawUrl = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        // Text arriving as EXTRA_TEXT (a share) forces autoStart to true; otherwise the "url"
        // extra and the "isFromShare" flag are used.
        boolean autoStart = getIntent().getBooleanExtra("isFromShare", false);
        if (TextUtils.isEmpty(rawUrl)) {
            rawUrl = getIntent().getStringExtra("url");
        } else {
            autoStart = true;
        }
        // Input containing "apppmate" is dropped the same way as empty input.
        if (TextUtils.isEmpty(rawUrl) || rawUrl.contains("apppmate")) {
            finish();
            return;
        }
        if (!rawUrl.startsWith("http") && !rawUrl.startsWith("www")) {
            rawUrl = extractUrl(rawUrl);
        }

        if (TextUtils.isEmpty(rawUrl)) {
            ToastUtils.info(this, CommonStringIds.unsupported_url).show();
            finish();
            return;
        }
        // The upgrade check runs before any routing and replaces the whole flow with the upgrade
        // screen.
        if (MarketUtils.needsOfflineUpgrade(this)) {
            startActivity(new Intent(this, OfflineUpgradeActivity.class));
            finish();
            return;
        }
        boolean isYoutubeUrl = DownloadUtils.isYoutubeUrl(rawUrl);
        // Non-YouTube links and pure playlists go to the download screen when LinuxEnvironment is
        // ready; otherwise only a toast is shown.
        if (!isYoutubeUrl || isPlaylistUrl(rawUrl)) {
            if (LinuxEnvironment.isReady()) {
                openDownloadPage(rawUrl);
            } else {
                ToastUtils.info(this, CommonStringIds.unsupported_url).show();
            }
            finish();
            return;
        }

        if (SharePreferenceManager.showGuide("key_yt_player_by_share_1", true)) {
            // Copied into a local because the lambda needs an effectively final variable.
            String curUrl = rawUrl;
            startForResult(new Intent(this, YTPlaySupportActivity.class),
                    (requestCode, resultCode, data) -> onPlayerResult(curUrl, requestCode, resultCode, data));
            // Cleared right after launching the guide, so later shares play directly.
            SharePreferenceManager.markGuide("key_yt_player_by_share_1", false);
        } else {
            playInYouTube(rawUrl);
            // resetPending runs only for auto-started plays, which come from a share or carry the
            // "isFromShare" flag.
            if (autoStart) {
                YoutubeIdHelper.resetPending();
            }
        }
    }
}
