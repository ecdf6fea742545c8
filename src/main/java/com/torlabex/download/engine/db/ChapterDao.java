/*
 * Writes and reads chapter rows through the content resolver at ChapterTable.contentUri, keyed by
 * a music item's src and srcType. insertChapters turns each chapter into one insert operation and
 * sends them all in a single applyBatch. getChapters builds the src/src_type filter and hands it
 * to queryChapters, which maps each cursor row to a ChapterItemInfo holding only the title and
 * start time.
 */
package com.torlabex.download.engine.db;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dalmelia.lib.logger.SLogger;

import java.util.ArrayList;
import java.util.List;

public abstract class ChapterDao {
    /**
     * An empty chapters list still makes an applyBatch call, with no operations.
     */
    public static void insertChapters(Context context, MusicItemInfo musicItemInfo, List<ChapterItemInfo> chapters) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        ContentProviderOperation.Builder builder;
        for (ChapterItemInfo chapter : chapters) {
            builder = ContentProviderOperation.newInsert(ChapterTable.contentUri);
            builder.withValue("src", musicItemInfo.src);
            builder.withValue("src_type", musicItemInfo.srcType);
            // A null or empty title is stored as "", so stored titles are never null.
            builder.withValue("title", TextUtils.isEmpty(chapter.title) ? "" : chapter.title);
            builder.withValue("start_time", chapter.startTime);

            operations.add(builder.build());
        }

        try {
            // The batch goes to the authority named after the app package. Any exception is only
            // logged, so the caller cannot tell whether the chapters were stored.
            context.getContentResolver().applyBatch(context.getPackageName(), operations);
        } catch (Exception e) {
            SLogger.e("insert chapters error", e);
        }
    }

    public static List<ChapterItemInfo> getChapters(Context context, MusicItemInfo musicItemInfo) {
        // Without a src there is no key to match, so an empty list is returned and no query runs.
        if (TextUtils.isEmpty(musicItemInfo.src)) {
            return new ArrayList<>();
        }

        // srcType is an int written straight into the clause, while src is passed as a bound
        // argument.
        String selection = "src=? AND src_type=" + musicItemInfo.srcType;
        String[] selectionArgs = {musicItemInfo.src};
        return queryChapters(context, selection, selectionArgs);
    }

    public static List<ChapterItemInfo> queryChapters(Context context, String selection, String[] selectionArgs) {
        List<ChapterItemInfo> chapters = new ArrayList<>();

        // A null cursor gives an empty list; otherwise every row is read before the cursor is
        // closed.
        Cursor cursor = context.getContentResolver().query(ChapterTable.contentUri, ChapterTable.projection, selection, selectionArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChapterItemInfo chapterItemInfo = new ChapterItemInfo();
                chapterItemInfo.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                chapterItemInfo.startTime = cursor.getInt(cursor.getColumnIndexOrThrow("start_time"));
                chapters.add(chapterItemInfo);
            }

            cursor.close();
        }

        return chapters;
    }
}
