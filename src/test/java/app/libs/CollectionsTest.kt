/*
 * Drives the collection view models and screens against StubServer, over a fresh database from
 * LibsTestRule, signed in for every test. local() inserts a collection through TalmeTroRepository
 * and returns its model, which the view models take as their starting value. The view models work
 * asynchronously, so every outcome is waited for with awaitUntil, which fails after ten seconds.
 * Server-side effects are checked by calling Api directly, and local ones by reading the
 * repository.
 */
package app.libs

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.core.os.bundleOf
import app.base.BaseListAdapter
import app.repository.ModItemRepository
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import org.robolectric.Shadows.shadowOf
import skins.SkinsHost
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.screen.talmeTro.preview.TalmeTroPreviewActivity
import app.api.Api
import app.browsing.collection.BrowsingItemCollectionViewModel
import app.constants.LoadState
import app.repository.CategoryRepository
import app.repository.TalmeTroRepository
import app.talmetro.TalmeTroDetailViewModel
import app.talmetro.items.ModItemsCollectionViewModel
import app.zenmerio.ModItemPickerViewModel
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroEntity
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.repository.model.toModel
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** Collections: local, published, liked, cloned, browsed, imported, edited; against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CollectionsTest {
    @get:Rule val env = LibsTestRule()
    private val server = StubServer()
    private val api = Api()
    /**
     * A getter, so each use fetches the singleton as it is at that moment, built over the current
     * test's database after LibsTestRule's reset.
     */
    private val repo get() = TalmeTroRepository.getInstance()

    @Before
    fun setUp() {
        server.start(0)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("base_url" to server.baseUrl()))
        // Signs in before each test so that view-model calls needing an account are authenticated.
        CategoryRepository.getInstance().user = runBlocking { api.signIn("test-id-token:alex@example.com")!!.data }
    }

    @After
    fun tearDown() = server.stop()

    private fun local(public: Boolean, vararg uuids: String): TalmeTroModel = runBlocking {
        repo.insert(TalmeTroEntity(0, -1, "Mine", 1L, 1L, 0, "").apply {
            hasPublic = public
            // Mods get ids 100, 101 and so on, in the order their uuids are passed.
            items = uuids.mapIndexed { i, u -> mod(100 + i, u) }
        }).toModel()
    }

    @Test
    fun publicLocalCollectionIsPublishedWhenItsDescriptionIsSaved() {
        val vm = TalmeTroDetailViewModel()
        vm.collection.value = local(true, "m-skyblock")
        vm.saveDescription("All my mods")
        awaitUntil { vm.state.value == LoadState.DONE }
        // Publishing gives the view model's collection a server uuid. The local row must carry the
        // same uuid and stay the only row, so saving did not add a copy.
        val uuid = vm.collection.value!!.uuid
        assertTrue(uuid.isNotBlank())
        val onServer = runBlocking { api.getCollectionDetail(uuid)!!.data!! }
        assertEquals("All my mods", onServer.description)
        assertEquals(uuid, runBlocking { repo.getAll() }.single().uuid)
    }

    @Test
    fun serverCollectionIsLikedClonedAndDeleted() {
        val vm = TalmeTroDetailViewModel()
        vm.collectionUuid = "c-starter-pack"
        vm.refreshCollection()
        awaitUntil { vm.collection.value != null }
        val likes = vm.collection.value!!.likeNum
        vm.likeCollection()
        // The like is checked on the server itself: one more than the count read before liking.
        awaitUntil { runBlocking { api.getCollectionDetail("c-starter-pack")!!.data!!.likeNum } == likes + 1 }
        vm.cloneCollection()
        awaitUntil { runBlocking { repo.getAll() }.size == 1 }
        // The clone is a new local row holding the three mods of the server collection.
        assertEquals(3, runBlocking { repo.getAll() }.single().items!!.size)
        // alex owns the starter pack, so deleting removes it from the server
        vm.deleteCollection()
        awaitUntil { vm.actionState.value == LoadState.DONE }
        // After deletion the detail call yields no data; the safe call also covers a null
        // response.
        assertEquals(null, runBlocking { api.getCollectionDetail("c-starter-pack") }?.data)
    }

    @Test
    fun browsingPagesPublicCollections() {
        val vm = BrowsingItemCollectionViewModel()
        vm.refresh()
        // NONE marks the load as finished, so both conditions together mean a page has arrived and
        // the loader is idle.
        awaitUntil { vm.itemsLive.value != null && vm.state.value == LoadState.NONE }
        val names = vm.itemsLive.value!!.map { (it as TalmeTroModel).name }
        assertTrue(names.contains("Starter Pack"))
    }

    @Test
    fun loadMoreBeforeAnyRefreshListsTheFetchedPage() {
        val vm = BrowsingItemCollectionViewModel()
        // loadMore with no earlier refresh must still fetch and show a page.
        vm.loadMore()
        awaitUntil { vm.itemsLive.value != null && vm.state.value == LoadState.NONE }
        val names = vm.itemsLive.value!!.map { (it as TalmeTroModel).name }
        assertTrue(names.contains("Starter Pack"))
    }

    @Test
    fun previewOfASharedCollectionGetsItIntoTheLibrary() {
        val intent = Intent(RuntimeEnvironment.getApplication(), TalmeTroPreviewActivity::class.java)
            .putExtra("token", "share-starter")
        val activity = Robolectric.buildActivity(TalmeTroPreviewActivity::class.java, intent).setup().get()
        val get = activity.findViewById<View>(R.id.button_get)!!
        // The get button turns visible only once the shared collection has loaded.
        awaitUntil { get.visibility == View.VISIBLE }
        // the header row, then the three mods
        assertEquals(4, activity.findViewById<RecyclerView>(R.id.recyclerView)!!.adapter!!.itemCount)
        get.performClick()
        // The activity finishing is the sign that the copy was saved.
        awaitUntil { activity.isFinishing }
        val copy = runBlocking { repo.getAll() }.single()
        assertEquals("Starter Pack", copy.name)
        assertEquals(3, copy.items!!.size)
    }

    @Test
    fun thePickersMarkFollowsEachTapOnAnItem() {
        runBlocking { ModItemRepository.getInstance().addModItem(mod(7, "m-7")) }
        val intent = Intent(RuntimeEnvironment.getApplication(), SkinsHost::class.java)
            .putExtra("start", R.id.modItemPickerFragment).putExtra("args", bundleOf("collection" to local(false)))
        val host = Robolectric.buildActivity(SkinsHost::class.java, intent).setup().get()
        // A lambda, so each call looks the list up again. It returns null until the picker's items
        // tab has created its view.
        val list = { host.current.childFragmentManager.findFragmentByTag("tab_items")?.view?.findViewById<RecyclerView>(R.id.list_item) }
        fun mark() = list()?.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<ImageView>(R.id.imageSelect)
        // Reads the selected flag of the adapter's only item, the mod added above.
        fun picked() = ((list()!!.adapter as BaseListAdapter).items.single() as ModItemModel).selected
        awaitUntil { mark() != null }
        mark()!!.performClick()
        // Each tap is waited on before the next, so the second tap undoes a selection that has
        // already taken effect.
        awaitUntil { picked() }
        mark()!!.performClick()
        awaitUntil { !picked() }
        // added, then taken out again: the row shows the add mark
        awaitUntil { shadowOf(mark()!!.drawable).createdFromResId == R.drawable.ic_plus_circle }
    }

    @Test
    fun itemsAreAddedByThePickerAndRemovedBySelection() {
        val picker = ModItemPickerViewModel()
        picker.collection.value = local(false, "m-skyblock")
        picker.addItemToCollection(mod(5, "m-more-tools"), 0)
        // The view model's copy changes first; saveItems then writes both items to the database.
        awaitUntil { picker.collection.value!!.items!!.size == 2 }
        picker.saveItems()
        awaitUntil { runBlocking { repo.getAll() }.single().items!!.size == 2 }

        val items = ModItemsCollectionViewModel()
        items.collection.value = runBlocking { repo.getAll() }.single().toModel()
        // A new model with the same id and uuid is passed, so the selection has to match it by
        // value, not by instance, to count 1.
        items.toggleItemSelection(mod(5, "m-more-tools"))
        assertEquals(1, items.getSelectedCount())
        items.deleteSelectedItems()
        awaitUntil { runBlocking { repo.getAll() }.single().items!!.map { it.uuid } == listOf("m-skyblock") }
        // Deleting the selection also leaves selection mode.
        awaitUntil { items.getSelectionEnabled().value == false }
    }
}
