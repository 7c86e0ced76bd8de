/*
 * Exercises the mod screens one fragment at a time, each hosted in a bare AppCompatActivity and
 * talking to a StubServer whose URL is set as the Remote Config base_url. setUp resets the
 * database and three repository singletons by reflection, clears the CategoryRepository item cache
 * and starts WorkManager on a single-thread executor. tearDown closes the database and nulls the
 * same singletons. The looper is PAUSED, so posted work runs only when a test drains it; the
 * private waitFor advances the clock in 50 ms steps and fails after 200 tries. Install runs from
 * the fragment, through WorkEnqueuer, to DownloadModWorker, which the test runs directly with
 * runWorker.
 */
package com.cytetra.mcpe.craftmaster.screen.mods

import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.view.children
import app.searchfilter.SearchFilterSheet
import com.cytetra.mcpe.craftmaster.repository.model.CategoryModel
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.work.WorkEnqueuer
import com.cytetra.mcpe.craftmaster.worker.DownloadModWorker
import app.repository.CategoryRepository
import app.repository.DataCacheRepository
import app.repository.ItemFileCacheRepository
import app.repository.ModItemRepository
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.db.AppDatabase
import com.cytetra.mcpe.craftmaster.repository.model.ItemFile
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.screen.collectionFloat.TalmeTroFloatFragment
import com.cytetra.mcpe.craftmaster.screen.imagePreview.ImagePreviewActivity
import com.cytetra.mcpe.craftmaster.screen.runWorker
import com.cytetra.mcpe.craftmaster.screen.lorroZo.LorroZoFragment
import com.cytetra.mcpe.craftmaster.screen.search.SearchFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.io.File
import java.util.concurrent.Executors
import java.util.zip.ZipFile
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import stubs.server.StubServer

