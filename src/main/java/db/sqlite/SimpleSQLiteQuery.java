package db.sqlite;

/**
 * An implementation of {@link SQLiteQuery} that receives some bind arguments.
 */
public final class SimpleSQLiteQuery implements SQLiteQuery {
    private final String sql;

    /**
     * May be null, which bind treats as "no arguments".
     */
    private final Object[] args;

    /**
     * Creates a new Query with the given SQL and bind arguments. The SQL can include bind args (?).
     */
    public SimpleSQLiteQuery(String sql, Object[] args) {
        this.sql = sql;
        this.args = args;
    }

    /**
     * Creates a new query without any bindings.
     */
    public SimpleSQLiteQuery(String sql) {
        // A null argument array makes bind a no-op, so the SQL must contain no placeholders.
        this(sql, null);
    }

    @Override
    public String getSql() {
        return sql;
    }

    @Override
    public void bind(SupportSQLiteProgram program) {
        // Binds args in array order; element 0 goes to placeholder index 1.
        bindArgs(program, args);
    }

    /**
     * Utility method to copy bind arguments into the provided program.
     */
    public static void bindArgs(SupportSQLiteProgram program, Object[] bindArgs) {
        // Null means no bindings; an empty array also binds nothing.
        if (bindArgs == null) {
            return;
        }

        int bindArgsLength = bindArgs.length;
        for (int i = 0; i < bindArgsLength; i++) {
            Object arg = bindArgs[i];
            // SQLite bind indexes are 1-based, so array slot 0 binds to index 1.
            bindArgument(program, i + 1, arg);
        }
    }

    /**
     * Binds a single argument at the given 1-based index.
     */
    private static void bindArgument(SupportSQLiteProgram program, int index, Object arg) {
        if (arg == null) {
            program.bindNull(index);
        } else if (arg instanceof byte[]) {
            program.bindBlob(index, (byte[]) arg);
        } else if (arg instanceof Float) {
            // Float is widened to double because the program has no float binder.
            program.bindDouble(index, (Float) arg);
        } else if (arg instanceof Double) {
            program.bindDouble(index, (Double) arg);
        } else if (arg instanceof Long) {
            program.bindLong(index, (Long) arg);
        } else if (arg instanceof Integer) {
            // Integer, Short and Byte are widened to long, the only integer binder.
            program.bindLong(index, (Integer) arg);
        } else if (arg instanceof Short) {
            program.bindLong(index, (Short) arg);
        } else if (arg instanceof Byte) {
            program.bindLong(index, (Byte) arg);
        } else if (arg instanceof String) {
            program.bindString(index, (String) arg);
        } else if (arg instanceof Boolean) {
            Boolean bool = (Boolean) arg;
            // Boolean is stored as the integer 1 for true and 0 for false.
            program.bindLong(index, bool ? 1 : 0);
        } else {
            // Any other type, such as Character or a Date, is rejected rather than bound as text.
            throw new IllegalArgumentException("Cannot bind " + arg + " at index " + index
                    + " Supported types: null, byte[], float, double, long, int, short, byte,"
                    + " string");
        }
    }
}
