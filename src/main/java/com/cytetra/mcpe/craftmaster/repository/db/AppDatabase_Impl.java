/*
 * Implements a Room database that hands out seven DAO objects, creates a SQLite schema of seven
 * data tables plus room_master_table, checks an opened file against that schema, and empties every
 * data table on request. Each DAO getter builds its implementation once, passing this database to
 * it, and returns the same instance afterwards. createOpenHelper plugs a RoomOpenHelper delegate
 * into the configured SQLite helper factory, so the delegate's create, drop, open and validation
 * hooks run as the file is opened; onOpen stores the database and starts the invalidation tracker.
 * The same seven table names appear in clearAllTables, createInvalidationTracker, createAllTables,
 * dropAllTables and onValidateSchema, so a table added or renamed in one of them must change in
 * all five.
 */
package com.cytetra.mcpe.craftmaster.repository.db;

import app.repository.DataCacheDao;
import app.repository.DataCacheDaoImpl;
import app.repository.ItemFileCacheDao;
import app.repository.ItemFileCachedDaoImpl;
import app.repository.LocalFileDao;
import app.repository.LocalFileDaoImpl;
import app.repository.TalmeTroDao;
import app.repository.TalmeTroDaoImpl;
import app.repository.ModItemDao;
import app.repository.ModItemDaoImpl;
import app.repository.BelbeNexDao;
import app.repository.BelbeNexDaoImpl;
import app.repository.SkinItemDao;
import app.repository.SkinItemDaoImpl;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Each getter below creates its DAO lazily and at most once. The unlocked read returns at once
  // after the field is set. The second null check under the lock stops two threads that both saw
  // null from constructing two instances. volatile makes the fully constructed object visible to
  // readers that skip the lock. All getters lock on this same object. This field is set only by
  // getDataCacheDao.
  public volatile DataCacheDao dataCacheDao;

  // Set only by getItemFileCacheDao, which stores an ItemFileCachedDaoImpl here.
  public volatile ItemFileCacheDao modItemDao;

  // Set only by getLocalFileDao, which stores a LocalFileDaoImpl here.
  public volatile LocalFileDao talmeTroDao;

  // Set only by getTalmeTroDao, which stores a TalmeTroDaoImpl here.
  public volatile TalmeTroDao localFileDao;

  // Set only by getModItemDao, which stores a ModItemDaoImpl here.
  public volatile ModItemDao skinItemDao;

  // Set only by getBelbeNexDao, which stores a BelbeNexDaoImpl here.
  public volatile BelbeNexDao belbeNexDao;

  // Set only by getSkinItemDao, which stores a SkinItemDaoImpl here.
  public volatile SkinItemDao itemFileDao;

  // Builds a DataCacheDaoImpl on the first call and returns that same object on every later call,
  // on any thread; the implementation receives this database instance.
  @Override
  public DataCacheDao getDataCacheDao() {
    // The fast path reads the volatile field once for the test and once for the return. Shown code
    // never resets the field to null, so both reads see the same instance.
    if (dataCacheDao != null) {
      return dataCacheDao;
    } else {
      synchronized(this) {
        if(dataCacheDao == null) {
          dataCacheDao = new DataCacheDaoImpl(this);
        }
        // Returning from inside the lock reads the field after any write, so the caller gets the
        // instance stored by this thread or by a thread that won the race.
        return dataCacheDao;
      }
    }
  }

  @Override
  public ItemFileCacheDao getItemFileCacheDao() {
    if (modItemDao != null) {
      return modItemDao;
    } else {
      // Locking on this shares one monitor with the other six getters, so while one DAO is first
      // being built, the first build of any other DAO waits for it.
      synchronized(this) {
        if(modItemDao == null) {
          modItemDao = new ItemFileCachedDaoImpl(this);
        }
        return modItemDao;
      }
    }
  }

  @Override
  public LocalFileDao getLocalFileDao() {
    if (talmeTroDao != null) {
      return talmeTroDao;
    } else {
      synchronized(this) {
        if(talmeTroDao == null) {
          talmeTroDao = new LocalFileDaoImpl(this);
        }
        return talmeTroDao;
      }
    }
  }

  // Same lazy pattern; the instance returned here is a TalmeTroDaoImpl, even though the field
  // holding it is named localFileDao.
  @Override
  public TalmeTroDao getTalmeTroDao() {
    if (localFileDao != null) {
      return localFileDao;
    } else {
      synchronized(this) {
        if(localFileDao == null) {
          localFileDao = new TalmeTroDaoImpl(this);
        }
        return localFileDao;
      }
    }
  }

  @Override
  public ModItemDao getModItemDao() {
    if (skinItemDao != null) {
      return skinItemDao;
    } else {
      synchronized(this) {
        if(skinItemDao == null) {
          skinItemDao = new ModItemDaoImpl(this);
        }
        return skinItemDao;
      }
    }
  }

  @Override
  public BelbeNexDao getBelbeNexDao() {
    if (belbeNexDao != null) {
      return belbeNexDao;
    } else {
      synchronized(this) {
        if(belbeNexDao == null) {
          belbeNexDao = new BelbeNexDaoImpl(this);
        }
        return belbeNexDao;
      }
    }
  }

  // Same lazy pattern; the SkinItemDaoImpl built here lives in the field named itemFileDao.
  @Override
  public SkinItemDao getSkinItemDao() {
    if (itemFileDao != null) {
      return itemFileDao;
    } else {
      synchronized(this) {
        if(itemFileDao == null) {
          itemFileDao = new SkinItemDaoImpl(this);
        }
        return itemFileDao;
      }
    }
  }

  // Deletes every row from the seven data tables, keeps the tables and room_master_table, and then
  // tries to shrink the file.
  @Override
  public void clearAllTables() {
    // Room throws IllegalStateException here when this runs on the main thread, unless main-thread
    // queries were allowed when the database was built, because the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All seven DELETE statements share one transaction. If any of them throws,
      // setTransactionSuccessful is never reached, and endTransaction rolls back, leaving every
      // table as it was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `mod_item`");
      _db.execSQL("DELETE FROM `data_cache`");
      _db.execSQL("DELETE FROM `mod_collection`");
      _db.execSQL("DELETE FROM `item_file_cached`");
      _db.execSQL("DELETE FROM `skin_item`");
      _db.execSQL("DELETE FROM `skin_editor_model`");
      _db.execSQL("DELETE FROM `local_file_cached`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs on success and on failure alike. endTransaction commits only when
      // setTransactionSuccessful was reached, and the checkpoint and the VACUUM step below then
      // run in either case.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM while a transaction is open. If the caller had already wrapped this
      // call in its own transaction, endTransaction closed only the inner level, so VACUUM is
      // skipped and the file keeps its size.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Builds the tracker Room uses to notify observers after writes to any of the listed tables;
  // onOpen later starts it against the opened database through internalInitInvalidationTracker.
  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both maps are empty. The seven names are the tables createAllTables makes and dropAllTables drops.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "mod_item","data_cache","mod_collection","item_file_cached","skin_item","skin_editor_model","local_file_cached");
  }

  // Returns the SQLite helper for the file named in the configuration. Its RoomOpenHelper callback
  // runs createAllTables on a new file, and migrations or dropAllTables when the file's version
  // differs. It checks the stored identity hash on open and calls onValidateSchema to compare
  // tables.
  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _configuration) {
    // 14 is the schema version stored in the file. The first string passed after the delegate is
    // the same one createAllTables writes into room_master_table, and RoomOpenHelper compares the
    // stored value with it when the database opens.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(_configuration, new RoomOpenHelper.Delegate(14) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // IF NOT EXISTS makes each CREATE a no-op for a table that is already there. Keys declared
        // AUTOINCREMENT, such as rowId, are never reused after rows are deleted. mod_collection
        // and data_cache instead use plain primary keys on cache_id and type.
        db.execSQL("CREATE TABLE IF NOT EXISTS `mod_item` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `cat_id` INTEGER NOT NULL, `tags` TEXT, `image_files` TEXT, `description` TEXT, `liked` INTEGER NOT NULL, `like_num` INTEGER NOT NULL, `comment_num` INTEGER NOT NULL, `download_num` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `file` TEXT, `uuid` TEXT, `files` TEXT, `is_description_markdown` INTEGER, `quality` INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `data_cache` (`type` TEXT NOT NULL, `data` TEXT, PRIMARY KEY(`type`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `mod_collection` (`cache_id` INTEGER NOT NULL, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER, `state` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `description` TEXT, `items` TEXT, `has_public` INTEGER, `tags` TEXT, `coverPath` TEXT, `created_by_displayName` TEXT, `created_by_avatar` TEXT, `created_by_accessToken` TEXT, `created_by_refreshToken` TEXT, `created_by_avatarPath` TEXT, `created_by_id` INTEGER, `created_by_mcUsername` TEXT, `created_by_mcRealm` TEXT, `created_by_mcServer` TEXT, `created_by_discord` TEXT, `created_by_coverPath` TEXT, PRIMARY KEY(`cache_id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `item_file_cached` (`cachedId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `book_uuid` TEXT NOT NULL, `name` TEXT NOT NULL, `path` TEXT NOT NULL, `file` TEXT, `type` INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `skin_item` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL, `name` TEXT NOT NULL, `tags` TEXT, `preview_files` TEXT, `description` TEXT, `liked` INTEGER NOT NULL, `like_num` INTEGER NOT NULL, `comment_num` INTEGER NOT NULL, `download_num` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `file` TEXT, `files` TEXT, `is_description_markdown` INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `skin_editor_model` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cat` TEXT NOT NULL, `thumb` TEXT NOT NULL, `file` TEXT NOT NULL, `is_premium` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `local_file_cached` (`fileId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `file` TEXT NOT NULL, `preview` TEXT, `type` INTEGER, `uuid` TEXT, `updated` INTEGER, `created` INTEGER NOT NULL)");
        // room_master_table holds a single row with id 42. INSERT OR REPLACE overwrites that row
        // each time this runs, so the stored identity_hash ends up equal to the hash this helper
        // is built with.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9bffae15b33f08d3295211f2616b839f')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Only the seven data tables are dropped, and room_master_table stays. The callbacks
        // are called only after all seven drops have run.
        db.execSQL("DROP TABLE IF EXISTS `mod_item`");
        db.execSQL("DROP TABLE IF EXISTS `data_cache`");
        db.execSQL("DROP TABLE IF EXISTS `mod_collection`");
        db.execSQL("DROP TABLE IF EXISTS `item_file_cached`");
        db.execSQL("DROP TABLE IF EXISTS `skin_item`");
        db.execSQL("DROP TABLE IF EXISTS `skin_editor_model`");
        db.execSQL("DROP TABLE IF EXISTS `local_file_cached`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        // Nothing happens when mCallbacks is null. Otherwise each gets onCreate(db) in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is set before the tracker init and the callback loop, so both see db stored.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        // Room's utility removes its FTS content-sync triggers before migrations run; none of the
        // seven CREATE statements here declares an FTS table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // RoomOpenHelper calls this to compare each table as read from the file with the description
      // built here. A false result makes it raise an error carrying the message, instead of
      // opening a database with a different shape.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Each entry mirrors the mod_item CREATE statement in createAllTables. Columns declared NOT NULL carry
        // true, the primary key column carries 1 and every other column carries 0. The capacity 17
        // is the column count. Changing the CREATE statement or these entries without the other
        // leaves the expected description different from the table that createAllTables creates.
        final HashMap<String, TableInfo.Column> _columnsModItem = new HashMap<String, TableInfo.Column>(17);
        _columnsModItem.put("rowId", new TableInfo.Column("rowId", "INTEGER", true, 1, null, 1));
        _columnsModItem.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
        _columnsModItem.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsModItem.put("cat_id", new TableInfo.Column("cat_id", "INTEGER", true, 0, null, 1));
        _columnsModItem.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, 1));
        _columnsModItem.put("image_files", new TableInfo.Column("image_files", "TEXT", false, 0, null, 1));
        _columnsModItem.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsModItem.put("liked", new TableInfo.Column("liked", "INTEGER", true, 0, null, 1));
        _columnsModItem.put("like_num", new TableInfo.Column("like_num", "INTEGER", true, 0, null, 1));
        _columnsModItem.put("comment_num", new TableInfo.Column("comment_num", "INTEGER", true, 0, null, 1));
        _columnsModItem.put("download_num", new TableInfo.Column("download_num", "INTEGER", true, 0, null, 1));
        _columnsModItem.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
        _columnsModItem.put("file", new TableInfo.Column("file", "TEXT", false, 0, null, 1));
        _columnsModItem.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, 1));
        _columnsModItem.put("files", new TableInfo.Column("files", "TEXT", false, 0, null, 1));
        _columnsModItem.put("is_description_markdown", new TableInfo.Column("is_description_markdown", "INTEGER", false, 0, null, 1));
        _columnsModItem.put("quality", new TableInfo.Column("quality", "INTEGER", false, 0, null, 1));
        // With both sets empty, the expected mod_item table has no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysModItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesModItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoModItem = new TableInfo("mod_item", _columnsModItem, _foreignKeysModItem, _indicesModItem);
        final TableInfo _existingModItem = TableInfo.read(db, "mod_item");
        // Tables are checked in the order they are created in createAllTables. The first mismatch returns a
        // failed result carrying the expected and found descriptions, and the tables after it are
        // not examined.
        if (! _infoModItem.equals(_existingModItem)) {
          // The message names the table and the entity class that defines it, then prints both
          // descriptions so a maintainer can spot the column that differs.
          return new RoomOpenHelper.ValidationResult(false, "mod_item(com.cytetra.mcpe.craftmaster.repository.model.ModItemEntity).\n"
                  + " Expected:\n" + _infoModItem + "\n"
                  + " Found:\n" + _existingModItem);
        }
        // data_cache has two columns. Its primary key is the TEXT column type, so the table can
        // hold at most one row per distinct type value.
        final HashMap<String, TableInfo.Column> _columnsDataCache = new HashMap<String, TableInfo.Column>(2);
        _columnsDataCache.put("type", new TableInfo.Column("type", "TEXT", true, 1, null, 1));
        _columnsDataCache.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDataCache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDataCache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDataCache = new TableInfo("data_cache", _columnsDataCache, _foreignKeysDataCache, _indicesDataCache);
        final TableInfo _existingDataCache = TableInfo.read(db, "data_cache");
        if (! _infoDataCache.equals(_existingDataCache)) {
          return new RoomOpenHelper.ValidationResult(false, "data_cache(com.cytetra.mcpe.craftmaster.repository.model.DataCache).\n"
                  + " Expected:\n" + _infoDataCache + "\n"
                  + " Found:\n" + _existingDataCache);
        }
        // The 23 entries follow the mod_collection CREATE statement, with cache_id as the key at
        // position 1. Unlike mod_item, uuid here is NOT NULL, so a file whose mod_collection.uuid
        // allows nulls fails the check.
        final HashMap<String, TableInfo.Column> _columnsTalmeTro = new HashMap<String, TableInfo.Column>(23);
        _columnsTalmeTro.put("cache_id", new TableInfo.Column("cache_id", "INTEGER", true, 1, null, 1));
        _columnsTalmeTro.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, 1));
        _columnsTalmeTro.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsTalmeTro.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
        _columnsTalmeTro.put("updated", new TableInfo.Column("updated", "INTEGER", false, 0, null, 1));
        _columnsTalmeTro.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, 1));
        _columnsTalmeTro.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, 1));
        _columnsTalmeTro.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("items", new TableInfo.Column("items", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("has_public", new TableInfo.Column("has_public", "INTEGER", false, 0, null, 1));
        _columnsTalmeTro.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("coverPath", new TableInfo.Column("coverPath", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("created_by_displayName", new TableInfo.Column("created_by_displayName", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("created_by_avatar", new TableInfo.Column("created_by_avatar", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("created_by_accessToken", new TableInfo.Column("created_by_accessToken", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("created_by_refreshToken", new TableInfo.Column("created_by_refreshToken", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("created_by_avatarPath", new TableInfo.Column("created_by_avatarPath", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("created_by_id", new TableInfo.Column("created_by_id", "INTEGER", false, 0, null, 1));
        _columnsTalmeTro.put("created_by_mcUsername", new TableInfo.Column("created_by_mcUsername", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("created_by_mcRealm", new TableInfo.Column("created_by_mcRealm", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("created_by_mcServer", new TableInfo.Column("created_by_mcServer", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("created_by_discord", new TableInfo.Column("created_by_discord", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("created_by_coverPath", new TableInfo.Column("created_by_coverPath", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTalmeTro = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTalmeTro = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTalmeTro = new TableInfo("mod_collection", _columnsTalmeTro, _foreignKeysTalmeTro, _indicesTalmeTro);
        final TableInfo _existingTalmeTro = TableInfo.read(db, "mod_collection");
        if (! _infoTalmeTro.equals(_existingTalmeTro)) {
          return new RoomOpenHelper.ValidationResult(false, "mod_collection(com.cytetra.mcpe.craftmaster.repository.model.TalmeTroEntity).\n"
                  + " Expected:\n" + _infoTalmeTro + "\n"
                  + " Found:\n" + _existingTalmeTro);
        }
        // Six columns: cachedId is the key, and book_uuid, name and path must be present in every
        // row, while file and type may be null.
        final HashMap<String, TableInfo.Column> _columnsItemFileCached = new HashMap<String, TableInfo.Column>(6);
        _columnsItemFileCached.put("cachedId", new TableInfo.Column("cachedId", "INTEGER", true, 1, null, 1));
        _columnsItemFileCached.put("book_uuid", new TableInfo.Column("book_uuid", "TEXT", true, 0, null, 1));
        _columnsItemFileCached.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsItemFileCached.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, 1));
        _columnsItemFileCached.put("file", new TableInfo.Column("file", "TEXT", false, 0, null, 1));
        _columnsItemFileCached.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysItemFileCached = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesItemFileCached = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoItemFileCached = new TableInfo("item_file_cached", _columnsItemFileCached, _foreignKeysItemFileCached, _indicesItemFileCached);
        final TableInfo _existingItemFileCached = TableInfo.read(db, "item_file_cached");
        if (! _infoItemFileCached.equals(_existingItemFileCached)) {
          return new RoomOpenHelper.ValidationResult(false, "item_file_cached(com.cytetra.mcpe.craftmaster.repository.model.ItemFileCached).\n"
                  + " Expected:\n" + _infoItemFileCached + "\n"
                  + " Found:\n" + _existingItemFileCached);
        }
        // skin_item matches mod_item's layout without id, cat_id and quality, with preview_files
        // in place of image_files: 17 minus 3 gives these 14 entries. Its uuid is NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsSkinItem = new HashMap<String, TableInfo.Column>(14);
        _columnsSkinItem.put("rowId", new TableInfo.Column("rowId", "INTEGER", true, 1, null, 1));
        _columnsSkinItem.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, 1));
        _columnsSkinItem.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsSkinItem.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, 1));
        _columnsSkinItem.put("preview_files", new TableInfo.Column("preview_files", "TEXT", false, 0, null, 1));
        _columnsSkinItem.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
        _columnsSkinItem.put("liked", new TableInfo.Column("liked", "INTEGER", true, 0, null, 1));
        _columnsSkinItem.put("like_num", new TableInfo.Column("like_num", "INTEGER", true, 0, null, 1));
        _columnsSkinItem.put("comment_num", new TableInfo.Column("comment_num", "INTEGER", true, 0, null, 1));
        _columnsSkinItem.put("download_num", new TableInfo.Column("download_num", "INTEGER", true, 0, null, 1));
        _columnsSkinItem.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0, null, 1));
        _columnsSkinItem.put("file", new TableInfo.Column("file", "TEXT", false, 0, null, 1));
        _columnsSkinItem.put("files", new TableInfo.Column("files", "TEXT", false, 0, null, 1));
        _columnsSkinItem.put("is_description_markdown", new TableInfo.Column("is_description_markdown", "INTEGER", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSkinItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSkinItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSkinItem = new TableInfo("skin_item", _columnsSkinItem, _foreignKeysSkinItem, _indicesSkinItem);
        final TableInfo _existingSkinItem = TableInfo.read(db, "skin_item");
        if (! _infoSkinItem.equals(_existingSkinItem)) {
          return new RoomOpenHelper.ValidationResult(false, "skin_item(com.cytetra.mcpe.craftmaster.repository.model.SkinItemEntity).\n"
                  + " Expected:\n" + _infoSkinItem + "\n"
                  + " Found:\n" + _existingSkinItem);
        }
        // All five skin_editor_model columns are NOT NULL, so a found table in which any of them
        // is nullable fails the check.
        final HashMap<String, TableInfo.Column> _columnsBelbeNexModel = new HashMap<String, TableInfo.Column>(5);
        _columnsBelbeNexModel.put("rowId", new TableInfo.Column("rowId", "INTEGER", true, 1, null, 1));
        _columnsBelbeNexModel.put("cat", new TableInfo.Column("cat", "TEXT", true, 0, null, 1));
        _columnsBelbeNexModel.put("thumb", new TableInfo.Column("thumb", "TEXT", true, 0, null, 1));
        _columnsBelbeNexModel.put("file", new TableInfo.Column("file", "TEXT", true, 0, null, 1));
        _columnsBelbeNexModel.put("is_premium", new TableInfo.Column("is_premium", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBelbeNexModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBelbeNexModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBelbeNexModel = new TableInfo("skin_editor_model", _columnsBelbeNexModel, _foreignKeysBelbeNexModel, _indicesBelbeNexModel);
        final TableInfo _existingBelbeNexModel = TableInfo.read(db, "skin_editor_model");
        if (! _infoBelbeNexModel.equals(_existingBelbeNexModel)) {
          return new RoomOpenHelper.ValidationResult(false, "skin_editor_model(com.cytetra.mcpe.craftmaster.repository.model.BelbeNexModel).\n"
                  + " Expected:\n" + _infoBelbeNexModel + "\n"
                  + " Found:\n" + _existingBelbeNexModel);
        }
        // local_file_cached requires fileId, name, file and created, and allows nulls in preview,
        // type, uuid and updated; a nullability difference in any one of the eight fails the
        // check.
        final HashMap<String, TableInfo.Column> _columnsLocalFileCached = new HashMap<String, TableInfo.Column>(8);
        _columnsLocalFileCached.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 1, null, 1));
        _columnsLocalFileCached.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
        _columnsLocalFileCached.put("file", new TableInfo.Column("file", "TEXT", true, 0, null, 1));
        _columnsLocalFileCached.put("preview", new TableInfo.Column("preview", "TEXT", false, 0, null, 1));
        _columnsLocalFileCached.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, 1));
        _columnsLocalFileCached.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, 1));
        _columnsLocalFileCached.put("updated", new TableInfo.Column("updated", "INTEGER", false, 0, null, 1));
        _columnsLocalFileCached.put("created", new TableInfo.Column("created", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalFileCached = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalFileCached = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalFileCached = new TableInfo("local_file_cached", _columnsLocalFileCached, _foreignKeysLocalFileCached, _indicesLocalFileCached);
        final TableInfo _existingLocalFileCached = TableInfo.read(db, "local_file_cached");
        if (! _infoLocalFileCached.equals(_existingLocalFileCached)) {
          return new RoomOpenHelper.ValidationResult(false, "local_file_cached(com.cytetra.mcpe.craftmaster.repository.model.LocalFileEntity).\n"
                  + " Expected:\n" + _infoLocalFileCached + "\n"
                  + " Found:\n" + _existingLocalFileCached);
        }
        // Reached only after all seven tables matched their expected descriptions in turn.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Empty, so no step runs after a migration; no FTS table is created here whose sync triggers
      // would need restoring.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }
    }, "9bffae15b33f08d3295211f2616b839f", "a6eb02a3aacb5a8d6487eb42c6ef79e9");
    // Context and file name come from Room's configuration, and the RoomOpenHelper is installed as
    // the callback. That callback is how the delegate hooks above get invoked. A null name gives
    // an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_configuration.context).name(_configuration.name).callback(_openCallback).build();
    // The factory from Room's configuration chooses the SQLite implementation. The helper is
    // returned unopened; the file opens on the first getWritableDatabase or getReadableDatabase
    // call.
    final SupportSQLiteOpenHelper _helper = _configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // No auto-migrations exist for this schema, so the spec map passed in is not read and an empty
  // list comes back.
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No classes are registered, which matches the empty list returned by getAutoMigrations.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // Maps each of the seven DAO interfaces to the converter classes its implementation reports.
  // Room uses this map to check that every required converter was supplied when the database was
  // built.
  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DataCacheDao.class, DataCacheDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ModItemDao.class, ModItemDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(TalmeTroDao.class, TalmeTroDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(ItemFileCacheDao.class, ItemFileCachedDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(SkinItemDao.class, SkinItemDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(BelbeNexDao.class, BelbeNexDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(LocalFileDao.class, LocalFileDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }
}