/** Mod list, mod detail, install, collection float and search, each from its screen, over the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class ModsTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own server.
     */
    private val server = StubServer()
    /**
     * A getter, so it reads whichever application Robolectric created for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.start(0)
        // The screens read base_url from Remote Config defaults, so this points them at the
        // server's randomly chosen port.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("base_url" to server.baseUrl()))
        // Fresh database and repository singletons for each test.
        listOf(AppDatabase::class.java, DataCacheRepository::class.java, ModItemRepository::class.java, ItemFileCacheRepository::class.java)
            .forEach { c -> c.declaredFields.first { it.name.equals("instance", true) }.apply { isAccessible = true }
                .set(null, if (c == AppDatabase::class.java) AppDatabase.buildDatabase(app) else null) }
        // The items cache is a list on a singleton that the reflection above leaves in place, so
        // it is emptied here; the install test later expects a single matching entry in it.
        CategoryRepository.getInstance().items.clear()
        try {
            // The process name is set so WorkManager treats this as the main process; the
            // single-thread executor runs enqueued work off the main thread.
            WorkManager.initialize(app, Configuration.Builder().setDefaultProcessName(app.packageName)
                .setExecutor(Executors.newSingleThreadExecutor()).build())
        } catch (e: IllegalStateException) { /* already set up by an earlier test */ }
    }

    @After
    fun tearDown() {
        server.stop()
        // Later test classes build their own database and repositories.
        (AppDatabase.getInstance()).close()
        listOf(AppDatabase::class.java, DataCacheRepository::class.java, ModItemRepository::class.java, ItemFileCacheRepository::class.java)
            .forEach { c -> c.declaredFields.first { it.name.equals("instance", true) }.apply { isAccessible = true }.set(null, null) }
    }

    /** Runs the main looper until [done] holds (network answers arrive on other threads). */
    private fun waitFor(done: () -> Boolean) {
        // Up to 200 rounds: about 10 s of looper time, and at least 4 s of real sleeping, before
        // the test fails.
        repeat(200) {
            // idleFor moves the paused clock forward 50 ms, so delayed posts run as well as
            // immediate ones.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(20)
        }
        // Unlike the shared waitFor, this one throws, so callers need no assertTrue around it.
        throw AssertionError("condition not met")
    }

    /**
     * The theme is set before setup() so views inflate with AppTheme's attributes; the arguments
     * are set before the add, and commitNow means the fragment's view exists when host returns.
     */
    private fun <F : Fragment> host(fragment: F, args: android.os.Bundle): F {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        fragment.arguments = args
        controller.setup().get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /**
     * !! makes a missing id fail at once with a NullPointerException.
     */
    private fun <T : android.view.View> Fragment.find(id: Int): T = requireView().findViewById<T>(id)!!

    /**
     * Reads only the rows currently laid out (childCount), not the adapter's count, so rows that
     * are not laid out are missing from the result.
     */
    private fun names(list: RecyclerView): List<String> =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.text_name)?.text?.toString() }

    @Test
    fun modListShowsCategoryInServerOrderAndResorts() {
        val f = host(ModItemsFragment(), bundleOf("cat_id" to 1, "name" to "Maps", "type" to "most_downloaded"))
        val list = f.find<RecyclerView>(R.id.item_list)
        // Category 1 yields two mods from the server, listed in its order.
        waitFor { names(list).size == 2 }
        assertEquals(listOf("Skyblock Classic", "Medieval Castle"), names(list))
        assertEquals("Most downloaded", f.find<TextView>(R.id.text_view_sort).text.toString())
        // Calls the fragment's item-click callback as the sort picker would, passing the key
        // "top-like".
        f.onItemClick(null, null, "top-like", 0)
        // Both the new label and a list filled again with two rows are needed to show that the
        // re-sort went through.
        waitFor { f.find<TextView>(R.id.text_view_sort).text.toString() == "Most liked" && names(list).size == 2 }
    }

    @Test
    fun rotatingWithTheSortPickerOpenDoesNotCrash() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.AppTheme)
        val f = ModItemsFragment().apply { arguments = bundleOf("cat_id" to 1, "name" to "Maps", "type" to "most_downloaded") }
        controller.setup().get().supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        waitFor { names(f.find(R.id.item_list)).size == 2 }
        // The sort button opens a picker held as a child fragment tagged "mods-sort-picker".
        f.find<View>(R.id.btn_sort).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(f.childFragmentManager.findFragmentByTag("mods-sort-picker") != null)
        // Rotation: the activity is destroyed after its state was saved, and built again.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // Reaching this line means the restore did not throw, and the fragment is attached again
        // after the rebuild.
        assertTrue(controller.get().supportFragmentManager.fragments.any { it is ModItemsFragment && it.isAdded })
    }

    @Test
    fun saveAllStoresTheListedMods() {
        // items_url in place of cat_id makes the fragment load that feed path from the server.
        val f = host(ModItemsFragment(), bundleOf("items_url" to "v3/featured/1/3/items", "name" to "Popular maps"))
        val list = f.find<RecyclerView>(R.id.item_list)
        waitFor { names(list).isNotEmpty() }
        val shown = names(list)
        f.find<android.view.View>(R.id.btn_save_all).performClick()
        // Save-all first asks for confirmation in an AlertDialog; only its positive button saves.
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // Compares counts, not names; shown holds only rows that were laid out, so it equals the
        // saved count only while the whole feed fits on screen.
        waitFor { runBlocking { ModItemRepository.getInstance().getAllModItems() }.size == shown.size }
    }

    @Test
    fun modDetailShowsSectionsCommentsAndRelated() {
        val f = host(LorroZoFragment(), bundleOf("mod_item_uuid" to "m-medieval-castle"))
        val list = f.find<RecyclerView>(R.id.viewList)
        // The detail page has eight rows; the comments preview and related mods sit at its end.
        waitFor { list.adapter?.itemCount == 8 }
        // The comments preview and the related mods, at the end of the page.
        fun shown(id: Int) = (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<RecyclerView>(id)?.adapter?.itemCount }.sum()
        // Scrolls to row 7 on every round so the last rows get laid out; shown() sums the nested
        // lists' item counts over the visible rows, so both the comments (recycler_view) and
        // related mods (item_list) must have loaded.
        waitFor { list.scrollToPosition(7); shown(R.id.recycler_view) > 0 && shown(R.id.item_list) > 0 }
        assertEquals("Medieval Castle", f.find<TextView>(R.id.lbl_title).text.toString())
        // Like works without an account: the mod is kept in the library.
        f.onItemClick(3, R.id.layout_brief_like, null, 0)
        waitFor { runBlocking { ModItemRepository.getInstance().getAllModItems() }.any { it.uuid == "m-medieval-castle" && it.liked } }
    }

    @Test
    fun modScreenshotOpensTheFullScreenPreview() {
        val f = host(LorroZoFragment(), bundleOf("mod_item_uuid" to "m-medieval-castle"))
        val list = f.find<RecyclerView>(R.id.viewList)
        fun screenshots() = (0 until list.childCount).firstNotNullOfOrNull { list.getChildAt(it).findViewById<RecyclerView>(R.id.rvScreenshots) }
        // The screenshot strip is a RecyclerView nested inside one of the detail rows.
        waitFor { (screenshots()?.childCount ?: 0) > 0 }
        screenshots()!!.getChildAt(0).performClick()
        // Robolectric records the started activity without running it; peek leaves the intent
        // queued for the next line.
        waitFor { shadowOf(f.requireActivity()).peekNextStartedActivity() != null }
        val sent = shadowOf(f.requireActivity()).nextStartedActivity
        assertEquals(ImagePreviewActivity::class.java.name, sent.component?.className)
        // The intent carries the screenshot paths as the server sent them, plus the index that was
        // tapped.
        assertEquals(arrayListOf("files/images/m-medieval-castle.png"), sent.getStringArrayListExtra("urls"))
        assertEquals(0, sent.getIntExtra("position", -1))
    }

    @Test
    fun installBuildsTheWorldAndOpenHandsItToMinecraft() {
        // Registers a package with this name so the OPEN step further down can address it.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.mojang.minecraftpe"; applicationInfo = ApplicationInfo().apply { packageName = "com.mojang.minecraftpe" }
        })
        val f = host(LorroZoFragment(), bundleOf("mod_item_uuid" to "m-skyblock"))
        // A non-empty title shows the detail has loaded before the install step starts.
        waitFor { f.find<TextView>(R.id.lbl_title).text.isNotEmpty() }
        // DOWNLOAD: the mod is stored, DownloadModWorker fetches the file and builds the world.
        val file = ItemFile("Skyblock", "files/mods/skyblock.zip")
        f.onItemInstall(file)
        val wm = WorkManager.getInstance(app)
        // The unique work name is built from the mod uuid and the file path; once the name is
        // found, onItemInstall has enqueued the work.
        waitFor { wm.getWorkInfosForUniqueWork(WorkEnqueuer.modWorkName("m-skyblock", file.path)).get().isNotEmpty() }
        // The enqueued work, run as WorkManager runs it.
        val input = workDataOf("mod_item_uuid" to "m-skyblock", "mod_item_file_path" to file.path)
        assertTrue(runWorker(input, ::DownloadModWorker) is ListenableWorker.Result.Success)
        // A zip of a map (category 1) becomes a .mcworld with the pack at its top level.
        val cached = CategoryRepository.getInstance().items.single { it.bookUUID == "m-skyblock" && it.path == file.path }
        assertEquals("skyblock.mcworld", cached.file)
        // getExternalFilesDir(null) is the app's external files root, which the cached file name
        // is resolved against.
        val entries = ZipFile(File(app.getExternalFilesDir(null), cached.file!!)).entries().toList().map { it.name }
        // Exactly these two entries, with no folder prefix, so the pack's files sit at the world's
        // top level.
        assertEquals(setOf("manifest.json", "levelname.txt"), entries.toSet())
        // OPEN: the file goes to the game through the FileProvider.
        f.onItemSelected(file)
        // nextStartedActivity removes the recorded intent from the queue as it returns it.
        val sent = shadowOf(f.requireActivity()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, sent.action)
        assertEquals("com.mojang.minecraftpe", sent.`package`)
        // The content URI is built from the provider authority, the ext_files path and the cached
        // .mcworld file name.
        assertEquals("content://com.cytetra.mcpe.craftmaster.provider/ext_files/skyblock.mcworld", sent.data.toString())
    }

    @Test
    fun collectionFloatListsTheCollectionMods() {
        val col = TalmeTroModel(0, 1, "Starter Pack", 0.0, null, 0, "c-starter-pack")
        // Passing depends only on the view model's item list reaching 5, not on any views.
        val f = host(TalmeTroFloatFragment(), bundleOf("collection" to col))
        // Header, description, then the three mods of the collection.
        waitFor { f.viewModel.itemsLive.value?.size == 5 }
    }

    @Test
    fun searchFindsModsFiltersByCategoryAndRemembersTheQuery() {
        val f = host(SearchFragment(), bundleOf())
        val input = f.find<EditText>(R.id.edit_text_search)
        input.setText("castle")
        // Sends the keyboard's search action, which runs the search just as the key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val list = f.find<RecyclerView>(R.id.list_item)
        // Two mods match "castle", and they come back in this order.
        waitFor { names(list) == listOf("Dark Castle Pack", "Medieval Castle") }
        // Category filter: Maps only.
        CategoryRepository.getInstance().categories = mutableListOf(CategoryModel(1, "Maps", R.drawable.ic_map, R.color.text_dark_80))
        f.find<View>(R.id.image_view_filter).performClick()
        // Showing the sheet is committed later; draining the looper lets its view exist before the
        // lookup.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = f.childFragmentManager.findFragmentByTag("search_filter") as SearchFilterSheet
        // The entry is found by its tag, which matches the category id; clicking it selects Maps.
        sheet.requireView().findViewById<LinearLayout>(R.id.layout_categories)!!.children.first { it.tag == 1 }.performClick()
        sheet.requireView().findViewById<View>(R.id.btn_submit)!!.performClick()
        // Only the mod in category 1 is left after filtering.
        waitFor { names(list) == listOf("Medieval Castle") }
        // The query that was run is kept once in the search history.
        waitFor { runBlocking { DataCacheRepository.getInstance().getSearchHistory() } == listOf("castle") }
    }
}
