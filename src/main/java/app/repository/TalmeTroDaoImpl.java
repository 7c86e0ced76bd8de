/*
 * Stores collection records in the mod_collection table through Room and turns rows back into
 * TalmeTroEntity objects. The constructor prepares one reusable SQL statement per write plus an
 * insertion adapter. Each suspending write acquires its statement, binds arguments by 1-based
 * position, runs it inside an explicit transaction and releases it in a finally block. Reads take
 * a pooled RoomSQLiteQuery and run without a transaction. They copy each column into a new entity,
 * rebuild the embedded creator from the flattened created_by_* columns, and rebuild the items list
 * from the string form that itemsConverter wrote on insert or updateCollectionItems.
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

import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroEntity;
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel;
import com.cytetra.mcpe.craftmaster.repository.model.UserModel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the mod_collection table. Writes run as suspending calls in their own transaction.
 * Reads map every column of a matched row back into a TalmeTroEntity, including the flattened
 * created_by_* columns.
 */
public final class TalmeTroDaoImpl implements TalmeTroDao {
  /**
   * Every method runs against this database. Transactions are begun and ended on it directly, and
   * it is passed to CoroutinesRoom.execute, whose boolean argument chooses between Room's
   * transaction executor for writes and its query executor for reads.
   */
  public final RoomDatabase database;

  /**
   * Writes a whole TalmeTroEntity in one statement, replacing any row it clashes with.
   */
  public final EntityInsertionAdapter<TalmeTroEntity> insertionAdapter;

  /**
   * One converter instance serves the insert adapter, updateCollectionItems and all four reads.
   * The string that toJsonString produces for the items column is therefore exactly what
   * fromJsonList later receives, so the two directions must stay compatible.
   */
  public final ModItemListConverter itemsConverter;

  /**
   * Sets updated, description and state on the row whose cache_id matches. The placeholders are
   * bound in that order as positions 1 to 4.
   */
  public final SharedSQLiteStatement updateDescriptionStatement;

  /**
   * Sets updated, tags and state by cache_id, bound as positions 1 to 4 in that order.
   */
  public final SharedSQLiteStatement updateTagsStatement;

  /**
   * Unlike the description, tags and name statements, uuid is the first placeholder here. The
   * order is uuid, updated, state, then cache_id at position 4.
   */
  public final SharedSQLiteStatement updateUuidStateStatement;

  /**
   * Has three placeholders only: uuid, updated, then cache_id at position 3. The row's state
   * column is left as it was.
   */
  public final SharedSQLiteStatement updateUuidStatement;

  /**
   * Sets updated, name and state by cache_id, bound as positions 1 to 4.
   */
  public final SharedSQLiteStatement updateNameStatement;

  /**
   * Sets updated, has_public and state by cache_id. The has_public value is stored as 1, 0 or
   * NULL.
   */
  public final SharedSQLiteStatement updatePublicStatement;

  /**
   * Sets updated, the serialized items string and state by cache_id, bound as positions 1 to 4.
   */
  public final SharedSQLiteStatement updateItemsStatement;

  /**
   * Sets only updated and state, with cache_id as the third placeholder.
   */
  public final SharedSQLiteStatement updateStateStatement;

  /**
   * Removes the row with the given cache_id. A cache_id that matches nothing deletes zero rows and
   * raises no error.
   */
  public final SharedSQLiteStatement deleteStatement;

