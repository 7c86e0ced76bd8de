/*
 * Stores and reads saved skins in the skin_item table through Room. The insert, the stats update
 * and the delete by uuid each run inside a database transaction through CoroutinesRoom.execute,
 * and each hands its row id or changed-row count to the suspending caller. The two reads run
 * outside a transaction with a cancellation signal, and both use one cursor-mapping helper. List
 * fields pass through the two converter fields on the way in and out, so binding and reading must
 * agree on column order and encoding. The update and delete statements are pooled: each call
 * acquires one, binds it and releases it when done.
 */
package app.repository;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cytetra.mcpe.craftmaster.repository.model.SkinItemEntity;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the skin_item table (saved skins). preview_files and files are stored as JSON text.
 */
public final class SkinItemDaoImpl implements SkinItemDao {
  /**
   * Shared by every call: writes open and close their transactions on it, and reads query through
   * it.
   */
  public final RoomDatabase database;

  /**
   * Builds the INSERT OR REPLACE statement once and binds a given entity into it on every insert.
   */
  public final EntityInsertionAdapter<SkinItemEntity> insertionAdapter;

  /**
   * Turns preview_files to and from JSON text; bind and read both use this instance, so the
   * encoding stays the same on both sides.
   */
  public final StringListConverter stringListConverter = new StringListConverter();

  public final ItemFileListConverter itemFileListConverter = new ItemFileListConverter();

  // Binding order: comment_num, liked, like_num, download_num, updated, then uuid.
  public final SharedSQLiteStatement updateStatsStatement;

  /**
   * Reused across calls; each deleteSkinItem acquires it and releases it in its finally block.
   */
  public final SharedSQLiteStatement deleteByUuidStatement;

