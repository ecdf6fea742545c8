package app.engine;

import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;

public abstract class EngineConfig {

    public static String ffmpegVersion = "v6";
    public static String ffmpegMd5 = "8ff2577da4f702c3a10a3b97cf07ed10";
    public static String ffmpegVersionArm = "v6_arm";
    public static String ffmpegMd5Arm = "e23a758f1e4d755fa512dd51d32bc605";
    public static String ffmpegVersionOverride = "";
    public static String ffmpegMd5Override = "";

    /**
     * Must start with 8 digits for parseVersionCode to compare it with the remote value. Otherwise
     * the remote value always wins.
     */
    public static String ytDlpVersion = "20220308";
    public static String ytDlpMd5 = "6b82a03b8c1f58a39d0c6360646995ac";
    public static String ytDlpVersionArm = "20220308_arm";
    public static String ytDlpMd5Arm = "63dcb2106cffb821a77d0fb7976d09a2";
    public static String ytDlpVersionOverride = "";
    public static String ytDlpMd5Override = "";

    /**
     * Used as the fallback remote FFmpeg version when the remote key is absent. The MD5 below is
     * the fallback checksum.
     */
    public static String engineVersion = "v2";
    public static String engineMd5 = "f2f43172531de6d90d1046b2ec7b649f";

    public static String engineVersionArm = "v2_arm";
    public static String engineMd5Arm = "1a835714b314c67e7788edc7f15d45a7";

    public static String patchVersionOverride = "";
    public static String patchMd5Override = "";

    /**
     * True makes load try the other archive location even in debug builds.
     */
    public static boolean preferDownload = true;

    public static boolean forceDownload;

    /**
     * Also skips the config wait in DownloadFFMPEGTask and changes which archive variant load
     * tries first.
     */
    public static boolean skipDownload;

    public static boolean allowOffline;

    /**
     * When set, an extracted engine archive is kept as a backup instead of being deleted.
     */
    public static boolean allowLegacy;

    // Re-enable alternative downloads when extraction fails
    public static boolean allowFallback;

    //Indicates whether this is an ARM version.
    public static boolean isArm = ActivityUtils.isArmDevice();

    // Switches and service keys set by the app at start (AppConfigTask); the keys are blank here.
    public static boolean featureEnabled;
    public static boolean debugEnabled;
    public static boolean cacheEnabled;
    public static boolean proxyEnabled;
    public static String accessKey = "";
    public static String accessSecret = "";
    public static String clientId = "";
    public static String clientSecret = "";
    public static String serviceKey = "";
    public static String serviceSecret = "";
    public static String remoteKey = "";
    public static String remoteSecret = "";
    public static String extraKey = "";
    public static String extraSecret = "";
    public static String endpointKey = "";
    public static String endpointSecret = "";
    public static String mirrorKey = "";
    public static String mirrorSecret = "";
    public static String signingKey = "";
    public static String signingSalt = "";

    //Environment configuration information
    public static Environment environment = new Environment() {
        @Override
        public boolean usesLegacyEngine() {
            // False lets load fall through to a download. True ends load before downloading.
            return false;
        }

        @Override
        public boolean allowsDownload() {
            return true;
        }

        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public String getEngineFlavor() {
            // This flavor forms the second path segment of the patch URL.
            return "mp4avi";
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public String getPackageId() {
            return Framework.getContext().getPackageName();
        }
    };


    /**
     * Describes the install environment. In the code shown, only usesLegacyEngine and
     * getEngineFlavor are read.
     */
    public interface Environment {

        boolean usesLegacyEngine();

        boolean allowsDownload();

        boolean isSupported();

        /**
         * Returns the flavor of the installation files for the current environment.
         *
         * @return The flavor of the current environment's file
         */
        String getEngineFlavor();

        boolean isEnabled();

        /**
         * Returns the package name of the app
         */
        String getPackageId();
    }

    /** Readies the embedded engine before a web page plays through it; nothing to ready by default. */
    public static EngineProxy engineProxy = () -> { };

    public interface EngineProxy {
        void prepare();
    }
}
