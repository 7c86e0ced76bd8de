/*
 * Loads the skin files named in the fragment's arguments, makes a preview image for each one, and
 * lets the user import them all. Each change to the observed skin list runs updateSelectedSkin. It
 * picks the first skin without a thumb, passes its decoded bitmap to the renderer shown in the GL
 * surface, and asks for a snapshot saved to a temp file. onResult gives that path to the view
 * model, and the next list change continues the queue. The selectedSkin field links a capture to
 * its result. When no skin is left without a preview, or a capture fails, the grid and submit
 * button are shown, and a DONE import state shows an alert that navigates back.
 */
package com.cytetra.mcpe.craftmaster.screen.skinImporter

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PixelFormat
import android.opengl.GLSurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.constants.LoadState
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import app.telnorel.SkinFileAdapter
import telnorel.SkinImportViewModel
import app.norvatra.FirebaseTracker
import app.norvatra.NorvaTraBuilder
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.BelbeNexModel
import com.cytetra.mcpe.skins.render.SkinGLSurfaceView
import kotlinx.coroutines.delay
import capture.ResultCallback
import render.model.SnapshotRenderer
import app.glide.ImageLoader
import java.io.File
import java.util.UUID

class SkinImporterFragment : BaseFragment(), View.OnClickListener, ResultCallback, ItemClickListener {
    /**
     * The skin whose snapshot is being captured, or null when no capture is in progress or the
     * queue has finished; onResult reads it to know which skin the snapshot belongs to.
     */
    private var selectedSkin: BelbeNexModel? = null
    override fun getLayoutId(): Int = R.layout.fragment_skin_importer

    override fun onViewsCreated() {
        // Paths arrive as a string list under "uris"; if it is null or empty, only a message is
        // shown and no preview cycle ever starts.
        val uris = arguments?.getStringArrayList("uris")
        if (uris != null && uris.isNotEmpty()) {
            viewModel.loadSkins(uris)
        } else {
            showMessage("Not found any items")
        }
    }

    override fun bindViews() {
        viewModel.getSkins().observe(viewLifecycleOwner, ::onSkinsChanged)
        viewModel.getImportState().observe(viewLifecycleOwner, ::onImportStateChanged)
    }

    override fun setupListeners() {
        requireView().findViewById<ImageView>(ViewIds.image_view_back)
            .setOnClickListener(this@SkinImporterFragment)
        requireView().findViewById<TextView>(ViewIds.text_view_title).text =
            getString(R.string.title_skin_importer)
        val playerView = requireView().findViewById<SkinGLSurfaceView>(ViewIds.surface_view)
        // Eight bits each for red, green, blue and alpha, a 16-bit depth buffer and no stencil
        // buffer; with setZOrderOnTop the surface draws above the rest of the layout.
        playerView.setEGLConfigChooser(8, 8, 8, 8, 16, 0)
        playerView.holder.setFormat(PixelFormat.RGBA_8888)
        playerView.holder.setFormat(PixelFormat.TRANSLUCENT)
        playerView.setZOrderOnTop(true)
        playerView.setRenderer(renderer, resources.displayMetrics.density)
        playerView.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
        renderer.mCharacter.running = false
        val gridLayoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(ViewIds.recycler_view).apply {
            layoutManager = gridLayoutManager
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = this@SkinImporterFragment.adapter
        }
        requireView().findViewById<RelativeLayout>(ViewIds.btn_submit)
            .setOnClickListener(this@SkinImporterFragment)
    }

    val viewModel: SkinImportViewModel by viewModels()
    private val adapter by lazy { SkinFileAdapter(ImageLoader.with(this), this) }
    /**
     * Lazy, so the context is read only on first use in setupListeners, and the same renderer
     * instance is used for every capture.
     */
    val renderer by lazy { SnapshotRenderer(context, R.drawable.empty) }

    override fun onItemClick(view: Any?, id: Int?, data: Any?, position: Int) {
    }

