/*
 * Runs the library tab's view models over the fresh database LibsTestRule provides. The tests
 * cover creating a collection, listing and selecting downloaded mods, and importing, editing and
 * deleting mod and skin files. Each test starts work on a view model, waits for its effect with
 * awaitUntil, then checks what the repositories hold. The import test also checks the file on
 * disk.
 */
package app.libs

import android.app.Application
import app.libs.viewmodel.LibsViewModel
import app.modfile.LibsModFilePreviewViewModel
import app.repository.LocalFileRepository
import app.repository.ModItemRepository
import app.repository.TalmeTroRepository
import com.cytetra.mcpe.craftmaster.repository.model.LocalFileEntity
import com.cytetra.mcpe.craftmaster.repository.model.ModItemEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import screen.libs.items.LibItemViewModel
import skinfile.LibsSkinFilePreviewViewModel
import ui.modfiles.LibModsFilesViewModel
import java.io.File

/** The library tab's jobs through its view models, over the real database. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LibraryTest {
    @get:Rule val env = LibsTestRule()

    @Test
    fun createdCollectionKeepsThePublicChoice() {
        var made: Boolean? = null
        // The callback receives the created collection or null. With null, made stays null and the
        // wait below times out after ten seconds.
        LibsViewModel().createCollection("Builds", true) { made = it?.hasPublic }
        awaitUntil { made != null }
        // the "public" box of the create dialog arrives as hasPublic and is stored so
        val stored = runBlocking { TalmeTroRepository.getInstance().getAll() }.single()
        assertEquals("Builds", stored.name)
        assertEquals(true, stored.hasPublic)
    }

    @Test
    fun downloadedModsAreListedAndSelected() {
        runBlocking { ModItemRepository.getInstance().addModItem(mod(7, "m-7")) }
        val vm = LibItemViewModel()
        vm.refresh()
        awaitUntil { vm.itemsLive.value?.size == 1 }
        assertEquals(0, vm.countSelectedItems())
        vm.toggleItemSelection(mod(7, "m-7"))
        // hasSelection updates asynchronously, whereas deselectAll changes countSelectedItems at
        // once, as the next lines assert without waiting.
        awaitUntil { vm.hasSelection.value == true }
        assertEquals(1, vm.countSelectedItems())
        vm.deselectAll()
        assertEquals(0, vm.countSelectedItems())
    }

    @Test
    fun importedModFileIsDescribedRenamedAndDeleted() {
        val list = LibModsFilesViewModel()
        val file = File.createTempFile("pack", ".mcpack")
        // The temporary file is empty; only its name and its record matter, up to the check that
        // deleting removes it.
        list.importFile(file, "pack.mcpack")
        awaitUntil { list.itemsLive.value?.size == 1 }
        val preview = LibsModFilePreviewViewModel()
        preview.setSelectedItem(list.itemsLive.value!!.single() as ModItemEntity)
        preview.saveDescription("Castle pack")
        preview.saveFileName("Castle")
        // A function, so each check reads the rows afresh from the repository.
        fun stored() = runBlocking { ModItemRepository.getInstance().getModItemEntities(-99) }
        // The description assertion right after relies on that value having been written by the
        // time the new name has.
        awaitUntil { stored().single().name == "Castle" }
        // the description lands in its own column, not in url
        assertEquals("Castle pack", stored().single().description)
        // multi-select delete
        list.refresh()
        // Refreshing reloads the list from the database, so the entity handed to toggleSelection
        // carries the new name.
        awaitUntil { (list.itemsLive.value?.single() as? ModItemEntity)?.name == "Castle" }
        list.toggleSelection(list.itemsLive.value!!.single() as ModItemEntity)
        awaitUntil { list.getSelectedCount() == 1 }
        list.deleteSelectedItems()
        awaitUntil { stored().isEmpty() && list.itemsLive.value?.isEmpty() == true }
        // the file goes from disk along with its record
        assertFalse(file.exists())
    }

    @Test
    fun skinFileIsRenamedAndDeleted() {
        val repo = LocalFileRepository.getInstance()
        val id = runBlocking { repo.saveFile(LocalFileEntity(0, "steve", "steve.png", null, type = 3)) }.toInt()
        val vm = LibsSkinFilePreviewViewModel()
        vm.setSelectedFile(runBlocking { repo.getAllFiles() }.single())
        vm.saveFileName("alex")
        awaitUntil { runBlocking { repo.getAllFiles() }.single().name == "alex" }
        // Renaming keeps the row's id.
        assertEquals(id, vm.selectedFile.value!!.fileId)
        vm.delete()
        awaitUntil { runBlocking { repo.getAllFiles() }.isEmpty() }
        // After deletion the view model still holds the file's last value, with the new name.
        assertTrue(vm.selectedFile.value!!.name == "alex")
    }
}
