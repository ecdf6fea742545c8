/*
 * Answers the app's feature questions. Each method returns a fixed value or forwards to
 * FeatureSwitchUtils, ExtraFeatureManager or YTMApiParams. isFakeStatus() is fixed to true;
 * supportInstallOtherApp() reads it directly, while supportMusicLibrary() reads it through
 * Framework.getConfig(). IS_DEBUG is passed to the FeatureSwitchUtils calls that take a flag.
 * enableExtraFeature() applies a request and may send a local broadcast with a finish action.
 */
package com.elrelor.api;

import android.content.Intent;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.torlabex.whatsapp.sticker.api.IFeatureService;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.FeatureSwitchUtils;
import com.dalmelia.lib.logger.SLogger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import features.ExtraFeatureManager;

public class FeatureServiceImpl implements IFeatureService {

    private static final boolean IS_DEBUG = false;

    @Override
    public String getAppName() {
        return "imusic";
    }

    @Override
    public boolean showRealUI() {
        return FeatureSwitchUtils.isShowRealUi(IS_DEBUG);
    }

    @Override
    public boolean isFakeStatus() {
        return true;
    }

    @Override
    public boolean isEnvReady() {
        return FeatureSwitchUtils.isEligible();
    }

    @Override
    public boolean isReview() {
        return false;
    }

    @Override
    public boolean isSafeMode() {
        return FeatureSwitchUtils.isSafeModeActive();
    }

    @Override
    public boolean isAdEnabled() {
        return false;
    }

    @Override
    public boolean isTikTokSupport() {
        return true;
    }

    @Override
    public boolean isSexSupport() {
        return ExtraFeatureManager.isSexSupportEnabled();
    }

    @Override
    public boolean isVipEnabled() {
        return false;
    }

    @Override
    public boolean isYTPlayModeWhenFakeStatus() {
        return FeatureSwitchUtils.isYtPlayModeWhenFake(IS_DEBUG);
    }

    @Override
    public boolean autoEnableYTBDownloadSupport() {
        return FeatureSwitchUtils.isYtbAutoEnabled();
    }

    @Override
    public boolean supportYTSearch() {
        return FeatureSwitchUtils.isYtSearchEnabled(IS_DEBUG);
    }

    @Override
    public boolean isYTBDownloadSupport() {
        return false;
    }

    @Override
    public boolean isYTBPlaySupport() {
        return false;
    }

    @Override
    public boolean isYTBSupport() {
        return false;
    }

    @Override
    public boolean isYTMDownloadSupport() {
        return false;
    }

    @Override
    public boolean supportMusicLibrary() {
        // When the YTM API params are not available, the library is off no matter what any switch
        // says.
        if (!YTMApiParams.get().isAvailable()) {
            return false;
        }

        // Reads isFakeStatus() through Framework.getConfig(), not from this object
        // directly.
        return !Framework.getConfig().isFakeStatus() || FeatureSwitchUtils.isMusicLibraryEnabled();
    }

    @Override
    public boolean supportYTMSearch() {
        return false;
    }

    @Override
    public boolean supportYTSave2Phone() {
        return FeatureSwitchUtils.isYtSavePhoneEnabled();
    }

    @Override
    public boolean supportTMDB() {
        return false;
    }

    @Override
    public boolean supportMixMusic() {
        // Follows supportMusicLibrary(), so the same YTM availability and switch checks apply
        // here.
        return supportMusicLibrary();
    }

    @Override
    public boolean supportMusicVideoCombine() {
        return false;
    }

    @Override
    public boolean supportBrowse() {
        return true;
    }

    @Override
    public boolean supportSmartDownload() {
        return false;
    }

    @Override
    public boolean supportRemoveAd() {
        return false;
    }

    @Override
    public boolean supportOpenInstall() {
        return false;
    }

    @Override
    public boolean supportYTPlayBackground() {
        return false;
    }

    @Override
    public boolean supportSafeFolder() {
        return true;
    }

    @Override
    public boolean supportSyncMusic() {
        return true;
    }

    @Override
    public boolean autoDownloadOs() {
        // Passes true here instead of IS_DEBUG.
        return FeatureSwitchUtils.isAutoDownloadOs(true);
    }

    @Override
    public boolean supportInstallOtherApp() {
        // isFakeStatus() here is this object's own method, which always returns true. So when
        // plugin auto-enable is off, the answer is the install-other-app switch; otherwise it is
        // true.
        if (!FeatureSwitchUtils.isPluginAutoEnabled() && isFakeStatus()) {
            return FeatureSwitchUtils.isInstallOtherAppEnabled();
        }

        return true;
    }

    @Override
    public boolean canShowRelatedYTVideo() {
        return false;
    }

    @Override
    public ExtraFeatureRequest buildExtraFeature() {
        // Returns null, so callers get no request object from this implementation.
        return null;
    }

    private void exitApp() {
        // The broadcast goes through LocalBroadcastManager, so only receivers in this app that are
        // registered for the same action string get it.
        Intent intent = new Intent();
        intent.setAction("com.safe.secret.action.activity.finish");
        LocalBroadcastManager.getInstance(Framework.getContext()).sendBroadcast(intent);
    }

    @Override
    public void enableExtraFeature(ExtraFeatureRequest request) {
        // request must be non-null, because it is applied and its fields are read. It is applied
        // before the exit check, whatever the outcome.
        ExtraFeatureManager.apply(request);
        // Exits only when the request asks for it and has not already handled the exit.
        if (request.needsExit && !request.exitHandled) {
            exitApp();
        }
        // Logging happens last, after any exit broadcast has been sent.
        SLogger.d("enable extra feature, isFromPluginReady: " + request.isFromPluginReady + ", installSource: " + request.installSource);
    }

    @Override
    public boolean canShowYTContactInfo() {
        return false;
    }
}
