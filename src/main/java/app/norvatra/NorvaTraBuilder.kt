/*
 * Builds skin pack archives on the app's external storage and offers the file and zip helpers they
 * use. An export first writes manifest.json and skins.json and copies the texture into
 * Temp/generator/<id>. It then zips that directory into a temp file beside it and copies the zip
 * to a .mcpack file in the external files directory. These steps must run in that order, because
 * zipping picks up whatever the directory holds at that moment. The helpers map names to
 * external-storage files, check CategoryRepository items for downloads already on disk, and
 * extract zips without letting entries escape the target directory.
 */
package app.norvatra

import android.content.Context
import app.config.AppConfig
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.repository.model.ItemFile
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import com.cytetra.mcpe.craftmaster.repository.model.files
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream

object NorvaTraBuilder {

    /**
     * Returns true only when no exception escaped, including the final close. entryName is used
     * only for a single file; a directory's entries are named by their paths relative to its
     * parent.
     */
    fun zipFile(entryName: String, file: File, outputPath: String): Boolean {
        var result = false
        try {
            // FileOutputStream creates or truncates the file at outputPath, so an earlier archive
            // there is replaced.
            val zos = ZipOutputStream(BufferedOutputStream(FileOutputStream(outputPath)))
            val data = ByteArray(8192)

            if (file.isDirectory) {
                // Entry names drop the parent path and the separator after it. For
                // /x/generator/Steve/skins.json, parent "/x/generator" has length 12, so the entry
                // is "Steve/skins.json".
                addDirectoryToZip(zos, file, file.parent?.length ?: 0)
            } else {

                val fi = FileInputStream(file)
                val origin = BufferedInputStream(fi, 8192)
                val entry = ZipEntry(entryName)
                zos.putNextEntry(entry)
                var count: Int = 0
                // read returns -1 at end of stream. The also block keeps each chunk's byte count
                // so that only that many bytes are written, since the last chunk is usually
                // shorter than 8192.
                while ((origin.read(data, 0, 8192)).also { count = it } != -1) {
                    zos.write(data, 0, count)
                }
                origin.close()
            }
            // Closing writes the zip's central directory; result is set only after this succeeds.
            zos.close()
            result = true
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return result
    }

    /**
     * Recursively adds every regular file under directory. Each entry name is the file path with
     * its first parentPathLength characters removed and leading separators trimmed. Directories
     * get no entries of their own, so empty ones do not appear, and a null from listFiles adds
     * nothing.
     */
    fun addDirectoryToZip(
        zos: ZipOutputStream,
        directory: File,
        parentPathLength: Int
    ) {
        val files = directory.listFiles()
        if (files != null) {
            val data = ByteArray(8192)
            for (file2 in files) {
                if (!file2.isDirectory) {
                    val origin =
                        BufferedInputStream(
                            FileInputStream(file2.path),
                            8192
                        )
                    val entry = ZipEntry(file2.path.substring(parentPathLength).trimStart(File.separatorChar))
                    zos.putNextEntry(entry)
                    var count: Int = 0
                    while ((origin.read(data, 0, 8192)).also { count = it } != -1) {
                        zos.write(data, 0, count)
                    }
                    origin.close()
                } else {
                    // The same parentPathLength is passed down, so nested entries keep the top
                    // directory's name, as in Steve/sub/a.png.
                    addDirectoryToZip(zos, file2, parentPathLength)
                }
            }
        }
    }

    /**
     * The texture name comes from the explicit filename, then modItemModel.file, then the last
     * path segment of the first entry in files. With none of these it returns false before
     * touching storage. The sanitized name becomes the pack id.
     */
    fun exportModItem(context: Context, modItemModel: ModItemModel, filename: String? = null) : Boolean{
        val name = sanitizeName(modItemModel.name)
        val fileName = when {
            !filename.isNullOrBlank() && filename.isNotBlank() -> {
                filename
            }
            !modItemModel.file.isNullOrBlank() -> {
                modItemModel.file
            }
            modItemModel.files?.isNotEmpty() == true -> {
                // A path "mods/abc/skin.png" gives "skin.png".
                modItemModel.files!!.first().path.substringAfterLast("/")
            }
            else -> {
                return false
            }
        }
        return buildNorvaTra(context, name, modItemModel.name, fileName)
    }

    /**
     * Works like exportModItem, except that the first listed file is tried before the single file
     * field.
     */
    fun exportSkinItem(context: Context, skinItem: SkinItemModel, filename: String? = null) : Boolean{
        val name = sanitizeName(skinItem.name)
        val fileName = when {
            !filename.isNullOrBlank() && filename.isNotBlank() -> filename
            skinItem.files()?.isNotEmpty() == true -> skinItem.files!!.first().path.substringAfterLast("/")
            !skinItem.file.isNullOrBlank() -> skinItem.file
            else -> return false
        }
        return buildNorvaTra(context, name, skinItem.name, fileName)
    }
    /**
     * fileName must be non-null and must name a file already in the external files directory;
     * otherwise the !! or copyTo throws. Returns true once the .mcpack copy is written and false
     * if zipping failed. Files left in the id directory by earlier builds for the same id are
     * packed as well.
     */
    fun buildNorvaTra(applicationContext: Context, id: String, name: String?, fileName: String?) : Boolean {
        val manifest = getGeneratorFile(applicationContext, id, "manifest.json")
        // The sanitized id becomes the manifest name and the display name becomes its description.
        writeManifest(manifest, id, name)

        val skinsJson = getGeneratorFile(applicationContext, id, "skins.json")
        writeSkinsJson(skinsJson, id, fileName!!)

        // The source is looked up through toSafeFileName but stored under the raw name. For
        // "my.skin.png", the copy reads my_skin.png and writes my.skin.png, which matches the
        // texture entry in skins.json.
        getExternalFile(applicationContext, fileName)!!
            .copyTo(getGeneratorFile(applicationContext, id, fileName), overwrite = true)

        var generatorPackDirectory = getGeneratorFile(applicationContext, id)
        // The temp zip lies in Temp/generator, outside the id directory being zipped.
        val norvaTraTempFile = getPackTempFile(applicationContext, fileName)
        if (!norvaTraTempFile.exists()) norvaTraTempFile.createNewFile()
        val outputPath = norvaTraTempFile.absolutePath
        // Because the parent is Temp/generator, entries come out as <id>/manifest.json,
        // <id>/skins.json and <id>/<texture>, and the id passed as entryName goes unused.
        val zipWasSuccess = zipFile(id, generatorPackDirectory, outputPath)
        if (zipWasSuccess) {
            getMcpackFile(applicationContext, fileName)!!.let {
                norvaTraTempFile.copyTo(it, overwrite = true)
            }
            return true
        }
        return false
    }

    /**
     * Works like buildNorvaTra, but it reads the texture from any path, uses skinName unchanged as
     * the directory id and manifest name, and returns the .mcpack file or null when zipping
     * failed.
     */
    fun createNorvaTra(
        context: Context,
        skinName: String,
        skinDescription: String,
        inputFile: String,
        fileName: String? = null
    ): File? {
        val manifest = getGeneratorFile(context, skinName, "manifest.json")
        writeManifest(manifest, skinName, skinDescription)

        val skinsJson = getGeneratorFile(context, skinName, "skins.json")
        val getFileName = inputFile.substringAfterLast("/")
        // With inputFile "/a/steve.png" and fileName "v2", the texture is named "v2-steve.png".
        val newFileName = if (!fileName.isNullOrBlank()) {
            "$fileName-$getFileName"
        } else getFileName
        writeSkinsJson(skinsJson, skinName, newFileName)
        val pngFile = File(inputFile)
        pngFile.copyTo(getGeneratorFile(context, skinName, newFileName), overwrite = true)
        var generatorPackDirectory = getGeneratorFile(context, skinName)
        val norvaTraTempFile = getPackTempFile(context, newFileName)
        if (!norvaTraTempFile.exists()) norvaTraTempFile.createNewFile()
        val outputPath = norvaTraTempFile.absolutePath
        val zipWasSuccess = zipFile(skinName, generatorPackDirectory, outputPath)
        if (zipWasSuccess) {
            getMcpackFile(context, newFileName)!!.let {
                norvaTraTempFile.copyTo(it, overwrite = true)
                // Returns from createNorvaTra itself, not just from the let block.
                return it
            }
        }
        return null
    }

    /**
     * Writes a one-skin definition whose texture field must equal the name of the texture copied
     * into the same directory. Write errors are only printed, so callers go on and zip whatever is
     * present.
     */
    fun writeSkinsJson(file: File, name: String, fileName: String) {

        // trimIndent removes the raw string's shared indentation; every interpolated value passes
        // through escapeJson.
        val content = """
                {
                  "skins": [
                    {
                      "localization_name": "${escapeJson(name)}",
                      "geometry": "geometry.humanoid.custom",
                      "texture": "${escapeJson(fileName)}",
                      "type": "free"
                    }
                  ],
                  "serialize_name": "${escapeJson(name)}",
                  "localization_name": "${escapeJson(name)}"
                }
            """.trimIndent()

        try {

            // FileWriter(file) replaces any existing content.
            val writer = FileWriter(file)
            writer.apply {
                append(content)
                flush()
                close()
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
    }

    /**
     * Each call writes two new random UUIDs for header and module, so repeated builds of the same
     * id never share them. A null description ends up as the text null.
     */
    fun writeManifest(file: File, name: String, description: String?) {

        val content = """
                {
                  "format_version": 1,
                  "header": {
                    "description": "${escapeJson(description)}",
                    "name": "${escapeJson(name)}",
                    "uuid": "${UUID.randomUUID()}",
                    "version": [
                      0,
                      0,
                      1
                    ],
                    "min_engine_version": [
                      1,
                      2,
                      0
                    ]
                  },
                  "modules": [
                    {
                      "description": "${escapeJson(description)}",
                      "type": "skin_pack",
                      "uuid": "${UUID.randomUUID()}",
                      "version": [
                        0,
                        0,
                        1
                      ]
                    }
                  ]
                }
            """.trimIndent()

        try {

            val writer = FileWriter(file)
            writer.apply {
                append(content)
                flush()
                close()
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
    }

    /**
     * null becomes "null" through toString. Only backslashes and quotes are escaped, backslashes
     * first so the backslash added before a quote is not doubled: a"b\ becomes a\"b\\.
     */
    private fun escapeJson(value: String?): String =
        value.toString().replace("\\", "\\\\").replace("\"", "\\\"")

    fun getAvatarFile(context: Context, name: String):File {
        val fileName = "avatar_$name.jpg"
        return File(context.getExternalFilesDir("Temp"), fileName)
    }

    fun getCoverFile(context: Context, name: String):File {
        val fileName = "cover_$name.jpg"
        return File(context.getExternalFilesDir("Temp"), fileName)
    }
    fun getTempDir(context: Context, dirName: String?): File? {
        if (dirName.isNullOrBlank()) return null
        // Returns null for a null or blank name and does not create the directory; File drops the
        // trailing slash.
        return  File(context.getExternalFilesDir("Temp"), "$dirName/")
     }

    fun resolvePath(filePath:String) : String{
        // Adds a slash only when filePath lacks one, so "a.png" and "/a.png" both give basePath()
        // + "/a.png".
        return AppConfig.basePath().plus(filePath.takeIf { it.startsWith("/") } ?: "/$filePath")
    }

    fun getExternalFile(context: Context, fileName: String?): File? {
        if (fileName.isNullOrBlank()) return null
        // Goes through toSafeFileName, so "skins/steve.v2.png" resolves to skins/steve_v2.png.
        return File(context.getExternalFilesDir(null), toSafeFileName(fileName))
    }

    fun getTempFile(context: Context, fileName: String?): File? {
        if (fileName.isNullOrBlank()) return null
        return File(context.getExternalFilesDir("Temp"), toSafeFileName(fileName))
    }

    /**
     * Keeps only ASCII letters and digits: "Steve 2!" gives "Steve2". A name with none of them,
     * such as "!!", gives "name".
     */
    fun sanitizeName(name:String?) : String{
        if (name.isNullOrBlank()) return  "name"
        return name.replace(Regex("[^A-Za-z0-9]"),"").ifEmpty { "name" }
    }

    fun getSkinFile(context: Context, name: String): File? {
        return getExternalFile(context,"skins/$name")
    }

    fun getMcpackFile(context: Context, fileName: String?): File? {
        if (fileName.isNullOrBlank()) return null
        // Every ".png" is removed, then toSafeFileName turns remaining inner dots into
        // underscores, so "my.skin.png" gives a name ending in my_skin.mcpack.
        return File(context.getExternalFilesDir(null), toSafeFileName("craftmaster_${fileName.replace(".png","")}.mcpack"))
    }

    /**
     * Without fileName it returns the id directory, making sure it exists. With fileName it
     * returns a File inside that directory without creating the file. The !! throws when
     * getExternalFilesDir returns null.
     */
    fun getGeneratorFile(context: Context, idName: String, fileName: String? = null): File {
        return if (fileName.isNullOrBlank()) {
            val file = context.getExternalFilesDir("Temp/generator/$idName")!!
            if(!file.exists()) file.mkdirs()
            file
        } else {
            File(context.getExternalFilesDir("Temp/generator/$idName"), fileName)

        }
    }

    /**
     * Names a file directly in Temp/generator, next to the id directories.
     */
    fun getPackTempFile(context: Context, idName: String): File  = File(context.getExternalFilesDir("Temp/generator"), idName)

    fun hasCachedModFile(context: Context, modUUID: String, itemFile: ItemFile): Boolean {
        if (CategoryRepository.getInstance().items?.isEmpty() == true) return false
        // Matches bookUUID and path, excluding type 3. A null items list also returns false
        // through the elvis. The result is true only when the matched item's file exists.
        val existing =  CategoryRepository.getInstance().items?.firstOrNull {it.bookUUID == modUUID && it.path == itemFile.path && it.type!=3} ?: return false
        return getExternalFile(context, existing.file)?.exists() == true
    }

    fun hasCachedSkinFile(context: Context, skinUUID: String, itemFile: ItemFile): Boolean {
        if (CategoryRepository.getInstance().items?.isEmpty() == true) return false
        // Same lookup as hasCachedModFile, restricted to type 3.
        val existing = CategoryRepository.getInstance().items?.firstOrNull { it.bookUUID == skinUUID && it.path == itemFile.path && it.type==3 } ?: return false
        return getExternalFile(context, existing.file)?.exists() == true
    }

    /**
     * Opening the archive throws to the caller. Any later exception, including the
     * outside-directory IOException, is printed: extraction stops at that entry, and files already
     * written stay.
     */
    fun unzip(file: File, outputDirectory: File) {
        val zin = ZipInputStream(BufferedInputStream(FileInputStream(file)))
        var out: FileOutputStream? = null
        try {

            val buffer = ByteArray(8192)
            while (true) {
                val entry = zin.nextEntry ?: break
                val outputFile = File(outputDirectory, entry.name)
                // An entry named "../x.txt" resolves to outputDirectory's parent and is refused
                // before anything is written.
                if (!isInsideDirectory(outputDirectory, outputFile)) {
                    throw IOException("Entry is outside of the target directory: ${entry.name}")
                }
                // A file entry's parent directories are created even if the zip lists no directory
                // entries.
                val dir = if (entry.isDirectory) outputFile else outputFile.parentFile
                if (!dir.isDirectory && !dir.mkdirs()) {
                    throw FileNotFoundException("Can not find file ${dir.absolutePath}")
                }
                if (!entry.isDirectory) {
                    out = FileOutputStream(outputFile)
                    while (true) {
                        val len = zin.read(buffer)
                        if (len == -1) break
                        out.write(buffer, 0, len)
                    }
                    out.close()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Closes a stream left open when a write failed partway.
        out?.close()
        zin.close()
    }

    private fun isInsideDirectory(directory: File, file: File): Boolean {
        val basePath = directory.canonicalPath
        val filePath = file.canonicalPath
        // Canonical paths resolve ".." and symlinks. Appending the separator stops "/out/dirX"
        // from counting as inside "/out/dir".
        return filePath == basePath || filePath.startsWith(basePath.trimEnd(File.separatorChar) + File.separator)
    }

    // Replaces dots in the part before the last dot with underscores, keeping the extension
    fun toSafeFileName(name: String): String {
        // Without a dot, the whole name is the base and the extension is empty, so the name is
        // unchanged. "a.b.png" gives "a_b.png", while ".png" has an empty base and stays ".png".
        val fileNameWithoutExt = name.substringBeforeLast(".")
        val extension = name.substringAfter(fileNameWithoutExt)
        return fileNameWithoutExt.replace(".", "_").plus(extension)
    }

    /**
     * A plain file becomes an entry under its bare name, so "/a/b/c.txt" becomes "c.txt". A
     * directory keeps its own name as a prefix, as in "d/...". Two files with the same name make
     * putNextEntry throw, which ends the zip there. Errors are printed and both streams closed,
     * and nothing is returned.
     */
    fun zipPaths(filePaths: List<String>, outputPath: String) {
        var output: ZipOutputStream? = null
        var bufferedInputStream: BufferedInputStream? = null
        try {
            output = ZipOutputStream(BufferedOutputStream(FileOutputStream(outputPath)))
            val buffer = ByteArray(8192)

            for (filePath in filePaths) {
                val file = File(filePath)
                
                if (file.isDirectory) {
                    addDirectoryToZip(output, file, file.parent?.length ?: 0)
                } else {
                    val fileInputStream = FileInputStream(file)
                    bufferedInputStream = BufferedInputStream(fileInputStream, 8192)
                    val entry = ZipEntry(file.name)
                    output.putNextEntry(entry)
                    
                    var count: Int
                    while ((bufferedInputStream.read(buffer, 0, 8192)).also { count = it } != -1) {
                        output.write(buffer, 0, count)
                    }
                    
                    bufferedInputStream.close()
                }
            }

            output.close()
        } catch (e: Exception) {
            e.printStackTrace()
            runCatching { bufferedInputStream?.close() }
            runCatching { output?.close() }
        }
    }
}
