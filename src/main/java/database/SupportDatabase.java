package database;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;
import java.util.Locale;

/**
 * Database access interface.
 */
public interface SupportDatabase extends Closeable {
    boolean isInTransaction();

    void beginTransaction();

    /**
     * Compiles an SQL statement into a reusable statement object.
     *
     * @param sql The SQL statement to compile.
     * @return The compiled statement.
     */
    SqlStatement compileStatement(String sql);

    boolean setSqlCacheEnabled(int flags);

    /**
     * Same as query, but the CancellationSignal lets the caller abort the query while it runs.
     */
    Cursor queryWithSignal(SqlQuery query, CancellationSignal cancellationSignal);

    /**
     * Changes the current locale.
     *
     * @param locale The new locale.
     */
    void setLocale(Locale locale);

    boolean isReadOnly();

    boolean yieldIfContended();

    Cursor query(SqlQuery query);

    void setForeignKeyConstraintsEnabled(boolean enable);

    long getPageSize();


    boolean isWriteAheadLoggingEnabled();

    String getPath();

    int getVersion();

    void endTransaction();

    void execSQL(String sql, Object[] objects);

    void setVersion(int version);

    boolean isOpen();

    long getMaximumSize();

    void setTransactionSuccessful();

    /**
     * conflictAlgorithm is passed as a plain int, so the accepted values are defined by the
     * implementation.
     */
    int update(String table, int conflictAlgorithm, ContentValues values,
               String whereClause, Object[] whereArgs);

    void setMaximumSize(long maximumSize);

    long setPageSizeLimit(long pageSizeLimit);

    int delete(String table, String whereClause, Object[] whereArgs);

    void releaseResources();

    List getAttachedDbs();

    boolean isDbLockedByCurrentThread();

    void setBusyTimeout(int timeout);


    void executeSql(String query);


    Cursor rawQuery(String query);

    boolean isRecoveryNeeded();

    /**
     * Insert a record into the SQL database.
     *
     * @param table            the table name
     * @param conflictStrategy policy for handling conflicts
     * @param values           the values to insert
     */
    long insert(String table, int conflictStrategy, ContentValues values);
}
