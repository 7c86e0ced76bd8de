/*
 * Checks each repository against a real Room database on Robolectric's SQLite. It covers the
 * key-value cache and search history, restoring persisted state into CategoryRepository, storage
 * of mods, skins, collections, local files and skin-editor parts, and an upgrade from a version-4
 * file. setUp swaps a newly built AppDatabase into the singleton and clears the other
 * repositories' instances, so each getInstance during a test builds over that database. The
 * in-memory CategoryRepository is cleared by hand because it is not reset that way. Suspend
 * functions are called inside runBlocking.
 */
package app.repository

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import com.cytetra.mcpe.craftmaster.repository.db.AppDatabase
import com.cytetra.mcpe.craftmaster.repository.model.BelbeNexModel
import com.cytetra.mcpe.craftmaster.repository.model.LocalFileEntity
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroEntity
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The repositories over the real Room database "craftmaster" (Robolectric's SQLite). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RepositoriesTest {
    private lateinit var db: AppDatabase

    @Before
    fun setUp() {
        db = AppDatabase.buildDatabase(RuntimeEnvironment.getApplication())
        // Each test gets a fresh database and fresh repository singletons.
        listOf(AppDatabase::class.java, DataCacheRepository::class.java, ModItemRepository::class.java,
            SkinItemRepository::class.java, TalmeTroRepository::class.java, LocalFileRepository::class.java,
            ItemFileCacheRepository::class.java, BelbeNexRepository::class.java).forEach { cls ->
            cls.declaredFields.first { it.name.equals("instance", true) }
                .apply { isAccessible = true }.set(null, if (cls == AppDatabase::class.java) db else null)
        }
        // CategoryRepository is not among the reset singletons, so its in-memory items would
        // otherwise carry over from an earlier test.
        CategoryRepository.getInstance().items.clear()
    }

    @After
    fun tearDown() = db.close()

    /**
     * The counters are 1, 2 and 3 and the description is desc; the round-trip test reads the
     * description back.
     */
    private fun mod(uuid: String?, id: Int = 7) = ModItemModel(id, "Mod", 1, null, listOf("a.png"), "desc", false,
        1, 2, 3, null, null, uuid, null, null, null)

    @Test
    fun keyValueCacheStoresReadsAndDeletes() = runBlocking {
        val cache = DataCacheRepository.getInstance()
        cache.setValue("k", "v")
        assertEquals("v", cache.getValue("k"))
        cache.deleteValue("k")
        assertNull(cache.getValue("k"))
        // Search history: newest first, a repeat moves to the front, five kept.
        listOf("a", "b", "c", "d", "e", "f", " b ").forEach { cache.addSearchKeyword(it) }
        // After six adds, f, e, d, c and b are kept and a is dropped. The padded b is trimmed and
        // moves to the front, giving b, f, e, d, c.
        assertEquals(listOf("b", "f", "e", "d", "c"), cache.getSearchHistory())
        assertEquals(-1L, cache.addSearchKeyword(" "))
    }

    @Test
    fun loadDataBringsPersistedStateBackAfterRestart() = runBlocking {
        val cache = DataCacheRepository.getInstance()
        cache.setUser(UserModel("Steve", null, "token", null, null))
        cache.setPremium(true)
        cache.addBlockUser(42)
        ItemFileCacheRepository.getInstance().cacheItemFile("mod-1", "pack", "files/pack.mcpack", "etag")
        // A restart empties the in-memory state.
        val state = CategoryRepository.getInstance()
        state.items.clear(); state.user = null; state.isPremium = false
        // loadData must bring all four pieces of persisted state back from the database into
        // CategoryRepository.
        cache.loadData()
        assertEquals("Steve", state.user?.displayName)
        assertTrue(state.isPremium)
        assertEquals(listOf("mod-1"), state.items.map { it.bookUUID })
        assertTrue(CategoryRepository.isBlocked(42))
        // blocking an author from a comment is kept for the next start
        CategoryRepository.block(43)
        // block persists without being awaited, so the test polls the stored list and fails after
        // five seconds.
        kotlinx.coroutines.withTimeout(5000) { while (43L !in cache.getBlockedUsers()) kotlinx.coroutines.delay(10) }
        cache.loadData()
        // Loading a second time does not add the cached file again.
        assertEquals(1, state.items.size)
    }

    @Test
    fun modItemRoundTripAndUpdatesWriteTheColumnsTheirCallersMean() = runBlocking {
        val repo = ModItemRepository.getInstance()
        // addModItem returns the saved uuid, and the saved row reads back as bookmarked.
        assertEquals("u1", repo.addModItem(mod("u1")))
        assertEquals("desc", repo.getModItem(0, "u1")!!.description)
        assertTrue(repo.getModItem(0, "u1")!!.bookmarked)
        // A second save of the same uuid updates the counters.
        repo.addModItem(mod("u1").apply { likeNum = 50; liked = true })
        assertEquals(50, repo.getModItem(0, "u1")!!.likeNum)
        // The second save replaced the counters without adding a row.
        assertEquals(1, repo.getAllModItems().size)

        // A mod without a uuid, found afterwards under the uuid that updateModItem attaches.
        repo.addModItem(mod(null, id = 9))
        repo.updateModItem(9, "u9")                 // LorroZoViewModel: attaches the server uuid
        assertEquals(9, repo.getModItem(0, "u9")!!.id)
        repo.updateModItemDescription("u9", """[{"path":"a.mcpack"}]""") // files JSON
        assertEquals(1, repo.getModItem(0, "u9")!!.files!!.size)
        repo.updateModItemUuid("u9", "new description") // LibsModFilePreviewViewModel.saveDescription
        assertEquals("new description", repo.getModItem(9, null)!!.description)
        repo.updateModItemTitle("u9", "New name")  // LibsModFilePreviewViewModel.saveFileName
        assertEquals("New name", repo.getModItem(9, null)!!.name)

        // After deletion by uuid, the lookup returns null rather than throwing.
        repo.deleteModItemByUuid("u9")
        assertNull(repo.getModItem(0, "u9"))
    }

    @Test
    fun skinItemRoundTrip() = runBlocking {
        val repo = SkinItemRepository.getInstance()
        val skin = SkinItemModel("s1", "Skin", null, listOf("p.png"), null, false, 1, 2, 3)
        // The same round trip for skins: the uuid is returned, a second save of s1 updates its
        // counters and liked flag, and the row count stays at one.
        assertEquals("s1", repo.addSkinItem(skin))
        assertEquals(listOf("p.png"), repo.getSkinItem("s1")!!.previewFiles)
        repo.addSkinItem(skin.copy(likeNum = 40, liked = true))
        assertEquals(40, repo.getSkinItem("s1")!!.likeNum)
        assertTrue(repo.getSkinItem("s1")!!.liked)
        assertEquals(1, repo.getAllSkinItems().size)
        assertEquals(1, repo.countSkinItems("s1")) // deletes, as LibSkinViewModel means
        assertNull(repo.getSkinItem("s1"))
    }

    @Test
    fun collectionRoundTrip() = runBlocking {
        val repo = TalmeTroRepository.getInstance()
        CategoryRepository.getInstance().user = UserModel("Sam", null, "t", null, null).also { it.id = 3 }
        // try/finally signs the user out again even if insert throws, so the tests that follow
        // start signed out.
        val saved = try { repo.insert(TalmeTroEntity(0, 0, "Pack", 1L, 1L, 1, "")) } finally { CategoryRepository.getInstance().user = null }
        val cacheId = saved.cache_id
        // a collection without a creator is stored as the signed-in user's
        assertEquals(3L, repo.findByCacheId(cacheId)!!.createdBy?.id)
        // The first argument is passed empty here; each change is read back through the cache id.
        repo.updateName("", cacheId, "Renamed")
        repo.updateTags("", cacheId, "red")
        repo.updateItems("", cacheId, listOf(mod("u1")))
        repo.updateTimestamp(cacheId, "server-uuid")
        val read = repo.findByCacheId(cacheId)!!
        assertEquals("Renamed", read.name)
        assertEquals("red", read.tags)
        assertEquals("u1", read.items!!.single().uuid)
        // findByName matches the value that was given to updateTimestamp.
        assertEquals(cacheId, repo.findByName("server-uuid")!!.cache_id)
        repo.delete(cacheId)
        assertTrue(repo.getAll().isEmpty())
    }

    @Test
    fun localFileRoundTrip() = runBlocking {
        val repo = LocalFileRepository.getInstance()
        // The returned row id is what the later rename, update and delete use.
        val id = repo.saveFile(LocalFileEntity(5, "skin", "a.png", null, type = 3)).toInt()
        repo.saveFile(LocalFileEntity(0, "other", "b.png", null, type = 1))
        repo.renameFile(id, "renamed")
        repo.updateFileDetails(id, "renamed", "c.png", "c_preview.png")
        val file = repo.getAllFiles().single() // only type 3 is listed
        assertEquals(listOf("renamed", "c.png", "c_preview.png"), listOf(file.name, file.file, file.preview))
        // created was not passed, so saving must have set it.
        assertTrue(file.created > 0)
        assertEquals(1, repo.deleteFile(id))
    }

    @Test
    fun skinEditorPartsArePagedByOffsetThenPageSize() = runBlocking {
        val repo = BelbeNexRepository.getInstance()
        (1..5).forEach { repo.getDao().insertBelbeNex(BelbeNexModel(0, "head", "t$it", "f$it", false)) }
        // One part in another category shows that paging stays within a category.
        repo.getDao().insertBelbeNex(BelbeNexModel(0, "eyes", "e", "e", true))
        // Callers pass (category, offset, pageSize).
        assertEquals(listOf("t3", "t4"), repo.getSkinEditors("head", 2, 2).map { it.thumb })
        assertEquals(listOf("t5"), repo.getSkinEditors("head", 4, 2).map { it.thumb })
        // Both counts include the eyes part, six in all.
        assertEquals(6, repo.getAllSkinEditors().size)
        assertEquals(6, repo.getDao().countSkinEditors())
    }

    @Test
    fun upgradeFromVersion4KeepsSavedModsAndSettings() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // Removes the file that the database from setUp would use, so the version-4 file below
        // takes its place. Room opens lazily, so that database first opens this file on its first
        // query.
        app.deleteDatabase("craftmaster")
        // The version-4 tables, as the migrations up to 4 leave them.
        SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("craftmaster"), null).apply {
            execSQL("CREATE TABLE `mod_item` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `cat_id` INTEGER NOT NULL, `tags` TEXT, `image_files` TEXT, `description` TEXT, `liked` INTEGER NOT NULL, `like_num` INTEGER NOT NULL, `comment_num` INTEGER NOT NULL, `download_num` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `file` TEXT, PRIMARY KEY(`id`))")
            execSQL("CREATE TABLE `mod_collection` (`created_by_mcUsername` TEXT, `created_by_avatar` TEXT, `created` INTEGER NOT NULL, `description` TEXT, `created_by_mcServer` TEXT, `created_by_mcRealm` TEXT, `created_by_displayName` TEXT, `tags` TEXT, `cache_id` INTEGER NOT NULL, `has_public` INTEGER, `created_by_refreshToken` TEXT, `name` TEXT NOT NULL, `created_by_accessToken` TEXT, `id` INTEGER NOT NULL, `state` INTEGER NOT NULL, `created_by_id` INTEGER, `items` TEXT, `updated` INTEGER, PRIMARY KEY(`cache_id`))")
            execSQL("CREATE TABLE `data_cache` (`type` TEXT NOT NULL, `data` TEXT, PRIMARY KEY(`type`))")
            execSQL("INSERT INTO mod_item VALUES (3, 'Old mod', 1, NULL, NULL, 'd', 1, 0, 0, 0, 5, 'old.mcpack')")
            execSQL("INSERT INTO data_cache VALUES ('open_count', '4')")
            // Sets SQLite's user_version, which Room reads as the schema version to migrate from.
            version = 4
            close()
        }
        // Room runs migrations 4 to 14 and checks the result against the schema it expects.
        assertEquals("Old mod", ModItemRepository.getInstance().getModItem(3, null)!!.name)
        // The stored text 4 for open_count comes back as the number 4.
        assertEquals(4, DataCacheRepository.getInstance().getAppOpenCount())
    }
}
