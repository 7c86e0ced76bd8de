/*
 * Runs the skins screens inside SkinsHost, an activity that inflates nav_main and starts at the
 * destination id a test passes, with the StubServer as base_url and a fresh Room database. setUp
 * rebuilds the repository singletons by reflection and resets the shared CategoryRepository user,
 * premium flag and download count. It also sets up WorkManager once with an executor that runs
 * nothing, so enqueued work only shows up as WorkInfo until a test runs a worker itself through
 * runWorker. Each test drives views, dialogs and view models, polling with await, which idles the
 * main looper until a condition holds or ten seconds pass.
 */
package skins

import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.workDataOf
import app.api.Api
import app.base.BaseListAdapter
import app.repository.BelbeNexRepository
import app.repository.CategoryRepository
import app.repository.DataCacheRepository
import app.repository.ItemFileCacheRepository
import app.repository.LocalFileRepository
import app.repository.SkinItemRepository
import app.skin.ui.BelbeNexViewModel
import app.skin.ui.SkinCategory
import app.work.WorkEnqueuer
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.db.AppDatabase
import com.cytetra.mcpe.craftmaster.repository.model.BelbeNexModel
import com.cytetra.mcpe.craftmaster.repository.model.ItemFileCached
import com.cytetra.mcpe.craftmaster.repository.model.LocalFileEntity
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import com.cytetra.mcpe.craftmaster.screen.login.LoginActivity
import com.cytetra.mcpe.craftmaster.screen.runWorker
import com.cytetra.mcpe.craftmaster.worker.DownloadSkinWorker
import com.cytetra.mcpe.craftmaster.worker.PrepareBelbeNexWorker
import com.cytetra.mcpe.craftmaster.screen.belbeNex.BelbeNexFragment
import com.cytetra.mcpe.craftmaster.screen.peltaRio.PeltaRioFragment
import com.cytetra.mcpe.craftmaster.screen.skinImporter.SkinImporterFragment
import com.cytetra.mcpe.craftmaster.screen.skinPreview.SkinPreviewFragment
import com.cytetra.mcpe.craftmaster.screen.skinTab.SkinTabFragment
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.StubServer
import java.io.File
import java.util.concurrent.TimeUnit

/** Hosts the app's navigation graph, started at the destination the test names. */
class SkinsHost : AppCompatActivity() {
    /**
     * Set in onCreate; tests reach the NavController through it.
     */
    lateinit var host: NavHostFragment
    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme comes before super.onCreate, as Android requires for the theme to apply to the
        // views created afterwards.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.root_nav_host })
        host = NavHostFragment()
        // setPrimaryNavigationFragment gives the host the back presses, and commitNow makes its
        // navController usable on the next line.
        supportFragmentManager.beginTransaction().add(R.id.root_nav_host, host).setPrimaryNavigationFragment(host).commitNow()
        val graph = host.navController.navInflater.inflate(R.xml.nav_main)
        // The start destination comes from the start extra, 0 when it is absent.
        graph.setStartDestination(intent.getIntExtra("start", 0))
        // The args extra becomes the start destination's arguments.
        host.navController.setGraph(graph, intent.getBundleExtra("args"))
    }
    /**
     * The fragment the nav host shows right now; it changes with each navigation, so tests read it
     * afresh every time.
     */
    val current: Fragment get() = host.childFragmentManager.primaryNavigationFragment!!
}

