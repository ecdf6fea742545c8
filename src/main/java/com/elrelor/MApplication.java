/*
 * Application subclass that sets up startup work and the service registry. Once the base context
 * is attached, it starts or registers three tasks directly. Its overrides of the BaseApplication
 * hooks then build the AppConfig, queue init tasks on InitManager and register service
 * implementations with Framework. FeatureFlags.ytEnabled gates both the EmptyListStartup task and
 * the YT service, so the two switch on and off together.
 */
package com.elrelor;

import app.init.tasks.AppInitializer;

import startup.EmptyListStartup;
import startup.tasks.AppConfigTask;
import startup.tasks.AppMonitorTask;
import startup.tasks.MusicScanTask;
import startup.tasks.ReviewPromptTask;

import android.content.Context;

import app.init.tasks2.NotificationSessionTask;

import coreinit.CoreInitTask;
import modules.ModuleInitTask;
import setup.SetupTask;

import com.galvalia.app.youtube.api.YTServiceImpl;
import com.galvalia.app.youtube.music.api.YTMusicServiceImpl;
import com.galvalia.music.base.api.MusicServiceImpl;
import com.galvalia.phone.safe.folder.api.VaultServiceImpl;
import com.elrelor.api.DownloadServiceImpl;
import com.elrelor.api.FeatureServiceImpl;
import com.torlabex.browser.api.BrowserServiceImpl;
import com.torlabex.whatsapp.lock.api.ProtectServiceImpl;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.FeatureFlags;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.application.AppConfig;
import com.dalmelia.library.base.init.InitManager;

import baseapp.BaseApplication;

public class MApplication extends BaseApplication {
    @Override
    protected void attachBaseContext(Context base) {
        // super runs first so the base context is in place before the tasks below are handed this
        // application.
        super.attachBaseContext(base);

        new AppConfigTask(this).start();
        new NotificationSessionTask(this).register();
        new MusicScanTask(this).start();
    }

    @Override
    protected AppConfig createAppConfig() {
        AppConfig.Builder builder = new AppConfig.Builder();
        // Reads two color resources, the accent color first and the player text color second, so
        // resources must be usable at this point.
        builder.setColors(getResources().getColor(R.color.colorAccent), getResources().getColor(R.color.playerTextColor));
        builder.setAppCredentials("YOUR_APP_KEY", "YOUR_APP_SECRET");
        return builder.build();
    }

    @Override
    public boolean isDebugMode() {
        return ThreadUtils.isDebugMode(this);
    }

    /**
     * Left empty: nothing runs here after initialization.
     */
    @Override
    protected void onPostInit() {
    }

    @Override
    protected void registerInitTasks() {
        // super comes first so that base-class tasks are added to InitManager ahead of the ones
        // below.
        super.registerInitTasks();

        InitManager.addTask(new CoreInitTask(this));
        InitManager.addTask(new AppMonitorTask(this));
        InitManager.addTask(new ReviewPromptTask(this));
        InitManager.addTask(new AppInitializer(this));
        InitManager.addTask(new SetupTask(this));
        InitManager.addTask(new ModuleInitTask(this));
        // EmptyListStartup is added only when FeatureFlags.ytEnabled is true, the same flag that
        // gates YTServiceImpl in registerServices().
        if (FeatureFlags.ytEnabled) {
            InitManager.addTask(new EmptyListStartup(this));
        }
    }

    @Override
    protected void registerServices() {
        super.registerServices();
        // Each call maps one Framework.ServiceType to one implementation instance created here.
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        Framework.register(Framework.ServiceType.DOWNLOAD, new DownloadServiceImpl());
        Framework.register(Framework.ServiceType.BROWSER, new BrowserServiceImpl());
        Framework.register(Framework.ServiceType.PROTECT, new ProtectServiceImpl());
        Framework.register(Framework.ServiceType.VAULT, new VaultServiceImpl());
        Framework.register(Framework.ServiceType.MUSIC, new MusicServiceImpl());

        // The YT music service is registered under a name rather than a type, and unlike the YT
        // service it does not depend on FeatureFlags.ytEnabled.
        Framework.registerNamed("ytm_service", new YTMusicServiceImpl());
        if (FeatureFlags.ytEnabled) {
            Framework.register(Framework.ServiceType.YT, new YTServiceImpl());
        }
    }
}
