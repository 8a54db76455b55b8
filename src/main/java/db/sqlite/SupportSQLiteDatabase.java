/*
 * Abstracts a closeable SQLite database handle covering transactions, queries by string or
 * SQLiteQuery, statement compilation and raw SQL execution.
 */
package db.sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface SupportSQLiteDatabase extends Closeable {
    boolean isOpen();

    String getPath();

    void beginTransaction();

    boolean inTransaction();

    void endTransaction();

    Cursor query(String query);

    /**
     * This overload also takes an android.os CancellationSignal for cancelling a running query.
     */
    Cursor query(SQLiteQuery query, CancellationSignal cancellationSignal);

    Cursor query(SQLiteQuery query);

    void setTransactionSuccessful();

    SupportSQLiteStatement compileStatement(String sql);

    void execSQL(String sql);

    void execSQL(String sql, Object[] bindArgs);

    List getAttachedDbs();
}
