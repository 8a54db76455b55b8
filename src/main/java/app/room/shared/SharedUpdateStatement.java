package app.room.shared;

import db.sqlite.SupportSQLiteStatement;

import androidx.room.RoomDatabase;

public abstract class SharedUpdateStatement extends SharedSQLiteStatement {
    public SharedUpdateStatement(RoomDatabase roomDatabase) {
        super(roomDatabase);
    }

    /**
     * Releasing in finally frees the cached statement even when bind or execution throws;
     * otherwise every later caller would compile its own.
     */
    public final void executeUpdate(Object obj) {
        SupportSQLiteStatement acquire = acquire();
        try {
            bind(acquire, obj);
            acquire.executeInsert();
        } finally {
            release(acquire);
        }
    }

    protected abstract void bind(SupportSQLiteStatement supportSQLiteStatement, Object obj);
}
