package com.torlabex.whatsapp.sticker.api;

import com.torlabex.whatsapp.sticker.base.FeatureStatus;

/**
 * The app's feature switches, registered as Framework.ServiceType.FEATURE and read through
 * Framework.getConfig().
 */
public interface IFeatureService {
    String getAppName();

    boolean showRealUI();

    boolean isFakeStatus();

    boolean isEnvReady();

    boolean isReview();

    boolean isSafeMode();

    boolean isAdEnabled();

    boolean isTikTokSupport();

    boolean isSexSupport();

    boolean isVipEnabled();

    boolean isYTPlayModeWhenFakeStatus();

    boolean autoEnableYTBDownloadSupport();

    boolean supportYTSearch();

    boolean isYTBDownloadSupport();

    boolean isYTBPlaySupport();

    boolean isYTBSupport();

    boolean isYTMDownloadSupport();

    boolean supportMusicLibrary();

    boolean supportYTMSearch();

    boolean supportYTSave2Phone();

    boolean supportTMDB();

    boolean supportMixMusic();

    boolean supportMusicVideoCombine();

    boolean supportBrowse();

    boolean supportSmartDownload();

    boolean supportRemoveAd();

    boolean supportOpenInstall();

    boolean supportYTPlayBackground();

    boolean supportSafeFolder();

    boolean supportSyncMusic();

    boolean autoDownloadOs();

    boolean supportInstallOtherApp();

    boolean canShowRelatedYTVideo();

    ExtraFeatureRequest buildExtraFeature();

    void enableExtraFeature(ExtraFeatureRequest request);

    boolean canShowYTContactInfo();

    /**
     * Asks to switch the gated features on, e.g. after a backup restore.
     */
    class ExtraFeatureRequest {
        public boolean enabled;
        public boolean restored;
        /** The switches saved with a backup, given back on restore; may be null. */
        public FeatureStatus featureStatus;
        public boolean needsExit;
        public boolean exitHandled;
        public boolean isFromPluginReady;
        public String installSource;
    }
}
