/*
 * Shows a live 3D preview of a skin on a GLSurfaceView, drawn by a SnapshotRenderer. Init sets up
 * a translucent surface drawn on top, hands it the renderer and the screen density, and sets the
 * starting rotation. Touches on the root view are passed to the surface. loadImage fetches a
 * bitmap with Glide and gives it to the renderer's process. The run button logs an event, flips
 * the renderer's isRotating flag and recolours its icon to match.
 */
package app.lorrozo

import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.opengl.GLSurfaceView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.skins.render.SkinGLSurfaceView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import render.model.SnapshotRenderer

class SkinSectionHolder(
    parent: View,
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {

    /**
     * A Lazy wrapper; init reads .value, so the renderer is created together with the holder, from
     * the parent's context and R.drawable.empty.
     */
    private val viewModel = lazy { SnapshotRenderer(parent.context, R.drawable.empty) }

    init {
        itemView.findViewById<SkinGLSurfaceView>(R.id.surface).apply {
            // Asks for 8 bits per red, green, blue and alpha channel, a 16-bit depth buffer and no
            // stencil buffer.
            setEGLConfigChooser(8, 8, 8, 8, 16, 0)
            holder.setFormat(PixelFormat.RGBA_8888)
            // This second call overrides the first, so the surface ends up translucent.
            holder.setFormat(PixelFormat.TRANSLUCENT)
            // Puts the surface above its window, so the translucent background blends with what
            // lies behind it.
            setZOrderOnTop(true)
            setRenderer(viewModel.value, itemView.context.resources.displayMetrics.density)
            // Continuous mode redraws every frame, so the rotation animates without explicit
            // render requests.
            renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
            viewModel.value.mCharacter.xRotationEnabled = true
            // The character starts turned by -30 around the Y axis, with rotation on the X axis
            // allowed.
            viewModel.value.mCharacter.setRotationY(-30)
        }

        // Touches on the item are forwarded to the skin preview
        itemView.rootView.setOnTouchListener { v, motionEvent ->
            handleTouch(v, motionEvent)
        }
        itemView.findViewById<ImageView>(R.id.button_run).setOnClickListener { onRunClick(it) }
        itemView.findViewById<ImageView>(R.id.imgInfo).setOnClickListener { onInfoClick(it) }
    }

    fun handleTouch(v: View, event: MotionEvent): Boolean {
        // performClick runs on finger-up so normal click handling still happens; the surface's own
        // result decides whether the touch is consumed.
        if (event.actionMasked == MotionEvent.ACTION_UP) v.performClick()
        return itemView.findViewById<SkinGLSurfaceView>(R.id.surface).onTouchEvent(event)
    }

    fun onRunClick(view: View?) {
        // The event name reflects the state before the toggle, so a press while rotating logs the
        // stop event.
        FirebaseTracker.logItemEvent(if (viewModel.value.isRotating) {
            "skin_stop_run_pressed"
        } else {
            "skin_run_pressed"
        })
        viewModel.value.isRotating = !viewModel.value.isRotating
        updateRunIcon()
    }

    fun onInfoClick(view: View?) {
        onItemClickListener.onItemClick(8)
    }

    fun loadImage(file: String) {
        // preload has no view target, so the bitmap reaches the renderer only through
        // onResourceReady.
        glideRequests.asBitmap().load(file)
            .listener(object: RequestListener<Bitmap> {
                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any,
                    target: Target<Bitmap>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    viewModel.value.process(resource)
                    // Returning false lets Glide finish its normal handling after the renderer has
                    // the bitmap.
                    return false
                }

                override fun onLoadFailed(
                    exception: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>,
                    isFirstResource: Boolean
                ): Boolean {
                    // On failure the stack trace is printed and nothing is passed to the renderer.
                    exception?.printStackTrace()
                    return false
                }

            }).preload()
    }

    fun updateRunIcon() {
        // Uses text_dark while rotating and text_dark_40 otherwise, multiplied onto the icon.
        itemView.findViewById<ImageView>(R.id.button_run).setColorFilter(
            ContextCompat.getColor(itemView.context,
                if (viewModel.value.isRotating) {
                    R.color.text_dark
                } else {
                    R.color.text_dark_40
                }
            ), PorterDuff.Mode.MULTIPLY
        )
    }

    companion object Factory {

        fun create(parent: ViewGroup,
                       glideRequests: GlideRequests,
                       onItemClickListener: ItemClickListener): SkinSectionHolder {
            val view: View = LayoutInflater.from(parent.context).inflate(
                R.layout.view_holder_mod_detail_skin_image_section, parent, false)
            return SkinSectionHolder(view, glideRequests, onItemClickListener)
        }

    }

}