    override fun onItemLongClick(view: Any?, id: Int, data: Any?) {
        super.onItemLongClick(view, id, data)
    }

    private fun showContent() {
        adapter.setItems(viewModel.getSkins().value)
        requireView().findViewById<View>(ViewIds.layout_overlay).hide()
        requireView().findViewById<ProgressBar>(ViewIds.progress_bar).hide()
        requireView().findViewById<SkinGLSurfaceView>(ViewIds.surface_view).hide()
        // Submit appears once the preview queue ends, after all previews or a failed capture.
        requireView().findViewById<RelativeLayout>(ViewIds.btn_submit).show()
    }

    private fun submitImport() {
        FirebaseTracker.logItemEvent("lib_import_sk_file_submit_pr")
        viewModel.importSkins()
    }

    private fun updateSelectedSkin() {
        val list = viewModel.getSkins().value
        // first skin that still has no preview image
        val skin = list?.firstOrNull { it.thumb.isNullOrBlank() }

        // For example, with three skins where only the third has a blank thumb, the third is
        // chosen; once all three have thumbs, skin is null and the grid is shown.
        if (skin == null) {
            showContent()
            selectedSkin = null
            return
        }

        // Without this check, another list update arriving while the same skin still has no thumb
        // would start a second capture of the same file.
        if (selectedSkin?.file == skin.file) {
            return // same skin, no need to reload
        }

        selectedSkin = skin

        // launchWhenStarted suspends the block until the view lifecycle is at least STARTED.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            val file = File(skin.file)
            // inScaled false decodes the skin at its file's pixel size, with no density scaling.
            val options = BitmapFactory.Options().apply { inScaled = false }
            val bytes = file.readBytes()
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
            renderer.process(bitmap)
            delay(300)
            // A random name under temp gives each capture its own file; if getSkinFile returns
            // null, no capture starts and no onResult call follows.
            val tempFile = NorvaTraBuilder.getSkinFile(
                requireContext(),
                "temp/${UUID.randomUUID()}.png"
            )
            tempFile?.parentFile?.mkdirs()

            tempFile?.absolutePath?.let { path ->
                val playerView = requireView().findViewById<SkinGLSurfaceView>(ViewIds.surface_view)
                // The snapshot is taken at the surface's measured size, and the result comes back
                // through onResult.
                renderer.startCapture(
                    playerView.measuredWidth,
                    playerView.measuredHeight,
                    path,
                    this@SkinImporterFragment
                )
            }
        }
    }

    private fun onSkinsChanged(list: List<BelbeNexModel>) {
        when {
            // An empty list with no selection is ignored; every other list runs the selection step
            // again.
            selectedSkin == null && list.isNotEmpty() -> updateSelectedSkin()
            selectedSkin != null -> updateSelectedSkin()
        }
    }

    private fun onImportStateChanged(state: LoadState) {
        // Other states are ignored here.
        if (state == LoadState.DONE) {
            showOkAlert(
                getString(R.string.title_import_success),
                getString(R.string.message_import_skin_file_success)
            ) { _, _ ->
                findNavController().navigateUp()
            }
        }
    }

    override fun onResult(skinUrl: String, screenshot: Bitmap?) {
        val file = selectedSkin
        // A capture counts as a success only when a skin is selected, a bitmap came back and the
        // path is not blank.
        if (file != null && screenshot != null && !skinUrl.isNullOrBlank()) {
            viewModel.updatePreview(file, skinUrl)
        } else {
            // The capture failed, so the queue stops here: clear the selection and show the grid.
            // The renderer calls back on the GL thread, so the alert waits for the main thread too.
            selectedSkin = null
            // If the view is already gone, nothing is posted, so neither the message nor the grid
            // appears.
            view?.post {
                showMessage("Have something error, please try again later!")
                showContent()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_view_back -> findNavController().navigateUp()
            R.id.btn_submit -> submitImport()
        }
    }

}
