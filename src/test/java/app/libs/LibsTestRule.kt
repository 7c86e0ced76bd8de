package app.libs

import app.repository.CategoryRepository
import app.repository.LocalFileRepository
import app.repository.ModItemRepository
import app.repository.SkinItemRepository
import app.repository.TalmeTroRepository
import com.cytetra.mcpe.craftmaster.repository.db.AppDatabase
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A fresh Room database behind fresh repository singletons, signed out; and a wait for view-model work. */
class LibsTestRule : ExternalResource() {
    lateinit var db: AppDatabase

    override fun before() {
        db = AppDatabase.buildDatabase(RuntimeEnvironment.getApplication())
        reset(db)
    }

    override fun after() {
        db.close()
        // later tests (other classes share the JVM) open their own database, signed out
        reset(null)
    }

    private fun reset(database: AppDatabase?) {
        listOf(AppDatabase::class.java, ModItemRepository::class.java, SkinItemRepository::class.java,
            TalmeTroRepository::class.java, LocalFileRepository::class.java).forEach { cls ->
            cls.declaredFields.first { it.name.equals("instance", true) }
                .apply { isAccessible = true }.set(null, if (cls == AppDatabase::class.java) database else null)
        }
        CategoryRepository.getInstance().user = null
    }
}

/** Runs the main looper (its clock moving on, for the view models' delays) until [done] holds. */
fun awaitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        Thread.sleep(5)
    }
}

fun mod(id: Int, uuid: String?) = ModItemModel(id, "Mod $id", 1, null, listOf("a.png"), null, false,
    0, 0, 0, null, null, uuid, null, null, null)