  public SkinItemDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<SkinItemEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a rowId of 0 into NULL, so SQLite picks a fresh rowid: an entity with
        // rowId 0 gets a new row, while one with rowId 5 replaces row 5. On a conflict, OR REPLACE
        // deletes the clashing row before it inserts.
        return "INSERT OR REPLACE INTO `skin_item` (`rowId`,`uuid`,`name`,`tags`,`preview_files`,`description`,`liked`,`like_num`,`comment_num`,`download_num`,`updated`,`file`,`files`,`is_description_markdown`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final SkinItemEntity entity) {
        statement.bindLong(1, entity.getRowId());
        statement.bindString(2, entity.getUuid());
        statement.bindString(3, entity.getName());
        bindText(statement, 4, entity.getTags());
        // The list is stored as JSON text; a null converter result is stored as NULL through
        // bindText.
        bindText(statement, 5, stringListConverter.toJsonString(entity.getPreviewFiles()));
        bindText(statement, 6, entity.getDescription());
        // SQLite has no boolean type, so liked is stored as 1 or 0, and read treats any nonzero
        // value as true.
        statement.bindLong(7, entity.getLiked() ? 1 : 0);
        statement.bindLong(8, entity.getLikeNum());
        statement.bindLong(9, entity.getCommentNum());
        statement.bindLong(10, entity.getDownloadNum());
        statement.bindLong(11, entity.getUpdated());
        bindText(statement, 12, entity.getFile());
        bindText(statement, 13, itemFileListConverter.toJsonString(entity.getFiles()));
        // is_description_markdown keeps three states: NULL when unknown, otherwise 1 or 0.
        final Boolean _markdown = entity.isDescriptionMarkdown();
        if (_markdown == null) {
          statement.bindNull(14);
        } else {
          statement.bindLong(14, _markdown ? 1 : 0);
        }
      }
    };
    this.updateStatsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE skin_item SET comment_num=?, liked=?, like_num=?, download_num=?, updated=? WHERE uuid=?";
      }
    };
    this.deleteByUuidStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM skin_item WHERE uuid=?";
      }
    };
  }

  /**
   * Lets nullable columns be bound in one call: a null value becomes SQL NULL instead of going to
   * bindString.
   */
  private static void bindText(final SupportSQLiteStatement statement, final int index, final String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  @Override
  public Object insertSkinItem(final SkinItemEntity entity, final Continuation<? super Long> $completion) {
    // The true flag marks the callable as a write transaction; the callable still begins, commits
    // and ends the transaction itself.
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          // Returns the rowid of the new or replacing row; setTransactionSuccessful is reached
          // only if the insert did not throw, otherwise endTransaction rolls back.
          final Long _result = insertionAdapter.insertAndReturnId(entity);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateSkinItem(final String uuid, final int commentNum, final boolean liked,
      final int likeNum, final int downloadNum, final long updated,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The shared statement must be released after use; the finally block releases it even when
        // the update throws.
        final SupportSQLiteStatement _stmt = updateStatsStatement.acquire();
        _stmt.bindLong(1, commentNum);
        _stmt.bindLong(2, liked ? 1 : 0);
        _stmt.bindLong(3, likeNum);
        _stmt.bindLong(4, downloadNum);
        _stmt.bindLong(5, updated);
        // A null uuid binds NULL, and uuid=NULL matches no row, so the update then changes nothing
        // and returns 0.
        bindText(_stmt, 6, uuid);
        database.beginTransaction();
        try {
          // The number of rows changed, which is 0 when no skin has this uuid.
          final Integer _result = _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
          updateStatsStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteSkinItem(final String uuid, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = deleteByUuidStatement.acquire();
        bindText(_stmt, 1, uuid);
        database.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
          deleteByUuidStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  @Override
  public Object getSkinItem(final String uuid, final Continuation<? super SkinItemEntity> $completion) {
    // The 1 is the number of bind arguments; read releases this pooled query when it finishes, so
    // the query serves one execution only.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM skin_item WHERE uuid=?", 1);
    _statement.bindString(1, uuid);
    // Lets Room cancel the query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<SkinItemEntity>() {
      @Override
      public SkinItemEntity call() throws Exception {
        final List<SkinItemEntity> _rows = read(_statement);
        // No row gives null; if several rows share the uuid, the first one the cursor returns is
        // used.
        return _rows.isEmpty() ? null : _rows.get(0);
      }
    }, $completion);
  }

  /**
   * Newest updated first.
   */
  @Override
  public Object getAllSkinItems(final Continuation<? super List<SkinItemEntity>> $completion) {
    // Newest first: a row with updated 200 comes before a row with 100.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM skin_item ORDER BY updated DESC", 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<SkinItemEntity>>() {
      @Override
      public List<SkinItemEntity> call() throws Exception {
        return read(_statement);
      }
    }, $completion);
  }

  /**
   * Maps every cursor row to an entity, then closes the cursor and releases the query in finally,
   * so the query cannot run again after this call.
   */
  private List<SkinItemEntity> read(final RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column indexes are looked up by name once per query; a missing column throws
      // IllegalArgumentException before any row is read.
      final int _rowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
      final int _uuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _name = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _tags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _previewFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "preview_files");
      final int _description = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _liked = CursorUtil.getColumnIndexOrThrow(_cursor, "liked");
      final int _likeNum = CursorUtil.getColumnIndexOrThrow(_cursor, "like_num");
      final int _commentNum = CursorUtil.getColumnIndexOrThrow(_cursor, "comment_num");
      final int _downloadNum = CursorUtil.getColumnIndexOrThrow(_cursor, "download_num");
      final int _updated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
      final int _file = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
      final int _files = CursorUtil.getColumnIndexOrThrow(_cursor, "files");
      final int _markdown = CursorUtil.getColumnIndexOrThrow(_cursor, "is_description_markdown");
      final List<SkinItemEntity> _result = new ArrayList<SkinItemEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // The JSON columns go back through the same converters that wrote them; liked is true for
        // any nonzero value.
        final SkinItemEntity _item = new SkinItemEntity(_cursor.getInt(_rowId), _cursor.getString(_uuid),
            _cursor.getString(_name), _cursor.getString(_tags),
            stringListConverter.fromJsonList(_cursor.getString(_previewFiles)),
            _cursor.getString(_description), _cursor.getInt(_liked) != 0, _cursor.getInt(_likeNum),
            _cursor.getInt(_commentNum), _cursor.getInt(_downloadNum), _cursor.getLong(_updated),
            _cursor.getString(_file), itemFileListConverter.fromJsonList(_cursor.getString(_files)));
        // A NULL column stays null instead of becoming false.
        _item.setDescriptionMarkdown(_cursor.isNull(_markdown) ? null : _cursor.getInt(_markdown) != 0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reports no converter classes to Room; both converters are created directly as fields of this
   * class.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
