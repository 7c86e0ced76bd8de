/*
 * Room-based data access for the local_file_cached table, covering insert-or-replace, delete by
 * id, two kinds of update and a sorted read. The constructor compiles one insertion adapter and
 * three shared statements for this database. Each suspending method passes a Callable to
 * CoroutinesRoom.execute and resumes its Continuation with the result. Writes bind their arguments
 * into an acquired shared statement, run it in a transaction that commits only on success, and
 * release the statement in a finally block. The read binds nothing, filters rows by type and maps
 * each cursor row to a LocalFileEntity.
 */
package app.repository;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.cytetra.mcpe.craftmaster.repository.model.LocalFileEntity;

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

public final class LocalFileDaoImpl implements LocalFileDao {

    public final RoomDatabase database;

    public final EntityInsertionAdapter<LocalFileEntity> insertionAdapter;

    public final SharedSQLiteStatement deleteByIdStatement;

    public final SharedSQLiteStatement updateNameStatement;

    public final SharedSQLiteStatement updateDetailsStatement;

    public LocalFileDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<LocalFileEntity>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) stores NULL instead of a fileId of 0, so an entity with id 0 is not
                // written with id 0. A nonzero id is written as given, and OR REPLACE overwrites a
                // row that conflicts with it.
                return "INSERT OR REPLACE INTO `local_file_cached` (`fileId`,`name`,`file`,`preview`,`type`,`uuid`,`updated`,`created`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(androidx.sqlite.db.SupportSQLiteStatement statement, LocalFileEntity entity) {
                // Bind order follows the column list: fileId, name, file, preview, type, uuid,
                // updated, created. fileId and created are always bound as numbers; the other six
                // are nullable and fall back to bindNull.
                statement.bindLong(1, entity.getFileId());
                if (entity.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getName());
                }
                if (entity.getFile() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getFile());
                }
                if (entity.getPreview() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getPreview());
                }
                if (entity.getType() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, entity.getType());
                }
                if (entity.getUuid() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getUuid());
                }
                // A null updated is stored as NULL, and getAllFiles then sorts that row by created
                // instead.
                if (entity.getUpdated() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindLong(7, entity.getUpdated());
                }
                statement.bindLong(8, entity.getCreated());
            }
        };
        // Shared statements are compiled once per DAO. Each must be acquired before binding and
        // released after use, which the methods below do in their finally blocks.
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM local_file_cached WHERE fileId =?";
            }
        };
        this.updateNameStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Positional parameters: 1 name, 2 updated, 3 fileId, bound in this order by
                // renameFile.
                return "UPDATE local_file_cached set name =?, updated = ? where fileId =?";
            }
        };
        this.updateDetailsStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Positional parameters: 1 name, 2 file, 3 preview, 4 updated, 5 fileId, bound in
                // this order by updateFileDetails.
                return "UPDATE local_file_cached set name =?, file =?, preview =?, updated =? where fileId =?";
            }
        };
    }

    /**
     * Resolves with the row id from insertAndReturnId once the transaction commits; if the insert
     * throws, endTransaction rolls it back.
     */
    @Override
    public Object insertFile(final LocalFileEntity localFileEntity,
            Continuation<? super Long> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                database.beginTransaction();
                try {
                    final Long _result = insertionAdapter.insertAndReturnId(localFileEntity);
                    database.setTransactionSuccessful();
                    return _result;
                } finally {
                    database.endTransaction();
                }
            }
        }, $completion);
    }

    /**
     * Resolves with the number of rows deleted, which is 0 when no row has this fileId.
     */
    @Override
    public Object deleteFile(final int fileId, Continuation<? super Integer> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Arguments are bound before the transaction begins. The statement is released in
                // the finally block even when the delete throws.
                final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
                _stmt.bindLong(1, fileId);
                database.beginTransaction();
                try {
                    final Integer _result = _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return _result;
                } finally {
                    database.endTransaction();
                    deleteByIdStatement.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * Sets a new name and updated time on one file and resolves with the number of rows changed, 0
     * for an unknown fileId. A null name is written as SQL NULL.
     */
    @Override
    public Object renameFile(final int fileId, final String name, final long updated,
            Continuation<? super Integer> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final androidx.sqlite.db.SupportSQLiteStatement _stmt = updateNameStatement.acquire();
                if (name == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindString(1, name);
                }
                _stmt.bindLong(2, updated);
                _stmt.bindLong(3, fileId);
                database.beginTransaction();
                try {
                    final Integer _result = _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return _result;
                } finally {
                    database.endTransaction();
                    updateNameStatement.release(_stmt);
                }
            }
        }, $completion);
    }

    /**
     * Replaces name, file and preview together and stamps updated. Each null string argument sets
     * its column to NULL instead of keeping the old value. Resolves with the number of rows
     * changed.
     */
    @Override
    public Object updateFileDetails(final int fileId, final String name, final String file,
            final String preview, final long updated, Continuation<? super Integer> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                final androidx.sqlite.db.SupportSQLiteStatement _stmt = updateDetailsStatement.acquire();
                if (name == null) {
                    _stmt.bindNull(1);
                } else {
                    _stmt.bindString(1, name);
                }
                if (file == null) {
                    _stmt.bindNull(2);
                } else {
                    _stmt.bindString(2, file);
                }
                if (preview == null) {
                    _stmt.bindNull(3);
                } else {
                    _stmt.bindString(3, preview);
                }
                _stmt.bindLong(4, updated);
                _stmt.bindLong(5, fileId);
                database.beginTransaction();
                try {
                    final Integer _result = _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return _result;
                } finally {
                    database.endTransaction();
                    updateDetailsStatement.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object getAllFiles(Continuation<? super List<LocalFileEntity>> $completion) {
        // Returns only rows whose type is 3, newest first by updated, or by created when updated
        // is NULL. Example: A has updated NULL and created 100, B has updated 50 and created 10,
        // and C has updated 80. The order is A (100), then C (80), then B (50).
        final String _sql = "SELECT * FROM local_file_cached where type = 3 order by case when updated is not null then updated else created end desc";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = androidx.room.util.DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<LocalFileEntity>>() {

            @Override
            public List<LocalFileEntity> call() throws Exception {
                final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
                try {
                    // Indexes are resolved once, before the loop. If getColumnIndexOrThrow throws,
                    // the finally block still closes the cursor and releases the query.
                    final int _cursorIndexOfFileId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "fileId");
                    final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfFile = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "file");
                    final int _cursorIndexOfPreview = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "preview");
                    final int _cursorIndexOfType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfUuid = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
                    final int _cursorIndexOfUpdated = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
                    final int _cursorIndexOfCreated = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "created");
                    final List<LocalFileEntity> _result = new ArrayList<LocalFileEntity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final LocalFileEntity _item;
                        final int _tmpFileId;
                        _tmpFileId = _cursor.getInt(_cursorIndexOfFileId);
                        final String _tmpName;
                        if (_cursor.isNull(_cursorIndexOfName)) {
                            _tmpName = null;
                        } else {
                            _tmpName = _cursor.getString(_cursorIndexOfName);
                        }
                        final String _tmpFile;
                        if (_cursor.isNull(_cursorIndexOfFile)) {
                            _tmpFile = null;
                        } else {
                            _tmpFile = _cursor.getString(_cursorIndexOfFile);
                        }
                        final String _tmpPreview;
                        if (_cursor.isNull(_cursorIndexOfPreview)) {
                            _tmpPreview = null;
                        } else {
                            _tmpPreview = _cursor.getString(_cursorIndexOfPreview);
                        }
                        final Integer _tmpType;
                        if (_cursor.isNull(_cursorIndexOfType)) {
                            _tmpType = null;
                        } else {
                            _tmpType = _cursor.getInt(_cursorIndexOfType);
                        }
                        final String _tmpUuid;
                        if (_cursor.isNull(_cursorIndexOfUuid)) {
                            _tmpUuid = null;
                        } else {
                            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                        }
                        final Long _tmpUpdated;
                        if (_cursor.isNull(_cursorIndexOfUpdated)) {
                            _tmpUpdated = null;
                        } else {
                            _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
                        }
                        // The constructor takes no created value, so created is filled in through
                        // setCreated right after construction.
                        _item = new LocalFileEntity(_tmpFileId, _tmpName, _tmpFile, _tmpPreview, _tmpType, _tmpUuid, _tmpUpdated);
                        final long _tmpCreated;
                        _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
                        _item.setCreated(_tmpCreated);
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
