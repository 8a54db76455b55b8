/*
 * Records a SQL string and per-index argument values so they can be replayed onto another program
 * later, and recycles instances through a static pool keyed by capacity. acquire takes the
 * smallest pooled instance whose capacity is at least the requested argument count, or creates a
 * new one, and init then sets the SQL and argCount. The bind* calls store a type code and a value
 * at a 1-based index, and bind(statement) replays indices 1..argCount in order. release puts the
 * instance back into the pool, which is trimmed when it grows too large, and every pool access
 * synchronizes on the pool map.
 */
package app.room.shared;

import db.sqlite.SQLiteQuery;
import db.sqlite.SupportSQLiteProgram;

import java.util.Map;
import java.util.TreeMap;

public class PooledStatement implements SQLiteQuery, SupportSQLiteProgram {
    /**
     * Maps capacity to one idle instance, so releasing a second instance of the same capacity
     * replaces the first one in the map.
     */
    static final TreeMap<Integer, PooledStatement> pool = new TreeMap<>();
    final double[] doubles;
    final int capacity;
    final long[] longs;
    final String[] strings;
    final byte[][] blobs;
    /**
     * Type codes are 1 null, 2 long, 3 double, 4 string and 5 blob. A slot still at 0 has never
     * been bound and is skipped by bind.
     */
    private final int[] types;
    private volatile String query;
    int argCount;

    private PooledStatement(int capacity) {
        this.capacity = capacity;
        // The arrays get one extra slot because bind indices start at 1, so index 0 is never used.
        int i = capacity + 1;
        this.types = new int[i];
        this.longs = new long[i];
        this.doubles = new double[i];
        this.strings = new String[i];
        this.blobs = new byte[i][];
    }

    /**
     * Runs only once the pool holds more than 15 entries, and then drops the largest capacities
     * until 10 remain; with 16 entries, 6 are removed.
     */
    private static void trimPool() {
        if (pool.size() > 15) {
            for (int size = pool.size() - 10; size > 0; size--) {
                pool.remove(pool.descendingKeySet().iterator().next());
            }
        }
    }

    public static PooledStatement acquire(String query, int capacity) {
        synchronized (pool) {
            // Picks the smallest capacity that fits. With pooled capacities 2 and 8, a request for
            // 5 gets the 8 instance, and argCount 5 limits replay to indices 1..5.
            Map.Entry<Integer, PooledStatement> ceilingEntry = pool.ceilingEntry(capacity);
            if (ceilingEntry != null) {
                pool.remove(ceilingEntry.getKey());
                PooledStatement compiledQuery = ceilingEntry.getValue();
                // Only the query and argCount are reset here, so the type and value arrays still
                // hold whatever a previous user bound.
                compiledQuery.init(query, capacity);
                return compiledQuery;
            }
        }
        // Creation happens outside the lock, because a new instance is not shared until release.
        PooledStatement compiledQuery = new PooledStatement(capacity);
        compiledQuery.init(query, capacity);
        return compiledQuery;
    }

    @Override
    public void bindLong(int index, long value) {
        this.types[index] = 2;
        this.longs[index] = value;
    }

    @Override
    public void bindBlob(int index, byte[] value) {
        this.types[index] = 5;
        this.blobs[index] = value;
    }

    @Override
    public void bind(SupportSQLiteProgram statement) {
        for (int i = 1; i <= this.argCount; i++) {
            int type = this.types[i];
            if (type == 1) {
                statement.bindNull(i);
            } else if (type == 2) {
                statement.bindLong(i, this.longs[i]);
            } else if (type == 3) {
                statement.bindDouble(i, this.doubles[i]);
            } else if (type == 4) {
                statement.bindString(i, this.strings[i]);
            } else if (type == 5) {
                statement.bindBlob(i, this.blobs[i]);
            }
        }
    }

    @Override
    public void close() {
    }

    @Override
    public String getSql() {
        return this.query;
    }

    @Override
    public void bindString(int index, String value) {
        this.types[index] = 4;
        this.strings[index] = value;
    }

    void init(String query, int argCount) {
        this.query = query;
        this.argCount = argCount;
    }

    public void release() {
        synchronized (pool) {
            // Called under the lock, so the put and the trim happen as one step for other threads.
            pool.put(this.capacity, this);
            trimPool();
        }
    }

    @Override
    public void bindNull(int index) {
        this.types[index] = 1;
    }

    @Override
    public void bindDouble(int index, double value) {
        this.types[index] = 3;
        this.doubles[index] = value;
    }
}
