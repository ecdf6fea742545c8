package database;

/**
 * A query whose arguments can be bound to a statement.
 */
public interface SqlQuery {
    /**
     * Returns the SQL query.
     */
    String getSql();

    /**
     * Callback to bind arguments to a statement.
     *
     * @param statement The statement to bind arguments.
     */
    void bindTo(StatementBinder statement);
}
