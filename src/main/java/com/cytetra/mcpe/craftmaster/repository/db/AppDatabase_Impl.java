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
import j2.h_2;
import j2.o0_2;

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
  // getTalmeTroDao.
  public volatile DataCacheDao dataCacheDao;

  // Set only by getModItemDao, which stores an ItemFileCachedDaoImpl here.
  public volatile ItemFileCacheDao modItemDao;

  // Set only by getItemFileCachedDao, which stores a LocalFileDaoImpl here.
  public volatile LocalFileDao talmeTroDao;

  // Set only by getSkinItemDao, which stores a TalmeTroDaoImpl here.
  public volatile TalmeTroDao localFileDao;

  // Set only by getBelbeNexModelDao, which stores a ModItemDaoImpl here.
  public volatile ModItemDao skinItemDao;

  // Set only by getLocalFileCachedDao, which stores a BelbeNexDaoImpl here.
  public volatile BelbeNexDao belbeNexDao;

  // Set only by getCacheDao, which stores a SkinItemDaoImpl here.
  public volatile SkinItemDao itemFileDao;

  @Override
  public DataCacheDao getTalmeTroDao() {
    if (dataCacheDao != null) {
      return dataCacheDao;
    } else {
      synchronized(this) {
        if(dataCacheDao == null) {
          dataCacheDao = new DataCacheDaoImpl(this);
        }
        return dataCacheDao;
      }
    }
  }

  @Override
  public ItemFileCacheDao getModItemDao() {
    if (modItemDao != null) {
      return modItemDao;
    } else {
      synchronized(this) {
        if(modItemDao == null) {
          modItemDao = new ItemFileCachedDaoImpl(this);
        }
        return modItemDao;
      }
    }
  }

  @Override
  public LocalFileDao getItemFileCachedDao() {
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

  @Override
  public TalmeTroDao getSkinItemDao() {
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
  public ModItemDao getBelbeNexModelDao() {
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
  public BelbeNexDao getLocalFileCachedDao() {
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

  @Override
  public SkinItemDao getCacheDao() {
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

  @Override
  public j2.q_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both maps are empty. The seven names are the same tables that a() creates and b() drops.
    return new j2.q_2(this, _shadowTablesMap, _viewTables, "mod_item","data_cache","mod_collection","item_file_cached","skin_item","skin_editor_model","local_file_cached");
  }

  @Override
  public n2.k_2 h(h_2 _configuration) {
    final o0_2 _openCallback = new o0_2(_configuration, new o0_2.b_2(14) {
      @Override
      public void a(n2.j_2 db) {
        // IF NOT EXISTS lets this run against a file that already holds the tables without
        // failing. In SQLite, AUTOINCREMENT keys such as rowId here are never reused after a row
        // is deleted.
        db.p0("CREATE TABLE IF NOT EXISTS `mod_item` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `cat_id` INTEGER NOT NULL, `tags` TEXT, `image_files` TEXT, `description` TEXT, `liked` INTEGER NOT NULL, `like_num` INTEGER NOT NULL, `comment_num` INTEGER NOT NULL, `download_num` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `file` TEXT, `uuid` TEXT, `files` TEXT, `is_description_markdown` INTEGER, `quality` INTEGER)");
        // type is the primary key, so data_cache holds at most one row per type string.
        db.p0("CREATE TABLE IF NOT EXISTS `data_cache` (`type` TEXT NOT NULL, `data` TEXT, PRIMARY KEY(`type`))");
        // cache_id is an INTEGER PRIMARY KEY without AUTOINCREMENT, unlike the generated keys of
        // the other tables.
        db.p0("CREATE TABLE IF NOT EXISTS `mod_collection` (`cache_id` INTEGER NOT NULL, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `created` INTEGER NOT NULL, `updated` INTEGER, `state` INTEGER NOT NULL, `uuid` TEXT NOT NULL, `description` TEXT, `items` TEXT, `has_public` INTEGER, `tags` TEXT, `coverPath` TEXT, `created_by_displayName` TEXT, `created_by_avatar` TEXT, `created_by_accessToken` TEXT, `created_by_refreshToken` TEXT, `created_by_avatarPath` TEXT, `created_by_id` INTEGER, `created_by_mcUsername` TEXT, `created_by_mcRealm` TEXT, `created_by_mcServer` TEXT, `created_by_discord` TEXT, `created_by_coverPath` TEXT, PRIMARY KEY(`cache_id`))");
        db.p0("CREATE TABLE IF NOT EXISTS `item_file_cached` (`cachedId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `book_uuid` TEXT NOT NULL, `name` TEXT NOT NULL, `path` TEXT NOT NULL, `file` TEXT, `type` INTEGER)");
        db.p0("CREATE TABLE IF NOT EXISTS `skin_item` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL, `name` TEXT NOT NULL, `tags` TEXT, `preview_files` TEXT, `description` TEXT, `liked` INTEGER NOT NULL, `like_num` INTEGER NOT NULL, `comment_num` INTEGER NOT NULL, `download_num` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `file` TEXT, `files` TEXT, `is_description_markdown` INTEGER)");
        db.p0("CREATE TABLE IF NOT EXISTS `skin_editor_model` (`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `cat` TEXT NOT NULL, `thumb` TEXT NOT NULL, `file` TEXT NOT NULL, `is_premium` INTEGER NOT NULL)");
        db.p0("CREATE TABLE IF NOT EXISTS `local_file_cached` (`fileId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `file` TEXT NOT NULL, `preview` TEXT, `type` INTEGER, `uuid` TEXT, `updated` INTEGER, `created` INTEGER NOT NULL)");
        db.p0("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // id 42 is this table's primary key, so INSERT OR REPLACE keeps a single row on every run
        // instead of adding another. The same hash literal appears again as the first string
        // argument after the callback.
        db.p0("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9bffae15b33f08d3295211f2616b839f')");
      }

      @Override
      public void b(n2.j_2 db) {
        // Only the seven data tables are dropped, and room_master_table stays. The a_6 elements
        // are called only after all seven drops have run.
        db.p0("DROP TABLE IF EXISTS `mod_item`");
        db.p0("DROP TABLE IF EXISTS `data_cache`");
        db.p0("DROP TABLE IF EXISTS `mod_collection`");
        db.p0("DROP TABLE IF EXISTS `item_file_cached`");
        db.p0("DROP TABLE IF EXISTS `skin_item`");
        db.p0("DROP TABLE IF EXISTS `skin_editor_model`");
        db.p0("DROP TABLE IF EXISTS `local_file_cached`");
        if (a_6 != null) {
          for (int _i = 0, _size = a_6.size(); _i < _size; _i++) {
            a_6.get(_i).b(db);
          }
        }
      }

      @Override
      public void c(n2.j_2 db) {
        // Nothing happens when a_6 is null. Otherwise each element gets a(db) in list order.
        if (a_6 != null) {
          for (int _i = 0, _size = a_6.size(); _i < _size; _i++) {
            a_6.get(_i).a(db);
          }
        }
      }

      @Override
      public void d(n2.j_2 db) {
        // a_8 is assigned before w(db) and the a_6 loop, so both run with db already stored.
        a_8 = db;
        w(db);
        if (a_6 != null) {
          for (int _i = 0, _size = a_6.size(); _i < _size; _i++) {
            a_6.get(_i).c(db);
          }
        }
      }

      @Override
      public void f(n2.j_2 db) {
        l2.b_2.b(db);
      }

      @Override
      public o0_2.c_2 g(n2.j_2 db) {
        // Each entry mirrors the mod_item CREATE statement in a(). Columns declared NOT NULL carry
        // true, the primary key column carries 1 and every other column carries 0. The capacity 17
        // is the column count. Changing the CREATE statement or these entries without the other
        // leaves the expected description different from the table that a() creates.
        final HashMap<String, l2.e_2.a_2> _columnsModItem = new HashMap<String, l2.e_2.a_2>(17);
        _columnsModItem.put("rowId", new l2.e_2.a_2("rowId", "INTEGER", true, 1, null, 1));
        _columnsModItem.put("id", new l2.e_2.a_2("id", "INTEGER", true, 0, null, 1));
        _columnsModItem.put("name", new l2.e_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsModItem.put("cat_id", new l2.e_2.a_2("cat_id", "INTEGER", true, 0, null, 1));
        _columnsModItem.put("tags", new l2.e_2.a_2("tags", "TEXT", false, 0, null, 1));
        _columnsModItem.put("image_files", new l2.e_2.a_2("image_files", "TEXT", false, 0, null, 1));
        _columnsModItem.put("description", new l2.e_2.a_2("description", "TEXT", false, 0, null, 1));
        _columnsModItem.put("liked", new l2.e_2.a_2("liked", "INTEGER", true, 0, null, 1));
        _columnsModItem.put("like_num", new l2.e_2.a_2("like_num", "INTEGER", true, 0, null, 1));
        _columnsModItem.put("comment_num", new l2.e_2.a_2("comment_num", "INTEGER", true, 0, null, 1));
        _columnsModItem.put("download_num", new l2.e_2.a_2("download_num", "INTEGER", true, 0, null, 1));
        _columnsModItem.put("updated", new l2.e_2.a_2("updated", "INTEGER", true, 0, null, 1));
        _columnsModItem.put("file", new l2.e_2.a_2("file", "TEXT", false, 0, null, 1));
        _columnsModItem.put("uuid", new l2.e_2.a_2("uuid", "TEXT", false, 0, null, 1));
        _columnsModItem.put("files", new l2.e_2.a_2("files", "TEXT", false, 0, null, 1));
        _columnsModItem.put("is_description_markdown", new l2.e_2.a_2("is_description_markdown", "INTEGER", false, 0, null, 1));
        _columnsModItem.put("quality", new l2.e_2.a_2("quality", "INTEGER", false, 0, null, 1));
        // No table in this schema declares foreign keys or indices, so every expected set here is
        // empty.
        final HashSet<l2.e_2.c_2> _foreignKeysModItem = new HashSet<l2.e_2.c_2>(0);
        final HashSet<l2.e_2.e_3> _indicesModItem = new HashSet<l2.e_2.e_3>(0);
        final l2.e_2 _infoModItem = new l2.e_2("mod_item", _columnsModItem, _foreignKeysModItem, _indicesModItem);
        final l2.e_2 _existingModItem = l2.e_2.a(db, "mod_item");
        // Tables are checked in the order they are created in a(). The first mismatch returns a
        // failed result carrying the expected and found descriptions, and the tables after it are
        // not examined.
        if (! _infoModItem.equals(_existingModItem)) {
          return new o0_2.c_2(false, "mod_item(com.cytetra.mcpe.craftmaster.repository.model.ModItemEntity).\n"
                  + " Expected:\n" + _infoModItem + "\n"
                  + " Found:\n" + _existingModItem);
        }
        final HashMap<String, l2.e_2.a_2> _columnsDataCache = new HashMap<String, l2.e_2.a_2>(2);
        _columnsDataCache.put("type", new l2.e_2.a_2("type", "TEXT", true, 1, null, 1));
        _columnsDataCache.put("data", new l2.e_2.a_2("data", "TEXT", false, 0, null, 1));
        final HashSet<l2.e_2.c_2> _foreignKeysDataCache = new HashSet<l2.e_2.c_2>(0);
        final HashSet<l2.e_2.e_3> _indicesDataCache = new HashSet<l2.e_2.e_3>(0);
        final l2.e_2 _infoDataCache = new l2.e_2("data_cache", _columnsDataCache, _foreignKeysDataCache, _indicesDataCache);
        final l2.e_2 _existingDataCache = l2.e_2.a(db, "data_cache");
        if (! _infoDataCache.equals(_existingDataCache)) {
          return new o0_2.c_2(false, "data_cache(com.cytetra.mcpe.craftmaster.repository.model.DataCache).\n"
                  + " Expected:\n" + _infoDataCache + "\n"
                  + " Found:\n" + _existingDataCache);
        }
        final HashMap<String, l2.e_2.a_2> _columnsTalmeTro = new HashMap<String, l2.e_2.a_2>(23);
        _columnsTalmeTro.put("cache_id", new l2.e_2.a_2("cache_id", "INTEGER", true, 1, null, 1));
        _columnsTalmeTro.put("id", new l2.e_2.a_2("id", "INTEGER", true, 0, null, 1));
        _columnsTalmeTro.put("name", new l2.e_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsTalmeTro.put("created", new l2.e_2.a_2("created", "INTEGER", true, 0, null, 1));
        _columnsTalmeTro.put("updated", new l2.e_2.a_2("updated", "INTEGER", false, 0, null, 1));
        _columnsTalmeTro.put("state", new l2.e_2.a_2("state", "INTEGER", true, 0, null, 1));
        _columnsTalmeTro.put("uuid", new l2.e_2.a_2("uuid", "TEXT", true, 0, null, 1));
        _columnsTalmeTro.put("description", new l2.e_2.a_2("description", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("items", new l2.e_2.a_2("items", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("has_public", new l2.e_2.a_2("has_public", "INTEGER", false, 0, null, 1));
        _columnsTalmeTro.put("tags", new l2.e_2.a_2("tags", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("coverPath", new l2.e_2.a_2("coverPath", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("created_by_displayName", new l2.e_2.a_2("created_by_displayName", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("created_by_avatar", new l2.e_2.a_2("created_by_avatar", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("created_by_accessToken", new l2.e_2.a_2("created_by_accessToken", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("created_by_refreshToken", new l2.e_2.a_2("created_by_refreshToken", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("created_by_avatarPath", new l2.e_2.a_2("created_by_avatarPath", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("created_by_id", new l2.e_2.a_2("created_by_id", "INTEGER", false, 0, null, 1));
        _columnsTalmeTro.put("created_by_mcUsername", new l2.e_2.a_2("created_by_mcUsername", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("created_by_mcRealm", new l2.e_2.a_2("created_by_mcRealm", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("created_by_mcServer", new l2.e_2.a_2("created_by_mcServer", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("created_by_discord", new l2.e_2.a_2("created_by_discord", "TEXT", false, 0, null, 1));
        _columnsTalmeTro.put("created_by_coverPath", new l2.e_2.a_2("created_by_coverPath", "TEXT", false, 0, null, 1));
        final HashSet<l2.e_2.c_2> _foreignKeysTalmeTro = new HashSet<l2.e_2.c_2>(0);
        final HashSet<l2.e_2.e_3> _indicesTalmeTro = new HashSet<l2.e_2.e_3>(0);
        final l2.e_2 _infoTalmeTro = new l2.e_2("mod_collection", _columnsTalmeTro, _foreignKeysTalmeTro, _indicesTalmeTro);
        final l2.e_2 _existingTalmeTro = l2.e_2.a(db, "mod_collection");
        if (! _infoTalmeTro.equals(_existingTalmeTro)) {
          return new o0_2.c_2(false, "mod_collection(com.cytetra.mcpe.craftmaster.repository.model.TalmeTroEntity).\n"
                  + " Expected:\n" + _infoTalmeTro + "\n"
                  + " Found:\n" + _existingTalmeTro);
        }
        final HashMap<String, l2.e_2.a_2> _columnsItemFileCached = new HashMap<String, l2.e_2.a_2>(6);
        _columnsItemFileCached.put("cachedId", new l2.e_2.a_2("cachedId", "INTEGER", true, 1, null, 1));
        _columnsItemFileCached.put("book_uuid", new l2.e_2.a_2("book_uuid", "TEXT", true, 0, null, 1));
        _columnsItemFileCached.put("name", new l2.e_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsItemFileCached.put("path", new l2.e_2.a_2("path", "TEXT", true, 0, null, 1));
        _columnsItemFileCached.put("file", new l2.e_2.a_2("file", "TEXT", false, 0, null, 1));
        _columnsItemFileCached.put("type", new l2.e_2.a_2("type", "INTEGER", false, 0, null, 1));
        final HashSet<l2.e_2.c_2> _foreignKeysItemFileCached = new HashSet<l2.e_2.c_2>(0);
        final HashSet<l2.e_2.e_3> _indicesItemFileCached = new HashSet<l2.e_2.e_3>(0);
        final l2.e_2 _infoItemFileCached = new l2.e_2("item_file_cached", _columnsItemFileCached, _foreignKeysItemFileCached, _indicesItemFileCached);
        final l2.e_2 _existingItemFileCached = l2.e_2.a(db, "item_file_cached");
        if (! _infoItemFileCached.equals(_existingItemFileCached)) {
          return new o0_2.c_2(false, "item_file_cached(com.cytetra.mcpe.craftmaster.repository.model.ItemFileCached).\n"
                  + " Expected:\n" + _infoItemFileCached + "\n"
                  + " Found:\n" + _existingItemFileCached);
        }
        final HashMap<String, l2.e_2.a_2> _columnsSkinItem = new HashMap<String, l2.e_2.a_2>(14);
        _columnsSkinItem.put("rowId", new l2.e_2.a_2("rowId", "INTEGER", true, 1, null, 1));
        _columnsSkinItem.put("uuid", new l2.e_2.a_2("uuid", "TEXT", true, 0, null, 1));
        _columnsSkinItem.put("name", new l2.e_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsSkinItem.put("tags", new l2.e_2.a_2("tags", "TEXT", false, 0, null, 1));
        _columnsSkinItem.put("preview_files", new l2.e_2.a_2("preview_files", "TEXT", false, 0, null, 1));
        _columnsSkinItem.put("description", new l2.e_2.a_2("description", "TEXT", false, 0, null, 1));
        _columnsSkinItem.put("liked", new l2.e_2.a_2("liked", "INTEGER", true, 0, null, 1));
        _columnsSkinItem.put("like_num", new l2.e_2.a_2("like_num", "INTEGER", true, 0, null, 1));
        _columnsSkinItem.put("comment_num", new l2.e_2.a_2("comment_num", "INTEGER", true, 0, null, 1));
        _columnsSkinItem.put("download_num", new l2.e_2.a_2("download_num", "INTEGER", true, 0, null, 1));
        _columnsSkinItem.put("updated", new l2.e_2.a_2("updated", "INTEGER", true, 0, null, 1));
        _columnsSkinItem.put("file", new l2.e_2.a_2("file", "TEXT", false, 0, null, 1));
        _columnsSkinItem.put("files", new l2.e_2.a_2("files", "TEXT", false, 0, null, 1));
        _columnsSkinItem.put("is_description_markdown", new l2.e_2.a_2("is_description_markdown", "INTEGER", false, 0, null, 1));
        final HashSet<l2.e_2.c_2> _foreignKeysSkinItem = new HashSet<l2.e_2.c_2>(0);
        final HashSet<l2.e_2.e_3> _indicesSkinItem = new HashSet<l2.e_2.e_3>(0);
        final l2.e_2 _infoSkinItem = new l2.e_2("skin_item", _columnsSkinItem, _foreignKeysSkinItem, _indicesSkinItem);
        final l2.e_2 _existingSkinItem = l2.e_2.a(db, "skin_item");
        if (! _infoSkinItem.equals(_existingSkinItem)) {
          return new o0_2.c_2(false, "skin_item(com.cytetra.mcpe.craftmaster.repository.model.SkinItemEntity).\n"
                  + " Expected:\n" + _infoSkinItem + "\n"
                  + " Found:\n" + _existingSkinItem);
        }
        final HashMap<String, l2.e_2.a_2> _columnsBelbeNexModel = new HashMap<String, l2.e_2.a_2>(5);
        _columnsBelbeNexModel.put("rowId", new l2.e_2.a_2("rowId", "INTEGER", true, 1, null, 1));
        _columnsBelbeNexModel.put("cat", new l2.e_2.a_2("cat", "TEXT", true, 0, null, 1));
        _columnsBelbeNexModel.put("thumb", new l2.e_2.a_2("thumb", "TEXT", true, 0, null, 1));
        _columnsBelbeNexModel.put("file", new l2.e_2.a_2("file", "TEXT", true, 0, null, 1));
        _columnsBelbeNexModel.put("is_premium", new l2.e_2.a_2("is_premium", "INTEGER", true, 0, null, 1));
        final HashSet<l2.e_2.c_2> _foreignKeysBelbeNexModel = new HashSet<l2.e_2.c_2>(0);
        final HashSet<l2.e_2.e_3> _indicesBelbeNexModel = new HashSet<l2.e_2.e_3>(0);
        final l2.e_2 _infoBelbeNexModel = new l2.e_2("skin_editor_model", _columnsBelbeNexModel, _foreignKeysBelbeNexModel, _indicesBelbeNexModel);
        final l2.e_2 _existingBelbeNexModel = l2.e_2.a(db, "skin_editor_model");
        if (! _infoBelbeNexModel.equals(_existingBelbeNexModel)) {
          return new o0_2.c_2(false, "skin_editor_model(com.cytetra.mcpe.craftmaster.repository.model.BelbeNexModel).\n"
                  + " Expected:\n" + _infoBelbeNexModel + "\n"
                  + " Found:\n" + _existingBelbeNexModel);
        }
        final HashMap<String, l2.e_2.a_2> _columnsLocalFileCached = new HashMap<String, l2.e_2.a_2>(8);
        _columnsLocalFileCached.put("fileId", new l2.e_2.a_2("fileId", "INTEGER", true, 1, null, 1));
        _columnsLocalFileCached.put("name", new l2.e_2.a_2("name", "TEXT", true, 0, null, 1));
        _columnsLocalFileCached.put("file", new l2.e_2.a_2("file", "TEXT", true, 0, null, 1));
        _columnsLocalFileCached.put("preview", new l2.e_2.a_2("preview", "TEXT", false, 0, null, 1));
        _columnsLocalFileCached.put("type", new l2.e_2.a_2("type", "INTEGER", false, 0, null, 1));
        _columnsLocalFileCached.put("uuid", new l2.e_2.a_2("uuid", "TEXT", false, 0, null, 1));
        _columnsLocalFileCached.put("updated", new l2.e_2.a_2("updated", "INTEGER", false, 0, null, 1));
        _columnsLocalFileCached.put("created", new l2.e_2.a_2("created", "INTEGER", true, 0, null, 1));
        final HashSet<l2.e_2.c_2> _foreignKeysLocalFileCached = new HashSet<l2.e_2.c_2>(0);
        final HashSet<l2.e_2.e_3> _indicesLocalFileCached = new HashSet<l2.e_2.e_3>(0);
        final l2.e_2 _infoLocalFileCached = new l2.e_2("local_file_cached", _columnsLocalFileCached, _foreignKeysLocalFileCached, _indicesLocalFileCached);
        final l2.e_2 _existingLocalFileCached = l2.e_2.a(db, "local_file_cached");
        if (! _infoLocalFileCached.equals(_existingLocalFileCached)) {
          return new o0_2.c_2(false, "local_file_cached(com.cytetra.mcpe.craftmaster.repository.model.LocalFileEntity).\n"
                  + " Expected:\n" + _infoLocalFileCached + "\n"
                  + " Found:\n" + _existingLocalFileCached);
        }
        return new o0_2.c_2(true, null);
      }

      // Left empty, so nothing runs at this step.
      @Override
      public void e(n2.j_2 db) {
      }
    }, "9bffae15b33f08d3295211f2616b839f", "a6eb02a3aacb5a8d6487eb42c6ef79e9");
    final n2.k_2.b_2 _sqliteConfig = n2.k_2.b_2.a(_configuration.a).d(_configuration.a_5).c(_openCallback).b();
    final n2.k_2 _helper = _configuration.a_6.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<k2.b_2> j(
      Map<Class<? extends k2.a_2>, k2.a_2> autoMigrationSpecs) {
    // Arrays.asList() with no arguments returns an empty fixed-size list, so adding to the result
    // throws UnsupportedOperationException.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends k2.a_2>> p() {
    // No classes are registered, which matches the empty list returned by j.
    final Set<Class<? extends k2.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends k2.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public Map<Class<?>, List<Class<?>>> q() {
    // There is one entry for each DAO interface the getters return, seven in all. Each key maps to
    // the converter list reported by its implementation class.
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
