/*
 * Runs the shared statement once for an entity: acquire, let the subclass bind values, call
 * executeInsert, and release in finally so the cached statement is freed even when binding or
 * execution throws.
 */
package app.room.shared;

import db.sqlite.SupportSQLiteStatement;

import androidx.room.RoomDatabase;

public abstract class SharedUpdateStatement extends SharedSQLiteStatement {
    public SharedUpdateStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    public final void executeUpdate(Object entity) {
        SupportSQLiteStatement statement = acquire();
        try {
            bind(statement, entity);
            statement.executeInsert();
        } finally {
            release(statement);
        }
    }

    protected abstract void bind(SupportSQLiteStatement statement, Object entity);
}
