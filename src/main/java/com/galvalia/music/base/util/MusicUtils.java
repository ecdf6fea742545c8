/*
 * Gathers static helpers used across the music screens: sharing files through FileProvider chooser
 * intents, writing song metadata and cover changes to the music database and announcing them with
 * broadcasts, blurring bitmaps off the main thread, converting a song to MP3 with an ffmpeg shell
 * command, formatting durations and dates, building image paths, and routing search intents.
 * Database writes go through MusicDbHelper with a selection built by AlbumArtistDao, after which
 * an action broadcast tells listeners to refresh. convertToAudio and requestStringSync hold the
 * calling thread on a CountDownLatch until the work ends or a timeout passes. The class keeps no
 * fields of its own.
 */
package com.galvalia.music.base.util;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.PowerManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Pair;

import androidx.core.content.FileProvider;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.ui.view.MusicPlayHeaderView;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.AlbumArtistDao;
import com.torlabex.download.engine.db.DownloadProviderDao;
import com.torlabex.download.engine.db.DownloadProviderInfo;
import com.torlabex.download.engine.db.MediaStoreDao;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.download.engine.player.IPlayerDelegate;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.AutoPlaySettings;
import com.torlabex.download.engine.util.DownloadManager;
import com.torlabex.download.engine.util.ListSorter;
import com.torlabex.download.engine.util.LyricParsers;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.torlabex.whatsapp.sticker.util.MediaFileUtils;
import com.torlabex.whatsapp.sticker.util.ObjectCache;
import com.torlabex.whatsapp.sticker.util.UrlSigner;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.network.http.response.StringResponseHandler;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.filetype.FileTypeUtils;
import com.dalmelia.linux.ShellCommand;
import com.dalmelia.linux.ShellExecutor;

