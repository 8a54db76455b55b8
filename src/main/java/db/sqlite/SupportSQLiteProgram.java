/*
 * Binds typed values to parameter positions of a compiled SQL program; SimpleSQLiteQuery passes
 * 1-based indexes.
 */
package db.sqlite;

import java.io.Closeable;

public interface SupportSQLiteProgram extends Closeable {
    void bindLong(int index, long value);

    void bindNull(int index);

    void bindBlob(int index, byte[] value);

    void bindDouble(int index, double value);

    void bindString(int index, String value);
}
