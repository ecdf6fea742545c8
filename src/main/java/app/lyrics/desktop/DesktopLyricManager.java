/*
 * Decides which floating lyric window is on screen and when, as one shared instance for the
 * process. Every window change goes through applyWindowMode. It closes the old mode's window,
 * records the new mode, and shows that window only while the app is in the background or when a
 * reset is asked for. A private receiver feeds in foreground changes, lyric updates and dismiss
 * requests. toggleWindow flips the enabled flag, shows a toast, refreshes the notification and
 * opens or closes the window. canShowLyrics gates most of these paths on the current metadata and
 * the config flags.
 */
package app.lyrics.desktop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import prefs.PreferenceStore;

import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.request.LyricHelper;
import com.galvalia.music.base.util.MusicUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.window.PlayerWindowManager;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.application.AppStatusMonitor;

import network.NetworkChecker;

import app.resources.StringIds;

import config.MusixmatchConfig;

import app.lyrics.window.AlwaysShowLyricWindow;
import app.lyrics.window.DefaultLyricWindow;
import app.lyrics.window.DetailLyricWindow;
import app.lyrics.window.FullscreenLyricWindow;
import app.lyrics.window.LyricGuideWindow;
import app.lyrics.window.LyricWindow;

public class DesktopLyricManager {
    // Window modes
    private static final int KEY_DEFAULT = 0;
    private static final int KEY_ALWAYS_SHOW = 1;
    private static final int KEY_DETAIL = 2;
    private static final int KEY_AUTO_FULLSCREEN = 3;

    /**
     * Mode whose window is shown or was last shown. currentWindowController uses it to pick a
     * window, and applyWindowMode uses it to know which window to close before switching.
     */
    private int windowMode = KEY_DEFAULT;
    private static DesktopLyricManager instance;
    /**
     * Seeded from whether any activity is active when the instance is built. After that it is kept
     * current by the status broadcast and by setAppInForeground.
     */
    private boolean appInForeground = !AppStatusMonitor.getInstance().getActiveActivities().isEmpty();
    /**
     * applyWindowMode sets it to true when it forces fullscreen. updateForLyricsChange sets it
     * from whether the track lacks a valid lyric. Its only reader is refreshAfterPause.
     */
    private boolean pendingAutoShow = false;

    private DesktopLyricManager() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.app.status.changed");
        filter.addAction("com.torlabex.action.lyric.updated");
        filter.addAction("com.action.dismiss.music.lyric.window");
        // Registered once, when the instance is created, and not exported, so broadcasts from
        // other apps do not reach it.
        Framework.getContext().registerReceiver(new StatusReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);

