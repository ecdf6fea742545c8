/*
 * Fills process-wide static configuration during startup. The constructor writes identity and key
 * fields as soon as the task is created. run then installs a fixed engine environment and after
 * that the KeyHolder strings. Because every value lands in a static field, readers elsewhere see
 * whatever the latest construction or run wrote. start calls run directly with the application
 * runtime.
 */
package startup.tasks;

import android.content.Context;

import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.torlabex.whatsapp.sticker.util.AppIdentity;
import com.dalmelia.lib.uitls.LibConfig;
import com.dalmelia.lib.uitls.EncodeUtils;
import com.dalmelia.library.base.init.InitTask;

import app.engine.EngineConfig;
import avatar.DefaultAvatarProvider;
import keys.KeyHolder;

public class AppConfigTask extends InitTask {
    /**
     * These fields are set at construction, before run, so they hold their values even if run is
     * never invoked.
     */
    public AppConfigTask(Context ctx) {
        super(ctx);
        DefaultAvatarProvider.serverKey = "";
        LibConfig.appKey = "";
        AppIdentity.label = "";
        AppIdentity.packageName = "com.tmusic";
        // The String(byte[]) constructor turns the bytes returned by EncodeUtils.decode into text
        // using the platform default charset.
        AppIdentity.decodedValue = new String(EncodeUtils.decode(""));
    }

    private void configureBuildSettings() {
        // The anonymous Environment gives fixed answers: downloads off, legacy engine off, enabled
        // and supported on, and a constant flavor string.
        EngineConfig.environment = new EngineConfig.Environment() {
            @Override
            public boolean allowsDownload() {
                return false;
            }

            @Override
            public boolean usesLegacyEngine() {
                return false;
            }

            @Override
            public boolean isEnabled() {
                return true;
            }

            @Override
            public String getEngineFlavor() {
                return "imusic";
            }

            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getPackageId() {
                // The qualified this reaches the outer task's context field from inside the
                // anonymous class, so the package id is read live on each call.
                return AppConfigTask.this.context.getPackageName();
            }
        };
        EngineConfig.featureEnabled = true;
        EngineConfig.debugEnabled = false;
        EngineConfig.accessKey = "";
        EngineConfig.accessSecret = "";
        EngineConfig.clientId = "";
        EngineConfig.clientSecret = "";
        EngineConfig.serviceKey = "";
        EngineConfig.serviceSecret = "";
        EngineConfig.cacheEnabled = true;
        EngineConfig.proxyEnabled = false;
        EngineConfig.remoteKey = "";
        EngineConfig.remoteSecret = "";
        EngineConfig.extraKey = "";
        EngineConfig.extraSecret = "";
        EngineConfig.endpointKey = "";
        EngineConfig.endpointSecret = "";
        EngineConfig.mirrorKey = "";
        EngineConfig.mirrorSecret = "";
        EngineConfig.signingKey = ActivityUtils.isAlternateBuild() ? "" : "";
        EngineConfig.signingSalt = "";
    }

    private void configureStrings() {
        // Each KeyHolder value except clientSecret is decoded through EncodeUtils and built into a
        // String, the same way decodedValue is in the constructor.
        KeyHolder.apiKey = new String(EncodeUtils.decode(""));
        KeyHolder.apiSecret = new String(EncodeUtils.decode(""));
        KeyHolder.appId = new String(EncodeUtils.decode(""));
        KeyHolder.appSecret = new String(EncodeUtils.decode(""));
        KeyHolder.clientKey = new String(EncodeUtils.decode(""));
        KeyHolder.clientSecret = "";
    }

    /**
     * Bypasses the init framework's scheduling and runs the same work on the calling thread, build
     * settings first and strings second.
     */
    public void start() {
        run(InitTask.TaskRuntime.application);
    }

    @Override
    protected void run(InitTask.TaskRuntime runtime) {
        this.configureBuildSettings();
        this.configureStrings();
    }

    @Override
    protected boolean isAsync() {
        return false;
    }
}
