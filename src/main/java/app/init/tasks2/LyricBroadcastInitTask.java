/*
 * Wires the floating lyrics window to broadcasts and to the app's player. In the main process the
 * constructor registers two non-exported receivers: one for lyric toggle, status and screen
 * events, and one for lyric settings changes. It also adds a player listener that pushes the
 * current song and position into MediaMetadataMonitor. Both run and the settings receiver call
 * initSessionMonitor on that monitor.
 */
package app.init.tasks2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.widget.Toast;

import com.galvalia.app.admob.util.AdUtil;
import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.ui.LyricSettingActivity;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.SystemReceiverRegistry;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.init.InitTask;

import app.lyrics.desktop.DesktopLyricManager;
import app.lyrics.desktop.LyricNotificationHelper;
import app.lyrics.desktop.MediaMetadataMonitor;
import app.resources.StringIds;
import config.MusixmatchConfig;
import network.NetworkChecker;
import player.PlaybackListenerAdapter;
import status.FakeStatusChecker;

class LyricBroadcastInitTask extends InitTask {
    public LyricBroadcastInitTask(Context context) {
        super(context);

        if (ThreadUtils.isMainProcess(context)) {
            LyricBroadcastReceiver lyricReceiver = new LyricBroadcastReceiver();
            IntentFilter lyricFilter = new IntentFilter();
            // Action strings are matched exactly. The toggle actions are spelled "okseret", while
            // the status action uses "torlabex".
            lyricFilter.addAction("com.okseret.action.toggle.lyric");
            lyricFilter.addAction("com.torlabex.action.lyric.status.changed");
            lyricFilter.addAction("com.okseret.action.toggle.lyric.self");
            // System actions are registered through SystemReceiverRegistry.toInnerAction, and onReceive compares against
            // the same mapped strings.
            lyricFilter.addAction(SystemReceiverRegistry.toInnerAction(Intent.ACTION_SCREEN_ON));
            lyricFilter.addAction(SystemReceiverRegistry.toInnerAction(Intent.ACTION_SCREEN_OFF));
            lyricFilter.addAction(SystemReceiverRegistry.toInnerAction(Intent.ACTION_USER_PRESENT));
            lyricFilter.addAction(SystemReceiverRegistry.toInnerAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            // With RECEIVER_NOT_EXPORTED, the platform delivers to this receiver only broadcasts
            // sent from within this app.
            context.registerReceiver(lyricReceiver, lyricFilter, Context.RECEIVER_NOT_EXPORTED);
            // The registry relays the system actions above as their inner actions.
            SystemReceiverRegistry.registerReceiver("lyric");

            LyricSettingsReceiver settingsReceiver = new LyricSettingsReceiver();
            IntentFilter settingsFilter = new IntentFilter();
            settingsFilter.addAction("com.torlabex.action.lyric.settings.changed");
            // The same non-exported rule applies, so the settings action must be sent by the app
            // itself.
            context.registerReceiver(settingsReceiver, settingsFilter, Context.RECEIVER_NOT_EXPORTED);

            // The app's own player hands each song it plays or pauses, at its play position, to
            // the metadata monitor, which the floating lyrics window reads; the end of a seek's
            // loading hands the new position on while it plays.
            MediaPlayer.getInstance().addPlayerListener(new PlaybackListenerAdapter() {
                @Override
                public void onPlay(MusicItemInfo item) {
                    updateMetadata(item, true);
                }

                @Override
                public void onPause(MusicItemInfo item) {
                    updateMetadata(item, false);
                }

                @Override
                public void onLoadingStatusChanged(boolean isLoading) {
                    // Only the end of loading, while playing and with a current item, is
                    // forwarded; the start of loading, or an end while paused, sends nothing.
                    if (!isLoading && MediaPlayer.getInstance().isPlaying() && MediaPlayer.getInstance().getCurrentItem() != null) {
                        updateMetadata(MediaPlayer.getInstance().getCurrentItem(), true);
                    }
                }
            });
        }
    }

    /**
     * Builds a Metadata from the item and stamps it with the player's current position and the
     * SystemClock.elapsedRealtime moment it was read, so the pair records where playback stood and
     * when.
     */
    private static void updateMetadata(MusicItemInfo item, boolean isPlaying) {
        Metadata metadata = new Metadata(item);
        metadata.position = MediaPlayer.getInstance().getCurrentPosition();
        metadata.timestamp = SystemClock.elapsedRealtime();
        metadata.isPlaying = isPlaying;
        MediaMetadataMonitor.getInstance().updateMetadata(metadata, isPlaying);
    }

    @Override
    protected void run(TaskRuntime runtime) {
        // Starts the session monitor when the task runs; the settings receiver repeats this call
        // whenever FakeStatusChecker.isGranted holds.
        MediaMetadataMonitor.getInstance().initSessionMonitor(context);
    }

    @Override
    protected boolean isAsync() {
        return true;
    }

    private static class LyricBroadcastReceiver extends BroadcastReceiver {
        /**
         * Returns true when NetworkChecker.hasOverlayPermission reports the permission. Otherwise
         * it shows a tip toast, opens LyricSettingActivity and returns false.
         */
        private boolean ensureLyricPermission(Context context) {
            boolean hasPermission = NetworkChecker.hasOverlayPermission(context);
            if (hasPermission) {
                return true;
            }

            Toast.makeText(Framework.getContext(), StringIds.LYRIC_PERMISSION_TIP, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(context, LyricSettingActivity.class);
            // A receiver's context is not an Activity, and the platform requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return false;
        }

        private void preloadAd(Context context) {
            // Ads are preloaded only when both MusixmatchConfig.isEnabled and the framework's ad
            // switch are on.
            boolean enabled = MusixmatchConfig.isEnabled(context);
            if (!enabled) {
                return;
            }

            if (Framework.getConfig().isAdEnabled()) {
                AdUtil.preloadAppOnAd(context, false);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            SLogger.d("[LyricBroadcastReceiver]receive action, action: " + intent.getAction());
            // At most one branch runs per broadcast, chosen by comparing the action with each
            // string in turn; an action that matches none is only logged above.
            if ("com.okseret.action.toggle.lyric".equals(intent.getAction())) {
                // This toggle action skips the overlay-permission check that the self variant
                // performs.
                DesktopLyricManager.getInstance().toggleWindow();
            } else if ("com.okseret.action.toggle.lyric.self".equals(intent.getAction())) {
                boolean hasPermission = ensureLyricPermission(context);
                // intent to open lyrics permission setting page
                if (!hasPermission) {
                    return;
                }

                // intent to show lyrics
                DesktopLyricManager.getInstance().toggleWindow();
                // After toggling, the player is asked to refresh its notification through the
                // update action.
                context.sendBroadcast(MediaPlayer.createActionIntent(context, "com.torlabex.action.music.notification.update"));
            } else if (SystemReceiverRegistry.toInnerAction(Intent.ACTION_SCREEN_OFF).equals(intent.getAction())) {
                // Screen off only refreshes the window, while screen on and user present both call
                // refreshForPlayer(true).
                DesktopLyricManager.getInstance().refreshWindow();
            } else if ("com.torlabex.action.lyric.status.changed".equals(intent.getAction())) {
                LyricNotificationHelper.updateNotification(context);
            } else if (SystemReceiverRegistry.toInnerAction(Intent.ACTION_USER_PRESENT).equals(intent.getAction())) {
                DesktopLyricManager.getInstance().refreshForPlayer(true);
            } else if (SystemReceiverRegistry.toInnerAction(Intent.ACTION_SCREEN_ON).equals(intent.getAction())) {
                DesktopLyricManager.getInstance().refreshForPlayer(true);
                // Screen on is the only event here that may also preload an ad.
                preloadAd(context);
            } else if (SystemReceiverRegistry.toInnerAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).equals(intent.getAction())) {
                // Closing system dialogs marks the app as not in the foreground on the lyric
                // manager.
                DesktopLyricManager.getInstance().setAppInForeground(false);
            }
        }
    }

    private static class LyricSettingsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The window refresh depends only on isAvailable, and the notification cancel only on
            // isEnabled. Each is read fresh on every broadcast.
            if (FakeStatusChecker.isGranted(context)) {
                MediaMetadataMonitor.getInstance().initSessionMonitor(context);
            }

            boolean disabled = !MusixmatchConfig.isAvailable(context);
            if (!disabled) {
                DesktopLyricManager.getInstance().refreshWindow();
            }

            // Cancelling needs the grant as well as a disabled setting, so without the grant the
            // notification is left as it is.
            if (FakeStatusChecker.isGranted(context) && !MusixmatchConfig.isEnabled(context)) {
                LyricNotificationHelper.cancelNotification(context);
            }
            SLogger.d("receive action, action: " + intent.getAction() + ", status: " + MusixmatchConfig.isEnabled(context));
        }
    }
}
