/*
 * Stores, changes and reads mod item rows in the SQLite table mod_item through Room, with every
 * operation run as a suspend call through CoroutinesRoom.execute. Writes go through one insertion
 * adapter or through reusable shared statements, and each runs inside its own transaction so a
 * thrown error rolls it back. Reads bind their arguments up front, then rebuild ModItemEntity
 * objects from cursor rows column by column. The list columns image_files and files are kept as
 * JSON text, written and read through the two converter fields. Nothing is cached between calls
 * except the compiled statements that the shared-statement fields hold.
 */
package app.repository;

import android.database.Cursor;
import android.os.CancellationSignal;

import com.cytetra.mcpe.craftmaster.repository.model.ItemFile;
import com.cytetra.mcpe.craftmaster.repository.model.ModItemEntity;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

/**
 * Implements ModItemDao, and every suspend method returns Object because the result is delivered
 * through the Continuation argument rather than returned directly.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ModItemDaoImpl implements ModItemDao {
  // Database that every statement, transaction and query in this class runs against, supplied once
  // through the constructor.
  public final RoomDatabase __db;

  // Builds and binds the insert statement for a whole entity; used only by insert, which wraps it
  // in a transaction.
  public final EntityInsertionAdapter<ModItemEntity> __insertionAdapterOfModItemEntity;

  // Turns the image file list into JSON text when writing and back into a List of String when
  // reading, so the same instance handles both directions of the image_files column.
  public final StringListConverter __stringListConverter = new StringListConverter();

  // Same role as the string converter but for the files column, mapping a List of ItemFile to and
  // from JSON text.
  public final ItemFileListConverter __itemFileListConverter = new ItemFileListConverter();

  // Each SharedSQLiteStatement field below holds one compiled SQL statement that is reused across
  // calls; a caller must acquire it, bind every placeholder, run it, and release it in a finally
  // block, or the next caller may be handed a statement that is still in use.
  public final SharedSQLiteStatement __preparedStmtOfUpdateStats;

  public final SharedSQLiteStatement __preparedStmtOfUpdateUuid;

  public final SharedSQLiteStatement __preparedStmtOfUpdateFiles;

  public final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByUuid;

  public final SharedSQLiteStatement __preparedStmtOfUpdateFile;

  public final SharedSQLiteStatement __preparedStmtOfUpdateName;

  public final SharedSQLiteStatement __preparedStmtOfUpdateDescription;

  // Only stores the database and defines the SQL text for each statement; Room compiles a
  // statement when it is first acquired, so no database work happens here.
  public ModItemDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfModItemEntity = new EntityInsertionAdapter<ModItemEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means that a row clashing with an existing key or unique value
        // replaces the old row instead of failing. nullif(?, 0) turns a rowId of 0 into NULL, so
        // an entity built with rowId 0 is inserted without an explicit key value and the table's
        // own rules decide it.
        return "INSERT OR REPLACE INTO `mod_item` (`rowId`,`id`,`name`,`cat_id`,`tags`,`image_files`,`description`,`liked`,`like_num`,`comment_num`,`download_num`,`updated`,`file`,`uuid`,`files`,`is_description_markdown`,`quality`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final ModItemEntity entity) {
        // Placeholders are numbered from 1 in the column order of the INSERT text above, so adding
        // or reordering a column means changing both the query and every index here.
        statement.bindLong(1, entity.getRowId());
        statement.bindLong(2, entity.getId());
        // Nullable text fields are bound with bindNull instead of bindString, because binding a
        // null String would throw rather than store SQL NULL.
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        statement.bindLong(4, entity.getCatId());
        if (entity.getTags() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getTags());
        }
        // The image list is stored as JSON text; if the converter returns null for it, the column
        // gets SQL NULL rather than an empty JSON array.
        final String _tmp = __stringListConverter.toJsonString(entity.getImageFiles());
        if (_tmp == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp);
        }
        if (entity.getDescription() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getDescription());
        }
        // SQLite has no boolean type, so liked is stored as 1 for true and 0 for false.
        final int _tmp_1 = entity.getLiked() ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        statement.bindLong(9, entity.getLikeNum());
        statement.bindLong(10, entity.getCommentNum());
        statement.bindLong(11, entity.getDownloadNum());
        statement.bindLong(12, entity.getUpdated());
        if (entity.getFile() == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.getFile());
        }
        if (entity.getUuid() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getUuid());
        }
        // The files list goes through the ItemFile converter the same way, and a null result from
        // it is stored as NULL.
        final String _tmp_2 = __itemFileListConverter.toJsonString(entity.getFiles());
        if (_tmp_2 == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, _tmp_2);
        }
        // isDescriptionMarkdown is a nullable Boolean, so three states reach the column: null
        // stays NULL, true becomes 1 and false becomes 0.
        final Integer _tmp_3 = entity.isDescriptionMarkdown() == null ? null : (entity.isDescriptionMarkdown() ? 1 : 0);
        if (_tmp_3 == null) {
          statement.bindNull(16);
        } else {
          statement.bindLong(16, _tmp_3);
        }
        // quality is a nullable Integer; NULL is kept distinct from 0 so that reads can hand back
        // null again.
        if (entity.getQuality() == null) {
          statement.bindNull(17);
        } else {
          statement.bindLong(17, entity.getQuality());
        }
      }
    };
    // Placeholder order here is comment_num, liked, like_num, download_num, updated, then uuid,
    // and updateStats binds its arguments at indexes 1 to 6 in that exact order.
    this.__preparedStmtOfUpdateStats = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE mod_item SET comment_num=?, liked=?, like_num=?, download_num=?, updated=?  WHERE uuid=?";
        return _query;
      }
    };
    // Unlike most updates here this one finds its row by id, not by uuid, and sets both uuid and
    // updated.
    this.__preparedStmtOfUpdateUuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE mod_item SET uuid=?, updated=? WHERE id=?";
        return _query;
      }
    };
    // Replaces the whole files column with the text given and stamps updated in the same
    // statement.
    this.__preparedStmtOfUpdateFiles = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE mod_item SET files=?, updated=? WHERE uuid=?";
        return _query;
      }
    };
    // Removes rows whose id matches; the number of rows removed is what deleteById returns.
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM mod_item WHERE id=?";
        return _query;
      }
    };
    // Removes rows whose uuid matches; a NULL uuid never equals anything in SQL, so binding null
    // removes nothing.
    this.__preparedStmtOfDeleteByUuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM mod_item WHERE uuid=?";
        return _query;
      }
    };
    // Changes file for a uuid and, unlike the other update statements, leaves updated as it was.
    this.__preparedStmtOfUpdateFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE mod_item SET file=? WHERE uuid=?";
        return _query;
      }
    };
    // Placeholders are name, updated, then uuid, matching the bind order in updateName.
    this.__preparedStmtOfUpdateName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE mod_item set name =?, updated = ? where uuid =?";
        return _query;
      }
    };
    // Placeholders are description, updated, then uuid, matching the bind order in
    // updateDescription.
    this.__preparedStmtOfUpdateDescription = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE mod_item set description =?, updated = ? where uuid =?";
        return _query;
      }
    };
  }

  // Passing true to CoroutinesRoom.execute asks Room to run the callable on its transaction
  // executor rather than the caller's thread; the Long it returns is the new row's id.
  @Override
  public Object insert(final ModItemEntity item,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // Begin, mark successful, then end in finally is the pattern for every write here: if the
        // insert throws, setTransactionSuccessful is skipped and endTransaction rolls the change
        // back.
        __db.beginTransaction();
        try {
          // insertAndReturnId binds the entity with the adapter's bind method, runs the INSERT OR
          // REPLACE, and returns SQLite's rowid for the row written.
          final Long _result = __insertionAdapterOfModItemEntity.insertAndReturnId(item);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // Runs on success and on failure alike; without it the transaction would stay open on
          // this connection and block later writes.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Returns how many rows were deleted, so 0 means no row had that id.
  @Override
  public Object deleteById(final int id, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // acquire hands back the shared compiled statement, which must be released below whatever
        // happens.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the count of rows changed, which is boxed to Integer and
          // becomes the coroutine result.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // The transaction is ended before the statement is released, so the statement is not
          // handed to another caller while this transaction is still open.
          __preparedStmtOfDeleteById.release(_stmt);
        }
      }
    }, $completion);
  }

  // Sets name and updated on rows matching uuid and returns the number of rows changed; for
  // example, with one row whose uuid matches, the result is 1.
  @Override
  public Object updateName(final String uuid, final String name, final long updated,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateName.acquire();
        int _argIndex = 1;
        // A null name is stored as SQL NULL, which clears the column instead of failing.
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, name);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, updated);
        _argIndex = 3;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, uuid);
        }
        // Placeholders are all bound before the transaction starts, so a binding error happens
        // outside it and only the release in finally still has to run.
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateName.release(_stmt);
        }
      }
    }, $completion);
  }

  // Same flow as updateName but for description; the row count comes from executeUpdateDelete, and
  // the result is 0 when the uuid matches nothing.
  @Override
  public Object updateDescription(final String uuid, final String description,
      final long updated, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDescription.acquire();
        int _argIndex = 1;
        if (description == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, description);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, updated);
        _argIndex = 3;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, uuid);
        }
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateDescription.release(_stmt);
        }
      }
    }, $completion);
  }

  // Writes the counters, liked and updated for rows matching uuid; the arguments are bound in the
  // column order of the UPDATE text, not in the order they are declared.
  @Override
  public Object updateStats(final String uuid, final int comment,
      final boolean isOnlineOpen, final int likeNum, final int downloadNum, final long updated,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStats.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, comment);
        _argIndex = 2;
        // isOnlineOpen is what lands in the liked column, stored as 1 or 0; for example, true with
        // likeNum 5 stores liked 1 and like_num 5.
        final int _tmp = isOnlineOpen ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, likeNum);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, downloadNum);
        _argIndex = 5;
        _stmt.bindLong(_argIndex, updated);
        _argIndex = 6;
        // A null uuid is bound as NULL, and since uuid=NULL is never true in SQL, the update then
        // changes 0 rows.
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, uuid);
        }
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateStats.release(_stmt);
        }
      }
    }, $completion);
  }

  // Finds the row by integer id and writes both the new uuid and the updated stamp; a null uuid
  // clears that column.
  @Override
  public Object updateUuid(final int id, final String uuid, final long updated,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUuid.acquire();
        int _argIndex = 1;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, uuid);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, updated);
        _argIndex = 3;
        // id goes last because the WHERE placeholder is the third one in the statement text.
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateUuid.release(_stmt);
        }
      }
    }, $completion);
  }

  // files is taken as ready-made text and bound as is, without the ItemFile converter that insert
  // uses, so the caller must pass text that fromJsonList can read back later.
  @Override
  public Object updateFiles(final String uuid, final String files, final long updated,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateFiles.acquire();
        int _argIndex = 1;
        if (files == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, files);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, updated);
        _argIndex = 3;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, uuid);
        }
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateFiles.release(_stmt);
        }
      }
    }, $completion);
  }

  // Returns the number of rows removed for the uuid, so 0 means nothing matched or uuid was null.
  @Override
  public Object deleteByUuid(final String uuid, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUuid.acquire();
        int _argIndex = 1;
        // Binding NULL instead of calling bindString with null avoids an exception, at the cost of
        // matching no rows.
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, uuid);
        }
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteByUuid.release(_stmt);
        }
      }
    }, $completion);
  }

  // Resolves to the first row with this id, or to null when none exists.
  @Override
  public Object getById(final int id, final Continuation<? super ModItemEntity> $completion) {
    final String _sql = "SELECT * from mod_item WHERE id=?";
    // RoomSQLiteQuery.acquire takes a query object from Room's pool sized for 1 argument; it is
    // returned with release in the finally block below, after the query has run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The cancellation signal lets Room cancel the query if the calling coroutine is cancelled
    // while it waits.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means no transaction is opened for this read.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ModItemEntity>() {
      @Override
      public ModItemEntity call() throws Exception {
        // Opens a cursor for the bound query; the cursor and the pooled query are both released in
        // the finally block below, even if reading a column throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once per query rather than per row;
          // getColumnIndexOrThrow throws if a column is missing from the result, so renaming a
          // column in the table breaks every read here.
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCatId = CursorUtil.getColumnIndexOrThrow(_cursor, "cat_id");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfImageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "image_files");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "liked");
          final int _cursorIndexOfLikeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "like_num");
          final int _cursorIndexOfCommentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_num");
          final int _cursorIndexOfDownloadNum = CursorUtil.getColumnIndexOrThrow(_cursor, "download_num");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "files");
          final int _cursorIndexOfIsDescriptionMarkdown = CursorUtil.getColumnIndexOrThrow(_cursor, "is_description_markdown");
          final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
          final ModItemEntity _result;
          // Only the first row is read; if several rows share the id, the rest are ignored.
          if (_cursor.moveToFirst()) {
            final int _tmpRowId;
            _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final int _tmpCatId;
            _tmpCatId = _cursor.getInt(_cursorIndexOfCatId);
            final String _tmpTags;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmpTags = null;
            } else {
              _tmpTags = _cursor.getString(_cursorIndexOfTags);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfImageFiles)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfImageFiles);
            }
            final java.util.List<String> _tmpImageFiles;
            // The JSON text is handed to the converter even when it is null, so what a NULL column
            // becomes is up to fromJsonList.
            _tmpImageFiles = __stringListConverter.fromJsonList(_tmp);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final boolean _tmpLiked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLiked);
            // Any nonzero stored value reads back as true, not only 1; for example, a stored 2
            // gives liked true.
            _tmpLiked = _tmp_1 != 0;
            final int _tmpLikeNum;
            _tmpLikeNum = _cursor.getInt(_cursorIndexOfLikeNum);
            final int _tmpCommentNum;
            _tmpCommentNum = _cursor.getInt(_cursorIndexOfCommentNum);
            final int _tmpDownloadNum;
            _tmpDownloadNum = _cursor.getInt(_cursorIndexOfDownloadNum);
            final long _tmpUpdated;
            _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
            final String _tmpFile;
            if (_cursor.isNull(_cursorIndexOfFile)) {
              _tmpFile = null;
            } else {
              _tmpFile = _cursor.getString(_cursorIndexOfFile);
            }
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfFiles)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfFiles);
            }
            final java.util.List<ItemFile> _tmpFiles;
            _tmpFiles = __itemFileListConverter.fromJsonList(_tmp_2);
            // The constructor takes the first 15 fields in column order; isDescriptionMarkdown and
            // quality are not among its arguments and are set afterwards through setters.
            _result = new ModItemEntity(_tmpRowId,_tmpId,_tmpName,_tmpCatId,_tmpTags,_tmpImageFiles,_tmpDescription,_tmpLiked,_tmpLikeNum,_tmpCommentNum,_tmpDownloadNum,_tmpUpdated,_tmpFile,_tmpUuid,_tmpFiles);
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfIsDescriptionMarkdown)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsDescriptionMarkdown);
            }
            // Restores the three states written by insert: NULL gives null, 0 gives false, and any
            // other value gives true.
            _result.setDescriptionMarkdown(_tmp_3 == null ? null : _tmp_3 != 0);
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfQuality)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfQuality);
            }
            // quality stays null when the column is NULL, so callers can tell no value apart from
            // 0.
            _result.setQuality(_tmp_4);
          } else {
            // An empty cursor yields null, so callers of getById must handle a missing item.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed before the query object goes back to the pool, and both happen
          // even when reading a row throws.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns every row except those whose cat_id is -99, newest updated value first; an empty table
  // gives an empty list, never null.
  @Override
  public Object getAll(final Continuation<? super List<ModItemEntity>> $completion) {
    // order by updated desc puts larger stamps first, so rows updated at 200 and 100 come back in
    // that order.
    final String _sql = "SELECT * from mod_item where cat_id != -99 order by updated desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ModItemEntity>>() {
      @Override
      public List<ModItemEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCatId = CursorUtil.getColumnIndexOrThrow(_cursor, "cat_id");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfImageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "image_files");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "liked");
          final int _cursorIndexOfLikeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "like_num");
          final int _cursorIndexOfCommentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_num");
          final int _cursorIndexOfDownloadNum = CursorUtil.getColumnIndexOrThrow(_cursor, "download_num");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "files");
          final int _cursorIndexOfIsDescriptionMarkdown = CursorUtil.getColumnIndexOrThrow(_cursor, "is_description_markdown");
          final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
          // The list is sized to the cursor's row count up front so it does not have to grow while
          // rows are added.
          final List<ModItemEntity> _result = new ArrayList<ModItemEntity>(_cursor.getCount());
          // moveToNext starts before the first row, so each row is visited once and an empty
          // cursor skips the loop entirely.
          while(_cursor.moveToNext()) {
            final ModItemEntity _item;
            final int _tmpRowId;
            _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final int _tmpCatId;
            _tmpCatId = _cursor.getInt(_cursorIndexOfCatId);
            final String _tmpTags;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmpTags = null;
            } else {
              _tmpTags = _cursor.getString(_cursorIndexOfTags);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfImageFiles)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfImageFiles);
            }
            final java.util.List<String> _tmpImageFiles;
            _tmpImageFiles = __stringListConverter.fromJsonList(_tmp);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final boolean _tmpLiked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLiked);
            _tmpLiked = _tmp_1 != 0;
            final int _tmpLikeNum;
            _tmpLikeNum = _cursor.getInt(_cursorIndexOfLikeNum);
            final int _tmpCommentNum;
            _tmpCommentNum = _cursor.getInt(_cursorIndexOfCommentNum);
            final int _tmpDownloadNum;
            _tmpDownloadNum = _cursor.getInt(_cursorIndexOfDownloadNum);
            final long _tmpUpdated;
            _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
            final String _tmpFile;
            if (_cursor.isNull(_cursorIndexOfFile)) {
              _tmpFile = null;
            } else {
              _tmpFile = _cursor.getString(_cursorIndexOfFile);
            }
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfFiles)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfFiles);
            }
            final java.util.List<ItemFile> _tmpFiles;
            _tmpFiles = __itemFileListConverter.fromJsonList(_tmp_2);
            // Each row builds a fresh entity, so the entities in the returned list do not share
            // state with one another.
            _item = new ModItemEntity(_tmpRowId,_tmpId,_tmpName,_tmpCatId,_tmpTags,_tmpImageFiles,_tmpDescription,_tmpLiked,_tmpLikeNum,_tmpCommentNum,_tmpDownloadNum,_tmpUpdated,_tmpFile,_tmpUuid,_tmpFiles);
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfIsDescriptionMarkdown)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsDescriptionMarkdown);
            }
            _item.setDescriptionMarkdown(_tmp_3 == null ? null : _tmp_3 != 0);
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfQuality)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfQuality);
            }
            // Each item is finished with both setters before it is added, so no list entry is
            // missing the two extra fields.
            _item.setQuality(_tmp_4);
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

  // Same as getAll except rows with cat_id 3 are also excluded; both filters must hold for a row
  // to be returned.
  @Override
  public Object getAllItems(final Continuation<? super List<ModItemEntity>> $completion) {
    // Rows are kept only if cat_id is neither 3 nor -99; for example, rows with cat_id 1, 3 and
    // -99 give back just the first.
    final String _sql = "SELECT * from mod_item where cat_id != 3 and cat_id != -99 order by updated desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ModItemEntity>>() {
      @Override
      public List<ModItemEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        // Column lookups and row mapping follow the same steps as getAll, so a change to the table
        // has to be made in every query method.
        try {
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCatId = CursorUtil.getColumnIndexOrThrow(_cursor, "cat_id");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfImageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "image_files");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "liked");
          final int _cursorIndexOfLikeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "like_num");
          final int _cursorIndexOfCommentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_num");
          final int _cursorIndexOfDownloadNum = CursorUtil.getColumnIndexOrThrow(_cursor, "download_num");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "files");
          final int _cursorIndexOfIsDescriptionMarkdown = CursorUtil.getColumnIndexOrThrow(_cursor, "is_description_markdown");
          final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
          final List<ModItemEntity> _result = new ArrayList<ModItemEntity>(_cursor.getCount());
          // Each matching row becomes one entity; with no matching rows, the loop does not run and
          // an empty list is returned.
          while(_cursor.moveToNext()) {
            final ModItemEntity _item;
            final int _tmpRowId;
            _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final int _tmpCatId;
            _tmpCatId = _cursor.getInt(_cursorIndexOfCatId);
            final String _tmpTags;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmpTags = null;
            } else {
              _tmpTags = _cursor.getString(_cursorIndexOfTags);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfImageFiles)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfImageFiles);
            }
            final java.util.List<String> _tmpImageFiles;
            _tmpImageFiles = __stringListConverter.fromJsonList(_tmp);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final boolean _tmpLiked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLiked);
            _tmpLiked = _tmp_1 != 0;
            final int _tmpLikeNum;
            _tmpLikeNum = _cursor.getInt(_cursorIndexOfLikeNum);
            final int _tmpCommentNum;
            _tmpCommentNum = _cursor.getInt(_cursorIndexOfCommentNum);
            final int _tmpDownloadNum;
            _tmpDownloadNum = _cursor.getInt(_cursorIndexOfDownloadNum);
            final long _tmpUpdated;
            _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
            final String _tmpFile;
            if (_cursor.isNull(_cursorIndexOfFile)) {
              _tmpFile = null;
            } else {
              _tmpFile = _cursor.getString(_cursorIndexOfFile);
            }
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfFiles)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfFiles);
            }
            final java.util.List<ItemFile> _tmpFiles;
            _tmpFiles = __itemFileListConverter.fromJsonList(_tmp_2);
            _item = new ModItemEntity(_tmpRowId,_tmpId,_tmpName,_tmpCatId,_tmpTags,_tmpImageFiles,_tmpDescription,_tmpLiked,_tmpLikeNum,_tmpCommentNum,_tmpDownloadNum,_tmpUpdated,_tmpFile,_tmpUuid,_tmpFiles);
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfIsDescriptionMarkdown)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsDescriptionMarkdown);
            }
            _item.setDescriptionMarkdown(_tmp_3 == null ? null : _tmp_3 != 0);
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfQuality)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfQuality);
            }
            _item.setQuality(_tmp_4);
            _result.add(_item);
          }
          // The list is returned in cursor order, which is the descending updated order set by the
          // SQL.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns rows whose cat_id equals the argument, newest updated first; unlike getAll, passing
  // -99 or 3 here does return those rows.
  @Override
  public Object getByCollectionId(final int catId,
      final Continuation<? super List<ModItemEntity>> $completion) {
    // No exclusion filter is applied; cat_id is matched exactly against the single bound argument.
    final String _sql = "SELECT * from mod_item where cat_id =? order by updated desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // catId is bound as a long at index 1 before the query runs, so the pooled query carries it
    // into the callable.
    _statement.bindLong(_argIndex, catId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ModItemEntity>>() {
      @Override
      public List<ModItemEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCatId = CursorUtil.getColumnIndexOrThrow(_cursor, "cat_id");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfImageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "image_files");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "liked");
          final int _cursorIndexOfLikeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "like_num");
          final int _cursorIndexOfCommentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_num");
          final int _cursorIndexOfDownloadNum = CursorUtil.getColumnIndexOrThrow(_cursor, "download_num");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "files");
          final int _cursorIndexOfIsDescriptionMarkdown = CursorUtil.getColumnIndexOrThrow(_cursor, "is_description_markdown");
          final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
          // The list is sized from the cursor count and filled in row order, giving an empty list
          // when no rows have this cat_id.
          final List<ModItemEntity> _result = new ArrayList<ModItemEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ModItemEntity _item;
            final int _tmpRowId;
            _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final int _tmpCatId;
            _tmpCatId = _cursor.getInt(_cursorIndexOfCatId);
            final String _tmpTags;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmpTags = null;
            } else {
              _tmpTags = _cursor.getString(_cursorIndexOfTags);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfImageFiles)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfImageFiles);
            }
            final java.util.List<String> _tmpImageFiles;
            _tmpImageFiles = __stringListConverter.fromJsonList(_tmp);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final boolean _tmpLiked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLiked);
            _tmpLiked = _tmp_1 != 0;
            final int _tmpLikeNum;
            _tmpLikeNum = _cursor.getInt(_cursorIndexOfLikeNum);
            final int _tmpCommentNum;
            _tmpCommentNum = _cursor.getInt(_cursorIndexOfCommentNum);
            final int _tmpDownloadNum;
            _tmpDownloadNum = _cursor.getInt(_cursorIndexOfDownloadNum);
            final long _tmpUpdated;
            _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
            final String _tmpFile;
            if (_cursor.isNull(_cursorIndexOfFile)) {
              _tmpFile = null;
            } else {
              _tmpFile = _cursor.getString(_cursorIndexOfFile);
            }
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfFiles)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfFiles);
            }
            final java.util.List<ItemFile> _tmpFiles;
            _tmpFiles = __itemFileListConverter.fromJsonList(_tmp_2);
            // Rows are rebuilt with the same column mapping used by every other read here.
            _item = new ModItemEntity(_tmpRowId,_tmpId,_tmpName,_tmpCatId,_tmpTags,_tmpImageFiles,_tmpDescription,_tmpLiked,_tmpLikeNum,_tmpCommentNum,_tmpDownloadNum,_tmpUpdated,_tmpFile,_tmpUuid,_tmpFiles);
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfIsDescriptionMarkdown)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsDescriptionMarkdown);
            }
            _item.setDescriptionMarkdown(_tmp_3 == null ? null : _tmp_3 != 0);
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfQuality)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfQuality);
            }
            _item.setQuality(_tmp_4);
            _result.add(_item);
          }
          // The cursor and the pooled query are freed in the finally block just after this
          // returns.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Despite its name this looks the row up by its uuid column and resolves to the first match or
  // to null.
  @Override
  public Object findByName(final String uuid,
      final Continuation<? super ModItemEntity> $completion) {
    // Matches uuid exactly; there is no pattern matching as in findAllByName.
    final String _sql = "SELECT * from mod_item WHERE uuid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null uuid binds NULL, which matches no row, so the method then resolves to null.
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<ModItemEntity>() {
      @Override
      public ModItemEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCatId = CursorUtil.getColumnIndexOrThrow(_cursor, "cat_id");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfImageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "image_files");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "liked");
          final int _cursorIndexOfLikeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "like_num");
          final int _cursorIndexOfCommentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_num");
          final int _cursorIndexOfDownloadNum = CursorUtil.getColumnIndexOrThrow(_cursor, "download_num");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "files");
          final int _cursorIndexOfIsDescriptionMarkdown = CursorUtil.getColumnIndexOrThrow(_cursor, "is_description_markdown");
          final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
          final ModItemEntity _result;
          // Only the first matching row is used, which is the one the cursor returns first, since
          // this query sets no ORDER BY.
          if (_cursor.moveToFirst()) {
            final int _tmpRowId;
            _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final int _tmpCatId;
            _tmpCatId = _cursor.getInt(_cursorIndexOfCatId);
            final String _tmpTags;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmpTags = null;
            } else {
              _tmpTags = _cursor.getString(_cursorIndexOfTags);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfImageFiles)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfImageFiles);
            }
            final java.util.List<String> _tmpImageFiles;
            _tmpImageFiles = __stringListConverter.fromJsonList(_tmp);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final boolean _tmpLiked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLiked);
            _tmpLiked = _tmp_1 != 0;
            final int _tmpLikeNum;
            _tmpLikeNum = _cursor.getInt(_cursorIndexOfLikeNum);
            final int _tmpCommentNum;
            _tmpCommentNum = _cursor.getInt(_cursorIndexOfCommentNum);
            final int _tmpDownloadNum;
            _tmpDownloadNum = _cursor.getInt(_cursorIndexOfDownloadNum);
            final long _tmpUpdated;
            _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
            final String _tmpFile;
            if (_cursor.isNull(_cursorIndexOfFile)) {
              _tmpFile = null;
            } else {
              _tmpFile = _cursor.getString(_cursorIndexOfFile);
            }
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfFiles)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfFiles);
            }
            final java.util.List<ItemFile> _tmpFiles;
            _tmpFiles = __itemFileListConverter.fromJsonList(_tmp_2);
            // The entity gets the same fields, in the same order, as in getById.
            _result = new ModItemEntity(_tmpRowId,_tmpId,_tmpName,_tmpCatId,_tmpTags,_tmpImageFiles,_tmpDescription,_tmpLiked,_tmpLikeNum,_tmpCommentNum,_tmpDownloadNum,_tmpUpdated,_tmpFile,_tmpUuid,_tmpFiles);
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfIsDescriptionMarkdown)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsDescriptionMarkdown);
            }
            _result.setDescriptionMarkdown(_tmp_3 == null ? null : _tmp_3 != 0);
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfQuality)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfQuality);
            }
            _result.setQuality(_tmp_4);
          } else {
            _result = null;
          }
          // Null is returned when no row has this uuid; callers must check before using the
          // result.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Substring search over name, excluding rows with cat_id -99, newest updated first.
  @Override
  public Object findAllByName(final String name,
      final Continuation<? super List<ModItemEntity>> $completion) {
    // The argument is wrapped as '%' || ? || '%', so it may appear anywhere in the name; for
    // example, "cart" matches "Red Cart Pack". SQLite's LIKE ignores case for ASCII letters, and
    // any % or _ inside the argument also acts as a wildcard.
    final String _sql = "SELECT * from mod_item WHERE cat_id != -99 and name like '%' || ? || '%' order by updated desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With a null name the pattern becomes NULL, and LIKE NULL is never true, so the result is an
    // empty list.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<ModItemEntity>>() {
      @Override
      public List<ModItemEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCatId = CursorUtil.getColumnIndexOrThrow(_cursor, "cat_id");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfImageFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "image_files");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "liked");
          final int _cursorIndexOfLikeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "like_num");
          final int _cursorIndexOfCommentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_num");
          final int _cursorIndexOfDownloadNum = CursorUtil.getColumnIndexOrThrow(_cursor, "download_num");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "files");
          final int _cursorIndexOfIsDescriptionMarkdown = CursorUtil.getColumnIndexOrThrow(_cursor, "is_description_markdown");
          final int _cursorIndexOfQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "quality");
          // The result list starts empty and gets one entity per matching row, so no match gives
          // an empty list rather than null.
          final List<ModItemEntity> _result = new ArrayList<ModItemEntity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final ModItemEntity _item;
            final int _tmpRowId;
            _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final int _tmpCatId;
            _tmpCatId = _cursor.getInt(_cursorIndexOfCatId);
            final String _tmpTags;
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _tmpTags = null;
            } else {
              _tmpTags = _cursor.getString(_cursorIndexOfTags);
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfImageFiles)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfImageFiles);
            }
            final java.util.List<String> _tmpImageFiles;
            _tmpImageFiles = __stringListConverter.fromJsonList(_tmp);
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final boolean _tmpLiked;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfLiked);
            _tmpLiked = _tmp_1 != 0;
            final int _tmpLikeNum;
            _tmpLikeNum = _cursor.getInt(_cursorIndexOfLikeNum);
            final int _tmpCommentNum;
            _tmpCommentNum = _cursor.getInt(_cursorIndexOfCommentNum);
            final int _tmpDownloadNum;
            _tmpDownloadNum = _cursor.getInt(_cursorIndexOfDownloadNum);
            final long _tmpUpdated;
            _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
            final String _tmpFile;
            if (_cursor.isNull(_cursorIndexOfFile)) {
              _tmpFile = null;
            } else {
              _tmpFile = _cursor.getString(_cursorIndexOfFile);
            }
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfFiles)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfFiles);
            }
            final java.util.List<ItemFile> _tmpFiles;
            _tmpFiles = __itemFileListConverter.fromJsonList(_tmp_2);
            // Entities are rebuilt exactly as in the other list queries, including the two setters
            // that follow.
            _item = new ModItemEntity(_tmpRowId,_tmpId,_tmpName,_tmpCatId,_tmpTags,_tmpImageFiles,_tmpDescription,_tmpLiked,_tmpLikeNum,_tmpCommentNum,_tmpDownloadNum,_tmpUpdated,_tmpFile,_tmpUuid,_tmpFiles);
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfIsDescriptionMarkdown)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfIsDescriptionMarkdown);
            }
            _item.setDescriptionMarkdown(_tmp_3 == null ? null : _tmp_3 != 0);
            final Integer _tmp_4;
            if (_cursor.isNull(_cursorIndexOfQuality)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getInt(_cursorIndexOfQuality);
            }
            _item.setQuality(_tmp_4);
            _result.add(_item);
          }
          // Rows come back in descending updated order, as set by the SQL.
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list, so Room does not have to supply any type converters to this class; the
  // two converter fields are created directly instead.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
