/*
 * Exposes an Android SQLiteProgram through the SupportSQLiteProgram interface. Each bind and close
 * call is forwarded unchanged to the wrapped program, so indexes and value rules are those of
 * SQLiteProgram.
 */
package db.sqlite.impl;

import android.database.sqlite.SQLiteProgram;

import db.sqlite.SupportSQLiteProgram;

/**
 * Has package-private access, so instances are created only within this package, and the statement
 * wrapper reuses these bind methods.
 */
class SqliteProgramBinder implements SupportSQLiteProgram {

    private final SQLiteProgram program;

    SqliteProgramBinder(SQLiteProgram program) {
        this.program = program;
    }

    @Override
    public void bindLong(int index, long value) {
        program.bindLong(index, value);
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        program.bindBlob(index, value);
    }

    /**
     * Closes the underlying program, after which the wrapper should not be used for binding.
     */
    @Override
    public void close() {
        program.close();
    }

    @Override
    public void bindString(int index, String value) {
        program.bindString(index, value);
    }

    @Override
    public void bindNull(int index) {
        program.bindNull(index);
    }

    @Override
    public void bindDouble(int index, double value) {
        program.bindDouble(index, value);
    }
}
