package database;

import java.io.Closeable;

/**
 * Binds values to the parameters of a statement.
 */
public interface StatementBinder extends Closeable {
    /**
     * Bind a NULL value to this statement.
     *
     * @param index The index of the parameter to bind null to
     */
    void bindNull(int index);

    /**
     * Bind a long value to this statement.
     *
     * @param index The index of the parameter to bind
     * @param value The value to bind
     */
    void bindLong(int index, long value);

    /**
     * Bind a double value to this statement.
     *
     * @param index The index of the parameter to bind
     * @param value The value to bind
     */
    void bindDouble(int index, double value);

    /**
     * Bind a byte array value to this statement. Index numbering is the same as for the other bind
     * methods.
     */
    void bindBlob(int index, byte[] value);

    /**
     * Bind a String value to this statement.
     *
     * @param index The index of the parameter to bind
     * @param value The value to bind
     */
    void bindString(int index, String value);
}
