/*
 * Compiled statement: bind parameters through StatementBinder, then run it one of five ways.
 */
package database;

public interface SqlStatement extends StatementBinder{
    void execute();

    int executeUpdateDelete();

    long executeInsert();

    String simpleQueryForString();

    long simpleQueryForLong();
}
