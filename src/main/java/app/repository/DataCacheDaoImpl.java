/*
 * Room-based data access for the data_cache table, whose rows hold a type string and a data
 * string. The constructor prepares one insertion adapter and several reusable SQL statements for
 * the given database. Each suspending method hands a Callable to CoroutinesRoom.execute, which
 * runs it and resumes the Continuation with the result. Writes run inside an explicit transaction
 * that commits only if the statement finishes without throwing. Reads bind a pooled query, map the
 * cursor to DataCache objects and return the query to its pool afterwards.
 */
package app.repository;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.cytetra.mcpe.craftmaster.repository.model.DataCache;

import androidx.room.RoomDatabase;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class DataCacheDaoImpl
        implements DataCacheDao {
    public final RoomDatabase database;

    /**
     * Writes a DataCache with INSERT OR REPLACE, so a row that collides with an existing key
     * replaces that row instead of failing.
     */
    public final EntityInsertionAdapter<DataCache> insertionAdapter;

    /**
     * Compiled once and shared: a caller must acquire it, bind the type and release it when done
     * so the next caller can reuse it.
     */
    public final SharedSQLiteStatement deleteByTypeStatement;

    public final SharedSQLiteStatement deleteEmptyTypeStatement;

    public final SharedSQLiteStatement deleteAllStatement;

    public DataCacheDaoImpl(RoomDatabase database) {
        this.database = database;
        insertionAdapter = new EntityInsertionAdapter<DataCache>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `data_cache` (`type`,`data`) VALUES (?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement,
                    DataCache entity) {
                // bindString is only given non-null values; a null field is stored as SQL NULL
                // through bindNull, and the data column below follows the same pattern.
                if (entity.getType() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getType());
                }
                if (entity.getData() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getData());
                }
            }
        };
        deleteByTypeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM data_cache WHERE type = ?";
            }
        };
        deleteEmptyTypeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM data_cache WHERE type != ''";
            }
        };
        // Removes every row of data_cache when executed.
        deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM data_cache";
            }
        };
    }

    /**
     * Runs the shared delete-by-type statement inside a transaction and resolves with the number
     * of rows it removed, for example 2 when two rows carry the given type. A null type binds
     * NULL, and because type = NULL never matches, the result is then 0.
     */
    @Override
    public Object countCache(final String type, Continuation<? super Integer> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteByTypeStatement.acquire();
                if (type == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindString(1, type);
                }
                // The transaction commits only once setTransactionSuccessful has run. If
                // executeUpdateDelete throws, endTransaction rolls the work back, and the finally
                // block still releases the shared statement.
                database.beginTransaction();
                try {
                    final Integer _result = _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return _result;
                } finally {
                    database.endTransaction();
                    deleteByTypeStatement.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * Inserts or replaces the row inside a transaction and resolves with the row id returned by
     * insertAndReturnId.
     */
    @Override
    public Object insertCache(final DataCache dataCache,
            Continuation<? super Long> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                database.beginTransaction();
                try {
                    final Long _result = insertionAdapter.insertAndReturnId(dataCache);
                    database.setTransactionSuccessful();
                    return _result;
                } finally {
                    database.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Looks up rows by exact type and resolves with the first one as a DataCache, or with null
     * when nothing matches. A null type also yields null, since type = NULL matches nothing.
     */
    @Override
    public Object findCache(String type, Continuation<? super DataCache> $completion) {
        final String _sql = "SELECT * FROM data_cache WHERE type = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (type == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, type);
        }
        // Lets cancellation of the calling coroutine abort the running query.
        final CancellationSignal _cancellationSignal = androidx.room.util.DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<DataCache>() {
            @Override
            public DataCache call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                    final DataCache _result;
                    // Only the first matching row is read; any further matches are ignored.
                    if (_cursor.moveToFirst()) {
                        final String _tmpType;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmpType = null;
                        } else {
                            _tmpType = _cursor.getString(_cursorIndexOfType);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(_cursorIndexOfData)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(_cursorIndexOfData);
                        }
                        _result = new DataCache(_tmpType,_tmpData);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Runs even when mapping throws, so the cursor is always closed and the pooled
                    // query goes back to its pool.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * Substring search: the argument is wrapped in % wildcards, so type "item" matches rows typed
     * "item", "old_item" and "item_2". A % or _ inside the argument also acts as a wildcard.
     * SQLite's LIKE ignores ASCII letter case by default. A null argument makes the whole pattern
     * NULL, so no row matches and the list is empty.
     */
    @Override
    public Object findAllCaches(String type,
            Continuation<? super List<DataCache>> $completion) {
        final String _sql = "SELECT * FROM data_cache WHERE type like '%' || ? || '%'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (type == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, type);
        }
        final CancellationSignal _cancellationSignal = androidx.room.util.DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<DataCache>>() {
            @Override
            public List<DataCache> call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfData = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "data");
                    // Presized to the row count; rows are added in cursor order until moveToNext
                    // returns false.
                    final List<DataCache> _result = new ArrayList<DataCache>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _tmpType;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmpType = null;
                        } else {
                            _tmpType = _cursor.getString(_cursorIndexOfType);
                        }
                        final String _tmpData;
                        if (_cursor.isNull(_cursorIndexOfData)) {
                            _tmpData = null;
                        } else {
                            _tmpData = _cursor.getString(_cursorIndexOfData);
                        }
                        _result.add(new DataCache(_tmpType,_tmpData));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, $completion);
    }

    /**
     * No type converters are needed because both columns are plain strings.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.<Class<?>>emptyList();
    }
}
