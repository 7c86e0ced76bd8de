/*
 * Defines the app's Room database over seven entity tables and hands out their DAOs through one
 * lazily built, process-wide instance. getInstance builds that instance on its first call from the
 * application context. buildDatabase registers thirteen single-step migrations, so Room can bring
 * an older file at any version from 1 up to 14. Several steps rebuild a table rather than alter
 * it: they create a temporary table, copy the shared columns, drop the old table and rename the
 * new one into place. That is how mod_item changes its primary key, and how mod_collection gains
 * many columns at once.
 */
package com.cytetra.mcpe.craftmaster.repository.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.cytetra.mcpe.craftmaster.MCApplication
import app.repository.DataCacheDao
import app.repository.ItemFileCacheDao
import app.repository.LocalFileDao
import app.repository.TalmeTroDao
import app.repository.ModItemDao
import app.repository.BelbeNexDao
import app.repository.SkinItemDao
import com.cytetra.mcpe.craftmaster.repository.model.*

@androidx.room.Database(entities = [TalmeTroEntity::class, ModItemEntity::class, DataCache::class, ItemFileCached::class, SkinItemEntity::class, BelbeNexModel::class, LocalFileEntity::class], version = 14, exportSchema = false)
abstract class AppDatabase: RoomDatabase() {
    // Room generates the implementations of these DAO accessors. Callers reach them through
    // getInstance() rather than a fresh build.
    abstract val dataCacheDao: DataCacheDao
    abstract val itemFileCacheDao: ItemFileCacheDao
    abstract val localFileDao: LocalFileDao
    abstract val talmeTroDao: TalmeTroDao
    abstract val modItemDao: ModItemDao
    abstract val belbeNexDao: BelbeNexDao
    abstract val skinItemDao: SkinItemDao

    companion object{
        /**
         * Left uninitialised until the first getInstance call. The isInitialized check there is
         * the only guard against reading it too early.
         */
        private lateinit var instance: AppDatabase

        /**
         * The companion object is the lock, so two threads making the first call cannot both build
         * a database.
         */
        @Synchronized
        fun getInstance(): AppDatabase{
            if(!this::instance.isInitialized){
                // Throws a NullPointerException if MCApplication.instance is still null. The
                // application object therefore has to be set before anything asks for the
                // database.
                instance = buildDatabase(MCApplication.instance!!)
            }
            return instance
        }

        /**
         * Each call opens a new Room instance on the same file; only getInstance keeps one for
         * reuse.
         */
        fun buildDatabase(context: Context): AppDatabase{
            // New Migration objects are made on each call. Each one covers exactly one version
            // step, and Room chains them by their start and end versions.
            val MIGRATION_1_2 = Migration1To2()
            val MIGRATION_2_3 = Migration2To3()
            val MIGRATION_3_4 = Migration3To4()
            val MIGRATION_4_5 = Migration4To5()
            val MIGRATION_5_6 = Migration5To6()
            val MIGRATION_6_7 = Migration6To7()
            val MIGRATION_7_8 = Migration7To8()
            val MIGRATION_8_9 = Migration8To9()
            val MIGRATION_9_10 = Migration9To10()
            val MIGRATION_10_11 = Migration10To11()
            val MIGRATION_11_12 = Migration11To12()
            val MIGRATION_12_13 = Migration12To13()
            val MIGRATION_13_14 = Migration13To14()
            // The database is named "craftmaster" and Room keeps it in the app's database
            // directory. Room opens the file and runs migrations on first access, not in build().
            // For example, a file at version 11 runs 11→12, 12→13 and 13→14 in that order. After
            // migrating, Room checks the schema against the entity classes and throws if a step is
            // missing or the schema differs.
            return Room.databaseBuilder(context, AppDatabase::class.java, "craftmaster")
                .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4, MIGRATION_4_5, MIGRATION_5_6, MIGRATION_6_7, MIGRATION_7_8, MIGRATION_8_9, MIGRATION_9_10, MIGRATION_10_11, MIGRATION_11_12, MIGRATION_12_13, MIGRATION_13_14)
                .build()
        }

