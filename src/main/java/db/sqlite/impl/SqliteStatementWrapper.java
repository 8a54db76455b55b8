/*
 * Adds the execute operations of SupportSQLiteStatement on top of the inherited bind methods,
 * forwarding both to one Android SQLiteStatement.
 */
package db.sqlite.impl;

import db.sqlite.SupportSQLiteStatement;

import android.database.sqlite.SQLiteStatement;

class SqliteStatementWrapper extends SqliteProgramBinder implements SupportSQLiteStatement {

    private final SQLiteStatement statement;

    /**
     * The same statement serves as the bound program in the superclass and as the executor here.
     */
    SqliteStatementWrapper(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public long executeInsert() {
        return statement.executeInsert();
    }

    @Override
    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }
}