/** The skins area on the server stand-in and a fresh database: tab, sets, lists, search, detail, preview, importer, editor. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SkinsTest {
    private val server = StubServer()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Started with 0; the actual URL is read back with baseUrl on the next line.
        server.start(0)
        // skin_editor_enabled is switched on for the editor tests below.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("base_url" to server.baseUrl(), "skin_editor_enabled" to true))
        val db = AppDatabase.buildDatabase(app)
        // Each listed class's instance field, matched case-insensitively, is set: AppDatabase to
        // the new database and every repository to null, so nothing built in an earlier test is
        // reused.
        listOf(AppDatabase::class.java, SkinItemRepository::class.java, LocalFileRepository::class.java, BelbeNexRepository::class.java,
            DataCacheRepository::class.java, ItemFileCacheRepository::class.java).forEach { cls ->
            cls.declaredFields.first { it.name.equals("instance", true) }
                .apply { isAccessible = true }.set(null, if (cls == AppDatabase::class.java) db else null)
        }
        // CategoryRepository is not replaced, so its user, premium flag and download count are
        // cleared by hand; the quota test relies on downloadCount starting at 0.
        CategoryRepository.getInstance().apply { user = null; isPremium = false; downloadCount = 0 }
        // initialize throws IllegalStateException once WorkManager is already set up in this
        // process, and that is ignored. The executor given does nothing with its tasks, so
        // enqueued workers do not run on their own.
        try { WorkManager.initialize(app, Configuration.Builder().setExecutor { }.build()) } catch (e: IllegalStateException) { }
    }

    @After
    fun tearDown() { server.stop(); AppDatabase.getInstance().close() }

    /**
     * Polls done in a loop, running main-looper tasks due within 50 ms and sleeping 5 ms so
     * background threads can move on; it fails with timed out after 10 000 ms.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
    }

    /**
     * Starts SkinsHost at dest with args and takes it through setup() to the resumed state.
     */
    private fun open(dest: Int, args: Bundle? = null): SkinsHost =
        Robolectric.buildActivity(SkinsHost::class.java, Intent(app, SkinsHost::class.java).putExtra("start", dest).putExtra("args", args))
            .setup().get()

    /**
     * The items of the BaseListAdapter behind the RecyclerView with id list in the current
     * fragment, or an empty list while the view, list or adapter is not there yet, so await can
     * keep polling.
     */
    private fun items(host: SkinsHost, list: Int): List<Any> =
        (host.current.view?.findViewById<RecyclerView>(list)?.adapter as? BaseListAdapter)?.items.orEmpty()

    /**
     * Writes a blank 64x64 ARGB PNG into filesDir under name and returns the file.
     */
    private fun png(name: String): File = File(app.filesDir, name).apply {
        outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun skinTabShowsFeaturedSectionsAndItsMoreLinkOpensSkinSets() {
        val host = open(R.id.skinTabFragment)
        await { items(host, R.id.recycler_view).size > 3 }
        val types = items(host, R.id.recycler_view).map { (it as com.cytetra.mcpe.craftmaster.repository.model.SkinFeaturedItemModel).type }
        // The featured sections must come in exactly these six types and this order.
        assertEquals(listOf("HEADER", "ACTIONS", "tag_list", "CREATE_NEW_SKIN", "cards", "list"), types)
        (host.current as SkinTabFragment).onTagListSelected(null)
        // Passing null as the tag list leads to elvaBexFragment, whose item list must then hold 3
        // entries.
        await { host.host.navController.currentDestination?.id == R.id.elvaBexFragment }
        await { items(host, R.id.itemList).size == 3 }
    }

    @Test
    fun skinListIsSavedAllIntoTheLibrary() {
        // items_url is the list's path on the server and name its title.
        val host = open(R.id.skinItemsFragment, bundleOf("items_url" to "v3/featured/4/3/items", "name" to "Knights"))
        await { items(host, R.id.itemList).isNotEmpty() }
        host.current.requireView().findViewById<View>(R.id.btn_save_all)!!.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming the save-all dialog must store every listed skin, so the library count
        // reaches the list's size.
        await { runBlocking { SkinItemRepository.getInstance().getAllSkinItems() }.size == items(host, R.id.itemList).size }
    }

    @Test
    fun searchFindsSkinsByName() {
        val host = open(R.id.searchSkinFragment)
        val input = host.current.requireView().findViewById<EditText>(R.id.edit_text_search)!!
        input.setText("knight")
        // The search is triggered by the field's IME search action.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        await { items(host, R.id.item_list).isNotEmpty() }
        // Every result's name must contain Knight with a capital K, although the query is lower
        // case.
        assertTrue(items(host, R.id.item_list).all { (it as SkinItemModel).name.contains("Knight") })
    }

    @Test
    fun skinDownloadsWithinTheFreeQuotaAndAsksForPremiumBeyondIt() {
        // Registers an installed package with this name on the shadow package manager before any
        // install is tried.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.mojang.minecraftpe" })
        // The skin is fetched through Api by the uuid s-red-knight and passed to the screen as
        // skin_item.
        val skin = runBlocking { Api().peltaRio("s-red-knight")!!.data!! }
        val host = open(R.id.peltaRioFragment, bundleOf("skin_item" to skin))
        val detail = host.current as PeltaRioFragment
        // Seven rows mean the detail list is fully built.
        await { host.current.requireView().findViewById<RecyclerView>(R.id.viewList)!!.adapter!!.itemCount == 7 }
        val file = skin.files!!.first()
        // This first install must save the skin item and raise downloadCount from 0 to 1.
        detail.onItemInstall(file)
        await { runBlocking { SkinItemRepository.getInstance().getSkinItem(skin.uuid) } != null }
        assertEquals(1, CategoryRepository.getInstance().downloadCount)
        // The file download is only enqueued, as unique work named by WorkEnqueuer.skinWorkName
        // for this skin and file path.
        await { WorkManager.getInstance(app).getWorkInfosForUniqueWork(WorkEnqueuer.skinWorkName(skin.uuid, file.path)).get().isNotEmpty() }
        // the enqueued work, run as WorkManager runs it, downloads the file and caches the skin's pack
        val input = workDataOf("skin_item_uuid" to skin.uuid, "skin_item_file_path" to file.path)
        assertTrue(runWorker(input, ::DownloadSkinWorker) is ListenableWorker.Result.Success)
        // After the worker, CategoryRepository.items holds an entry for this skin's uuid and file
        // path.
        assertTrue(CategoryRepository.getInstance().items.any { it.bookUUID == skin.uuid && it.path == file.path })
        // a free user past the quota gets the premium offer, and nothing more is downloaded
        CategoryRepository.getInstance().downloadCount = 6
        detail.onItemInstall(file)
        assertNotNull((ShadowDialog.getLatestDialog() as AlertDialog).findViewById<View>(R.id.btn_subscribe)!!)
        assertEquals(6, CategoryRepository.getInstance().downloadCount)
    }

    @Test
    fun heartInTheStatisticRowLikesTheSkinAfterLogin() {
        val skin = runBlocking { Api().peltaRio("s-red-knight")!!.data!! }
        val host = open(R.id.peltaRioFragment, bundleOf("skin_item" to skin))
        val list = host.current.requireView().findViewById<RecyclerView>(R.id.viewList)!!
        // The heart sits inside the detail list, so the test waits until that row is bound.
        await { list.findViewById<View>(R.id.likeLayout) != null }
        list.findViewById<View>(R.id.likeLayout)!!.performClick()
        // With no user, tapping the heart starts LoginActivity instead of liking.
        assertEquals(LoginActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)
        // A user with id 2 and a token from the server is set directly, in place of a login.
        CategoryRepository.getInstance().user = UserModel("Alex Builder", null, server.tokenFor("alex@example.com"), null, null).apply { id = 2 }
        list.findViewById<View>(R.id.likeLayout)!!.performClick()
        // The count shown must rise by one from the skin's likeNum.
        await { list.findViewById<TextView>(R.id.likeCount)?.text == "${skin.likeNum + 1}" }
    }

    @Test
    fun likeOnTheCommentsScreenIsHandedBackToTheSkinDetail() {
        val skin = runBlocking { Api().peltaRio("s-red-knight")!!.data!! }
        val host = open(R.id.peltaRioFragment, bundleOf("skin_item" to skin))
        await { host.current.requireView().findViewById<RecyclerView>(R.id.viewList)!!.adapter!!.itemCount == 7 }
        // The comments screen gets a copy marked not liked, so the tap below is a like rather than
        // an unlike.
        host.host.navController.navigate(R.id.action_open_comments, bundleOf("skin_item" to skin.copy(liked = false)))
        await { host.current.view?.findViewById<View>(R.id.image_view_item_action) != null }
        host.current.requireView().findViewById<View>(R.id.image_view_item_action)!!.performClick()
        // The comments screen must leave a CommandEvent under liked in the detail's
        // SavedStateHandle, with RESULT_OK and true.
        val result = host.host.navController.previousBackStackEntry!!.savedStateHandle.get<event.CommandEvent<Any>>("liked")!!
        assertEquals(event.EventAction.RESULT_OK to true, result.action to result.data)
    }

    @Test
    fun previewRendersThePassedSkin() {
        val bytes = png("p.png").readBytes()
        // The PNG's bytes go in as the bitmap argument.
        val host = open(R.id.skinPreviewFragment, bundleOf("bitmap" to bytes))
        // getRenderer is private and reached by reflection; the wait ends once the renderer holds
        // a sourceBitmap.
        val renderer = SkinPreviewFragment::class.java.getDeclaredMethod("getRenderer").apply { isAccessible = true }
        await { (renderer.invoke(host.current) as render.model.SnapshotRenderer).sourceBitmap != null }
    }

    @Test
    fun importedSkinIsSavedWithItsRenderedThumbnail() {
        // uris holds the path of the PNG written just before.
        val host = open(R.id.skinImporterFragment, bundleOf("uris" to arrayListOf(png("steve.png").path)))
        val importer = host.current as SkinImporterFragment
        // One skin is loaded from the one path.
        await { importer.viewModel.getSkins().value?.size == 1 }
        // the renderer's two-view capture is saved where the importer asked for it, then calls back
        await { importer.renderer.outputPath != null }
        importer.renderer.saveBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))
        // The submit button becomes visible only after the capture has called back.
        await { host.current.requireView().findViewById<View>(R.id.btn_submit)!!.visibility == View.VISIBLE }
        host.current.requireView().findViewById<View>(R.id.btn_submit)!!.performClick()
        await { runBlocking { LocalFileRepository.getInstance().getAllFiles() }.size == 1 }
        // The record is named after the file, without its extension: steve.png becomes steve.
        assertEquals("steve", runBlocking { LocalFileRepository.getInstance().getAllFiles() }.single().name)
    }

    @Test
    fun aFailedPreviewCaptureStillEndsTheImporterQueue() {
        val host = open(R.id.skinImporterFragment, bundleOf("uris" to arrayListOf(png("steve.png").path)))
        val importer = host.current as SkinImporterFragment
        await { importer.renderer.outputPath != null }
        // the capture of the skin's preview fails: the grid and the submit button still come up
        importer.onResult(importer.renderer.outputPath!!, null)
        // onResult was given a null bitmap; idling the looper lets the importer react before its
        // views are checked.
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, importer.requireView().findViewById<View>(R.id.btn_submit)!!.visibility)
        assertEquals(View.GONE, importer.requireView().findViewById<View>(R.id.layout_overlay)!!.visibility)
    }

    @Test
    fun editorSavesA64PxSkinPngAndItsRecord() {
        val source = png("mine.png")
        // The source PNG is saved as a LocalFileEntity first, and the returned row id is stored as
        // fileId, so the editor opens a record that has an id.
        val file = runBlocking { LocalFileEntity(0, "Mine", source.path, null, 3).also { it.fileId = LocalFileRepository.getInstance().saveFile(it).toInt() } }
        val host = open(R.id.belbeNexFragment, bundleOf("skin_file" to file))
        val editor = host.current as BelbeNexFragment
        val renderer = BelbeNexFragment::class.java.getDeclaredMethod("getRenderer").apply { isAccessible = true }
        await { (renderer.invoke(editor) as render.model.SnapshotRenderer).sourceBitmap != null }
        editor.requireView().findViewById<View>(R.id.btn_save)!!.performClick()
        // Idling lets the naming dialog that the save button opens appear.
        ShadowLooper.idleMainLooper()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.edit_text_name)!!.setText("Knight")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // the renderer's capture of the 3-D view ends in onResult for the path it was given
        val path = BelbeNexFragment::class.java.getDeclaredField("skinFilePath").apply { isAccessible = true }.get(editor) as String
        editor.onResult(path, null)
        // The record named Knight must appear; its file decodes to 64x64, and its preview is the
        // path handed to onResult.
        await { runBlocking { LocalFileRepository.getInstance().getAllFiles() }.any { it.name == "Knight" } }
        val saved = runBlocking { LocalFileRepository.getInstance().getAllFiles() }.single { it.name == "Knight" }
        val png = BitmapFactory.decodeFile(saved.file)
        assertEquals(64 to 64, png.width to png.height)
        assertEquals(path, saved.preview)
    }

    @Test
    fun librarySkinsShowTheirSelectionAfterALongPressAndOpenOnATap() {
        // Two skins, s-a and s-b, are stored so the library list has two rows.
        runBlocking { listOf("s-a", "s-b").forEach { SkinItemRepository.getInstance().addSkinItem(SkinItemModel(it, it, null, null, likeNum = 0, commentNum = 0, downloadNum = 0)) } }
        val host = open(R.id.librarySkinFragment)
        val list = host.current.requireView().findViewById<RecyclerView>(R.id.list_item)!!
        // Null until the RecyclerView has laid out that position.
        fun row(position: Int) = list.findViewHolderForAdapterPosition(position)?.itemView
        await { row(1) != null }
        // A long press on one row turns on the selection marker on every row, the other row
        // included.
        row(0)!!.performLongClick()
        await { row(0)?.findViewById<View>(R.id.image_view_selection)?.isShown == true }
        assertTrue(row(1)!!.findViewById<View>(R.id.image_view_selection)!!.isShown)
        // the long-pressed skin counts as selected at once, so it can be deleted
        assertTrue(host.current.requireView().findViewById<View>(R.id.image_view_delete_selected)!!.isShown)
        // Closing the selection hides the markers again, and after that a plain tap opens
        // peltaRioFragment.
        host.current.requireView().findViewById<View>(R.id.image_view_close_selected)!!.performClick()
        await { row(0)?.findViewById<View>(R.id.image_view_selection)?.isShown == false }
        row(0)!!.performClick()
        await { host.host.navController.currentDestination?.id == R.id.peltaRioFragment }
    }

    @Test
    fun aNewSkinSavedTwiceInOneSessionKeepsOneRecord() {
        // The view model is used without a screen; savingState going back to false marks the end
        // of the first save.
        val vm = BelbeNexViewModel()
        vm.setSkinName("Knight")
        vm.fileSaved(png("first.png").path, "first_preview.png")
        await { vm.savingState.value == false }
        // A second save in the same view model must move the one record to second.png rather than
        // add another.
        vm.fileSaved(png("second.png").path, "second_preview.png")
        await { runBlocking { LocalFileRepository.getInstance().getAllFiles() }.any { it.file.endsWith("second.png") } }
        assertEquals(1, runBlocking { LocalFileRepository.getInstance().getAllFiles() }.size)
    }

    @Test
    fun editorWarnsWhenTheSkinItemsDownloadedFileIsMissing() {
        val skin = SkinItemModel("s-gone", "Gone", null, null, likeNum = 0, commentNum = 0, downloadNum = 0)
        // The cached entry points at skins/gone.png, which the test never creates.
        val cached = ItemFileCached(0, "s-gone", "Gone", "skins/gone.png", "skins/gone.png")
        // Both the skin item and its cached file entry are passed to the editor.
        val host = open(R.id.belbeNexFragment, bundleOf("skin_item" to skin, "skin_item_file_path" to cached))
        ShadowLooper.idleMainLooper()
        // no layer is built from the missing file; the user is told instead
        assertTrue(host.current is BelbeNexFragment && host.current.isAdded)
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
    }

    @Test
    fun editorPartsComeInPagesOfTheSelectedCategory() {
        runBlocking {
            val dao = AppDatabase.getInstance().belbeNexDao
            // Three parts are stored, two hair and one eyes, with the index naming their thumbnail
            // and file.
            listOf("hair", "hair", "eyes").forEachIndexed { i, cat -> dao.insertBelbeNex(BelbeNexModel(0, cat, "t$i.png", "f$i.png", false)) }
        }
        val vm = BelbeNexViewModel()
        // Selecting hair loads only the hair parts, and the count includes the empty entry: 1 + 2
        // = 3.
        vm.modelTypeSelected(SkinCategory.hair)
        await { vm.models.value?.size == 3 }
        // the "empty" entry first, then the category's parts only
        assertEquals(listOf("empty", "hair", "hair"), vm.models.value!!.map { it.cat })
    }

    @Test
    fun editorPartThumbnailsAreDrawn() {
        // PrepareBelbeNexWorker runs first so the editor has parts to list.
        assertTrue(runWorker(workDataOf(), ::PrepareBelbeNexWorker) is ListenableWorker.Result.Success)
        val source = png("mine.png")
        val file = runBlocking { LocalFileEntity(0, "Mine", source.path, null, 3).also { it.fileId = LocalFileRepository.getInstance().saveFile(it).toInt() } }
        val host = open(R.id.belbeNexFragment, bundleOf("skin_file" to file))
        // Child 1 is the first part after the empty entry, and the wait ends once its thumbnail
        // has a drawable.
        val parts = host.current.requireView().findViewById<RecyclerView>(R.id.recycler_view_models)!!
        // after the "empty" entry, the parts of the selected category with their thumbnails
        await { parts.childCount > 1 && parts.getChildAt(1).findViewById<ImageView>(R.id.image_thumbnail)?.drawable != null }
    }

    @Test
    fun aHeadPickedForTheAvatarIsSentWithTheProfile() {
        // The parts are prepared again here, since this test picks one of the editor's heads.
        assertTrue(runWorker(workDataOf(), ::PrepareBelbeNexWorker) is ListenableWorker.Result.Success)
        CategoryRepository.getInstance().user = UserModel("Alex Builder", null, server.tokenFor("alex@example.com"), null, null).apply { id = 2 }
        val host = open(R.id.updateUserProfileFragment)
        // The camera icon opens a dialog, and its first list entry is clicked.
        host.current.requireView().findViewById<View>(R.id.icon_camera)!!.performClick()
        // "<app> Collection" opens the picker of the editor's heads
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(it.getChildAt(0), 0, 0) }
        // The picker must show three heads; the first one is chosen.
        await { host.current.view?.findViewById<RecyclerView>(R.id.item_list)?.childCount == 3 }
        host.current.requireView().findViewById<RecyclerView>(R.id.item_list)!!.getChildAt(0).findViewById<View>(R.id.layout_root)!!.performClick()
        await { host.current.view?.findViewById<View>(R.id.btn_submit) != null }
        host.current.requireView().findViewById<View>(R.id.btn_submit)!!.performClick()
        // After submit, the user's avatar path must end in the first head's thumbnail file.
        await { CategoryRepository.getInstance().user?.avatarPath?.endsWith("/mc2/avatars/head_1_thumb.png") == true }
    }
}
