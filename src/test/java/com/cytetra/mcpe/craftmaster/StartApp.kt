/*
 * Boots the whole app against a local StubServer, waits for the home list to fill, then draws the
 * window's decor view into a bitmap and saves it as a PNG. The server is stopped in finally, so a
 * failed wait or write still frees its port.
 */
package com.cytetra.mcpe.craftmaster

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.screen.MainActivity
import com.cytetra.mcpe.craftmaster.screen.pointBaseUrlAt
import com.cytetra.mcpe.craftmaster.screen.shownTexts
import com.cytetra.mcpe.craftmaster.screen.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.server.StubServer
import java.io.File

/**
 * Starts the program here: the server stand-in, then MCApplication and MainActivity under Robolectric.
 * Writes the first screen to target/start-screen.png and prints its texts.
 * Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp")
class StartApp {
    @Test
    fun start() {
        val server = StubServer()
        // Port 0 lets the system pick a free port; baseUrl() then reports the one actually bound.
        server.start(0)
        try {
            // Must run before the activity is built, because the launch reads base_url and needs
            // WorkManager started.
            pointBaseUrlAt(server.baseUrl())
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val list = activity.requireViewById<RecyclerView>(R.id.viewList)
            // More than three items means server sections follow the fixed header rows; the result
            // is not checked, so on timeout the screen is captured as it stands.
            waitFor { (list.adapter?.itemCount ?: 0) > 3 }
            val root = activity.window.decorView
            // The decor view's size comes from the w411dp-h820dp qualifier, and NATIVE graphics
            // mode makes draw() produce real pixels.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File("target/start-screen.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Server stand-in: ${server.baseUrl()}")
            println("First screen (${root.width}x${root.height}) written to ${png.absolutePath}")
            println("Texts on screen:")
            shownTexts(root).forEach { println("  $it") }
        } finally {
            server.stop()
        }
    }
}