        /**
         * The statement has no IF NOT EXISTS, so it fails if a mod_collection table is already
         * present.
         */
        private class Migration1To2 : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("CREATE TABLE `mod_collection` (`cache_id` INTEGER NOT NULL, `id` INTEGER NOT NULL, `name` TEXT NOT NULL, `items` TEXT, `created` INTEGER NOT NULL, `updated` INTEGER NOT NULL,  `state` INTEGER NOT NULL, PRIMARY KEY(`cache_id`))")
            }
        }

        /**
         * Rebuilds mod_item with the same column set. The rebuilt table has an explicit NOT NULL
         * and PRIMARY KEY(id) layout.
         */
        private class Migration2To3 : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                val renameFileName = "mod_item_tmp"
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `$renameFileName` (`id` INTEGER NOT NULL, " +
                            "`name` TEXT NOT NULL," +
                            " `cat_id` INTEGER NOT NULL, " +
                            "`tags` TEXT, `image_files` TEXT, " +
                            "`description` TEXT, " +
                            "`liked` INTEGER NOT NULL, " +
                            "`like_num` INTEGER NOT NULL, " +
                            "`comment_num` INTEGER NOT NULL, " +
                            "`download_num` INTEGER NOT NULL, " +
                            "`updated` INTEGER NOT NULL, " +
                            "`file` TEXT, " +
                            "PRIMARY KEY(`id`))")
                // The same list is used on both the INSERT and the SELECT side, so columns are
                // matched by name and position rather than by table order.
                val columnsToCopy = "id, name, cat_id, tags, image_files, description, liked, like_num, comment_num, download_num, updated, file"
                database.execSQL("INSERT INTO `$renameFileName` ($columnsToCopy) SELECT $columnsToCopy FROM `mod_item` ")
                // The old table is dropped before the rename, because the rename would clash with
                // an existing mod_item.
                database.execSQL("DROP TABLE `mod_item`")
                database.execSQL("ALTER TABLE `$renameFileName` RENAME TO `mod_item`")
            }
        }

        /**
         * Rebuilds mod_collection to add the created_by_* fields, description, tags and
         * has_public. The primary key stays on cache_id.
         */
        private class Migration3To4 : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                val renameFileName = "mod_collection_tmp"
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `$renameFileName`\n" +
                            "(\n" +
                            "`created_by_mcUsername` TEXT,\n" +
                            "`created_by_avatar` TEXT,\n" +
                            "`created` INTEGER NOT NULL,\n" +
                            "`description` TEXT,\n" +
                            "`created_by_mcServer` TEXT,\n" +
                            "`created_by_mcRealm` TEXT,\n" +
                            "`created_by_displayName` TEXT,\n" +
                            "`tags` TEXT,\n" +
                            "`cache_id` INTEGER NOT NULL,\n" +
                            "`has_public` INTEGER,\n" +
                            "`created_by_refreshToken` TEXT,\n" +
                            "`name` TEXT NOT NULL,\n" +
                            "`created_by_accessToken` TEXT,\n" +
                            "`id` INTEGER NOT NULL,\n" +
                            "`state` INTEGER NOT NULL,\n" +
                            "`created_by_id` INTEGER,\n" +
                            "`items` TEXT,\n" +
                            "`updated` INTEGER,\n" +
                            " PRIMARY KEY(`cache_id`)\n" +
                            ")")

                // Only the seven columns that existed at version 3 are copied. Every added column
                // starts as NULL in the migrated rows.
                val columnsToCopy = "id, cache_id, name, state, items, created, updated"
                database.execSQL("INSERT INTO `$renameFileName` ($columnsToCopy) \n" +
                        "SELECT $columnsToCopy FROM `mod_collection`")
                // has_public is nullable and is not copied, so every migrated collection would
                // otherwise have NULL. This line sets it to 1 on all of them.
                database.execSQL("UPDATE `$renameFileName` set has_public = 1")
                database.execSQL("DROP TABLE `mod_collection`")
                database.execSQL("ALTER TABLE `$renameFileName` RENAME TO `mod_collection`")
            }
        }

        private class Migration4To5 : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The added column is nullable, so existing rows get NULL without a table rebuild.
                database.execSQL("ALTER TABLE mod_collection ADD COLUMN created_by_avatarPath text;")
            }
        }

        private class Migration5To6 : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Creates the per-file cache table with an auto-assigned cachedId key.
                database.execSQL("CREATE TABLE IF NOT EXISTS `item_file_cached`\n" +
                        "(\n" +
                        "`cachedId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
                        "`book_uuid` TEXT NOT NULL,\n" +
                        "`name` TEXT NOT NULL, \n" +
                        "`path` TEXT NOT NULL,\n" +
                        "`file` TEXT\n" +
                        ")")
                // Rebuilds mod_item so that a new auto-increment rowId becomes the primary key.
                // After this step, id is an ordinary NOT NULL column and can repeat across rows.
                val newTableFileName = "mod_item_tmp"
                database.execSQL("CREATE TABLE IF NOT EXISTS `$newTableFileName`\n" +
                        "(\n" +
                        "`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
                        "`id` INTEGER NOT NULL, \n" +
                        "`name` TEXT NOT NULL, \n" +
                        "`cat_id` INTEGER NOT NULL, \n" +
                        "`tags` TEXT, \n" +
                        "`image_files` TEXT, \n" +
                        "`description` TEXT, \n" +
                        "`liked` INTEGER NOT NULL, \n" +
                        "`like_num` INTEGER NOT NULL, \n" +
                        "`comment_num` INTEGER NOT NULL, \n" +
                        "`download_num` INTEGER NOT NULL, \n" +
                        "`updated` INTEGER NOT NULL, \n" +
                        "`file` TEXT, \n" +
                        "`uuid` TEXT, \n" +
                        "`files` TEXT\n" +
                        ")")
                // rowId is left out of the column list, so SQLite assigns a new value to each
                // copied row. The new uuid and files columns start as NULL.
                val oldTableColumnsToCopy = "`id`,`name`,`cat_id`,`tags`,`image_files`,`description`,`liked`,`like_num`,`comment_num`,`download_num`,`updated`,`file`"
                database.execSQL("INSERT INTO `$newTableFileName` ($oldTableColumnsToCopy)\n" +
                        "SELECT $oldTableColumnsToCopy FROM mod_item")
                database.execSQL("DROP TABLE `mod_item`")
                database.execSQL("ALTER TABLE `$newTableFileName` RENAME TO `mod_item`")

                // Adding a NOT NULL column requires a default, which fills in every existing
                // collection row.
                database.execSQL("ALTER TABLE mod_collection ADD COLUMN uuid TEXT NOT NULL DEFAULT \"\";")
            }
        }

        private class Migration6To7 : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The column is nullable, so existing mod items read NULL rather than 0.
                database.execSQL("ALTER TABLE mod_item ADD COLUMN `is_description_markdown` INTEGER;")
            }
        }

        private class Migration7To8 : Migration(7, 8){
            override fun migrate(database: SupportSQLiteDatabase) {
                // Creates skin_item in the same shape as the rebuilt mod_item. The difference is
                // that uuid is NOT NULL here, and there is no id or cat_id column.
                database.execSQL("CREATE TABLE IF NOT EXISTS `skin_item`\n" +
                        "(\n" +
                        "`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
                        "`uuid` TEXT NOT NULL,  \n" +
                        "`name` TEXT NOT NULL, \n" +
                        "`tags` TEXT, \n" +
                        "`preview_files` TEXT, \n" +
                        "`description` TEXT, \n" +
                        "`liked` INTEGER NOT NULL, \n" +
                        "`like_num` INTEGER NOT NULL, \n" +
                        "`comment_num` INTEGER NOT NULL, \n" +
                        "`download_num` INTEGER NOT NULL, \n" +
                        "`updated` INTEGER NOT NULL, \n" +
                        "`file` TEXT, \n" +
                        "`files` TEXT,\n" +
                        "`is_description_markdown` INTEGER\n" +
                        ")")
            }
        }

        private class Migration8To9 : Migration(8, 9){
            override fun migrate(database: SupportSQLiteDatabase) {
                // The added type column is nullable, so rows cached before this version have no
                // type.
                database.execSQL("ALTER TABLE item_file_cached ADD COLUMN `type` INTEGER;")
            }
        }

        private class Migration9To10 : Migration(9, 10){
            override fun migrate(database: SupportSQLiteDatabase) {
                // Creates two new tables in one step. Both use auto-increment keys: rowId for
                // skin_editor_model and fileId for local_file_cached.
                database.execSQL("CREATE TABLE IF NOT EXISTS `skin_editor_model`\n" +
                        "(\n" +
                        "`rowId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
                        "`cat` TEXT NOT NULL,  \n" +
                        "`thumb` TEXT NOT NULL, \n" +
                        "`file` TEXT NOT NULL, \n" +
                        "`is_premium` INTEGER NOT NULL\n" +
                        ")")

                database.execSQL("CREATE TABLE IF NOT EXISTS `local_file_cached`\n" +
                        "(\n" +
                        "`fileId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, \n" +
                        "`name` TEXT NOT NULL,  \n" +
                        "`file` TEXT NOT NULL, \n" +
                        "`preview` TEXT,\n" +
                        "`type` INTEGER,\n" +
                        "`uuid` TEXT,\n" +
                        "`created` INTEGER NOT NULL\n" +
                        ")")
            }
        }

        private class Migration10To11 : Migration(10, 11){
            override fun migrate(database: SupportSQLiteDatabase) {
                // The new updated column is nullable, so files recorded earlier read NULL until
                // they are written again.
                database.execSQL("ALTER TABLE local_file_cached ADD COLUMN `updated` INTEGER;")
            }
        }

        private class Migration11To12 : Migration(11, 12){
            override fun migrate(database: SupportSQLiteDatabase) {
                // A failing ALTER is caught and only printed, for example when the column already
                // exists. The step still returns normally and Room records the file as version 12.
                try{
                    database.execSQL("ALTER TABLE mod_collection ADD COLUMN `created_by_discord` TEXT;")
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
        }

        private class Migration12To13 : Migration(12, 13){
            override fun migrate(database: SupportSQLiteDatabase) {
                // Both ALTERs share one try block. If the first one throws, the second never runs,
                // and the version still advances to 13.
                try{
                    database.execSQL("ALTER TABLE mod_collection ADD COLUMN `created_by_coverPath` TEXT;")
                    database.execSQL("ALTER TABLE mod_collection ADD COLUMN `coverPath` TEXT;")
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
        }

        private class Migration13To14 : Migration(13, 14){
            override fun migrate(database: SupportSQLiteDatabase) {
                try{
                    // The default of 0 fills the quality column for every existing mod_item row.
                    // As in the previous two steps, an error is printed rather than rethrown.
                    database.execSQL("ALTER TABLE mod_item ADD COLUMN `quality` INTEGER default 0;")
                }catch (e: Exception){
                    e.printStackTrace()
                }
            }
        }
    }
}
