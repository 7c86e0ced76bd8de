/*
 * Checks NorvaTraBuilder's zip packing and unpacking, the pack it builds from a skin texture in
 * the app's external files folder, and its file-name cleaning. It also checks TopSortMapper's sort
 * values. All file work uses Robolectric's application directories.
 */
package app.norvatra

import android.app.Application
import app.constants.TopSortMapper
import java.io.File
import java.util.zip.ZipFile
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The rules the mod install rests on: pack building and file names; the sort sheet's orders. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NorvaTraBuilderTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun packEntriesAreRelativeToThePackFolder() {
        val dir = File(app.cacheDir, "pack").apply { mkdirs() }
        File(dir, "manifest.json").writeText("{}")
        File(dir, "data").mkdirs(); File(dir, "data/a.txt").writeText("a")
        val out = File(app.cacheDir, "pack.mcworld")
        // Only the folder's children are passed, yet entries come out relative to the folder. A
        // directory contributes the files beneath it, and no entry for the directory itself is
        // expected.
        NorvaTraBuilder.zipPaths(dir.listFiles()!!.map { it.path }, out.path)
        assertEquals(setOf("manifest.json", "data/a.txt"), ZipFile(out).entries().toList().map { it.name }.toSet())
        // Unzipping gives the same tree back.
        val back = File(app.cacheDir, "back")
        NorvaTraBuilder.unzip(out, back)
        assertEquals("a", File(back, "data/a.txt").readText())
    }

    @Test
    fun skinPackIsBuiltFromTheDownloadedTexture() {
        File(app.getExternalFilesDir(null), "steve.png").writeBytes(byteArrayOf(1, 2, 3))
        assertEquals(true, NorvaTraBuilder.buildNorvaTra(app, "Steve", "Steve", "steve.png"))
        val pack = NorvaTraBuilder.getMcpackFile(app, "steve.png")!!
        assertEquals("craftmaster_steve.mcpack", pack.name)
        // Every entry sits under one folder: the manifest, the skins list, and the texture under
        // its own file name.
        assertEquals(setOf("Steve/manifest.json", "Steve/skins.json", "Steve/steve.png"),
            ZipFile(pack).entries().toList().map { it.name }.toSet())
    }

    @Test
    fun fileNamesKeepOnlyTheLastDotAndSortValuesMapToServerOrders() {
        // Every dot but the last, which starts the extension, becomes an underscore.
        assertEquals("my_pack_v2.mcpack", NorvaTraBuilder.toSafeFileName("my.pack.v2.mcpack"))
        // The sheet's keys map to the server's sort names; newest passes through unchanged.
        assertEquals("most_liked", TopSortMapper.toSortValue("top-like"))
        assertEquals("most_downloaded", TopSortMapper.toSortValue("top-down"))
        assertEquals("newest", TopSortMapper.toSortValue("newest"))
    }
}
