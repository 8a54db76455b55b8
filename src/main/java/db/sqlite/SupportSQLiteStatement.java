/*
 * Extends the binding interface with update/delete and insert execution.
 */
package db.sqlite;

public interface SupportSQLiteStatement extends SupportSQLiteProgram {
    int executeUpdateDelete();
    long executeInsert();
}
