package database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A content provider over one SQLite database: the first path segment of a URI names the table,
 * an optional second one the row id (content://authority/table[/id]).
 */
public abstract class BaseDBProvider extends ContentProvider {

  protected abstract SQLiteOpenHelper getDbHelper();

  @Override
  public boolean onCreate() {
    return true;
  }

  @Override
  public String getType(Uri uri) {
    return (uri.getPathSegments().size() > 1 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/")
        + uri.getAuthority() + "." + table(uri);
  }

  private static String table(Uri uri) {
    List<String> segments = uri.getPathSegments();
    if (segments.isEmpty()) {
      throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    return segments.get(0);
  }

  /** The selection with the row id of the URI added, if it has one. */
  private static String where(Uri uri, String selection) {
    if (uri.getPathSegments().size() < 2) {
      return selection;
    }
    String byId = "_id=" + ContentUris.parseId(uri);
    return selection == null || selection.isEmpty() ? byId : byId + " AND (" + selection + ")";
  }

  private void notifyChange(Uri uri) {
    getContext().getContentResolver().notifyChange(uri, null);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    return queryPage(uri, projection, selection, selectionArgs, sortOrder, null);
  }

  /** A page of rows as paged callers ask for it: the sort columns and direction, the limit and offset. */
  @Override
  public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal cancellationSignal) {
    if (queryArgs == null || !queryArgs.containsKey(ContentResolver.QUERY_ARG_LIMIT)) {
      return super.query(uri, projection, queryArgs, cancellationSignal);
    }
    String sortOrder = queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER);
    String[] columns = queryArgs.getStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS);
    if (sortOrder == null && columns != null) {
      boolean descending = queryArgs.getInt(ContentResolver.QUERY_ARG_SORT_DIRECTION) == ContentResolver.QUERY_SORT_DIRECTION_DESCENDING;
      sortOrder = TextUtils.join(", ", columns) + (descending ? " DESC" : " ASC");
    }
    String limit = queryArgs.getInt(ContentResolver.QUERY_ARG_OFFSET, 0) + "," + queryArgs.getInt(ContentResolver.QUERY_ARG_LIMIT);
    return queryPage(uri, projection, queryArgs.getString(ContentResolver.QUERY_ARG_SQL_SELECTION),
        queryArgs.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS), sortOrder, limit);
  }

  private Cursor queryPage(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
    // The query builder puts the selection in parentheses, as the callers' "...) GROUP BY (..." idiom expects.
    SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
    builder.setTables(table(uri));
    Cursor cursor = builder.query(getDbHelper().getReadableDatabase(), projection, where(uri, selection), selectionArgs,
        null, null, sortOrder, limit);
    cursor.setNotificationUri(getContext().getContentResolver(), uri);
    return cursor;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    long id = getDbHelper().getWritableDatabase().insert(table(uri), null, values);
    if (id < 0) {
      return null;
    }
    notifyChange(uri);
    return ContentUris.withAppendedId(uri, id);
  }

  @Override
  public int bulkInsert(Uri uri, ContentValues[] values) {
    SQLiteDatabase db = getDbHelper().getWritableDatabase();
    int count = 0;
    db.beginTransaction();
    try {
      for (ContentValues value : values) {
        if (db.insert(table(uri), null, value) >= 0) {
          count++;
        }
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    notifyChange(uri);
    return count;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    int count = getDbHelper().getWritableDatabase().update(table(uri), values, where(uri, selection), selectionArgs);
    if (count > 0) {
      notifyChange(uri);
    }
    return count;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int count = getDbHelper().getWritableDatabase().delete(table(uri), where(uri, selection), selectionArgs);
    if (count > 0) {
      notifyChange(uri);
    }
    return count;
  }

  /** Applies the operations in one transaction. */
  @Override
  public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
      throws OperationApplicationException {
    SQLiteDatabase db = getDbHelper().getWritableDatabase();
    db.beginTransaction();
    try {
      ContentProviderResult[] results = super.applyBatch(operations);
      db.setTransactionSuccessful();
      return results;
    } finally {
      db.endTransaction();
    }
  }
}
