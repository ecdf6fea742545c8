/*
 * Base for home-screen music widgets that mirror the player's state into RemoteViews. Each
 * broadcast reaching onReceive is handled only while at least one instance of the widget exists.
 * It restarts a one-second progress timer unless the action is a pause or stop, and it schedules a
 * full redraw 200 ms later. Both jobs run on one shared main-thread Handler, keyed by message
 * codes unique to each class. bindAllViews fills the common controls and their click intents;
 * subclasses supply the layout, the track text and optional extras for progress ticks.
 */
package com.galvalia.music.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.galvalia.music.base.util.MusicPlayHelper;
import com.galvalia.music.widget.ui.WidgetPermissionActivity;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;

import config.MusixmatchConfig;
import network.NetworkChecker;

public abstract class AppWidgetBaseProvider extends AppWidgetProvider {
    /**
     * The codes are derived from the class name, which keeps the messages of different widget
     * subclasses apart on the single static handler. For example, a name hashing to -500 gives
     * timer code 500 and refresh code 501.
     */
    private final int timerMessageWhat = Math.abs(this.getClass().getName().hashCode());
    private final int refreshMessageWhat = timerMessageWhat + 1;

    /**
     * One handler serves all providers. The provider instance travels in msg.obj, so each message
     * calls back into the object that scheduled it.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AppWidgetBaseProvider provider = (AppWidgetBaseProvider) msg.obj;
            if (msg.what == provider.timerMessageWhat) {
               provider.pushProgressUpdate(Framework.getContext());
                // The timer reschedules itself only while playing. This forms a once-per-second
                // loop that ends on its own when playback stops.
                if (MediaPlayer.getInstance().isPlaying()) {
                    provider.scheduleTimer();
                }
            }

            if (msg.what == provider.refreshMessageWhat) {
                provider.pushFullUpdate(Framework.getContext());
            }
        }
    };

    /**
     * Each action gets its own request code, Math.abs(action.hashCode()), so the system keeps
     * separate PendingIntents for different buttons. FLAG_UPDATE_CURRENT refreshes the extras of
     * an existing one. MusicWidgetReceiver strips the "_inner" suffix again before forwarding
     * playback actions.
     */
    protected PendingIntent createActionIntent(Context context, String action) {
        Class<? extends MusicWidgetReceiver> widgetClass = MusicWidgetReceiver.class;
        ComponentName componentName = new ComponentName(context, widgetClass);
        Intent intent = new Intent();
        intent.setComponent(componentName);
        intent.putExtra("action", action + "_inner");
        intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, Math.abs(action.hashCode()), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private PendingIntent createPermissionIntent(Context context) {
        Intent intent = new Intent(context, WidgetPermissionActivity.class);
        return PendingIntent.getActivity(context, 1010, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Any mode other than the three known ones gets the same icon as list repeat.
     */
    private int getRepeatModeIcon() {
        int mode = PlayQueueManager.getInstance().getRepeatMode();
        switch (mode) {
            case PlayQueueManager.MODE_REPEAT_ONE:
                return DialogDrawables.repeatModeOneIcon;
            case PlayQueueManager.MODE_REPEAT_LIST:
                return DialogDrawables.repeatModeTwoIcon;
            case PlayQueueManager.MODE_ONCE:
                return DialogDrawables.repeatModeThreeIcon;
            default:
                return DialogDrawables.repeatModeTwoIcon;
        }
    }

    /**
     * A null or empty action counts as a stop and cancels the timer. Otherwise a substring match
     * on the pause and stop send actions decides.
     */
    private boolean isStopAction(String action) {
        if (TextUtils.isEmpty(action)) {
            return true;
        } else {
            return action.contains("com.torlabex.action.music.pause.send") || action.contains("com.torlabex.action.music.stop.send");
        }
    }

    private void scheduleTimer() {
        // Removing first keeps at most one pending tick per provider class, even when many
        // broadcasts arrive in a row.
        handler.removeMessages(timerMessageWhat);
        if (MediaPlayer.getInstance().isPlaying()) {
            handler.sendMessageDelayed(handler.obtainMessage(timerMessageWhat, this), 1000);
        }
    }

    private void pushFullUpdate(Context context) {
        // Builds fresh views and pushes them, through getWidgetComponent, to every instance of
        // this widget class.
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
        bindAllViews(context, remoteViews);
        pushViews(context, remoteViews);
    }

    private void pushViews(Context context, RemoteViews remoteViews) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            appWidgetManager.updateAppWidget(getWidgetComponent(context), remoteViews);
        } catch (Exception ex) {
            SLogger.e("update widget error", ex);
        }
    }

    private void pushProgressUpdate(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
        int duration = MediaPlayer.getInstance().getDuration();
        int currentPosition = MediaPlayer.getInstance().getCurrentPosition();
        // The progress bar takes the duration as its maximum and the position as its value, both
        // in the player's units.
        remoteViews.setProgressBar(DialogButtonIds.progressBar, duration, currentPosition, false);

        bindAllViews(context, remoteViews);
        // The subclass hook runs after the common views are bound, so it writes into the same
        // RemoteViews before the push.
        onBindExtraViews(context, remoteViews);
        pushViews(context, remoteViews);
    }

    private void bindAllViews(Context context, RemoteViews remoteViews) {

        bindTrackViews(context, remoteViews);

        // Tapping anywhere on the widget root opens the app's launch activity, with request code
        // 0.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(DialogButtonIds.widgetRoot, pendingIntent);

        MusicItemInfo musicItemInfo = MusicPlayHelper.getLastPlayed();
        // With no last-played item, only the title is set, to the app name. The cover, buttons,
        // progress and their click intents stay as the layout defines them.
        if (musicItemInfo == null) {
            remoteViews.setTextViewText(DialogButtonIds.titleText, ThreadUtils.getAppName(context));
            return;
        }

        // 更新背景和封面
        Bitmap coverBitmap = AppWidgetUtil.getCoverBitmap(context, musicItemInfo);
        if (coverBitmap != null) {
            remoteViews.setImageViewBitmap(DialogButtonIds.coverImage, coverBitmap);
        } else {
            remoteViews.setImageViewResource(DialogButtonIds.coverImage, DialogDrawables.defaultCover);
        }
        // setInt calls setBackgroundResource on the root view with the skin chosen in
        // AppWidgetUtil.
        remoteViews.setInt(DialogButtonIds.widgetRoot, "setBackgroundResource", AppWidgetUtil.getBackgroundRes());

        boolean isPlaying = MediaPlayer.getInstance().isPlaying();
        remoteViews.setImageViewResource(DialogButtonIds.playPauseButton, isPlaying ? DialogDrawables.pauseIcon : DialogDrawables.playIcon);

        // Next and previous show disabled icons when the queue has no item in that direction;
        // their click intents are still set below.
        boolean hasNext = PlayQueueManager.getInstance().getNextItem() != null;
        remoteViews.setImageViewResource(DialogButtonIds.nextButton, hasNext ? DialogDrawables.nextEnabled : DialogDrawables.nextDisabled);

        boolean hasPrevious = PlayQueueManager.getInstance().getPreviousItem() != null;
        remoteViews.setImageViewResource(DialogButtonIds.previousButton, hasPrevious ? DialogDrawables.previousEnabled : DialogDrawables.previousDisabled);

        int duration = MediaPlayer.getInstance().getDuration();
        int currentPosition = MediaPlayer.getInstance().getCurrentPosition();
        remoteViews.setProgressBar(DialogButtonIds.progressBar, duration, currentPosition, false);

        // repeat mode
        remoteViews.setImageViewResource(DialogButtonIds.repeatModeButton, getRepeatModeIcon());

        boolean lyricsEnabled = MusixmatchConfig.isEnabled(context);
        remoteViews.setImageViewResource(DialogButtonIds.lyricsButton, lyricsEnabled ? DialogDrawables.lyricsOnIcon : DialogDrawables.lyricsOffIcon);
        // When hasOverlayPermission returns false, the lyrics button opens the permission screen
        // instead of sending the lyrics toggle.
        if (!NetworkChecker.hasOverlayPermission(context)) {
            remoteViews.setOnClickPendingIntent(DialogButtonIds.lyricsButton, createPermissionIntent(context));
        } else {
            remoteViews.setOnClickPendingIntent(DialogButtonIds.lyricsButton, createActionIntent(context, "com.torlabex.action.music.lyrics.toggle"));
        }
        remoteViews.setOnClickPendingIntent(DialogButtonIds.previousButton, createActionIntent(context, "com.torlabex.action.music.previous.receive"));
        remoteViews.setOnClickPendingIntent(DialogButtonIds.nextButton, createActionIntent(context, "com.torlabex.action.music.next.receive"));
        remoteViews.setOnClickPendingIntent(DialogButtonIds.playPauseButton, createActionIntent(context, "com.torlabex.action.music.toggle.receive"));

        remoteViews.setOnClickPendingIntent(DialogButtonIds.skinButton, createActionIntent(context, "com.torlabex.action.music.change.skin"));
        remoteViews.setOnClickPendingIntent(DialogButtonIds.repeatModeButton, createActionIntent(context, "com.torlabex.action.music.change.repeat.mode"));
    }

    protected abstract void bindTrackViews(Context context, RemoteViews remoteViews);

    /**
     * Defaults to this provider's own class, so each subclass addresses only its own widget
     * instances.
     */
    protected ComponentName getWidgetComponent(Context context) {
        return new ComponentName(context, this.getClass());
    }

    protected abstract int getLayoutId();

    /**
     * Called only on one-second progress ticks, after the common views are bound. The default does
     * nothing.
     */
    protected void onBindExtraViews(Context context, RemoteViews remoteViews) {
    }

    private boolean hasWidgetInstances(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(getWidgetComponent(context));
        // A null or empty id array means no widget of this class is placed, and onReceive then
        // ignores the broadcast.
        return appWidgetIds != null && appWidgetIds.length > 0;
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Pending ticks and refreshes for this class are dropped whenever instances are deleted,
        // and again when the last one is disabled.
        handler.removeMessages(refreshMessageWhat);
        handler.removeMessages(timerMessageWhat);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        handler.removeMessages(refreshMessageWhat);
        handler.removeMessages(timerMessageWhat);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super first dispatches the standard widget broadcasts, such as the one that leads to
        // onUpdate.
        super.onReceive(context, intent);
        if (!hasWidgetInstances(context)) {
            return;
        }

        SLogger.d("update app widget, action: " + intent.getAction() + ", component: " + this.getClass().getName());
        if (isStopAction(intent.getAction())) {
            handler.removeMessages(timerMessageWhat);
        } else {
            // 开始倒计时显示歌曲进度
            scheduleTimer();
        }

        // 延时刷新整个组件
        handler.removeMessages(refreshMessageWhat);
        // Each broadcast cancels the earlier pending refresh, so a burst of broadcasts within 200
        // ms yields a single full redraw.
        handler.sendMessageDelayed(handler.obtainMessage(refreshMessageWhat, this), 200);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // On this path each widget id gets its own views from bindAllViews; onBindExtraViews is
        // not called here.
        for (int appWidgetId : appWidgetIds) {
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), getLayoutId());
            bindAllViews(context, remoteViews);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
