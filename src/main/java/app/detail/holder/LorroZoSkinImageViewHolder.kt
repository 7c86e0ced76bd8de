/*
 * Shows a 3D character preview on a GL surface that a `SnapshotRenderer` draws. Glide loads a
 * bitmap from a path in `loadImage`, and that bitmap reaches the renderer only through the request
 * listener. A run button flips the renderer's `isRotating` flag, logs an event and retints itself.
 * An icon button reports code 8 to the click listener, and touches on the root view are passed on
 * to the surface.
 */
package app.detail.holder

import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.opengl.GLSurfaceView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.R
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlinx.android.synthetic.main.view_holder_mod_detail_skin_image_section.view.*
import render.model.SnapshotRenderer

class LorroZoSkinImageViewHolder(
    parent: View,
    val glideRequests: GlideRequests,
    val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {

    private val viewModel by lazy {
        SnapshotRenderer(itemView.context, R.drawable.empty)
    }

    init {
        // The config asks for 8 bits per RGBA channel, a 16-bit depth buffer and no stencil
        // buffer.
        itemView.skin_view.setEGLConfigChooser(8, 8, 8, 8, 16, 0)
        itemView.skin_view.getHolder().setFormat(PixelFormat.RGBA_8888)
        // This second call replaces the RGBA_8888 format just set, so the surface ends up
        // translucent.
        itemView.skin_view.getHolder().setFormat(PixelFormat.TRANSLUCENT)
        // Because the surface sits above the window, its transparent pixels let the layout behind
        // it show through.
        itemView.skin_view.setZOrderOnTop(true)
        // This is the first access to the lazy renderer, so it is created here with the `empty`
        // drawable.
        itemView.skin_view.setRenderer(viewModel, itemView.context.resources.displayMetrics.density)
        // Frames are drawn without stopping, so the running animation moves on without any request
        // to redraw.
        itemView.skin_view.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY)
        viewModel.mCharacter.running = true
        viewModel.mCharacter.setRotationY(-30)
        // The listener sits on the root view, so touches anywhere in the holder reach the GL
        // surface.
        itemView.rootView.setOnTouchListener { v, event -> onSurfaceTouch(v, event) }
        itemView.image_run.setOnClickListener { v -> onRunClick(v) }
        itemView.image_icon.setOnClickListener { onIconClick(it) }
    }

    private fun onSurfaceTouch(v: View, event: MotionEvent): Boolean {
        // performClick is called once per tap, on ACTION_UP, so accessibility click handling still
        // runs. The return value comes from the surface.
        if (event.actionMasked == MotionEvent.ACTION_UP) v.performClick()
        return itemView.skin_view.onTouchEvent(event);
    }

    private fun onRunClick(view: View?) {
        // The event name comes from the state before the toggle, so a tap while rotating logs the
        // stop event.
        FirebaseTracker.logItemEvent(if (viewModel.isRotating) "skin_stop_run_pressed" else "skin_run_pressed")
        viewModel.isRotating = !viewModel.isRotating
        // The tint is refreshed right after the toggle so the button matches the new state.
        updateColorFilter()
    }

    private fun onIconClick(view: View) {
        onItemClickListener.onItemClick(8)
    }

    fun loadImage(file: String) {
        // `preload` loads with no view target. The only thing done with the bitmap is the
        // `process` call in the listener.
        glideRequests.asBitmap().load(file).listener(object : RequestListener<Bitmap> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Bitmap>,
                isFirstResource: Boolean
            ): Boolean {
                e?.printStackTrace()
                // Returning false lets Glide carry on with its normal failure handling after the
                // stack trace is printed.
                return false
            }

            override fun onResourceReady(
                resource: Bitmap,
                model: Any,
                target: Target<Bitmap>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                // The decoded bitmap goes to the renderer, which the continuous render mode then
                // draws.
                viewModel.process(resource)
                return false
            }
        }).preload()
    }

    fun updateColorFilter() {
        // With MULTIPLY, the button is tinted `text_dark` while rotating and `text_dark_40` while
        // stopped.
        itemView.image_run.setColorFilter(ContextCompat.getColor(
            itemView.context,
            if (viewModel.isRotating) R.color.text_dark else R.color.text_dark_40
        ), PorterDuff.Mode.MULTIPLY)
    }

    companion object {

        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests,
            onItemClickListener: ItemClickListener
        ): LorroZoSkinImageViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_mod_detail_skin_image_section, parent, false)
            return LorroZoSkinImageViewHolder(view, glideRequests, onItemClickListener)
        }

    }
}
