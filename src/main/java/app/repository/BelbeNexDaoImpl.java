/*
 * Reads and writes skin-editor parts in the skin_editor_model table through Room, each operation a
 * suspend function run by CoroutinesRoom.execute. Inserts go through one EntityInsertionAdapter
 * inside a transaction; the paged and full reads share the private query helper, which maps each
 * cursor row to a BelbeNexModel, and the count reads its own cursor. Every read closes its cursor
 * and releases its pooled statement once done, whether or not it throws.
 */
package app.repository;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cytetra.mcpe.craftmaster.repository.model.BelbeNexModel;

import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the skin_editor_model table (the skin-editor parts).
 */
public final class BelbeNexDaoImpl implements BelbeNexDao {
  public final RoomDatabase database;

  /**
   * Built once with the insert SQL and the column binding below, then reused for every insert.
   */
  public final EntityInsertionAdapter<BelbeNexModel> insertionAdapter;

  public BelbeNexDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<BelbeNexModel>(__db) {
      @Override
      public String createQuery() {
        // A rowId of 0 becomes NULL through nullif, so SQLite assigns the key.
        return "INSERT OR REPLACE INTO `skin_editor_model` (`rowId`,`cat`,`thumb`,`file`,`is_premium`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final BelbeNexModel entity) {
        // Indexes follow the placeholders of createQuery in order: rowId, cat, thumb, file,
        // is_premium.
        statement.bindLong(1, entity.getRowId());
        statement.bindString(2, entity.getCat());
        statement.bindString(3, entity.getThumb());
        statement.bindString(4, entity.getFile());
        // Stored as 1 or 0; the reader turns any non-zero value back into true.
        statement.bindLong(5, entity.isPremium() ? 1 : 0);
      }
    };
  }

  @Override
  public Object insertBelbeNex(final BelbeNexModel model, final Continuation<? super Long> $completion) {
    // The true flag runs the block in Room's transaction context.
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          // INSERT OR REPLACE: a model with rowId 0 gets a new key, one with rowId 7 replaces the
          // row with key 7 if there is one; the row's id is returned.
          final Long _result = insertionAdapter.insertAndReturnId(model);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          // If the insert throws, the transaction was never marked successful, so ending it rolls
          // the insert back.
          database.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * One page of the parts of category query, in insertion order: limit rows from offset on.
   */
  @Override
  public Object getBelbeNexPage(final String query, final int limit, final int offset,
      final Continuation<? super List<BelbeNexModel>> $completion) {
    // The query argument is the category; limit 20 and offset 40 return that category's rows 41 to
    // 60.
    final String _sql = "SELECT * FROM skin_editor_model WHERE cat = ? ORDER BY rowId LIMIT ? OFFSET ?";
    // 3 is the number of placeholders bound below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindString(1, query);
    _statement.bindLong(2, limit);
    _statement.bindLong(3, offset);
    return query(_statement, $completion);
  }

  @Override
  public Object getAllSkinEditors(final Continuation<? super List<BelbeNexModel>> $completion) {
    // Every part of every category, ordered by rowId.
    final String _sql = "SELECT * FROM skin_editor_model ORDER BY rowId";
    return query(RoomSQLiteQuery.acquire(_sql, 0), $completion);
  }

  @Override
  public Object countSkinEditors(final Continuation<? super Integer> $completion) {
    final String _sql = "SELECT COUNT(*) FROM skin_editor_model";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false: a plain read, not run in transaction context.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // COUNT(*) returns one row; a cursor with none falls back to 0.
          return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  private Object query(final RoomSQLiteQuery _statement,
      final Continuation<? super List<BelbeNexModel>> $completion) {
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<BelbeNexModel>>() {
      @Override
      public List<BelbeNexModel> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Indexes are looked up by name, so the column order of SELECT * does not matter; a
          // missing column throws.
          final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "rowId");
          final int _cursorIndexOfCat = CursorUtil.getColumnIndexOrThrow(_cursor, "cat");
          final int _cursorIndexOfThumb = CursorUtil.getColumnIndexOrThrow(_cursor, "thumb");
          final int _cursorIndexOfFile = CursorUtil.getColumnIndexOrThrow(_cursor, "file");
          final int _cursorIndexOfIsPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "is_premium");
          // Sized to the row count up front.
          final List<BelbeNexModel> _result = new ArrayList<BelbeNexModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            _result.add(new BelbeNexModel(_cursor.getInt(_cursorIndexOfRowId),
                _cursor.getString(_cursorIndexOfCat), _cursor.getString(_cursorIndexOfThumb),
                _cursor.getString(_cursorIndexOfFile), _cursor.getInt(_cursorIndexOfIsPremium) != 0));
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
   * Empty: the entity needs no type converters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.<Class<?>>emptyList();
  }
}
