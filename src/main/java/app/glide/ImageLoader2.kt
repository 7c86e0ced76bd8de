package app.glide

import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests

/**
 * Loads an image into a view. The model is anything Glide reads: a URL string, a File, a Uri, a
 * Drawable or a drawable resource id. A null model shows the placeholder.
 */
object ImageLoader2 {

    fun load(glide: GlideRequests, model: Any?, imageView: ImageView, @DrawableRes placeholder: Int = 0) {
        var request = glide.load(model)
        if (placeholder > 0) request = request.placeholder(placeholder).error(placeholder)
        request.into(imageView)
    }

    /** Crops to the view and rounds the corners by [radiusPx] pixels (none when not positive). */
    fun load(glide: GlideRequests, model: Any?, radiusPx: Int, imageView: ImageView, @DrawableRes placeholder: Int = 0) {
        var request = glide.load(model)
        if (placeholder > 0) request = request.placeholder(placeholder).error(placeholder)
        if (radiusPx > 0) request = request.transform(CenterCrop(), RoundedCorners(radiusPx))
        request.into(imageView)
    }
}
