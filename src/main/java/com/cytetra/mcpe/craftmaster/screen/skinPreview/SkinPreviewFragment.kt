/*
 * Displays a 3D preview of one skin, drawn by a SnapshotRenderer on a translucent
 * SkinGLSurfaceView, with run and walk toggles. The skin comes from the "bitmap" byte array or the
 * "urls" string in the arguments, which onViewsCreated reads. setupListeners then configures the
 * surface, starts the character running at a -30 rotation and, 500 ms after start, feeds the skin
 * to renderer.process, downloading it through ImageLoader when only a URL was given. The run and
 * walk handlers change renderer.isRotating and mCharacter.running together and retint both icons
 * to mirror that shared state.
 */
package com.cytetra.mcpe.craftmaster.screen.skinPreview

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.opengl.GLSurfaceView
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.base.BaseFragment
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.skins.render.SkinGLSurfaceView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import app.norvatra.FirebaseTracker
import app.norvatra.NorvaTraBuilder
import app.glide.ImageLoader
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import render.model.SnapshotRenderer
import com.cytetra.mcpe.craftmaster.R.id as ViewIds

class SkinPreviewFragment : BaseFragment(), View.OnClickListener {

    /**
     * Read from the arguments in onViewsCreated; used only when bitmap is null.
     */
    var url: String? = null
    /**
     * Decoded skin passed in by the caller; loadSkinBitmap prefers it over url.
     */
    var bitmap: Bitmap? = null

    /**
     * Lazy, so it is first built in setupListeners, once a context is available.
     */
    private val renderer: SnapshotRenderer by lazy {
        SnapshotRenderer(context, R.drawable.empty)
    }

    override fun bindViews() {
    }

    override fun onViewsCreated() {
        url = arguments?.getString("urls")
        // A byte array that BitmapFactory cannot decode leaves bitmap null, so loading falls back
        // to url.
        arguments?.getByteArray("bitmap")?.let {
            bitmap = BitmapFactory.decodeByteArray(it, 0, it.size)
        }
    }

    override fun setupListeners() {
        requireView().findViewById<ImageView>(ViewIds.image_view_back).setOnClickListener(this)
        // Asks for 8-bit RGBA with a 16-bit depth buffer and no stencil; with the translucent
        // holder format and setZOrderOnTop below, the surface can draw over what lies behind it.
        requireView().findViewById<SkinGLSurfaceView>(ViewIds.skinSurfaceView)
            .setEGLConfigChooser(8, 8, 8, 8, 16, 0)
        requireView().findViewById<SkinGLSurfaceView>(ViewIds.skinSurfaceView).holder.setFormat(PixelFormat.RGBA_8888)
        requireView().findViewById<SkinGLSurfaceView>(ViewIds.skinSurfaceView).holder.setFormat(PixelFormat.TRANSLUCENT);
        requireView().findViewById<SkinGLSurfaceView>(ViewIds.skinSurfaceView).setZOrderOnTop(true)
        requireView().findViewById<SkinGLSurfaceView>(ViewIds.skinSurfaceView)
            .setRenderer(renderer, resources.displayMetrics.density)
        requireView().findViewById<SkinGLSurfaceView>(ViewIds.skinSurfaceView).renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
        // Initial pose: running, and turned -30 on the Y axis.
        renderer.mCharacter.running = true
        renderer.mCharacter.rotationY = -30

        requireView().findViewById<ImageView>(ViewIds.image_view_run).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.image_view_walk).setOnClickListener(this)

        // With neither source there is nothing to load, and the renderer keeps its starting state.
        if (url.isNullOrBlank() && bitmap == null) return

        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // Loading starts 500 ms after the view starts, and only if the coroutine is still
            // active after the wait.
            delay(500)
            if (isActive) {
                loadSkinBitmap()
            }
        }
    }

    private fun updateRunIconTint() {
        val run = requireView().findViewById<ImageView>(ViewIds.image_view_run)
        // Run shows as active only when rotating and running both hold; for example, rotating with
        // running false still gives the dim text_dark_40 tint.
        val tintRes = if (renderer.isRotating) {
            if (renderer.mCharacter.running) R.color.text_dark else R.color.text_dark_40
        } else {
            R.color.text_dark_40
        }
        run.setColorFilter(
            ContextCompat.getColor(requireContext(), tintRes),
            android.graphics.PorterDuff.Mode.MULTIPLY
        )
    }

    private fun updateWalkIconTint() {
        val walk = requireView().findViewById<ImageView>(ViewIds.image_view_walk)
        // The walk icon reflects running alone.
        val tintRes = if (renderer.mCharacter.running) R.color.text_dark else R.color.text_dark_40
        walk.setColorFilter(
            ContextCompat.getColor(requireContext(), tintRes),
            android.graphics.PorterDuff.Mode.MULTIPLY
        )
    }

    private fun onRunClicked() {
        // The event name comes from the state before the toggle.
        FirebaseTracker.logItemEvent(if (renderer.isRotating) "skin_stop_run_pressed" else "skin_run_pressed")
        // Turning run on first forces running to true, so the run toggle always leaves the
        // character running, and the walk icon is retinted to match.
        if (!renderer.mCharacter.running) {
            renderer.mCharacter.running = true
            updateWalkIconTint()
        }
        // Each click flips rotation, from off to on or from on to off.
        renderer.isRotating = !renderer.isRotating
        updateRunIconTint()
    }

    private fun onWalkClicked() {
        // The value running will take; the logged event names that target state.
        val nowRunning = !renderer.mCharacter.running
        FirebaseTracker.logItemEvent(if (nowRunning) "skin_walk_pressed" else "skin_stop_walk_pressed")
        // Stopping the walk while rotating also stops rotation, so run does not show as active
        // while the character stands still.
        if (renderer.isRotating && !nowRunning) {
            renderer.isRotating = false
            updateRunIconTint()
        }
        renderer.mCharacter.running = nowRunning
        updateWalkIconTint()
    }

    private fun loadSkinBitmap() {
        // A passed bitmap is processed directly. Otherwise url is non-null and not blank here,
        // because setupListeners returns early when both are missing, and it is resolved through
        // NorvaTraBuilder and downloaded.
        bitmap?.let { bitmap ->
            renderer.process(bitmap)
        } ?: let {
            val path = NorvaTraBuilder.resolvePath(url!!)
            ImageLoader.with(this)
                .asBitmap()
                .load(path)
                .listener(object : RequestListener<Bitmap> {
                    override fun onResourceReady(
                        resource: Bitmap,
                        model: Any,
                        target: Target<Bitmap>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide carry on with its normal handling of the
                        // loaded bitmap.
                        renderer.process(resource)
                        return false
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>,
                        isFirstResource: Boolean
                    ): Boolean {
                        // A failed download only prints the trace, and the renderer keeps its
                        // starting state.
                        e?.printStackTrace()
                        return false
                    }
                })
                .submit()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_view_back -> {
                findNavController().navigateUp()
            }

            R.id.image_view_run -> {
                onRunClicked()
            }

            R.id.image_view_walk -> {
                onWalkClicked()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.fragment_skin_preview
}
