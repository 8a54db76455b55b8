/*
 * Pairs SQL text with a method that binds its arguments to a program.
 */
package db.sqlite;

public interface SQLiteQuery {
    String getSql();
    void bind(SupportSQLiteProgram statement);
}
