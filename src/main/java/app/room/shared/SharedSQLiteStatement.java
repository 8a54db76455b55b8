/*
 * Compiles the SQL from createQuery once per instance and caches the statement, handing it out to
 * only one caller at a time. acquire checks the thread through the database, then claims the
 * cached statement if inUse changes from false to true, and otherwise compiles a fresh statement.
 * release clears the flag only when it is given the cached statement, so callers must pass back
 * exactly what acquire returned.
 */
package app.room.shared;

import db.sqlite.SupportSQLiteStatement;

import androidx.room.RoomDatabase;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SharedSQLiteStatement {
    private final AtomicBoolean inUse = new AtomicBoolean(false);
    private final RoomDatabase database;
    private volatile SupportSQLiteStatement stmt;

    public SharedSQLiteStatement(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
    }

    private SupportSQLiteStatement createNewStatement() {
        return this.database.compileStatement(createQuery());
    }

    private SupportSQLiteStatement getStatement(boolean canUseCached) {
        SupportSQLiteStatement statement;
        if (canUseCached) {
            // Compiled on first use; only a caller holding the inUse flag reaches this branch.
            if (this.stmt == null) {
                this.stmt = createNewStatement();
            }
            statement = this.stmt;
        } else {
            // Fresh statements for concurrent callers are never cached, and release ignores them.
            statement = createNewStatement();
        }
        return statement;
    }

    public SupportSQLiteStatement acquire() {
        assertNotMainThread();
        return getStatement(this.inUse.compareAndSet(false, true));
    }

    protected void assertNotMainThread() {
        this.database.a();
    }

    public void release(SupportSQLiteStatement statement) {
        if (statement == this.stmt) {
            this.inUse.set(false);
        }
    }

    protected abstract String createQuery();
}
