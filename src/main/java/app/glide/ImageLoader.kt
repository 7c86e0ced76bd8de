package app.glide

import android.content.Context
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.cytetra.mcpe.craftmaster.common.util.image.GlideApp
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests

/**
 * Hands out Glide's request managers (the generated [GlideRequests] of CustomGlideModule) and the
 * Glide singleton. Loading into views is [ImageLoader2].
 */
object ImageLoader {

    /** Requests tied to the fragment's lifecycle. */
    fun with(fragment: Fragment): GlideRequests = GlideApp.with(fragment)

    /** Requests tied to the context's activity, or to the application. */
    fun with(context: Context): GlideRequests = GlideApp.with(context)

    fun get(context: Context): Glide = GlideApp.get(context)
}
