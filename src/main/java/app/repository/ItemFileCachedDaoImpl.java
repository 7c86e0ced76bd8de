/*
 * Room-based data access for the item_file_cached table, with an insert-or-replace and a read of
 * all rows. The constructor builds the insertion adapter once. insertItemFileCache runs that
 * adapter inside a transaction through CoroutinesRoom.execute. getAllItemFileCaches runs a pooled
 * query and turns each cursor row into an ItemFileCached. Both are suspending calls that resume
 * their Continuation with the result.
 */
package app.repository;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.cytetra.mcpe.craftmaster.repository.model.ItemFileCached;

import androidx.room.RoomDatabase;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class ItemFileCachedDaoImpl implements ItemFileCacheDao {
    public final RoomDatabase database;

    public final EntityInsertionAdapter<ItemFileCached> insertionAdapter;

    public ItemFileCachedDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ItemFileCached>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a cachedId of 0 into NULL, so an entity whose id is still 0
                // stores NULL there instead of 0. A nonzero id is written as given and, through OR
                // REPLACE, overwrites a row that conflicts with it.
                return "INSERT OR REPLACE INTO `item_file_cached` (`cachedId`,`book_uuid`,`name`,`path`,`file`,`type`) VALUES (nullif(?, 0),?,?,?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, ItemFileCached entity) {
                // Binding is by position, so the order here must match the column list in
                // createQuery: cachedId, book_uuid, name, path, file, type.
                statement.bindLong(1, entity.getCachedId());
                if (entity.getBookUUID() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getBookUUID());
                }
                if (entity.getName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getName());
                }
                if (entity.getPath() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getPath());
                }
                if (entity.getFile() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getFile());
                }
                // type is a nullable Integer: a value is widened to long for bindLong, and null is
                // stored as SQL NULL.
                if (entity.getType() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, entity.getType());
                }
            }
        };
    }

    /**
     * Resolves with the row id from insertAndReturnId. If the insert throws, the transaction is
     * never marked successful and endTransaction rolls it back.
     */
    @Override
    public Object insertItemFileCache(final ItemFileCached itemFileCached,
            Continuation<? super Long> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                database.beginTransaction();
                try {
                    final Long _result = insertionAdapter.insertAndReturnId(itemFileCached);
                    database.setTransactionSuccessful();
                    return _result;
                } finally {
                    database.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object getAllItemFileCaches(Continuation<? super List<ItemFileCached>> $completion) {
        // Highest cachedId first, so rows with ids 3, 7 and 5 come back as 7, 5, 3.
        final String _sql = "SELECT * from item_file_cached order by cachedId desc";
        // Nothing to bind. The pooled query is released in the finally block after the cursor is
        // closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = androidx.room.util.DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<ItemFileCached>>() {

            @Override
            public List<ItemFileCached> call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
                try {
                    // Column indexes are looked up once before the loop; getColumnIndexOrThrow
                    // fails at once if the result lacks a column.
                    final int _cursorIndexOfCachedId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "cachedId");
                    final int _cursorIndexOfBookUUID = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "book_uuid");
                    final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfPath = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "path");
                    final int _cursorIndexOfFile = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "file");
                    final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final List<ItemFileCached> _result = new ArrayList<ItemFileCached>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final ItemFileCached _item;
                        final int _tmpCachedId;
                        // cachedId is read with getInt and, unlike the other columns, without a
                        // null check.
                        _tmpCachedId = _cursor.getInt(_cursorIndexOfCachedId);
                        final String _tmpBookUUID;
                        if (_cursor.isNull(_cursorIndexOfBookUUID)) {
                            _tmpBookUUID = null;
                        } else {
                            _tmpBookUUID = _cursor.getString(_cursorIndexOfBookUUID);
                        }
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final String _tmpPath;
                        if (_cursor.isNull(_cursorIndexOfPath)) {
                            _tmpPath = null;
                        } else {
                            _tmpPath = _cursor.getString(_cursorIndexOfPath);
                        }
                        final String _tmpFile;
                        if (_cursor.isNull(_cursorIndexOfFile)) {
                            _tmpFile = null;
                        } else {
                            _tmpFile = _cursor.getString(_cursorIndexOfFile);
                        }
                        final Integer _tmpType;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmpType = null;
                        } else {
                            _tmpType = _cursor.getInt(_cursorIndexOfType);
                        }
                        _item = new ItemFileCached(_tmpCachedId, _tmpBookUUID, _tmpName, _tmpPath, _tmpFile, _tmpType);
                        _result.add(_item);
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
     * Returns an empty list, since every column maps to a string or number without a type
     * converter.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.<Class<?>>emptyList();
    }
}
