/*
 * Manages each item's subtitle tracks, which are stored as WebVTT files at the paths
 * MediaPlayer.getSubtitleFile gives for each SubtitleIndex. Tracks arrive from a picked document,
 * a local or provider path found by auto-matching, remote cues, or a downloaded file. All except
 * remote cues are parsed by a SubtitleParser chosen from the extension or format, and every cue
 * write goes through writeVtt. writeVtt rewrites the file, enables the track in SubtitleSettings
 * and posts a SubtitleFileChangedEvent. Translation and time shifting read a track back with
 * readSubtitleEntries, change cue fields in place and write it again. removeSubtitle deletes a
 * track, moving SUB2 into SUB1 when both exist.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.galvalia.app.youtube.api.util.SubtitleCueUtils;
import com.galvalia.music.base.lyrics.request.GoogleTranslator;
import com.galvalia.music.base.ui.DownloadSubtitleActivity;
import com.google.android.gms.common.util.CollectionUtils;
import com.mpplay.tmdb.base.AbsTmdbMediaProvider;
import com.mpplay.tmdb.util.TmdbMediaProviderHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.SubtitleDbSync;
import com.torlabex.download.engine.event.SubtitleFileChangedEvent;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.SubtitleSettings;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.filetype.FileTypeUtils;

import app.base.ToolbarBaseActivity;
import app.cast2.CastSubtitleUtils;
import org.greenrobot.eventbus.EventBus;
import app.resources.StringIds;
import toast.ToastUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public abstract class SubtitleHelper {
    /**
     * Joins cue texts before translation and splits the translated reply, so applyTranslation
     * depends on one line per cue on both sides.
     */
    private static String NEWLINE = "\n";

    /**
     * Works only when the top activity is a ToolbarBaseActivity, because its startForResult routes
     * the chosen file back to onSubtitleFilePicked. Otherwise only a failure toast is shown. Any
     * type may be picked, and the format is checked afterwards from the extension.
     */
    public static void pickSubtitleFile(Context context, MusicItemInfo musicItemInfo, MediaPlayer.SubtitleIndex subtitleIndex) {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null && activity instanceof ToolbarBaseActivity) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*"); // 所有类型
            intent.addCategory(Intent.CATEGORY_OPENABLE);

            ToolbarBaseActivity baseActivity = (ToolbarBaseActivity) activity;
            baseActivity.startForResult(
                    Intent.createChooser(intent, context.getString(StringIds.choose_file)),
                    (requestCode, resultCode, data) -> onSubtitleFilePicked(context, musicItemInfo, subtitleIndex, requestCode, resultCode, data)
            );
        } else {
            ToastUtils.makeText(Framework.getContext(), StringIds.operation_failed).show();
        }
    }

    /**
     * Returns silently on cancel or when no URI comes back. The extension is read from the URI
     * string, so a content URI whose text has no extension gives an empty string and the
     * unsupported-format toast. The check is case-sensitive, so "SRT" is rejected.
     */
    private static void onSubtitleFilePicked(Context context, MusicItemInfo musicItemInfo, MediaPlayer.SubtitleIndex subtitleIndex, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri uri = data.getData();
        if (uri == null) {
            return;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        if (isSubtitleExtension(ext)) {
            // 保存字幕
            TaskExecutor.execute(() -> importPickedSubtitle(context, musicItemInfo, subtitleIndex, uri), true);
        } else {
            ToastUtils.makeText(Framework.getContext(), StringIds.unsupported_subtitle_format).show();
        }
    }

    /**
     * Translates the other track into this one. A target of SUB1 reads SUB0, and any other target,
     * SUB2 included, reads SUB1. Cue texts are sent in groups, and applyTranslation rewrites the
     * cues in place. The whole list, with translated and untranslated cues mixed, is then written
     * to the target track.
     */
    public static void translateSubtitle(Context context, MusicItemInfo musicItemInfo, String languageId, MediaPlayer.SubtitleIndex subtitleIndex) {
        // 翻译
        MediaPlayer.SubtitleIndex srcSubtitleIndex = subtitleIndex == MediaPlayer.SubtitleIndex.SUB1 ?
                MediaPlayer.SubtitleIndex.SUB0 :
                MediaPlayer.SubtitleIndex.SUB1;
        // An empty or missing source track ends the call without a toast.
        List<SubtitleCueUtils.SubtitleCue> subtitles = readSubtitleEntries(context, musicItemInfo, srcSubtitleIndex);
        if (CollectionUtils.isEmpty(subtitles)) {
            return;
        }

        // Holds only the result of the most recent group. The counters decide what happens next.
        boolean isTranslateSuccess = false;
        int groupNum = 0;
        int failedCount = 0;
        int successCount = 0;
        // 可以一次性翻译到2000个字符
        StringBuffer sb = new StringBuffer();
        List<SubtitleCueUtils.SubtitleCue> translateTmpList = new ArrayList<>();
        int i = 0;
        while (i < subtitles.size()) {
            try {
                SubtitleCueUtils.SubtitleCue cue = subtitles.get(i);
                sb.append(cue.text + NEWLINE);
                translateTmpList.add(cue);

                // 进行翻译
                if (i % 5 == 0 && URLEncoder.encode(sb.toString(), "UTF-8").length() >= 2000) {
                    isTranslateSuccess = applyTranslation(sb.toString(), languageId, translateTmpList, groupNum);
                    if (isTranslateSuccess) {
                        successCount++;
                    } else {
                        failedCount++;
                    }
                    // The translated texts are already stored in the shared cue objects, so
                    // clearing the buffer and temporary list here loses nothing.
                    sb = new StringBuffer();

                    // 翻译下一组
                    translateTmpList.clear();
                    groupNum++;

                    // 每5组保存一次
                    if (successCount > 0 && successCount % 5 == 0) {
                        writeVtt(context, musicItemInfo, subtitleIndex, subtitles, true);
                    }
                    // 连续3组都翻译失败，则认为失败了
                    if (successCount == 0 && failedCount > 2) {
                        break;
                    }
                }
            } catch (UnsupportedEncodingException e) {
            }
            // The index advances even when encoding throws, so that cue's text stays in the buffer
            // for the next group.
            i++;
        }

        // A track shorter than one group closed no group: it is sent whole here, and its result
        // counts as a group's.
        boolean singleGroup = groupNum == 0;
        if (singleGroup && applyTranslation(sb.toString(), languageId, translateTmpList, groupNum)) {
            successCount++;
        }

        // With no successful group, no cue was changed and the target file is left as it was.
        if (successCount == 0) {
            ThreadUtils.runOnUiThread(SubtitleHelper::showTranslateFailedToast);
            SLogger.du("translate subtitle failed", "languageId", languageId);
            return;
        }

        // The cues collected after the last closed group are sent too. The result is not
        // checked, so on failure these cues keep their source text.
        if (!singleGroup) {
            applyTranslation(sb.toString(), languageId, translateTmpList, groupNum);
        }

        // The final write uses noWaitRefresh false, so an active cast session reloads the item.
        writeVtt(context, musicItemInfo, subtitleIndex, subtitles, false);
        SLogger.du("translate subtitle success", "languageId", languageId);
    }

    private static void showTranslateFailedToast() {
        ToastUtils.makeText(Framework.getContext(), StringIds.translate_failed).show();
    }

    /**
     * Replaces cue texts only when the reply splits into exactly one line per cue, and otherwise
     * leaves every cue untouched and returns false. For example, three cues sent as "a\nb\nc\n"
     * need a reply such as "x\ny\nz". A cue whose own text holds a newline adds a line and fails
     * this count. split drops trailing empty strings, so a trailing newline in the reply does not
     * count.
     */
    private static boolean applyTranslation(String cueText, String toLang, List<SubtitleCueUtils.SubtitleCue> cues, int groupNum) {
        GoogleTranslator.TranslateResult result = GoogleTranslator.translate(cueText, toLang);
        if (result == null || TextUtils.isEmpty(result.text)) {
            SLogger.e("translate error, no result");
            return false;
        }

        String[] results = result.text.split(NEWLINE);
        if (results == null || results.length == 0) {
            SLogger.e("translate error, no result");
            return false;
        }

        if (results.length != cues.size()) {
            SLogger.e("translate result not match, result size: " + results.length + ", source size: " + cues.size());
            return false;
        }

        for (int i = 0; i < cues.size(); i++) {
            SubtitleCueUtils.SubtitleCue cue = cues.get(i);
            cue.text = results[i];
        }
        SLogger.d("translate success, group num: " + groupNum);
        return true;
    }

    /**
     * Fills SUB1 automatically. It skips music, items without a source id that are not local
     * files, and items whose SUB1 file already exists. Candidate paths come from SubtitleDbSync
     * for the item's source id.
     */
    public static void autoMatchSubtitle(Context context, MusicItemInfo musicItemInfo) {
        if (musicItemInfo.isMusic()) {
            return;
        }
        if (musicItemInfo.videoSourceId == 0 && !musicItemInfo.isLocalFile()) {
            return;
        }
        MediaPlayer.SubtitleIndex subtitleIndex = MediaPlayer.SubtitleIndex.SUB1;
        if (hasSubtitleFile(context, musicItemInfo, subtitleIndex)) {
            return;
        }

        List<String> filePaths = SubtitleDbSync.queryAllPaths(context, musicItemInfo.videoSourceId);
        if (CollectionUtils.isEmpty(filePaths)) {
            return;
        }

        String bestMatchPath = SubtitleHelper.findBestMatch(musicItemInfo, filePaths);
        if (!TextUtils.isEmpty(bestMatchPath)) {
            importSubtitleFromPath(context, musicItemInfo, subtitleIndex, bestMatchPath);
            SLogger.d("find best match subtitle, video: " + musicItemInfo.src + ", subtitle: " + bestMatchPath);
        }
    }

    /**
     * Compares the cleaned video name with each cleaned subtitle name. Only exactly equal names
     * pass the check before the distance, so the distance is always 0 and the first equal
     * candidate wins. For example, "/m/Movie.2020.1080p.x264.mkv" cleans to "Movie.2020", which
     * matches "Movie.2020.srt". The comparison is case-sensitive.
     */
    public static String findBestMatch(MusicItemInfo musicItemInfo, List<String> filePaths) {
        String videoName = musicItemInfo.src;
        if (CollectionUtils.isEmpty(filePaths) || TextUtils.isEmpty(videoName)) {
            return null;
        }

        videoName = new File(videoName).getName();
        videoName = cleanVideoName(videoName);
        int bestDistance = Integer.MAX_VALUE;
        File bestMatch = null;

        for (String filePath : filePaths) {
            if (!isSubtitleFile(filePath)) {
                continue;
            }

            File subtitleFile = new File(filePath);
            String subtitleFileName = subtitleFile.getName();
            subtitleFileName = cleanVideoName(subtitleFileName);
            if (!videoName.equals(subtitleFileName)) {
                continue;
            }
            int distance = levenshteinDistance(videoName, subtitleFileName);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestMatch = subtitleFile;
            }
        }

        return bestMatch != null ? bestMatch.getAbsolutePath() : null;
    }

    /**
     * First the last dot-extension of letters and digits is removed. Then the quality and codec
     * tokens are removed anywhere in the name, case-insensitively, with or without a leading dot.
     * Last, trailing dots are removed. Both sides go through the same steps, so equality in
     * findBestMatch stays consistent.
     */
    private static String cleanVideoName(String name) {
        String result = name;
        result = result.replaceAll("\\.[a-zA-Z0-9]+$", "");
        result = result.replaceAll("(?i)(?:\\.?(720p|1080p|4k|8k|2160p|hdr|dv|uhd|webrip|bluray|brrip|web-dl|web|hdtv|hd|x264|x265|hevc|avc|dts|aac|mp3|h264|h265))+", "");
        result = result.replaceAll("\\.+$", "");
        return result;
    }

    /**
     * Fills an (a+1)×(b+1) table in which insertion, deletion and substitution each cost 1. Row 0
     * and column 0 hold the distance from an empty prefix. For example, "kitten" and "sitting"
     * give 3.
     */
    private static int levenshteinDistance(String a, String b) {
        int[][] dp = new int[a.length() + 1][b.length() + 1];
        for (int i = 0; i <= a.length(); i++) {
            for (int j = 0; j <= b.length(); j++) {
                if (i == 0) dp[i][j] = j;
                else if (j == 0) dp[i][j] = i;
                else dp[i][j] = Math.min(
                            dp[i - 1][j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1),
                            Math.min(dp[i - 1][j] + 1, dp[i][j - 1] + 1)
                    );
            }
        }
        return dp[a.length()][b.length()];
    }

    public static List getSubtitleList(Context context, MusicItemInfo musicItemInfo, MediaPlayer.SubtitleIndex subtitleIndex) {
        List<SubtitleCueUtils.SubtitleCue> entries = SubtitleHelper.readSubtitleEntries(context, musicItemInfo, subtitleIndex);
        return SubtitleCueUtils.convertCues(entries);
    }

    /**
     * A missing or empty file gives a new empty list. Files written by writeVtt are WebVTT, so
     * VttParser reads them back.
     */
    public static List<SubtitleCueUtils.SubtitleCue> readSubtitleEntries(Context context, MusicItemInfo musicItemInfo, MediaPlayer.SubtitleIndex subtitleIndex) {
        File vttFile = MediaPlayer.getSubtitleFile(context, musicItemInfo, subtitleIndex);
        if (!vttFile.exists()) {
            return new ArrayList<>();
        }

        String text = FileUtils.readString(vttFile);
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<>();
        }

        VttParser parser = new VttParser();
        return parser.parse(text);
    }

    /**
     * offset is in milliseconds and is subtracted from each start. Duration is kept, so the end
     * moves with the start. A start pushed below zero becomes zero: start 1.0 s with offset 1500
     * gives 0 s, and offset -500 gives 1.5 s.
     */
    public static void adjustSubtitle(Context context, MusicItemInfo musicItemInfo, MediaPlayer.SubtitleIndex subtitleIndex, long offset) {
        List<SubtitleCueUtils.SubtitleCue> entries = readSubtitleEntries(context, musicItemInfo, subtitleIndex);
        if (CollectionUtils.isEmpty(entries)) {
            return;
        }

        for (SubtitleCueUtils.SubtitleCue entry : entries) {
            entry.start = Math.max(0, entry.start - offset * 1f / 1000);
        }

        // Rewriting through writeVtt also re-enables the track and notifies listeners, with a cast
        // reload.
        File vttFile = writeVtt(context, musicItemInfo, subtitleIndex, entries, false);
        SLogger.d("adjust subtitle completed, result: " + (vttFile != null && vttFile.exists()));
    }

    /**
     * The event marks isDual only for SUB2, so SUB0 and SUB1 both report false. A cast reload is
     * queued on the UI thread unless noWaitRefresh is set.
     */
    public static void notifySubtitleChanged(MusicItemInfo musicItemInfo, MediaPlayer.SubtitleIndex subtitleIndex, boolean isDelete, boolean noWaitRefresh) {
        SubtitleFileChangedEvent event = new SubtitleFileChangedEvent();
        event.isDelete = isDelete;
        event.isDual = subtitleIndex == MediaPlayer.SubtitleIndex.SUB2;
        EventBus.getDefault().post(event);

        if (MediaPlayer.getInstance().isCasting() && !noWaitRefresh) {
            ThreadUtils.runOnUiThread(() -> refreshMediaInfo(musicItemInfo));
        }
    }

    /**
     * Returns null without touching anything when there are no cues. Otherwise it overwrites the
     * track with the header and, for each cue, a timing line, the display text and a blank line,
     * without cue ids. A write error is only logged, and the file is returned anyway, so callers
     * check exists().
     */
    public static File writeVtt(Context context, MusicItemInfo musicItemInfo, MediaPlayer.SubtitleIndex subtitleIndex, List<SubtitleCueUtils.SubtitleCue> entries, boolean noWaitRefresh) {
        if (CollectionUtils.isEmpty(entries)) {
            return null;
        }

        File vttFile = MediaPlayer.getSubtitleFile(context, musicItemInfo, subtitleIndex);
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(vttFile), StandardCharsets.UTF_8)) {
            writer.write("WEBVTT\n\n");

            for (int i = 0; i < entries.size(); i++) {
                SubtitleCueUtils.SubtitleCue entry = entries.get(i);
                double start = entry.start;
                double end = start + entry.duration;

                String startStr = formatVttTime(start);
                String endStr = formatVttTime(end);

                writer.write(startStr + " --> " + endStr + "\n");
                writer.write(entry.getDisplayText() + "\n\n");
            }
            writer.flush();
        } catch (Exception e) {
            SLogger.e("convert to VTT error", e);
        }
        // The track is enabled whether or not the write succeeded. Listeners are told only when
        // the file ended up non-empty.
        SubtitleSettings.setSubtitleEnabled(musicItemInfo, subtitleIndex, true);

        if (vttFile.exists() && vttFile.length() > 0) {
            notifySubtitleChanged(musicItemInfo, subtitleIndex, false, noWaitRefresh);
        }
        return vttFile;
    }

    public static boolean importSubtitleFromPath(Context context, MusicItemInfo musicItemInfo, MediaPlayer.SubtitleIndex subtitleIndex, String subtitlePath) {
        try {
            // The source is opened twice. One stream goes to detectCharset, and a fresh one is
            // read with the detected charset. Any exception, including one from reading a null
            // stream, gives false.
            InputStream subtitleStream = openSubtitleStream(musicItemInfo.videoSourceId, subtitlePath);
            String charset = FileUtils.detectCharset(subtitleStream);

            InputStream parseStream = openSubtitleStream(musicItemInfo.videoSourceId, subtitlePath);
            String content = FileUtils.streamToString(parseStream, charset);
            String ext = FileTypeUtils.getExtension(subtitlePath);
            return parseAndSaveSubtitle(context, musicItemInfo, subtitleIndex, content, ext);
        } catch (Exception e) {
            SLogger.d("save from auto match subtitle file error", e);
            return false;
        }
    }

    /**
     * A source id of 0 means a plain local path. Other ids go through the TMDB provider when the
     * config supports it. The result is null when there is no provider or the provider opens
     * nothing.
     */
    private static InputStream openSubtitleStream(int videoSourceId, String subtitlePath) throws FileNotFoundException {
        if (videoSourceId == 0) {
            return new FileInputStream(subtitlePath);
        }
        if (Framework.getConfig().supportTMDB()) {
            AbsTmdbMediaProvider provider = TmdbMediaProviderHelper.get(videoSourceId);
            if (provider != null) {
                AbsTmdbMediaProvider.TmdbFileInputStream fisWrap = provider.open(subtitlePath);
                if (fisWrap != null) {
                    return fisWrap.inputStream;
                }
            }
        }
        return null;
    }

    public static boolean importSubtitleFromUri(Context context, MusicItemInfo musicItemInfo, MediaPlayer.SubtitleIndex subtitleIndex, Uri uri) {
        try {
            // As with paths, one stream feeds charset detection and a second is read as text. Only
            // FileNotFoundException is caught here, and it gives a failure toast and false.
            String charset = FileUtils.detectCharset(context.getContentResolver().openInputStream(uri));
            String content = FileUtils.streamToString(context.getContentResolver().openInputStream(uri), charset);
            String ext = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            return parseAndSaveSubtitle(context, musicItemInfo, subtitleIndex, content, ext);
        } catch (FileNotFoundException e) {
            ToastUtils.makeText(Framework.getContext(), StringIds.operation_failed).show();
        }
        return false;
    }

    private static void importPickedSubtitle(Context context, MusicItemInfo musicItemInfo, MediaPlayer.SubtitleIndex subtitleIndex, Uri uri) {
        importSubtitleFromUri(context, musicItemInfo, subtitleIndex, uri);
    }

    /**
     * The extension picks the parser. When parsing yields no cues, writeVtt returns null, and an
     * error toast is posted to the UI thread.
     */
    public static boolean parseAndSaveSubtitle(Context context, MusicItemInfo musicItemInfo, MediaPlayer.SubtitleIndex subtitleIndex, String content, String ext) {
        SubtitleParser parser = createParser(ext);
        List<SubtitleCueUtils.SubtitleCue> entries = parser.parse(content);
        File vttFile = writeVtt(context, musicItemInfo, subtitleIndex, entries, false);

        if (vttFile == null || !vttFile.exists()) {
            ThreadUtils.runOnUiThread(SubtitleHelper::showNoSubtitleError);
        }
        return vttFile != null && vttFile.exists();
    }

    private static void refreshMediaInfo(MusicItemInfo musicItemInfo) {
        CastSubtitleUtils.reloadIfCurrent(musicItemInfo);
    }

    private static void showNoSubtitleError() {
        ToastUtils.makeText(Framework.getContext(), StringIds.operation_failed).show();
    }

    /**
     * Uses the same arithmetic as the SRT formatter but puts a dot before the milliseconds. For
     * example, 75.5 s gives "00:01:15.500".
     */
    private static String formatVttTime(double seconds) {
        int hours = (int) (seconds / 3600);
        int minutes = (int) ((seconds % 3600) / 60);
        int secs = (int) (seconds % 60);
        int millis = (int) (seconds % 1 * 1000);
        return String.format(Locale.ROOT, "%02d:%02d:%02d.%03d", hours, minutes, secs, millis);
    }

    /**
     * Remote requests get cues from SubtitleCueUtils directly. Local ones are downloaded to a
     * fresh cache file and parsed with request.format. In every case the listener gets either the
     * written VTT file or null.
     */
    public static void fetchSubtitle(Context context, SubtitleRequest request, MusicItemInfo musicItem, MediaPlayer.SubtitleIndex subtitleIndex, FileReadyCallback listener) {
        if (request.remote) {
            SubtitleCueUtils.fetchCues(request.url, cues ->
                    deliverDownloadedSubtitle(listener, context, musicItem, subtitleIndex, cues)
            );
        } else {
            // Every local download uses its own path.
            File cacheFile = new File(context.getCacheDir(), "visha_" + UUID.randomUUID());
            SubtitleDownloader.download(context, request, cacheFile, savedFile ->
                    parseDownloadedSubtitle(savedFile, listener, request, context, musicItem, subtitleIndex, cacheFile)
            );
        }
    }

    private static void deliverDownloadedSubtitle(
            FileReadyCallback listener,
            Context context,
            MusicItemInfo musicItem,
            MediaPlayer.SubtitleIndex subtitleIndex,
            List<SubtitleCueUtils.SubtitleCue> cues
    ) {
        // No cues means nothing is written, and the listener is told with null.
        if (CollectionUtils.isEmpty(cues)) {
            listener.onReady(null);
            return;
        }
        File file = SubtitleHelper.writeVtt(context, musicItem, subtitleIndex, cues, false);
        listener.onReady(file);
    }

    private static void parseDownloadedSubtitle(
            File savedFile,
            FileReadyCallback listener,
            SubtitleRequest request,
            Context context,
            MusicItemInfo musicItem,
            MediaPlayer.SubtitleIndex subtitleIndex,
            File cacheFile
    ) {
        // A failed download leaves no cache file, which ends in a null result.
        if (!cacheFile.exists()) {
            listener.onReady(null);
            return;
        }

        String content = FileUtils.readString(cacheFile);
        if (TextUtils.isEmpty(content)) {
            listener.onReady(null);
            return;
        }
        // The content is in memory now, so the downloaded file is removed.
        cacheFile.delete();

        SubtitleParser parser = createParser(request.format);
        List<SubtitleCueUtils.SubtitleCue> objects = parser.parse(content);
        // When parsing yields no cues, writeVtt returns null, so the listener gets null.
        File file = SubtitleHelper.writeVtt(context, musicItem, subtitleIndex, objects, false);
        listener.onReady(file);
    }

    /**
     * "vtt" is matched case-insensitively, but "sub" and "ssa" must be lowercase. Any other value,
     * null included, falls to the SRT parser, so "SUB" is parsed as SRT.
     */
    private static SubtitleParser createParser(String ext) {
        SubtitleParser parser;
        if ("vtt".equalsIgnoreCase(ext)) {
            parser = new VttParser();
        } else if ("sub".equals(ext)) {
            parser = new MicroDvdSubtitleParser();
        } else if ("ssa".equals(ext)) {
            parser = new SsaSubtitleParser();
        } else { // srt
            parser = new SrtSubtitleParser();
        }
        return parser;
    }

    /**
     * Requires both SUB1 and SUB2 files to exist. SUB0 is not considered.
     */
    public static boolean hasDualSubtitles(Context context, MusicItemInfo musicItemInfo) {
        if (!hasSubtitleFile(context, musicItemInfo, MediaPlayer.SubtitleIndex.SUB1)) {
            return false;
        }
        return hasSubtitleFile(context, musicItemInfo, MediaPlayer.SubtitleIndex.SUB2);
    }

    public static boolean hasSubtitleFile(Context context, MusicItemInfo musicItemInfo, MediaPlayer.SubtitleIndex subtitleIndex) {
        File primarySubtitleFile = MediaPlayer.getSubtitleFile(context, musicItemInfo, subtitleIndex);
        return primarySubtitleFile.exists();
    }

    /**
     * The match is exact and case-sensitive against four lowercase extensions, and a null or empty
     * value is rejected.
     */
    public static boolean isSubtitleExtension(String ext) {
        List<String> subtitleExts = new ArrayList<>();
        subtitleExts.add("srt");
        subtitleExts.add("vtt");
        subtitleExts.add("sub");
        subtitleExts.add("ssa");
        return !TextUtils.isEmpty(ext) && subtitleExts.contains(ext);
    }

    private static boolean isSubtitleFile(String subtitlePath) {
        String ext = FileTypeUtils.getExtension(subtitlePath);
        return isSubtitleExtension(ext);
    }

    /**
     * Receives null whenever nothing usable was produced.
     */
    public interface FileReadyCallback {
        void onReady(File file);
    }

    /**
     * Removing SUB1 while SUB2 exists copies SUB2 over SUB1 and carries its enabled flag across.
     * The SUB2 file is then deleted and reported, so the second track is the one that disappears.
     * In every other case only the given track's file is deleted.
     */
    public static void removeSubtitle(Context context, MusicItemInfo musicItemInfo, MediaPlayer.SubtitleIndex subtitleIndex) {
        if (subtitleIndex == MediaPlayer.SubtitleIndex.SUB1) {
            if (hasDualSubtitles(context, musicItemInfo)) {
                File subtitleSub1 = MediaPlayer.getSubtitleFile(context, musicItemInfo, MediaPlayer.SubtitleIndex.SUB1);
                File subtitleSub2 = MediaPlayer.getSubtitleFile(context, musicItemInfo, MediaPlayer.SubtitleIndex.SUB2);
                // 替换sub1
                FileUtils.copyFile(subtitleSub2, subtitleSub1);

                boolean currentEnabled = SubtitleSettings.isCurrentSubtitleEnabled(MediaPlayer.SubtitleIndex.SUB2);
                SubtitleSettings.setCurrentSubtitleEnabled(MediaPlayer.SubtitleIndex.SUB1, currentEnabled);

                subtitleIndex = MediaPlayer.SubtitleIndex.SUB2;
            }
        }

        File subtitleFile = MediaPlayer.getSubtitleFile(context, musicItemInfo, subtitleIndex);
        FileUtils.deleteFile(subtitleFile);

        notifySubtitleChanged(musicItemInfo, subtitleIndex, true, false);
    }

    public static void openSubtitleDownloadPage(Context context, MusicItemInfo musicItemInfo, MediaPlayer.SubtitleIndex subtitleIndex) {
        Intent intent = new Intent(context, DownloadSubtitleActivity.class);
        intent.putExtra("musicItemInfo", musicItemInfo);
        // isDual is true only for SUB2, matching the flag in SubtitleFileChangedEvent.
        intent.putExtra("isDual", subtitleIndex == MediaPlayer.SubtitleIndex.SUB2);
        context.startActivity(intent);
    }
}
