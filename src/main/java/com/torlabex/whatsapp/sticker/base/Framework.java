package com.torlabex.whatsapp.sticker.base;

import android.app.Application;
import android.content.Context;

import com.dalmelia.library.base.application.AppStatusMonitor;
import com.torlabex.whatsapp.sticker.api.IAccountService;
import com.torlabex.whatsapp.sticker.api.IBrowserService;
import com.torlabex.whatsapp.sticker.api.IFeatureService;
import com.torlabex.whatsapp.sticker.api.IMusicService;
import com.torlabex.whatsapp.sticker.api.IProtectService;
import com.torlabex.whatsapp.sticker.api.ITmdbService;
import com.torlabex.whatsapp.sticker.api.IVaultService;
import com.torlabex.whatsapp.sticker.api.IYTService;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app-wide registry: the application context and the services that the application
 * registers at start.
 */
public final class Framework {
    public enum ServiceType {
        FEATURE, DOWNLOAD, BROWSER, PROTECT, VAULT, MUSIC, YT
    }

    private static Application sApplication;
    private static final Map<ServiceType, Object> sServices = new EnumMap<>(ServiceType.class);
    private static final Map<String, Object> sNamedServices = new ConcurrentHashMap<>();

    private Framework() {
    }

    /**
     * Called by the application before anything reads the context or the services.
     */
    public static void init(Application application) {
        sApplication = application;
        // Both follow the activities from the start.
        AppStatusMonitor.getInstance();
        ActivityTracker.getInstance();
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static Context getContext() {
        return sApplication;
    }

    public static synchronized void register(ServiceType type, Object service) {
        sServices.put(type, service);
    }

    public static void registerNamed(String name, Object service) {
        sNamedServices.put(name, service);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(String name) {
        return (T) sNamedServices.get(name);
    }

    public static synchronized Object getService(ServiceType type) {
        return sServices.get(type);
    }

    public static IFeatureService getConfig() {
        return (IFeatureService) getService(ServiceType.FEATURE);
    }

    public static IBrowserService getSiteManager() {
        return find(IBrowserService.class);
    }

    public static IProtectService getWhatsAppHelper() {
        return find(IProtectService.class);
    }

    public static IVaultService getVaultManager() {
        return find(IVaultService.class);
    }

    public static IMusicService getMusicService() {
        return find(IMusicService.class);
    }

    public static IYTService getMediaService() {
        return find(IYTService.class);
    }

    public static ITmdbService getTmdbService() {
        return find(ITmdbService.class);
    }

    public static IAccountService getAccountService() {
        return find(IAccountService.class);
    }

    /**
     * The first registered service, typed or named, that implements the given interface; null
     * when none does.
     */
    private static synchronized <T> T find(Class<T> type) {
        for (Object service : sServices.values()) {
            if (type.isInstance(service)) {
                return type.cast(service);
            }
        }
        for (Object service : sNamedServices.values()) {
            if (type.isInstance(service)) {
                return type.cast(service);
            }
        }
        return null;
    }
}