  /**
   * Wires the converter, adapter and statements once per DAO. Nothing is executed here; each
   * statement's SQL is compiled only when a method first acquires it.
   */
  public TalmeTroDaoImpl(final RoomDatabase __db) {
    this.itemsConverter = new ModItemListConverter();
    this.database = __db;
    // The adapter's bind method reads itemsConverter when an insert runs, not while this
    // constructor runs.
    this.insertionAdapter = new EntityInsertionAdapter<TalmeTroEntity>(__db) {
      @Override
      public String createQuery() {
        // There are twenty-three placeholders, one per listed column, so bind must fill positions
        // 1 to 23 in exactly this column order. OR REPLACE makes SQLite delete a row that clashes
        // on a unique or primary key and insert the new row in its place, so no old column values
        // are merged in.
        return "INSERT OR REPLACE INTO `mod_collection` (`cache_id`,`id`,`name`,`created`,`updated`,`state`,`uuid`,`description`,`items`,`has_public`,`tags`,`coverPath`,`created_by_displayName`,`created_by_avatar`,`created_by_accessToken`,`created_by_refreshToken`,`created_by_avatarPath`,`created_by_id`,`created_by_mcUsername`,`created_by_mcRealm`,`created_by_mcServer`,`created_by_discord`,`created_by_coverPath`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Fills the insert's placeholders from the entity. Any field that is null becomes SQL NULL
      // through bindNull, never the text "null".
      @Override
      public void bind(final SupportSQLiteStatement statement,
          final TalmeTroEntity entity) {
        // cache_id, id, created and state come from primitive getters, so they are always bound as
        // numbers with no null branch.
        statement.bindLong(1, entity.getCache_id());
        statement.bindLong(2, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getName());
        }
        statement.bindLong(4, entity.getCreated());
        // updated is a boxed Long and may be absent, so unlike created it can be stored as NULL.
        if (entity.getUpdated() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getUpdated());
        }
        statement.bindLong(6, entity.getState());
        if (entity.getUuid() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getUuid());
        }
        if (entity.getDescription() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getDescription());
        }
        // The items list is serialized before binding. If the converter yields null, column 9 is
        // stored as NULL.
        final String _tmp = itemsConverter.toJsonString(entity.getItems());
        if (_tmp == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, _tmp);
        }
        // The Boolean is mapped to an integer: true becomes 1, false becomes 0 and null becomes
        // NULL. The reads turn any non-zero value back into true.
        final Integer _tmp_1;
        if (entity.getHasPublic() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = entity.getHasPublic() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          statement.bindNull(10);
        } else {
          statement.bindLong(10, _tmp_1);
        }
        if (entity.getTags() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getTags());
        }
        if (entity.getCoverPath() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getCoverPath());
        }
        // The creator is flattened into columns 13 to 23. created_by_id at position 18 is a
        // primitive long, so any non-null creator writes a number there, even 0, and a reader will
        // never find all eleven columns NULL for it.
        final UserModel _tmpCreatedBy = entity.getCreatedBy();
        if (_tmpCreatedBy != null) {
          if (_tmpCreatedBy.getDisplayName() == null) {
            statement.bindNull(13);
          } else {
            statement.bindString(13, _tmpCreatedBy.getDisplayName());
          }
          if (_tmpCreatedBy.getAvatar() == null) {
            statement.bindNull(14);
          } else {
            statement.bindString(14, _tmpCreatedBy.getAvatar());
          }
          if (_tmpCreatedBy.getAccessToken() == null) {
            statement.bindNull(15);
          } else {
            statement.bindString(15, _tmpCreatedBy.getAccessToken());
          }
          if (_tmpCreatedBy.getRefreshToken() == null) {
            statement.bindNull(16);
          } else {
            statement.bindString(16, _tmpCreatedBy.getRefreshToken());
          }
          if (_tmpCreatedBy.getAvatarPath() == null) {
            statement.bindNull(17);
          } else {
            statement.bindString(17, _tmpCreatedBy.getAvatarPath());
          }
          // Bound without a null check because getId returns a primitive.
          statement.bindLong(18, _tmpCreatedBy.getId());
          if (_tmpCreatedBy.getMcUsername() == null) {
            statement.bindNull(19);
          } else {
            statement.bindString(19, _tmpCreatedBy.getMcUsername());
          }
          if (_tmpCreatedBy.getMcRealm() == null) {
            statement.bindNull(20);
          } else {
            statement.bindString(20, _tmpCreatedBy.getMcRealm());
          }
          if (_tmpCreatedBy.getMcServer() == null) {
            statement.bindNull(21);
          } else {
            statement.bindString(21, _tmpCreatedBy.getMcServer());
          }
          if (_tmpCreatedBy.getDiscord() == null) {
            statement.bindNull(22);
          } else {
            statement.bindString(22, _tmpCreatedBy.getDiscord());
          }
          if (_tmpCreatedBy.getCoverPath() == null) {
            statement.bindNull(23);
          } else {
            statement.bindString(23, _tmpCreatedBy.getCoverPath());
          }
        } else {
          // A missing creator stores NULL in all eleven created_by_* columns. This is exactly the
          // all-NULL pattern the reads test for before they restore createdBy as null.
          statement.bindNull(13);
          statement.bindNull(14);
          statement.bindNull(15);
          statement.bindNull(16);
          statement.bindNull(17);
          statement.bindNull(18);
          statement.bindNull(19);
          statement.bindNull(20);
          statement.bindNull(21);
          statement.bindNull(22);
          statement.bindNull(23);
        }
      }
    };
    this.updateDescriptionStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE mod_collection SET updated=?, description=?, state=?  WHERE cache_id=?";
        return _query;
      }
    };
    this.updateTagsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE mod_collection SET updated=?, tags=?, state=?  WHERE cache_id=?";
        return _query;
      }
    };
    this.updateUuidStateStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE mod_collection SET uuid=?, updated=?, state=?  WHERE cache_id=?";
        return _query;
      }
    };
    this.updateUuidStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE mod_collection SET uuid=?, updated=?  WHERE cache_id=?";
        return _query;
      }
    };
    this.updateNameStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE mod_collection SET updated=?, name=?, state=?  WHERE cache_id=?";
        return _query;
      }
    };
    this.updatePublicStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE mod_collection SET updated=?, has_public=?, state=?  WHERE cache_id=?";
        return _query;
      }
    };
    this.updateItemsStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE mod_collection SET updated=?, items=?, state=?  WHERE cache_id=?";
        return _query;
      }
    };
    this.updateStateStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE mod_collection SET updated=?, state=?  WHERE cache_id=?";
        return _query;
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM mod_collection where cache_id = ?";
        return _query;
      }
    };
  }

  /**
   * Returns an empty list, so no converter classes are declared as required. The items conversion
   * goes through the itemsConverter instance this DAO creates itself.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Writes the whole entity through the insertion adapter on Room's transaction executor and
   * resumes the caller with the row id that insertAndReturnId reports. When an existing row
   * clashes, it is replaced rather than updated in place.
   */
  @Override
  public Object insertCollection(final TalmeTroEntity entity,
      final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The explicit transaction lets a failing insert roll back. If an exception skips
        // setTransactionSuccessful, endTransaction in the finally block discards the work.
        database.beginTransaction();
        try {
          final Long _result = insertionAdapter.insertAndReturnId(entity);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  /**
   * Returns the number of rows changed: 1 for an existing cache_id, 0 when no row has it. The
   * parameters arrive as (cache_id, description, updated, state) but are bound in the query's
   * order instead.
   */
  @Override
  public Object updateCollectionDescription(final long cache_id, final String description,
      final long updated, final int state, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = updateDescriptionStatement.acquire();
        // The positions follow the SQL, not the parameter list. Example: cache_id 7, description
        // "x", updated 1000 and state 2 give SET updated=1000, description='x', state=2 WHERE
        // cache_id=7.
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, updated);
        _argIndex = 2;
        if (description == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, description);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, state);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, cache_id);
        // Binding happens before the transaction starts; only the execution step is wrapped.
        database.beginTransaction();
        try {
          // executeUpdateDelete reports how many rows the UPDATE touched, and that count becomes
          // the coroutine's result.
          final Integer _result = _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
          // The statement is released after the transaction ends, inside finally, so it goes back
          // to SharedSQLiteStatement even when execution throws. Without the release, every later
          // acquire would compile a fresh statement instead of reusing this one.
          updateDescriptionStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Same flow as updateCollectionDescription, writing tags instead. A null tags argument stores
   * NULL, and the result is the count of rows changed.
   */
  @Override
  public Object updateCollectionTags(final long cache_id, final String tags, final long updated,
      final int state, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = updateTagsStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, updated);
        _argIndex = 2;
        if (tags == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, tags);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, state);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, cache_id);
        database.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
          updateTagsStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Writes the given uuid, updated and state to the row with this cache_id through
   * updateUuidStateStatement. The result is the number of rows changed, 0 when the cache_id is
   * absent.
   */
  @Override
  public Object updateCollectionIcon(final long cache_id, final String uuid, final long updated,
      final int state, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = updateUuidStateStatement.acquire();
        int _argIndex = 1;
        // uuid takes position 1 here because the SQL lists uuid first; a null uuid is stored as
        // NULL.
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, uuid);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, updated);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, state);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, cache_id);
        database.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
          updateUuidStateStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Writes the supplied string into the uuid column and the time into updated for the given
   * cache_id, leaving the name and state columns untouched. The result is the count of rows
   * changed.
   */
  @Override
  public Object renameCollection(final long cache_id, final String uuid, final long updated,
      final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = updateUuidStatement.acquire();
        int _argIndex = 1;
        if (uuid == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, uuid);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, updated);
        _argIndex = 3;
        // cache_id is bound at position 3 because this query has only three placeholders.
        _stmt.bindLong(_argIndex, cache_id);
        database.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
          updateUuidStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Looks up a collection by its uuid column and resumes with the first matching entity, or null
   * when none matches. The query is prepared on the calling thread and run on Room's
   * non-transaction executor.
   */
  @Override
  public Object findCollectionByName(final String uuid,
      final Continuation<? super TalmeTroEntity> $completion) {
    final String _sql = "SELECT * FROM mod_collection where uuid = ?";
    // Takes a pooled query object sized for one argument. It is released in the finally block once
    // the cursor has been read, so it must not be touched after that.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null uuid binds NULL. Because uuid = NULL is never true in SQL, that call always resumes
    // with null.
    if (uuid == null) {
      statement.bindNull(_argIndex);
    } else {
      statement.bindString(_argIndex, uuid);
    }
    // CoroutinesRoom.execute calls cancel on this signal if the awaiting coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<TalmeTroEntity>() {
      @Override
      public TalmeTroEntity call() throws Exception {
        // maybeCopy is false, so the cursor is read directly and must be closed in the finally
        // block below.
        final Cursor _cursor = DBUtil.query(database, statement, false, null);
        try {
          // Column indices are resolved by name once before any row is read, so the column order
          // of SELECT * does not matter. A missing column throws IllegalArgumentException instead
          // of reading the wrong field.
          final int _cursorIndexOfCacheId = CursorUtil.getColumnIndexOrThrow(_cursor, "cache_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
          final int _cursorIndexOfHasPublic = CursorUtil.getColumnIndexOrThrow(_cursor, "has_public");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverPath");
          final int _cursorIndexOfCreatedByDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_displayName");
          final int _cursorIndexOfCreatedByAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_avatar");
          final int _cursorIndexOfCreatedByAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_accessToken");
          final int _cursorIndexOfCreatedByRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_refreshToken");
          final int _cursorIndexOfCreatedByAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_avatarPath");
          final int _cursorIndexOfCreatedById = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_id");
          final int _cursorIndexOfCreatedByMcUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_mcUsername");
          final int _cursorIndexOfCreatedByMcRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_mcRealm");
          final int _cursorIndexOfCreatedByMcServer = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_mcServer");
          final int _cursorIndexOfCreatedByDiscord = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_discord");
          final int _cursorIndexOfCreatedByCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_coverPath");
          final TalmeTroEntity _result;
          // moveToFirst returns false on an empty cursor, which gives a null result. If several
          // rows share the uuid, only the first one the cursor returns is mapped.
          if (_cursor.moveToFirst()) {
            final long _tmpCache_id;
            _tmpCache_id = _cursor.getLong(_cursorIndexOfCacheId);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final long _tmpCreated;
            _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
            final Long _tmpUpdated;
            if (_cursor.isNull(_cursorIndexOfUpdated)) {
              _tmpUpdated = null;
            } else {
              _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
            }
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final UserModel _tmpCreatedBy;
            // A creator is rebuilt only if at least one of its eleven columns is non-NULL.
            // Example: a row inserted with a null createdBy has all of them NULL and reads back as
            // null; a creator whose strings are all null but whose id is 5 has created_by_id 5 and
            // reads back as a UserModel with id 5.
            if (_cursor.isNull(_cursorIndexOfCreatedByDisplayName)
                && _cursor.isNull(_cursorIndexOfCreatedByAvatar) && _cursor.isNull(_cursorIndexOfCreatedByAccessToken) && _cursor.isNull(_cursorIndexOfCreatedByRefreshToken) && _cursor.isNull(_cursorIndexOfCreatedByAvatarPath) && _cursor.isNull(_cursorIndexOfCreatedById)
                && _cursor.isNull(_cursorIndexOfCreatedByMcUsername) && _cursor.isNull(_cursorIndexOfCreatedByMcRealm) && _cursor.isNull(_cursorIndexOfCreatedByMcServer) && _cursor.isNull(_cursorIndexOfCreatedByDiscord) && _cursor.isNull(_cursorIndexOfCreatedByCoverPath)) {
              _tmpCreatedBy = null;
            } else {
              _tmpCreatedBy = new UserModel();
              if (_cursor.isNull(_cursorIndexOfCreatedByDisplayName)) {
                _tmpCreatedBy.setDisplayName(null);
              } else {
                _tmpCreatedBy.setDisplayName(_cursor.getString(_cursorIndexOfCreatedByDisplayName));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByAvatar)) {
                _tmpCreatedBy.setAvatar(null);
              } else {
                _tmpCreatedBy.setAvatar(_cursor.getString(_cursorIndexOfCreatedByAvatar));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByAccessToken)) {
                _tmpCreatedBy.setAccessToken(null);
              } else {
                _tmpCreatedBy.setAccessToken(_cursor.getString(_cursorIndexOfCreatedByAccessToken));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByRefreshToken)) {
                _tmpCreatedBy.setRefreshToken(null);
              } else {
                _tmpCreatedBy.setRefreshToken(_cursor.getString(_cursorIndexOfCreatedByRefreshToken));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByAvatarPath)) {
                _tmpCreatedBy.setAvatarPath(null);
              } else {
                _tmpCreatedBy.setAvatarPath(_cursor.getString(_cursorIndexOfCreatedByAvatarPath));
              }
              // No isNull branch here: setId receives the value straight from getLong, matching
              // the primitive id that the insert always binds.
              _tmpCreatedBy.setId(_cursor.getLong(_cursorIndexOfCreatedById));
              if (_cursor.isNull(_cursorIndexOfCreatedByMcUsername)) {
                _tmpCreatedBy.setMcUsername(null);
              } else {
                _tmpCreatedBy.setMcUsername(_cursor.getString(_cursorIndexOfCreatedByMcUsername));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByMcRealm)) {
                _tmpCreatedBy.setMcRealm(null);
              } else {
                _tmpCreatedBy.setMcRealm(_cursor.getString(_cursorIndexOfCreatedByMcRealm));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByMcServer)) {
                _tmpCreatedBy.setMcServer(null);
              } else {
                _tmpCreatedBy.setMcServer(_cursor.getString(_cursorIndexOfCreatedByMcServer));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByDiscord)) {
                _tmpCreatedBy.setDiscord(null);
              } else {
                _tmpCreatedBy.setDiscord(_cursor.getString(_cursorIndexOfCreatedByDiscord));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByCoverPath)) {
                _tmpCreatedBy.setCoverPath(null);
              } else {
                _tmpCreatedBy.setCoverPath(_cursor.getString(_cursorIndexOfCreatedByCoverPath));
              }
            }
            // The constructor takes the seven core columns. Description, items, has_public, tags,
            // coverPath and the creator are applied through setters afterwards.
            _result = new TalmeTroEntity(_tmpCache_id,_tmpId,_tmpName,_tmpCreated,_tmpUpdated,_tmpState,_tmpUuid);
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _result.setDescription(null);
            } else {
              _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfItems);
            }
            final List<ModItemModel> _tmpItems;
            // fromJsonList receives null when the items column is NULL; whatever it returns in
            // that case is stored on the entity unchanged.
            _tmpItems = itemsConverter.fromJsonList(_tmp);
            _result.setItems(_tmpItems);
            final Integer _tmpHasPublic;
            if (_cursor.isNull(_cursorIndexOfHasPublic)) {
              _tmpHasPublic = null;
            } else {
              _tmpHasPublic = _cursor.getInt(_cursorIndexOfHasPublic);
            }
            // Reverses the insert's mapping: NULL becomes null, 0 becomes false and any other
            // integer becomes true, so a stored 1 (or even 2) reads as true.
            final Boolean _tmpHasPublic1;
            if (_tmpHasPublic == null) {
              _tmpHasPublic1 = null;
            } else {
              _tmpHasPublic1 = _tmpHasPublic != 0;
            }
            _result.setHasPublic(_tmpHasPublic1);
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _result.setTags(null);
            } else {
              _result.setTags(_cursor.getString(_cursorIndexOfTags));
            }
            if (_cursor.isNull(_cursorIndexOfCoverPath)) {
              _result.setCoverPath(null);
            } else {
              _result.setCoverPath(_cursor.getString(_cursorIndexOfCoverPath));
            }
            // The creator is attached last; it is null exactly when all eleven created_by_*
            // columns were NULL.
            _result.setCreatedBy(_tmpCreatedBy);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the pooled query released in finally, so even a failed column
          // lookup frees both before the exception reaches the caller.
          _cursor.close();
          statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Same flow as updateCollectionDescription, writing name. A null name stores NULL, and the
   * result is the number of rows changed.
   */
  @Override
  public Object updateCollectionName(final long cache_id, final String name, final long updated,
      final int state, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = updateNameStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, updated);
        _argIndex = 2;
        if (name == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, name);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, state);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, cache_id);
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
   * Writes the has_public flag together with updated and state for the given cache_id, and returns
   * the number of rows changed.
   */
  @Override
  public Object updateCollectionFavorite(final long cache_id, final Boolean hasPublic,
      final long updated, final int state, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = updatePublicStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, updated);
        _argIndex = 2;
        // Example: true binds 1, false binds 0 and null binds NULL. The reads map these back as
        // true, false and null.
        final Integer _tmp;
        if (hasPublic == null) {
          _tmp = null;
        } else {
          _tmp = hasPublic ? 1 : 0;
        }
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindLong(_argIndex, _tmp);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, state);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, cache_id);
        database.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
          updatePublicStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Replaces the stored items with the serialized form of the given list, along with updated and
   * state. The count of changed rows is returned.
   */
  @Override
  public Object updateCollectionItems(final long cache_id, final List<ModItemModel> items,
      final long updated, final int state, final Continuation<? super Integer> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = updateItemsStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, updated);
        _argIndex = 2;
        // This uses the same converter as the insert adapter, so an updated row parses on read
        // exactly like an inserted one. A null serialization stores NULL.
        final String _tmp = itemsConverter.toJsonString(items);
        if (_tmp == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, _tmp);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, state);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, cache_id);
        database.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
          updateItemsStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Fetches the row whose cache_id matches and maps it the same way as findCollectionByName. The
   * result is null when no such row exists.
   */
  @Override
  public Object getCollectionSnapshot(final long cache_id,
      final Continuation<? super TalmeTroEntity> $completion) {
    final String _sql = "SELECT * FROM mod_collection where cache_id = ?";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // cache_id is a primitive long, so unlike the uuid lookup there is no NULL branch and no
    // always-empty case.
    statement.bindLong(_argIndex, cache_id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<TalmeTroEntity>() {
      @Override
      public TalmeTroEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, statement, false, null);
        try {
          final int _cursorIndexOfCacheId = CursorUtil.getColumnIndexOrThrow(_cursor, "cache_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
          final int _cursorIndexOfHasPublic = CursorUtil.getColumnIndexOrThrow(_cursor, "has_public");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverPath");
          final int _cursorIndexOfCreatedByDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_displayName");
          final int _cursorIndexOfCreatedByAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_avatar");
          final int _cursorIndexOfCreatedByAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_accessToken");
          final int _cursorIndexOfCreatedByRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_refreshToken");
          final int _cursorIndexOfCreatedByAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_avatarPath");
          final int _cursorIndexOfCreatedById = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_id");
          final int _cursorIndexOfCreatedByMcUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_mcUsername");
          final int _cursorIndexOfCreatedByMcRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_mcRealm");
          final int _cursorIndexOfCreatedByMcServer = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_mcServer");
          final int _cursorIndexOfCreatedByDiscord = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_discord");
          final int _cursorIndexOfCreatedByCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_coverPath");
          final TalmeTroEntity _result;
          // With no matching cache_id, moveToFirst fails and the snapshot is null; otherwise only
          // the first row is read.
          if (_cursor.moveToFirst()) {
            final long _tmpCache_id;
            _tmpCache_id = _cursor.getLong(_cursorIndexOfCacheId);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final long _tmpCreated;
            _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
            final Long _tmpUpdated;
            if (_cursor.isNull(_cursorIndexOfUpdated)) {
              _tmpUpdated = null;
            } else {
              _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
            }
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final UserModel _tmpCreatedBy;
            // The same all-NULL test as in the other reads decides whether createdBy is null or a
            // rebuilt UserModel.
            if (_cursor.isNull(_cursorIndexOfCreatedByDisplayName)
                && _cursor.isNull(_cursorIndexOfCreatedByAvatar) && _cursor.isNull(_cursorIndexOfCreatedByAccessToken) && _cursor.isNull(_cursorIndexOfCreatedByRefreshToken) && _cursor.isNull(_cursorIndexOfCreatedByAvatarPath) && _cursor.isNull(_cursorIndexOfCreatedById)
                && _cursor.isNull(_cursorIndexOfCreatedByMcUsername) && _cursor.isNull(_cursorIndexOfCreatedByMcRealm) && _cursor.isNull(_cursorIndexOfCreatedByMcServer) && _cursor.isNull(_cursorIndexOfCreatedByDiscord) && _cursor.isNull(_cursorIndexOfCreatedByCoverPath)) {
              _tmpCreatedBy = null;
            } else {
              _tmpCreatedBy = new UserModel();
              if (_cursor.isNull(_cursorIndexOfCreatedByDisplayName)) {
                _tmpCreatedBy.setDisplayName(null);
              } else {
                _tmpCreatedBy.setDisplayName(_cursor.getString(_cursorIndexOfCreatedByDisplayName));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByAvatar)) {
                _tmpCreatedBy.setAvatar(null);
              } else {
                _tmpCreatedBy.setAvatar(_cursor.getString(_cursorIndexOfCreatedByAvatar));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByAccessToken)) {
                _tmpCreatedBy.setAccessToken(null);
              } else {
                _tmpCreatedBy.setAccessToken(_cursor.getString(_cursorIndexOfCreatedByAccessToken));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByRefreshToken)) {
                _tmpCreatedBy.setRefreshToken(null);
              } else {
                _tmpCreatedBy.setRefreshToken(_cursor.getString(_cursorIndexOfCreatedByRefreshToken));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByAvatarPath)) {
                _tmpCreatedBy.setAvatarPath(null);
              } else {
                _tmpCreatedBy.setAvatarPath(_cursor.getString(_cursorIndexOfCreatedByAvatarPath));
              }
              _tmpCreatedBy.setId(_cursor.getLong(_cursorIndexOfCreatedById));
              if (_cursor.isNull(_cursorIndexOfCreatedByMcUsername)) {
                _tmpCreatedBy.setMcUsername(null);
              } else {
                _tmpCreatedBy.setMcUsername(_cursor.getString(_cursorIndexOfCreatedByMcUsername));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByMcRealm)) {
                _tmpCreatedBy.setMcRealm(null);
              } else {
                _tmpCreatedBy.setMcRealm(_cursor.getString(_cursorIndexOfCreatedByMcRealm));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByMcServer)) {
                _tmpCreatedBy.setMcServer(null);
              } else {
                _tmpCreatedBy.setMcServer(_cursor.getString(_cursorIndexOfCreatedByMcServer));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByDiscord)) {
                _tmpCreatedBy.setDiscord(null);
              } else {
                _tmpCreatedBy.setDiscord(_cursor.getString(_cursorIndexOfCreatedByDiscord));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByCoverPath)) {
                _tmpCreatedBy.setCoverPath(null);
              } else {
                _tmpCreatedBy.setCoverPath(_cursor.getString(_cursorIndexOfCreatedByCoverPath));
              }
            }
            _result = new TalmeTroEntity(_tmpCache_id,_tmpId,_tmpName,_tmpCreated,_tmpUpdated,_tmpState,_tmpUuid);
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _result.setDescription(null);
            } else {
              _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfItems);
            }
            final List<ModItemModel> _tmpItems;
            // The stored items string, or null for a NULL column, goes through the shared
            // converter.
            _tmpItems = itemsConverter.fromJsonList(_tmp);
            _result.setItems(_tmpItems);
            final Integer _tmpHasPublic;
            if (_cursor.isNull(_cursorIndexOfHasPublic)) {
              _tmpHasPublic = null;
            } else {
              _tmpHasPublic = _cursor.getInt(_cursorIndexOfHasPublic);
            }
            final Boolean _tmpHasPublic1;
            if (_tmpHasPublic == null) {
              _tmpHasPublic1 = null;
            } else {
              _tmpHasPublic1 = _tmpHasPublic != 0;
            }
            _result.setHasPublic(_tmpHasPublic1);
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _result.setTags(null);
            } else {
              _result.setTags(_cursor.getString(_cursorIndexOfTags));
            }
            if (_cursor.isNull(_cursorIndexOfCoverPath)) {
              _result.setCoverPath(null);
            } else {
              _result.setCoverPath(_cursor.getString(_cursorIndexOfCoverPath));
            }
            _result.setCreatedBy(_tmpCreatedBy);
          } else {
            // No row matched the cache_id.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed and the query released even if mapping threw.
          _cursor.close();
          statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Deletes by cache_id in a transaction and resumes with Unit. The affected-row count from
   * executeUpdateDelete is dropped, so the caller cannot tell whether a row existed.
   */
  @Override
  public Object deleteCollection(final long cache_id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = deleteStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, cache_id);
        database.beginTransaction();
        try {
          // The returned count is not kept; a missing cache_id simply deletes nothing.
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteStatement.release(_stmt);
        }
      }
    }, $completion);
  }

  /**
   * Returns every collection ordered by updated, newest first. In SQLite NULL sorts below every
   * value, so rows with a NULL updated come last. An empty table yields an empty list, never null.
   */
  @Override
  public Object getAllCollections(
      final Continuation<? super List<TalmeTroEntity>> $completion) {
    final String _sql = "SELECT * FROM mod_collection order by updated desc";
    // Zero arguments: the query has no placeholders to bind.
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<TalmeTroEntity>>() {
      @Override
      public List<TalmeTroEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, statement, false, null);
        try {
          final int _cursorIndexOfCacheId = CursorUtil.getColumnIndexOrThrow(_cursor, "cache_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
          final int _cursorIndexOfHasPublic = CursorUtil.getColumnIndexOrThrow(_cursor, "has_public");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverPath");
          final int _cursorIndexOfCreatedByDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_displayName");
          final int _cursorIndexOfCreatedByAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_avatar");
          final int _cursorIndexOfCreatedByAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_accessToken");
          final int _cursorIndexOfCreatedByRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_refreshToken");
          final int _cursorIndexOfCreatedByAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_avatarPath");
          final int _cursorIndexOfCreatedById = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_id");
          final int _cursorIndexOfCreatedByMcUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_mcUsername");
          final int _cursorIndexOfCreatedByMcRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_mcRealm");
          final int _cursorIndexOfCreatedByMcServer = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_mcServer");
          final int _cursorIndexOfCreatedByDiscord = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_discord");
          final int _cursorIndexOfCreatedByCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_coverPath");
          // The list is pre-sized to the row count. The cursor starts before the first row, so the
          // first moveToNext lands on row one and the loop ends after the last.
          final List<TalmeTroEntity> _result = new ArrayList<TalmeTroEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TalmeTroEntity _item;
            final long _tmpCache_id;
            _tmpCache_id = _cursor.getLong(_cursorIndexOfCacheId);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final long _tmpCreated;
            _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
            final Long _tmpUpdated;
            if (_cursor.isNull(_cursorIndexOfUpdated)) {
              _tmpUpdated = null;
            } else {
              _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
            }
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final UserModel _tmpCreatedBy;
            // Each row is checked on its own, so one row may carry a creator while the next has
            // createdBy null.
            if (_cursor.isNull(_cursorIndexOfCreatedByDisplayName)
                && _cursor.isNull(_cursorIndexOfCreatedByAvatar) && _cursor.isNull(_cursorIndexOfCreatedByAccessToken) && _cursor.isNull(_cursorIndexOfCreatedByRefreshToken) && _cursor.isNull(_cursorIndexOfCreatedByAvatarPath) && _cursor.isNull(_cursorIndexOfCreatedById) && _cursor.isNull(_cursorIndexOfCreatedByMcUsername) && _cursor.isNull(_cursorIndexOfCreatedByMcRealm) && _cursor.isNull(_cursorIndexOfCreatedByMcServer) && _cursor.isNull(_cursorIndexOfCreatedByDiscord) && _cursor.isNull(_cursorIndexOfCreatedByCoverPath)) {
              _tmpCreatedBy = null;
            } else {
              _tmpCreatedBy = new UserModel();
              if (_cursor.isNull(_cursorIndexOfCreatedByDisplayName)) {
                _tmpCreatedBy.setDisplayName(null);
              } else {
                _tmpCreatedBy.setDisplayName(_cursor.getString(_cursorIndexOfCreatedByDisplayName));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByAvatar)) {
                _tmpCreatedBy.setAvatar(null);
              } else {
                _tmpCreatedBy.setAvatar(_cursor.getString(_cursorIndexOfCreatedByAvatar));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByAccessToken)) {
                _tmpCreatedBy.setAccessToken(null);
              } else {
                _tmpCreatedBy.setAccessToken(_cursor.getString(_cursorIndexOfCreatedByAccessToken));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByRefreshToken)) {
                _tmpCreatedBy.setRefreshToken(null);
              } else {
                _tmpCreatedBy.setRefreshToken(_cursor.getString(_cursorIndexOfCreatedByRefreshToken));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByAvatarPath)) {
                _tmpCreatedBy.setAvatarPath(null);
              } else {
                _tmpCreatedBy.setAvatarPath(_cursor.getString(_cursorIndexOfCreatedByAvatarPath));
              }
              _tmpCreatedBy.setId(_cursor.getLong(_cursorIndexOfCreatedById));
              if (_cursor.isNull(_cursorIndexOfCreatedByMcUsername)) {
                _tmpCreatedBy.setMcUsername(null);
              } else {
                _tmpCreatedBy.setMcUsername(_cursor.getString(_cursorIndexOfCreatedByMcUsername));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByMcRealm)) {
                _tmpCreatedBy.setMcRealm(null);
              } else {
                _tmpCreatedBy.setMcRealm(_cursor.getString(_cursorIndexOfCreatedByMcRealm));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByMcServer)) {
                _tmpCreatedBy.setMcServer(null);
              } else {
                _tmpCreatedBy.setMcServer(_cursor.getString(_cursorIndexOfCreatedByMcServer));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByDiscord)) {
                _tmpCreatedBy.setDiscord(null);
              } else {
                _tmpCreatedBy.setDiscord(_cursor.getString(_cursorIndexOfCreatedByDiscord));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByCoverPath)) {
                _tmpCreatedBy.setCoverPath(null);
              } else {
                _tmpCreatedBy.setCoverPath(_cursor.getString(_cursorIndexOfCreatedByCoverPath));
              }
            }
            // A fresh entity per row; setters then fill the fields outside the constructor, as in
            // the single-row reads.
            _item = new TalmeTroEntity(_tmpCache_id,_tmpId,_tmpName,_tmpCreated,_tmpUpdated,_tmpState,_tmpUuid);
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _item.setDescription(null);
            } else {
              _item.setDescription(_cursor.getString(_cursorIndexOfDescription));
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfItems);
            }
            final List<ModItemModel> _tmpItems;
            _tmpItems = itemsConverter.fromJsonList(_tmp);
            _item.setItems(_tmpItems);
            final Integer _tmpHasPublic;
            if (_cursor.isNull(_cursorIndexOfHasPublic)) {
              _tmpHasPublic = null;
            } else {
              _tmpHasPublic = _cursor.getInt(_cursorIndexOfHasPublic);
            }
            final Boolean _tmpHasPublic1;
            if (_tmpHasPublic == null) {
              _tmpHasPublic1 = null;
            } else {
              _tmpHasPublic1 = _tmpHasPublic != 0;
            }
            _item.setHasPublic(_tmpHasPublic1);
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _item.setTags(null);
            } else {
              _item.setTags(_cursor.getString(_cursorIndexOfTags));
            }
            if (_cursor.isNull(_cursorIndexOfCoverPath)) {
              _item.setCoverPath(null);
            } else {
              _item.setCoverPath(_cursor.getString(_cursorIndexOfCoverPath));
            }
            _item.setCreatedBy(_tmpCreatedBy);
            // Rows are appended in cursor order, which preserves the updated-descending order of
            // the query.
            _result.add(_item);
          }
          // The list is returned before the finally block closes the cursor; it holds only copied
          // values, so it remains usable afterwards.
          return _result;
        } finally {
          _cursor.close();
          statement.release();
        }
      }
    }, $completion);
  }

  /**
   * Looks up a row by its id column, not by cache_id, and resumes with the first match or null.
   * The write methods all key on cache_id, so to change a row found here, pass its getCache_id()
   * to them.
   */
  @Override
  public Object getCollectionById(final long id,
      final Continuation<? super TalmeTroEntity> $completion) {
    final String _sql = "SELECT * FROM mod_collection where id = ?";
    final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // id is bound as a primitive long; there is no NULL case.
    statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<TalmeTroEntity>() {
      @Override
      public TalmeTroEntity call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, statement, false, null);
        try {
          final int _cursorIndexOfCacheId = CursorUtil.getColumnIndexOrThrow(_cursor, "cache_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCreated = CursorUtil.getColumnIndexOrThrow(_cursor, "created");
          final int _cursorIndexOfUpdated = CursorUtil.getColumnIndexOrThrow(_cursor, "updated");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfItems = CursorUtil.getColumnIndexOrThrow(_cursor, "items");
          final int _cursorIndexOfHasPublic = CursorUtil.getColumnIndexOrThrow(_cursor, "has_public");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "coverPath");
          final int _cursorIndexOfCreatedByDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_displayName");
          final int _cursorIndexOfCreatedByAvatar = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_avatar");
          final int _cursorIndexOfCreatedByAccessToken = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_accessToken");
          final int _cursorIndexOfCreatedByRefreshToken = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_refreshToken");
          final int _cursorIndexOfCreatedByAvatarPath = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_avatarPath");
          final int _cursorIndexOfCreatedById = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_id");
          final int _cursorIndexOfCreatedByMcUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_mcUsername");
          final int _cursorIndexOfCreatedByMcRealm = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_mcRealm");
          final int _cursorIndexOfCreatedByMcServer = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_mcServer");
          final int _cursorIndexOfCreatedByDiscord = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_discord");
          final int _cursorIndexOfCreatedByCoverPath = CursorUtil.getColumnIndexOrThrow(_cursor, "created_by_coverPath");
          final TalmeTroEntity _result;
          // An empty cursor gives null; if several rows share this id, only the first returned is
          // mapped.
          if (_cursor.moveToFirst()) {
            final long _tmpCache_id;
            _tmpCache_id = _cursor.getLong(_cursorIndexOfCacheId);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            final long _tmpCreated;
            _tmpCreated = _cursor.getLong(_cursorIndexOfCreated);
            final Long _tmpUpdated;
            if (_cursor.isNull(_cursorIndexOfUpdated)) {
              _tmpUpdated = null;
            } else {
              _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
            }
            final int _tmpState;
            _tmpState = _cursor.getInt(_cursorIndexOfState);
            final String _tmpUuid;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmpUuid = null;
            } else {
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            }
            final UserModel _tmpCreatedBy;
            // As in the other reads, a creator object exists only when some created_by_* column is
            // non-NULL.
            if (_cursor.isNull(_cursorIndexOfCreatedByDisplayName)
                && _cursor.isNull(_cursorIndexOfCreatedByAvatar) && _cursor.isNull(_cursorIndexOfCreatedByAccessToken) && _cursor.isNull(_cursorIndexOfCreatedByRefreshToken) && _cursor.isNull(_cursorIndexOfCreatedByAvatarPath) && _cursor.isNull(_cursorIndexOfCreatedById)
                && _cursor.isNull(_cursorIndexOfCreatedByMcUsername) && _cursor.isNull(_cursorIndexOfCreatedByMcRealm) && _cursor.isNull(_cursorIndexOfCreatedByMcServer) && _cursor.isNull(_cursorIndexOfCreatedByDiscord) && _cursor.isNull(_cursorIndexOfCreatedByCoverPath)) {
              _tmpCreatedBy = null;
            } else {
              _tmpCreatedBy = new UserModel();
              if (_cursor.isNull(_cursorIndexOfCreatedByDisplayName)) {
                _tmpCreatedBy.setDisplayName(null);
              } else {
                _tmpCreatedBy.setDisplayName(_cursor.getString(_cursorIndexOfCreatedByDisplayName));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByAvatar)) {
                _tmpCreatedBy.setAvatar(null);
              } else {
                _tmpCreatedBy.setAvatar(_cursor.getString(_cursorIndexOfCreatedByAvatar));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByAccessToken)) {
                _tmpCreatedBy.setAccessToken(null);
              } else {
                _tmpCreatedBy.setAccessToken(_cursor.getString(_cursorIndexOfCreatedByAccessToken));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByRefreshToken)) {
                _tmpCreatedBy.setRefreshToken(null);
              } else {
                _tmpCreatedBy.setRefreshToken(_cursor.getString(_cursorIndexOfCreatedByRefreshToken));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByAvatarPath)) {
                _tmpCreatedBy.setAvatarPath(null);
              } else {
                _tmpCreatedBy.setAvatarPath(_cursor.getString(_cursorIndexOfCreatedByAvatarPath));
              }
              _tmpCreatedBy.setId(_cursor.getLong(_cursorIndexOfCreatedById));
              if (_cursor.isNull(_cursorIndexOfCreatedByMcUsername)) {
                _tmpCreatedBy.setMcUsername(null);
              } else {
                _tmpCreatedBy.setMcUsername(_cursor.getString(_cursorIndexOfCreatedByMcUsername));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByMcRealm)) {
                _tmpCreatedBy.setMcRealm(null);
              } else {
                _tmpCreatedBy.setMcRealm(_cursor.getString(_cursorIndexOfCreatedByMcRealm));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByMcServer)) {
                _tmpCreatedBy.setMcServer(null);
              } else {
                _tmpCreatedBy.setMcServer(_cursor.getString(_cursorIndexOfCreatedByMcServer));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByDiscord)) {
                _tmpCreatedBy.setDiscord(null);
              } else {
                _tmpCreatedBy.setDiscord(_cursor.getString(_cursorIndexOfCreatedByDiscord));
              }
              if (_cursor.isNull(_cursorIndexOfCreatedByCoverPath)) {
                _tmpCreatedBy.setCoverPath(null);
              } else {
                _tmpCreatedBy.setCoverPath(_cursor.getString(_cursorIndexOfCreatedByCoverPath));
              }
            }
            _result = new TalmeTroEntity(_tmpCache_id,_tmpId,_tmpName,_tmpCreated,_tmpUpdated,_tmpState,_tmpUuid);
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _result.setDescription(null);
            } else {
              _result.setDescription(_cursor.getString(_cursorIndexOfDescription));
            }
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfItems)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfItems);
            }
            final List<ModItemModel> _tmpItems;
            _tmpItems = itemsConverter.fromJsonList(_tmp);
            _result.setItems(_tmpItems);
            final Integer _tmpHasPublic;
            if (_cursor.isNull(_cursorIndexOfHasPublic)) {
              _tmpHasPublic = null;
            } else {
              _tmpHasPublic = _cursor.getInt(_cursorIndexOfHasPublic);
            }
            final Boolean _tmpHasPublic1;
            if (_tmpHasPublic == null) {
              _tmpHasPublic1 = null;
            } else {
              // Any non-zero stored value maps to true and 0 maps to false.
              _tmpHasPublic1 = _tmpHasPublic != 0;
            }
            _result.setHasPublic(_tmpHasPublic1);
            if (_cursor.isNull(_cursorIndexOfTags)) {
              _result.setTags(null);
            } else {
              _result.setTags(_cursor.getString(_cursorIndexOfTags));
            }
            if (_cursor.isNull(_cursorIndexOfCoverPath)) {
              _result.setCoverPath(null);
            } else {
              _result.setCoverPath(_cursor.getString(_cursorIndexOfCoverPath));
            }
            _result.setCreatedBy(_tmpCreatedBy);
          } else {
            // No row has this id.
            _result = null;
          }
          return _result;
        } finally {
          // Closing here frees the cursor and returns the pooled query for reuse by later reads.
          _cursor.close();
          statement.release();
        }
      }
    }, $completion);
  }
}
