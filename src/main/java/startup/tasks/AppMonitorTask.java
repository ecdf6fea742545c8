/*
 * Sets up monitoring at startup. run initializes MonitorManager with a tracker config that carries
 * CPU parameters, syncs a debug flag from preferences and may clear another stored boolean. It
 * then registers a supplier with ParamsHolder that builds a fresh map of environment,
 * install-source, user and push-token values each time it is called. The task declares itself
 * synchronous and blocking, under the name AppMonitorInitTask.
 */
package startup.tasks;

import tracking.TrackerConfig;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.torlabex.whatsapp.sticker.util.FeatureSwitchUtils;
import com.dalmelia.lib.uitls.DebugFlags;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.init.InitTask;

import java.util.HashMap;
import java.util.Map;

import app.engine.LinuxEnvironment;
import app.params.ParamsHolder;
import prefs.PreferenceStore;
import config.RemoteConfig;
import avatar.DefaultAvatarProvider;
import push.PushMessageHandler;
import monitor.MonitorManager;

public class AppMonitorTask extends InitTask {
    public AppMonitorTask(Context ctx) {
        super(ctx);
    }

    /**
     * A new raw HashMap is built on every call, so login state and the push token reflect the
     * moment of the call. All values are strings, with booleans written as "true"/"false" or
     * "ready"/"emulator".
     */
    private Map buildMonitorParams() {
        Map params = new HashMap();
        params.put("os-v", LinuxEnvironment.getInstalledOsVersion());
        params.put("ydl-v", LinuxEnvironment.getInstalledYtDlpVersion());
        params.put("isYTD", Framework.getConfig().isYTBDownloadSupport() ? "true" : "false");
        params.put("isEnvReady", FeatureSwitchUtils.isEligible() ? "ready" : "emulator");
        params.put("src", getInstallerPackage(Framework.getContext()));
        params.put("condition", RemoteConfig.getString(Framework.getContext(), "Unknown", "feature_switch_new", "condition_name"));
        // The user entry is added only when logged in, as id and name joined by an underscore: id
        // 42 and name Ana give "42_Ana".
        if (DefaultAvatarProvider.getInstance().isLoggedIn()) {
            params.put("user", DefaultAvatarProvider.getInstance().getUserId() + "_" + DefaultAvatarProvider.getInstance().getUserName());
        }
        // The token entry is left out when the token is empty or the config reports fake status,
        // so consumers must not expect the key.
        if (!TextUtils.isEmpty(PushMessageHandler.getToken()) && !Framework.getConfig().isFakeStatus()) {
            params.put("token", PushMessageHandler.getToken());
        }
        return params;
    }

    /**
     * PackageManager returns null when no installer is recorded, and this method maps that to an
     * empty string, so the src entry is never null.
     */
    private String getInstallerPackage(Context context) {
        PackageManager pm = context.getPackageManager();
        String installer = pm.getInstallerPackageName(context.getPackageName());
        return TextUtils.isEmpty(installer) ? "" : installer;
    }

    private Map buildCpuParams() {
        Map params = new HashMap();
        params.put("cpu", ActivityUtils.getCpuInfo());
        // The default-download switch is encoded as "1" or "0", unlike the "true"/"false" strings
        // used in the other map.
        params.put("supportYTDownload", FeatureSwitchUtils.isYtvDownloadEnabledByDefault() ? "1" : "0");
        return params;
    }

    private Map getMonitorParams() {
        return buildMonitorParams();
    }

    @Override
    protected void run(InitTask.TaskRuntime runtime) {
        MonitorManager.init(new TrackerConfig(context, buildCpuParams(), false));
        // Preference keys come from string resources looked up by numeric id. The forced debug
        // flag defaults to false when the preference is unset.
        DebugFlags.setForced(PreferenceStore.getBoolean(context.getString(2131886542), false));
        if (ThreadUtils.shouldResetFlag(context)) {
            PreferenceStore.putBoolean(context.getString(2131886540), false);
        }
        // The lambda defers buildMonitorParams, so the map is computed whenever ParamsHolder's
        // users ask for it, not once here.
        ParamsHolder.getInstance().setParamsSupplier(() -> getMonitorParams());
    }

    @Override
    protected boolean isAsync() {
        return false;
    }

    @Override
    public String getName() {
        return "AppMonitorInitTask";
    }
    @Override
    protected boolean isBlocking() {
        return true;
    }
}