        boolean firstShow = PreferenceStore.getBoolean("key_first_show_desktop_lyrics", true);
        if (firstShow) {
            windowMode = KEY_DEFAULT;
        }
    }

    /**
     * The first call builds the instance, which also registers the status receiver as a side
     * effect.
     */
    public static DesktopLyricManager getInstance() {
        if (instance == null) {
            synchronized (DesktopLyricManager.class) {
                if (instance == null) {
                    instance = new DesktopLyricManager();
                }
            }
        }
        return instance;
    }

    /**
     * Any mode value outside the four constants falls through to the default window.
     */
    private LyricWindow currentWindowController() {
        switch (windowMode) {
            case KEY_DETAIL:
                return DetailLyricWindow.getInstance();
            case KEY_ALWAYS_SHOW:
                return AlwaysShowLyricWindow.getInstance();
            case KEY_AUTO_FULLSCREEN:
                return FullscreenLyricWindow.getInstance();
            default:
                return DefaultLyricWindow.getInstance();
        }
    }

    private static boolean canDrawOverlay(Context context) {
        return NetworkChecker.hasOverlayPermission(context);
    }

    private boolean isCurrentPlayerSelf() {
        Metadata metadata = MediaMetadataMonitor.getInstance().getCurrentMetadata();
        return metadata != null && Framework.getContext().getPackageName().equals(metadata.player);
    }

    private static void showEnabledToast() {
        Toast.makeText(Framework.getContext(), StringIds.lyricEnabledToast, Toast.LENGTH_LONG).show();
    }

    private static void hideLyricsWindow() {
        DefaultLyricWindow.getInstance().dismiss();
    }

    private static void showDisabledToast() {
        Toast.makeText(Framework.getContext(), StringIds.lyricDisabledToast, Toast.LENGTH_LONG).show();
    }

    private class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Coming to the foreground closes the default or fullscreen window. Going to the
            // background reopens a window, keeping fullscreen if that was the mode and otherwise
            // asking for default. applyWindowMode may still turn a default request into
            // fullscreen.
            if ("com.action.app.status.changed".equals(intent.getAction())) {
                appInForeground = intent.getBooleanExtra("isForeground", false);
                if (appInForeground && canShowLyrics(context) && (windowMode == KEY_DEFAULT || windowMode == KEY_AUTO_FULLSCREEN)) {
                    currentWindowController().dismiss();
                }
                if (!appInForeground && canShowLyrics(context) && MusicUtils.isAllowed(Framework.getContext())) {
                    setWindowMode(windowMode == KEY_AUTO_FULLSCREEN ? KEY_AUTO_FULLSCREEN : KEY_DEFAULT);
                }
            }
            // A lyric update only matters while fullscreen is the mode; it resets to the default
            // mode at its reset position. Because of the else, the dismiss action is only checked
            // when this branch is not taken.
            if ("com.torlabex.action.lyric.updated".equals(intent.getAction())
                    && windowMode == KEY_AUTO_FULLSCREEN && canShowLyrics(context)) {
                resetWindowMode();
            } else if ("com.action.dismiss.music.lyric.window".equals(intent.getAction())) {
                FullscreenLyricWindow.getInstance().dismiss();
            }
        }
    }

    /**
     * Runs from toggleWindow when lyrics are off. It passes resetLocation true, so the fullscreen
     * override is skipped and the window is shown even in the foreground. In the foreground, the
     * last step of applyWindowMode then closes the default window again.
     */
    private void enableLyricsWindow() {
        MusixmatchConfig.setEnabled(Framework.getContext(), true);
        ThreadUtils.post(DesktopLyricManager::showEnabledToast);
        if (!isCurrentPlayerSelf()) {
            LyricNotificationHelper.updateNotification(Framework.getContext());
        }
        if (MusicUtils.isAllowed(Framework.getContext()) && NetworkChecker.hasOverlayPermission(Framework.getContext())) {
            applyWindowMode(KEY_DEFAULT, true);
        }
    }

    /**
     * For this app's own playback, only the enabled flag counts, unless the current item came from
     * another app. For other players, the config must also report lyrics as available.
     */
    public boolean canShowLyrics(Context context) {
        Metadata metadata = MediaMetadataMonitor.getInstance().getCurrentMetadata();
        if (metadata == null) {
            return false;
        }

        if (!metadata.isMusic()) {
            return false;
        }

        if (metadata.isSelfPlay()) {
            MusicItemInfo info = MediaPlayer.getInstance().getCurrentItem();
            if (info != null && info.fromOuterApp) {
                return false;
            }
            return MusixmatchConfig.isEnabled(context);
        }

        boolean enabled = MusixmatchConfig.isEnabled(context);
        return enabled && MusixmatchConfig.isAvailable(context);
    }

    public void disableLyricsWindow() {
        MusixmatchConfig.setEnabled(Framework.getContext(), false);
        ThreadUtils.post(DesktopLyricManager::showDisabledToast);
        if (!isCurrentPlayerSelf()) {
            LyricNotificationHelper.updateNotification(Framework.getContext());
        }
        currentWindowController().dismiss();
        // The guide appears once: the first disable shows it and clears the flag, so later
        // disables skip it.
        if (SharePreferenceManager.showGuide("key_desktop_lyrics_tip", true)) {
            LyricGuideWindow.getInstance().show();
            SharePreferenceManager.markGuide("key_desktop_lyrics_tip", false);
        }
    }

    /**
     * Only closes the current window; nothing reopens it here, so it stays closed until
     * applyWindowMode runs again.
     */
    public void refreshWindow() {
        currentWindowController().dismiss();
    }

    /**
     * Always closes the default window, whatever the current mode, through a ThreadUtils post.
     */
    public void postHideLyrics() {
        ThreadUtils.post(DesktopLyricManager::hideLyricsWindow);
    }

    public void setAppInForeground(boolean isForeground) {
        appInForeground = isForeground;
    }

    /**
     * Re-applies the current mode only when lyrics can show, overlay drawing is permitted and
     * MusicUtils allows it. reset decides placement and whether the fullscreen override is
     * skipped.
     */
    public void refreshForPlayer(boolean reset) {
        if (!canShowLyrics(Framework.getContext()) || !canDrawOverlay(Framework.getContext()) || !MusicUtils.isAllowed(Framework.getContext())) {
            return;
        }
        applyWindowMode(windowMode, reset);
    }

    public void refreshAfterPause() {
        if (!NetworkChecker.hasOverlayPermission(Framework.getContext())) {
            return;
        }
        // After an automatic fullscreen switch, this asks for the default mode. Because
        // resetLocation is false, applyWindowMode may force fullscreen again if the lyric is still
        // supported.
        int mode = pendingAutoShow ? KEY_DEFAULT : windowMode;
        applyWindowMode(mode, false);
    }

    public void setWindowMode(int mode) {
        applyWindowMode(mode, false);
    }

    public void applyWindowMode(int mode, boolean resetLocation) {
        if (!NetworkChecker.hasOverlayPermission(Framework.getContext())) {
            return;
        }

        Metadata metadata = MediaMetadataMonitor.getInstance().getCurrentMetadata();
        if (metadata == null) {
            SLogger.w("have not get metadata");
            return;
        }

        // Example: mode DEFAULT, resetLocation false, and a lyric that is supported and not
        // ignored. mode becomes AUTO_FULLSCREEN and pendingAutoShow becomes true. Below, the
        // default window is closed and, in the background, the fullscreen window is shown.
        if (!resetLocation && LyricHelper.isSupported(metadata) && !LyricHelper.isIgnored(metadata)) {
            pendingAutoShow = true;
            mode = KEY_AUTO_FULLSCREEN;
        }

        // Each of the four checks closes the old mode's window only when the mode really changes.
        // Re-applying the same mode keeps the window and only calls show again.
        if (windowMode == KEY_DEFAULT && mode != KEY_DEFAULT) {
            DefaultLyricWindow.getInstance().dismiss();
        }

        if (windowMode == KEY_DETAIL && mode != KEY_DETAIL) {
            DetailLyricWindow.getInstance().dismiss();
        }

        // An always-show window is closed when switching to any other mode.
        if (windowMode == KEY_ALWAYS_SHOW && mode != KEY_ALWAYS_SHOW) {
            AlwaysShowLyricWindow.getInstance().dismiss();
        }

        if (windowMode == KEY_AUTO_FULLSCREEN && mode != KEY_AUTO_FULLSCREEN) {
            FullscreenLyricWindow.getInstance().dismiss();
        }

        windowMode = mode;
        // In the foreground nothing is shown unless a reset is requested. PlayerWindowManager is
        // refreshed only when a window was shown.
        if (!appInForeground || resetLocation) {
            currentWindowController().show(resetLocation);
            PlayerWindowManager.getInstance().refresh();
        }

        // The default window never stays visible while the app is in the foreground, even right
        // after a reset show above.
        if (appInForeground && windowMode == KEY_DEFAULT) {
            currentWindowController().dismiss();
        }
    }

    public void resetWindowMode() {
        applyWindowMode(KEY_DEFAULT, true);
    }

    public void updateForLyricsChange() {
        Metadata metadata = MediaMetadataMonitor.getInstance().getCurrentMetadata();
        // Fullscreen is requested either way; the flag only changes what a later refreshAfterPause
        // asks for.
        pendingAutoShow = !LyricHelper.hasValidLyric(metadata);
        setWindowMode(KEY_AUTO_FULLSCREEN);
    }

    public void toggleWindow() {
        // The persisted enabled flag, not the visible window, decides which way the toggle goes.
        boolean enabled = MusixmatchConfig.isEnabled(Framework.getContext());
        if (!enabled) {
            enableLyricsWindow();
        } else {
            disableLyricsWindow();
        }
    }
}