import config.RemoteConfig;
import country.CountryConfig;
import http.HttpClientHolder;
import app.music.metadata.AutoRecognizeHelper;
import player.PlayerUtils;
import app.resources.DrawableIds;
import app.resources.StringIds;
import toast.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class MusicUtils {
    /**
     * Delegates to LyricParsers.normalize; nothing else is done to the text.
     */
    public static String normalizeText(String text) {
        return LyricParsers.normalize(text);
    }

    /**
     * Sends the file as an ACTION_SEND stream through a chooser, grants read permission on its
     * content URI and attaches the share text with the app link.
     */
    public static void shareVideoFile(Context context, String path) {
        try {
            // The authority is the package name plus ".fileprovider"; FileProvider throws
            // IllegalArgumentException for a path outside its configured roots, which lands in the
            // catch below and shows the failure toast.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
            // The file's own type where its name tells it (a library song's is audio).
            String mimeType = FileTypeUtils.getMimeType(context, path);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mimeType == null ? "video/*" : mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, getShareText(context, StringIds.shareVideoText));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ThreadUtils.startActivitySafely(context, Intent.createChooser(intent, context.getString(StringIds.shareChooserTitle)));
        } catch (Exception e) {
            ToastUtils.error(Framework.getContext(), StringIds.shareFailed).show();
        }
    }

    /**
     * Shares a file of the device as the type its name tells (audio/mpeg for an .mp3), so a song
     * goes to the apps that take audio.
     */
    public static void shareLocalFile(Context context, String path) {
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
            String mimeType = FileTypeUtils.getMimeType(context, path);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mimeType == null ? "*/*" : mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ThreadUtils.startActivitySafely(context, Intent.createChooser(intent, context.getString(StringIds.shareChooserTitle)));
        } catch (Exception e) {
            ToastUtils.error(Framework.getContext(), StringIds.shareFailed).show();
        }
    }

    /**
     * Stores the poster on the item's row, mirrors the stored value into the passed object, then
     * broadcasts the cover change.
     */
    public static void updatePoster(Context context, MusicItemInfo musicItemInfo, String posterUrl) {
        ContentValues update = new ContentValues();
        update.put("poster", posterUrl);
        // A value that is neither an http(s) URL nor an existing file is stored as empty, e.g. a
        // deleted local image path clears the poster; posterUrl must not be null here, since
        // startsWith is called on it.
        if (!posterUrl.startsWith("http") && !FileTypeUtils.isFileExists(context, posterUrl)) {
            update.put("poster", "");
        }
        MusicDbHelper.updateMusicItemById(context, musicItemInfo.id, update);

        // The object gets what was stored, possibly empty, so it agrees with the database row.
        musicItemInfo.poster = update.getAsString("poster");

        // The broadcast carries posterUrl as passed, not the possibly cleared stored value.
        broadcastCoverChanged(context, musicItemInfo, posterUrl);
    }

    /**
     * Writes the edited metadata of one song to every row matched by
     * AlbumArtistDao.buildItemSelection, shows a success toast, announces the change and queues a
     * background lookup of the song's missing info. A null item does nothing.
     */
    public static void saveMusicInfo(Context context, MusicItemInfo musicItemInfo) {
        if (musicItemInfo == null) {
            return;
        }

        ContentValues update = new ContentValues();
        update.put("track", musicItemInfo.getTrack());
        update.put("singer", musicItemInfo.getArtist());
        update.put("album_name", musicItemInfo.albumName);
        update.put("artist_id", musicItemInfo.thirdArtistId);
        update.put("album_id", musicItemInfo.thirdAlbumId);
        update.put("third_track_id", musicItemInfo.thirdTrackId);
        update.put("release_date", musicItemInfo.releaseDate);
        boolean posterUpdated = false;
        // Poster and YouTube id are written only when non-empty, so an empty value keeps what the
        // row already holds; posterUpdated records whether the cover broadcast is needed
        // afterwards.
        if (!TextUtils.isEmpty(musicItemInfo.getPosterUrl())) {
            update.put("poster", musicItemInfo.getPosterUrl());
            posterUpdated = true;
        }
        if (!TextUtils.isEmpty(musicItemInfo.ytVideoId)) {
            update.put("yt_video_id", musicItemInfo.ytVideoId);
        }
        // Marks the matched rows as having edited metadata; applyMetadata sets the same flag.
        update.put("metadata_updated", 1);
        Pair<String, String[]> pair = AlbumArtistDao.buildItemSelection(musicItemInfo);
        MusicDbHelper.updateMusicItems(context, pair.first, pair.second, update);

        ToastUtils.success(Framework.getContext(), StringIds.metadataSaved).show();

        Intent songInfoChanged = new Intent();
        songInfoChanged.setAction("com.torlabex.action.music.info.changed");
        // The item rides under both "musicItemInfo" and "source"; the broadcast in applyMetadata
        // carries only "source".
        songInfoChanged.putExtra("musicItemInfo", musicItemInfo);
        songInfoChanged.putExtra("source", musicItemInfo);
        songInfoChanged.putExtra("confirmChanged", true);
        songInfoChanged.setPackage(context.getPackageName());
        // The same intent goes out first through LocalBroadcastManager and, 200 ms later, as a
        // system broadcast limited to this package by setPackage, so receivers registered either
        // way get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(songInfoChanged);
        ThreadUtils.postDelayed(() -> sendBroadcastIntent(context, songInfoChanged), 200L);

        if (posterUpdated) {
            broadcastCoverChanged(context, musicItemInfo, musicItemInfo.getPosterUrl());
        }

        // updateSongRecord runs AutoRecognizeHelper.fillMissingInfo for the item's id on a
        // TaskExecutor thread, after the database write above.
        TaskExecutor.execute(() -> updateSongRecord(musicItemInfo));
    }

    /**
     * Applies recognized track and artist to the matching rows, leaving a field alone when its
     * metadata value is empty, and sends one local info-changed broadcast; unlike saveMusicInfo it
     * shows no toast, sends no delayed system broadcast and starts no background lookup.
     */
    public static void applyMetadata(Context context, MusicItemInfo musicItemInfo, Metadata metadata) {
        ContentValues update = new ContentValues();
        if (!TextUtils.isEmpty(metadata.track)) {
            update.put("track", metadata.track);
        }
        if (!TextUtils.isEmpty(metadata.artist)) {
            update.put("singer", metadata.artist);
        }
        update.put("metadata_updated", 1);
        Pair<String, String[]> pair = AlbumArtistDao.buildItemSelection(musicItemInfo);
        MusicDbHelper.updateMusicItems(context, pair.first, pair.second, update);

        Intent songInfoChanged = new Intent();
        songInfoChanged.setAction("com.torlabex.action.music.info.changed");
        songInfoChanged.putExtra("source", musicItemInfo);
        songInfoChanged.putExtra("confirmChanged", true);
        songInfoChanged.setPackage(context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(songInfoChanged);
    }

    /**
     * Local broadcast only, limited to this package; receivers read the item from "source" and the
     * new cover from "newPosterUrl".
     */
    public static void broadcastCoverChanged(Context context, MusicItemInfo musicItemInfo, String newPosterUrl) {
        Intent changed = new Intent();
        changed.setAction("com.torlabex.action.song.cover.changed");
        changed.putExtra("source", musicItemInfo);
        changed.putExtra("newPosterUrl", newPosterUrl);
        changed.setPackage(context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(changed);
    }

    /**
     * A recycled bitmap is handed straight back to the callback on the caller's thread; otherwise
     * the blur runs on a TaskExecutor thread and the callback runs later on the UI thread.
     */
    public static void blurBitmap(Context context, Bitmap bitmap, int radius, BitmapCallback callback) {
        if (bitmap.isRecycled()) {
            callback.accept(bitmap);
            return;
        }
        TaskExecutor.execute(() -> blurInBackground(bitmap, context, radius, callback), true);
    }

    /**
     * 更新歌单歌曲个数
     */
    public static void updatePlaylistSongCount(String playListId, int songCount) {
        // The write happens on a TaskExecutor thread; updatePlaylistCount decides whether it takes
        // effect.
        TaskExecutor.execute(() -> updatePlaylistCount(playListId, songCount));
    }

    /**
     * Switches the player to FLOAT mode and returns true only when all of these hold, checked in
     * order: a current item exists, PlayerUtils.isEnabled() is false, nothing is being cast, a
     * video is playing, a YouTube video is allowed only if the config supports background YouTube
     * playback, and AutoPlaySettings allows the float window. Every other case returns false
     * without changing the player.
     */
    public static boolean tryEnterFloatMode(Activity activity) {
        if (MediaPlayer.getInstance().getCurrentItem() == null) {
            return false;
        }
        if (PlayerUtils.isEnabled()) {
            return false;
        }
        if (MediaPlayer.getInstance().isCasting()) {
            return false;
        }
        if (MediaPlayer.getInstance().isVideoMode() && MediaPlayer.getInstance().isPlaying()) {
            if (MediaPlayer.getInstance().isVideoMode() && MediaPlayer.getInstance().isYoutubeVideo() && !Framework.getConfig().supportYTPlayBackground()) {
                return false;
            }
            if (!AutoPlaySettings.canShowFloatWindow(activity)) {
                return false;
            }
            MediaPlayer.getInstance().switchPlayModeSimple(IPlayerDelegate.PlayMode.FLOAT);
            return true;
        }

        return false;
    }

    /**
     * Conversion is done by TSongInfo.convert2MusicItemInfo; a null song throws.
     */
    public static MusicItemInfo toMusicItemInfo(TSongInfo song) {
        return song.convert2MusicItemInfo();
    }

    /**
     * Converts a song's file to MP3 with ffmpeg, copies the result to the gallery, records it as a
     * download and returns the saved path, or null when no input file is known or the saved file
     * is missing. It holds the calling thread until ffmpeg reports completion or 300 seconds pass.
     */
    public static String convertToAudio(Context context, MusicItemInfo musicItemInfo) {
        String inputPath = musicItemInfo.getLocalFilePath();
        // Without a local path the file is looked up in MediaStore, but only for a positive
        // deviceMediaId.
        if (inputPath == null && musicItemInfo.deviceMediaId > 0) {
            inputPath = MediaStoreDao.queryFilePath(context, musicItemInfo.deviceMediaId);
        }
        if (TextUtils.isEmpty(inputPath)) {
            return null;
        }

        // The output keeps the input's base name with the extension swapped, e.g. song.m4a becomes
        // song.mp3, inside the download directory chosen for the item's source URL.
        String outputDir = DownloadManager.getDownloadDir(context, musicItemInfo.sourceWebsiteUrl, 3);
        String outputFileName = buildMp3FileName(inputPath);
        File outputFile = new File(outputDir, outputFileName);

        // Both paths sit inside double quotes and pass through escapeShellArg first; -y overwrites
        // an existing output and -vn drops any video stream, so a video file yields audio only.
        StringBuffer cmd = new StringBuffer()
                .append("ffmpeg -y -i \"")
                .append(escapeShellArg(inputPath))
                .append("\" -f mp3 -vn \"")
                .append(escapeShellArg(outputFile.getAbsolutePath()) + "\"");
        // Released by onComplete; the calling thread waits on it below.
        CountDownLatch latch = new CountDownLatch(1);
        ShellExecutor.FFmpegCallback callback = new ShellExecutor.FFmpegCallback() {
            @Override
            public boolean isFinishLine(String log) {
                // A log line counts as the end of the run when it mentions "subtitle" or, once
                // trimmed, ends with "$".
                if (!TextUtils.isEmpty(log) && (log.contains("subtitle") || log.trim().endsWith("$"))) {
                    return true;
                }
                return false;
            }

            @Override
            public void onOutput(String log) {
                SLogger.d("convert to audio, output: " + log);
            }

            @Override
            public void onComplete(String extra, String cmd) {
                latch.countDown();
            }
        };
        ShellExecutor.execute(new ShellCommand(cmd.toString(), 120000), callback);
        try {
            // The wait ends at onComplete or after 300 seconds; a timeout or interrupt is ignored
            // and the method goes on to saveToGallery either way.
            latch.await(300, TimeUnit.SECONDS);
        } catch (Exception e) {
        }
        String outputSavedFile = MediaFileUtils.saveToGallery(outputFile.getAbsolutePath(), outputFile.getAbsolutePath());
        // Success is judged only by the saved file existing, not by how ffmpeg ended.
        if (!new File(outputSavedFile).exists()) {
            return null;
        }

        DownloadProviderDao.insert(context, context.getPackageName(), toDownloadInfo(musicItemInfo, outputSavedFile));

        return outputSavedFile;
    }

    /**
     * Draws the placeholder cover drawable into a new ARGB_8888 bitmap of the drawable's intrinsic
     * size; a drawable without an intrinsic size reports -1, for which Bitmap.createBitmap throws.
     */
    public static Bitmap createPlaceholderBitmap() {
        Drawable drawable = Framework.getContext().getDrawable(DrawableIds.placeholderCover);
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Replaces "." plus the extension with ".mp3", e.g. track.flac becomes track.mp3; with no
     * extension the name comes back unchanged.
     */
    private static String buildMp3FileName(String inputPath) {
        String filename = new File(inputPath).getName();
        String ext = FileTypeUtils.getExtension(inputPath);
        if (!TextUtils.isEmpty(ext)) {
            filename = filename.replace("." + ext, ".mp3");
        }

        return filename;
    }

    // Escapes the characters that keep a special meaning inside double quotes in a shell command
    private static String escapeShellArg(String value) {
        // The backslash is escaped first so that the backslashes added for the other characters
        // are not doubled, e.g. a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
    }

    /**
     * Copies the fields a download record needs from the song; the creation time is the moment of
     * the call and the file path is the one passed in, not the song's own.
     */
    public static DownloadProviderInfo toDownloadInfo(MusicItemInfo musicItemInfo, String localFilePath) {
        DownloadProviderInfo downloadItemInfo = new DownloadProviderInfo();
        downloadItemInfo.sourceWebsiteUrl = musicItemInfo.sourceWebsiteUrl;
        downloadItemInfo.title = musicItemInfo.title;
        downloadItemInfo.ytVideoId = musicItemInfo.ytVideoId;
        downloadItemInfo.localFilePath = localFilePath;
        downloadItemInfo.duration = musicItemInfo.getDurationOfMilliseconds();
        downloadItemInfo.createTimestamp = System.currentTimeMillis();

        downloadItemInfo.track = musicItemInfo.getTrack();
        downloadItemInfo.artist = musicItemInfo.getArtist();
        downloadItemInfo.album = musicItemInfo.albumName;
        downloadItemInfo.posterUrl = musicItemInfo.getPosterUrl();

        return downloadItemInfo;
    }

    /**
     * 0 gives an empty string; otherwise seconds are dropped and the rest split into hours and
     * minutes, e.g. 3,725,000 ms is 3725 s and 62 min, so hours 1 and minutes 2 go to the
     * hours-minutes string, while 59,000 ms gives minutes 0 with the minutes-only string.
     */
    public static String formatDuration(long duration) {
        if (duration == 0) {
            return "";
        }

        int totalSeconds = (int) (duration / 1000);
        int totalMinutes = totalSeconds / 60;
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        if (hours > 0) {
            return Framework.getContext().getString(StringIds.durationHoursMinutes, hours, minutes);
        } else {
            return Framework.getContext().getString(StringIds.durationMinutes, minutes);
        }
    }

    /**
     * Fills the string resource resId with one argument, the share link RemoteConfig builds from
     * the security code of ActivityUtils, turned into a share parameter, and the fixed
     * "app_support" and "app_share" values.
     */
    public static String getShareText(Context context, int resId) {
        String securityCode = ActivityUtils.getSecurityCode(context);
        return context.getString(resId, RemoteConfig.getShareLink(context, ActivityUtils.toShareParam(securityCode), "app_support", "app_share"));
    }

    /**
     * Checks run in a fixed order and the first hit wins: smart-downloaded, downloaded, any
     * non-empty local file path (also DOWNLOADED), downloading, pending, else UNKNOWN. So a song
     * with a local file reports DOWNLOADED even if it is also queued.
     */
    public static MusicItemInfo.DownloadStatus getDownloadStatus(MusicItemInfo musicItemInfo) {
        if (ListSorter.isSmartDownloaded(musicItemInfo)) {
            return MusicItemInfo.DownloadStatus.SMART_DOWNLOADED;
        } else if (ListSorter.isDownloaded(musicItemInfo)) {
            return MusicItemInfo.DownloadStatus.DOWNLOADED;
        } else if (!TextUtils.isEmpty(musicItemInfo.getLocalFilePath())) {
            return MusicItemInfo.DownloadStatus.DOWNLOADED;
        } else if (ListSorter.isDownloading(musicItemInfo)) {
            return MusicItemInfo.DownloadStatus.DOWNLOADING;
        } else if (ListSorter.isPending(musicItemInfo)) {
            return MusicItemInfo.DownloadStatus.PENDING;
        }
        return MusicItemInfo.DownloadStatus.UNKNOWN;
    }

    /**
     * Looks only at in-progress states and ignores finished downloads: DOWNLOADING before PENDING,
     * else UNKNOWN.
     */
    public static MusicItemInfo.DownloadStatus getDownloadingStatus(MusicItemInfo musicItemInfo) {
        if (ListSorter.isDownloading(musicItemInfo)) {
            return MusicItemInfo.DownloadStatus.DOWNLOADING;
        } else if (ListSorter.isPending(musicItemInfo)) {
            return MusicItemInfo.DownloadStatus.PENDING;
        }
        return MusicItemInfo.DownloadStatus.UNKNOWN;
    }

    public static int getHeaderHeight(Context context) {
        // Phones scale screen width by RATIO. Tablets use 40% of screen height instead, e.g. 2000
        // px gives 800.
        int height = (int) (ThreadUtils.getScreenWidth(context) * MusicPlayHeaderView.RATIO);
        boolean isTabletLayout = ThreadUtils.isTablet(context);
        if (isTabletLayout) {
            height = (int) (ThreadUtils.getScreenHeight(context) * 0.4f);
        }
        return height;
    }

    /**
     * Whichever bitmap is non-null goes to the callback, the blurred copy first; any exception the
     * callback throws is swallowed so it does not escape the UI-thread runnable.
     */
    private static void invokeCallback(BitmapCallback callback, Bitmap newBitmap, Bitmap originBitmap) {
        try {
            callback.accept(newBitmap != null ? newBitmap : originBitmap);
        } catch (Exception e) {
        }
    }

    /**
     * Works on a mutable ARGB_8888 copy, so the caller's bitmap is not changed; the copy is both
     * the blur input and, through copyTo, the output.
     */
    private static void blurInBackground(Bitmap bitmap, Context context, int radius, BitmapCallback callback) {
        Bitmap newBitmap = null;
        RenderScript rs = null;
        try {
            newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            rs = RenderScript.create(context);

            Allocation input = Allocation.createFromBitmap(rs, newBitmap);

            Allocation output = Allocation.createTyped(rs, input.getType());

            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setInput(input);
            // ScriptIntrinsicBlur accepts radii above 0 up to 25; a radius outside that range
            // throws, the catch swallows it and the callback receives the unblurred copy.
            script.setRadius(radius);
            script.forEach(output);

            output.copyTo(newBitmap);
        } catch (Exception e) {
        } finally {
            // The RenderScript context is destroyed whether or not the blur succeeded.
            if (rs != null) {
                rs.destroy();
            }
        }

        final Bitmap blurred = newBitmap;
        // If the copy failed, newBitmap is still null and invokeCallback falls back to the
        // original.
        ThreadUtils.runOnUiThread(() -> invokeCallback(callback, blurred, bitmap));
    }

    /**
     * Only the first playlist row with this YouTube playlist id is checked, and the count is
     * written only while that row's songCount is 0, so an existing count is not overwritten; the
     * update then hits every row with that id.
     */
    private static void updatePlaylistCount(String playListId, int songCount) {
        List<PlayListInfo> localPlayList = MusicDbHelper.queryPlayLists(Framework.getContext(), "yt_playlist_id=?", new String[]{playListId});
        if (!CollectionUtils.isEmpty(localPlayList) && localPlayList.get(0).songCount == 0) {
            ContentValues update = new ContentValues();
            update.put("number_songs", songCount);
            MusicDbHelper.updatePlayLists(Framework.getContext(), update, "yt_playlist_id=?", new String[]{playListId});
        }
    }

    /**
     * A missing PowerManager is reported as ignored, returning true.
     */
    public static boolean isBatteryOptimizationIgnored(Context context) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (power != null) {
            return power.isIgnoringBatteryOptimizations(context.getPackageName());
        } else {
            return true;
        }
    }

    /**
     * Lyrics for other players need notification access, through which their media sessions
     * are read.
     */
    public static boolean isAllowed(Context context) {
        return status.FakeStatusChecker.isGranted(context);
    }

    /**
     * AudioManager.isMusicActive reports music playback on the device from any app, not only this
     * player.
     */
    public static boolean isMusicPlaying(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isMusicActive();
    }

    /**
     * A system-wide sendBroadcast rather than a local one; the intent's package limits delivery to
     * this app.
     */
    private static void sendBroadcastIntent(Context context, Intent intent) {
        context.sendBroadcast(intent);
    }

    private static void updateSongRecord(MusicItemInfo musicItemInfo) {
        AutoRecognizeHelper.fillMissingInfo(Framework.getContext(), musicItemInfo.id);
    }

    /**
     * Empty input and any parse failure give "---". A value with a colon is read as a date with
     * hours and minutes, anything else as a date alone; both are read as UTC and shown as weekday,
     * month, day and time in the device's time zone.
     */
    public static String formatDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "---";
        }
        try {
            String pattern = "yyyy-MM-dd";
            if (date.contains(":")) {
                pattern = "yyyy-MM-dd HH:mm";
            }
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date parsed = sdf.parse(date);
            date = "" + DateFormat.format("E, MMM dd, HH:mm", parsed);
        } catch (Exception e) {
            date = "---";
        }

        return date;
    }

    /**
     * Codes found in the list keep their own name and any other falls back to
     * CountryConfig.defaultCountry, lower-cased either way, e.g. US gives res/img/country/us.webp.
     * The match is a substring test on the comma-joined list, and a null code throws.
     */
    public static String getCountryImagePath(String countryCode) {
        String imageUrl = String.format("res/img/country/%s.webp", (!"ae,ar,at,au,be,bg,bo,br,ca,ch,cl,co,cr,cz,de,dk,do,ec,ee,eg,es,fi,fr,gb,global,gr,gt,hk,hn,hu,id,ie,il,in,is,it,jp,kr,lt,lu,lv,ma,mx,my,ni,nl,no,nz,pa,pe,ph,pl,pt,py,ro,ru,sa,se,sg,sk,sv,th,tr,tw,ua,us,uy,vn,za".contains(countryCode.toLowerCase()) ? CountryConfig.defaultCountry.toLowerCase() : countryCode).toLowerCase());
        return UrlSigner.prependPath(imageUrl);
    }

    /**
     * Indexes above 25 wrap by modulo 25, e.g. 30 gives 5.webp; 25 itself and anything lower,
     * negatives included, pass unchanged.
     */
    public static String getRadioImagePath(int index) {
        int radioImageCount = 25;
        String imageUrl = String.format("res/img/radio/%s.webp", index > radioImageCount ? index % radioImageCount : index);
        return UrlSigner.prependPath(imageUrl);
    }

    /**
     * Same wrap with 20 images: 45 gives 5, while 20 stays 20.
     */
    public static String getThumbImagePath(int index) {
        int thumbImageCount = 20;
        String imageUrl = String.format("res/img/thumbs/%s.webp", index > thumbImageCount ? index % thumbImageCount : index);
        return UrlSigner.prependPath(imageUrl);
    }

    /**
     * Stores an intent back to the current top activity's class, with FLAG_ACTIVITY_CLEAR_TOP, in
     * ObjectCache under "artistRadioBackIntent"; with no top activity nothing is stored and any
     * earlier cached intent stays.
     */
    public static void setArtistRadioBackIntent(Context context) {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null) {
            Intent newIntent = new Intent(context, activity.getClass());
            newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ObjectCache.putCachedObject("artistRadioBackIntent", newIntent);
        }
    }

    /**
     * Opens the online search screen with no keyword and searchNow false, through
     * openSearchWithKeyword and openYtmSearch.
     */
    public static void openSearch(Context context) {
        openSearchWithKeyword(context, "");
    }

    public static void openSearchWithKeyword(Context context, String keyword) {
        openYtmSearch(context, keyword, false);
    }

    /**
     * Without YTM search support this goes to local music search with the keyword; otherwise to
     * openSearchWithKeyword.
     */
    public static void openSearchIfSupported(Context context, String keyword) {
        if (!Framework.getConfig().supportYTMSearch()) {
            openLocalSearchActivity(context, keyword, true);
            return;
        }
        openSearchWithKeyword(context, keyword);
    }

    /**
     * Local search with isMusic false, unlike the fallbacks of the online search methods, which
     * pass true.
     */
    public static void openLocalSearch(Context context, String keyword) {
        openLocalSearchActivity(context, keyword, false);
    }

    /**
     * When YTM search is unsupported it falls back to local music search, where searchNow follows
     * whether a keyword was given; otherwise the action is the YTM search screen when YTMApiParams
     * is available and the general online search screen when not.
     */
    public static void openYtmSearch(Context context, String keyword, boolean searchNow) {
        if (!Framework.getConfig().supportYTMSearch()) {
            openLocalSearchActivity(context, keyword, true);
            return;
        }
        final Intent intent = new Intent();
        intent.setAction(YTMApiParams.get().isAvailable() ? BaseConstants.getYTMSearchAction() : BaseConstants.getOnlineSearchAction());
        if (!TextUtils.isEmpty(keyword)) {
            intent.putExtra("keyword", keyword);
        }
        intent.putExtra("searchNow", searchNow);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(context.getPackageName());
        // A context that is not an Activity can only start an activity in a new task, hence
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * A non-empty keyword also sets searchNow to true so the search runs at once; the package
     * comes from Framework's context, not the one passed in.
     */
    public static void openLocalSearchActivity(Context context, String keyword, boolean isMusic) {
        final Intent intent = new Intent();
        intent.setAction(BaseConstants.getLocalSearchAction());
        if (!TextUtils.isEmpty(keyword)) {
            intent.putExtra("keyword", keyword);
            intent.putExtra("searchNow", true);
        }
        intent.putExtra("isMusic", isMusic);
        intent.setPackage(Framework.getContext().getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Holds the calling thread for up to 10 seconds and returns the body, or "" on failure,
     * timeout or an empty body. A response arriving after the timeout still writes ret[0], but it
     * is no longer read.
     */
    public static String requestStringSync(String url) {
        final String[] ret = new String[1];
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        HttpClientHolder.getInstance().newRequest().setUrl(url).enqueue(new StringResponseHandler() {
            @Override
            public boolean isCallbackOnMain() {
                return false;
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                ret[0] = content;
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(int statusCode, String error) {
                countDownLatch.countDown();
            }
        });
        try {
            countDownLatch.await(10, TimeUnit.SECONDS);
        } catch (Exception e) {

        }
        return TextUtils.isEmpty(ret[0]) ? "" : ret[0];
    }

    /**
     * Receives the blurred bitmap, or the original when the bitmap was recycled or the copy could
     * not be made.
     */
    public interface BitmapCallback {
        void accept(Bitmap bitmap);
    }
}
