/*
 * Writes subtitle cues as an SRT file in the shared Downloads folder and reports the outcome with
 * a toast. exportSubtitle hands the work to TaskExecutor, and exportInBackground calls saveSrtFile
 * and then posts showExportResult through ThreadUtils.runOnUiThread. saveSrtFile chooses the
 * destination by API level: below R it writes a plain File, and otherwise it replaces a same-named
 * MediaStore entry. Both branches pass an output stream to writeSrt, which numbers the cues from 1
 * and formats their times with formatSrtTime.
 */
package app.player;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import com.galvalia.app.youtube.api.util.SubtitleCueUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import app.resources.StringIds;
import toast.ToastUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;
import java.util.Locale;

public abstract class SrtExporter {
    public static void exportSubtitle(Context context, List<SubtitleCueUtils.SubtitleCue> subtitleList, MusicItemInfo musicItemInfo) {
        // The save is queued on TaskExecutor so the caller returns at once, and the toast comes
        // later from exportInBackground.
        TaskExecutor.execute(() -> exportInBackground(context, subtitleList, musicItemInfo), true);
    }

    private static void exportInBackground(Context context, List<SubtitleCueUtils.SubtitleCue> subtitleList, MusicItemInfo musicItemInfo) {
        boolean isSaveSuccess = saveSrtFile(context, subtitleList, musicItemInfo);
        // The result must be back on the UI thread before the toast is shown, so only the boolean
        // crosses threads.
        ThreadUtils.runOnUiThread(() -> showExportResult(isSaveSuccess));
    }

    private static void showExportResult(boolean isSaveSuccess) {
        if (!isSaveSuccess) {
            ToastUtils.makeText(Framework.getContext(), StringIds.operation_failed).show();
        } else {
            ToastUtils.success(Framework.getContext(), StringIds.save_success).show();
        }
    }

    /**
     * Slashes in the track title become underscores so the title cannot add path segments. For
     * example, "AC/DC Live" gives "AC_DC Live.srt". All other characters are kept as they are.
     */
    private static String buildSrtFileName(MusicItemInfo musicItemInfo) {
        String fileName = musicItemInfo.getTrack().replace('/', '_') + ".srt";
        return fileName;
    }

    /**
     * Returns true only when writeSrt finishes. Any exception in the file branch, or a
     * FileNotFoundException from openOutputStream, gives false.
     */
    public static boolean saveSrtFile(Context context, List<SubtitleCueUtils.SubtitleCue> subtitleList, MusicItemInfo musicItemInfo) {
        // Below Android R the file is written in the Downloads folder, replacing any file
        // already there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            try {
                File targetFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        buildSrtFileName(musicItemInfo));
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                targetFile.createNewFile();
                // writeSrt takes ownership of the stream and closes it through its writer.
                return writeSrt(subtitleList, new FileOutputStream(targetFile));
            } catch (Exception e) {
                return false;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 保存到下载目录
            ContentResolver contentResolver = context.getContentResolver();
            String fileName = buildSrtFileName(musicItemInfo);
            Uri contentUri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            // DISPLAY_NAME is matched across the whole primary external volume, not only
            // Downloads. Only the first row returned is deleted before the new entry is inserted.
            try (Cursor c = contentResolver.query(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), null,
                    MediaStore.Files.FileColumns.DISPLAY_NAME + "=?", new String[]{fileName}, null)) {
                if (c != null && c.moveToFirst()) {
                    int idIndex = c.getColumnIndex(BaseColumns._ID);
                    // The row id is appended to the same collection URI to address that single
                    // entry for delete.
                    Uri uri = Uri.withAppendedPath(contentUri, String.valueOf(c.getLong(idIndex)));
                    contentResolver.delete(uri, null, null);
                }
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.Files.FileColumns.MIME_TYPE, "application/octet-stream");
            // RELATIVE_PATH places the new entry in Downloads, whatever folder the deleted match
            // was in.
            values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS);

            Uri uri = contentResolver.insert(contentUri, values);
            try {
                // The URI from insert names the new row, and openOutputStream on it gives the
                // stream that writeSrt fills.
                return writeSrt(subtitleList, contentResolver.openOutputStream(uri));
            } catch (FileNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Writes each cue in list order as an index, a timing line and the text, followed by a blank
     * line. Its end time is start + duration. For example, a second cue with start 61.5 and
     * duration 2 gives "2", "00:01:01,500 --> 00:01:03,500", the text and an empty line. Any
     * exception gives false. The OutputStreamWriter uses the platform default charset.
     */
    private static boolean writeSrt(List<SubtitleCueUtils.SubtitleCue> subtitleList, OutputStream fos) {
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(fos))) {
            for (int i = 0; i < subtitleList.size(); i++) {
                SubtitleCueUtils.SubtitleCue subtitleCue = subtitleList.get(i);
                String start = formatSrtTime(subtitleCue.start);
                String end = formatSrtTime(subtitleCue.start + subtitleCue.duration);
                String text = subtitleCue.text;
                int index = i + 1;
                writer.write(index + "\n");
                writer.write(start + " --> " + end + "\n");
                writer.write(text + "\n\n");
            }
            writer.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Truncates rather than rounds, and uses a comma before the milliseconds as SRT requires. For
     * example, 3725.25 s gives hours 1, minutes 125.25/60 → 2, secs 5 and millis 0.25×1000 = 250,
     * so the result is "01:02:05,250". Locale.ROOT keeps the digits ASCII.
     */
    private static String formatSrtTime(double seconds) {
        int hours = (int) (seconds / 3600);
        int minutes = (int) ((seconds % 3600) / 60);
        int secs = (int) (seconds % 60);
        int millis = (int) ((seconds - (int) seconds) * 1000);
        return String.format(Locale.ROOT, "%02d:%02d:%02d,%03d", hours, minutes, secs, millis);
    }
}
