/*
 * Runs a skin editor screen that stacks per-category skin layers into one 64×64 bitmap and shows
 * it on an OpenGL character preview. On the first start it loads a base layer from a saved local
 * file, from a downloaded item file, or from a bundled asset. The fragment and its adapters keep
 * the layers in `editorModels` and redraw the composite after each change, while
 * `BelbeNexViewModel` drives the category, model list, background and save state through LiveData.
 * Saving asks for a name, sets `skinFilePath`, and starts a capture on the renderer. When
 * `onResult` reports that same path, it writes the composite PNG and hands both paths to the view
 * model.
 */
package com.cytetra.mcpe.craftmaster.screen.belbeNex

import adapter.SelectedModelAdapter
import adapter.SkinCategoryAdapter
import adapter.SkinModelAdapter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.opengl.GLSurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import capture.ResultCallback
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ItemFileCached
import com.cytetra.mcpe.craftmaster.repository.model.LocalFileEntity
import com.cytetra.mcpe.craftmaster.repository.model.BelbeNexModel
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import com.cytetra.mcpe.craftmaster.repository.model.toImageUrl
import com.cytetra.mcpe.skins.render.SkinGLSurfaceView
import app.skin.ui.SkinCategory
import app.skin.ui.BelbeNexViewModel
import app.skin.ui.showFileNameDialog
import app.skin.ui.SkinRenderData
import event.CommandEvent
import event.EventAction
import event.EventObserver
import app.contextutil.ViewUtils
import app.contextutil.getSignatureHash
import app.contextutil.navigateWithAnim
import com.cytetra.mcpe.craftmaster.common.util.image.GlideApp
import app.glide.ImageLoader2
import kotlinx.coroutines.delay
import app.picker.SkinBackgroundSheet
import render.model.SnapshotRenderer
import app.norvatra.FirebaseTracker
import app.norvatra.PayloadSigner
import app.norvatra.NorvaTraBuilder
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.util.Date
import java.util.EnumMap
import java.util.Locale
import java.util.UUID

class BelbeNexFragment : BaseFragment(), ItemClickListener, View.OnClickListener, ResultCallback {
    /**
     * Created lazily on first use; by then `context` is set. `R.drawable.empty` is passed as its
     * initial resource.
     */
    private val renderer by lazy { SnapshotRenderer(context, R.drawable.empty) }
    private val skinListAdapter by lazy { SkinCategoryAdapter(this) }
    private val modelAdapter by lazy { SkinModelAdapter(GlideApp.with(this), this) }
    private val selectedAdapter by lazy { SelectedModelAdapter(GlideApp.with(this), this) }
    private val viewModel by viewModels<BelbeNexViewModel>()

    /**
     * Holds the current background sheet so that it can be dismissed on selection, before a new
     * one opens, and in `onDestroy`.
     */
    private var backgroundDialog: SkinBackgroundSheet? = null
    /**
     * Path passed to the running capture; `onResult` acts only when the reported path equals it,
     * and `saveSkinFile` clears it on failure.
     */
    private var skinFilePath: String? = null

    /**
     * Set once the saved dialog has been shown and never reset, so the dialog appears at most once
     * per fragment instance.
     */
    private var saving = false

    /**
     * Holds at most one layer per category; putting a layer for a category that already has one
     * replaces it. Draw order comes from `ModelComparator`, not from the map's key order.
     */
    private val editorModels = EnumMap<SkinCategory, SkinRenderData>(
        SkinCategory::class.java
    )

    /**
     * Set when the category changes; it stays set until `scrollToSelectedModel` finds the selected
     * model in the list, so a later list emission can retry.
     */
    private var pendingScroll = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_skin_editor
    }

    override fun onViewsCreated() {
        super.onViewsCreated()

        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // Empty layers means this is the first load for this fragment instance; when the view
            // is recreated, the existing layers are kept and only redrawn.
            if (editorModels.isEmpty()) {
                viewModel.localFile = arguments?.getSerializable("skin_file") as? LocalFileEntity
                viewModel.skinItem = arguments?.getSerializable("skin_item") as? SkinItemModel
                viewModel.item =
                    arguments?.getSerializable("skin_item_file_path") as? ItemFileCached
                viewModel.entityId = viewModel.localFile?.fileId
                if (viewModel.localFile != null) {
                    val options = BitmapFactory.Options()
                    // `inScaled = false` keeps the skin at its pixel size instead of scaling it
                    // for screen density, so it lines up on the 64×64 composite.
                    options.inScaled = false
                    val bitmap = BitmapFactory.decodeFile(viewModel.localFile!!.file, options)
                    val model = BelbeNexModel(
                        viewModel.localFile!!.fileId,
                        SkinCategory.none.name,
                        viewModel.localFile!!.file,
                        viewModel.localFile!!.preview ?: "",
                        false
                    )
                    // An unreadable file aborts loading and leaves the editor with no layers.
                    if (bitmap == null) {
                        if (isViewActive()) {
                            showMessage("Have something error, please try again later!")
                        }
                        return@launchWhenStarted
                    }
                    val renderData = SkinRenderData(0, bitmap, SkinCategory.none)
                    renderData.model = model
                    editorModels[SkinCategory.none] = renderData
                    updateCompositeBitmap()
                } else if (viewModel.item != null && viewModel.skinItem != null && !viewModel.item!!.file.isNullOrBlank()) {
                    val skin =
                        NorvaTraBuilder.getExternalFile(requireContext(), viewModel.item!!.file!!)

                    val options = BitmapFactory.Options()
                    options.inScaled = false
                    val bitmap =
                        BitmapFactory.decodeFile(skin?.path, options)
                    if (skin == null || bitmap == null) {
                        if (isViewActive()) {
                            showMessage("Have something error, please try again later!")
                        }
                        return@launchWhenStarted
                    }
                    // The id is the current epoch milliseconds converted to Int, so only the low
                    // 32 bits are kept.
                    val id = Date().time.toInt()
                    val model = BelbeNexModel(
                        id,
                        SkinCategory.none.name,
                        skin.path,
                        "",
                        false
                    )
                    val renderData = SkinRenderData(0, bitmap, SkinCategory.none)
                    renderData.model = model
                    editorModels[SkinCategory.none] = renderData
                    // Otherwise the default skin asset is applied; `applyModel` returns without
                    // doing anything while `partState` has no value.
                    updateCompositeBitmap()
                } else applyModel(
                    BelbeNexModel(
                        -1,
                        SkinCategory.skin.name,
                        "textures/c7952030-a12d-46f4-9d9d-039ac4ec9ea6.png",
                        "textures/a4edc0b1-0750-4a9f-b2df-cabba97c3dcb.png",
                        false
                    )
                )
            } else {
                // Models already loaded: redraw after a short delay
                delay(300)
                updateCompositeBitmap()
            }
        }
    }

    override fun bindViews() {
        val glide = GlideApp.with(this)
        // A category change highlights it in the category list and arms the scroll to that
        // category's selected model.
        viewModel.partState.observe(viewLifecycleOwner, Observer { selected ->
            if (selected == null) return@Observer
            skinListAdapter.selectCategory(selected)
            pendingScroll = true
        })

        viewModel.models.observe(viewLifecycleOwner, Observer { result ->
            val category = viewModel.partState.value as? SkinCategory
            val renderData = if (category != null) editorModels[category] else null
            modelAdapter.submitModels(
                result,
                viewModel.loading,
                renderData?.model
            )
            scrollToSelectedModel()
        })

        viewModel.savingState.observe(viewLifecycleOwner, Observer {
            val savingOverlay = requireView().findViewById<RelativeLayout>(R.id.saving_overlay)
            if (it) ViewUtils.show(savingOverlay) else ViewUtils.hide(savingOverlay)
        })

        viewModel.events.observe(
            viewLifecycleOwner, EventObserver {
                when (it.action) {
                    EventAction.SUCCESS -> {
                        if (viewModel.localFile != null) {
                            showSavedDialog()
                        }
                    }

                    else -> {
                    }
                }
            }
        )

        viewModel.background.observe(
            viewLifecycleOwner
        ) {
            // The literal "empty" selects the bundled empty drawable; any other value is turned
            // into an image URL.
            if (it == "empty") {
                ImageLoader2.load(glide, R.drawable.empty, requireView().findViewById(R.id.view_background))
            } else {
                ImageLoader2.load(glide, it?.toImageUrl(), requireView().findViewById(R.id.view_background))
            }
        }

    }

    override fun setupListeners() {
        requireView().findViewById<ImageView>(R.id.image_view_back).setOnClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.recycler_view_skins).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = skinListAdapter
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view_models).apply {
            // The model grid uses five columns.
            layoutManager = GridLayoutManager(requireContext(), 5)
            adapter = modelAdapter
            val animator = itemAnimator as SimpleItemAnimator

            /**
             * this will disable the change animation
             */
            animator.supportsChangeAnimations = false
        }
        // Enable a transparent OpenGL surface
        requireView().findViewById<SkinGLSurfaceView>(R.id.surface_view).apply {
            // Requests 8 bits per RGBA channel, a 16-bit depth buffer and no stencil, so the
            // surface can have alpha.
            setEGLConfigChooser(8, 8, 8, 8, 16, 0)
            holder.setFormat(PixelFormat.RGBA_8888)
            holder.setFormat(PixelFormat.TRANSPARENT)
            // Drawing the surface above the window with a transparent format lets the background
            // image show around the character.
            setZOrderOnTop(true)
            setRenderer(renderer, this@BelbeNexFragment.resources.displayMetrics.density)
            renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
            // The character starts out not running; the walk and run buttons change this.
            renderer.mCharacter.running = false
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view_selected_models).apply {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = selectedAdapter
            val animator = itemAnimator as SimpleItemAnimator

            /**
             * this will disable the change animation
             */
            animator.supportsChangeAnimations = false
        }

        requireView().findViewById<LinearLayout>(R.id.btn_change_bg)
            .setOnClickListener(this@BelbeNexFragment)
        requireView().findViewById<ImageView>(R.id.btn_save).setOnClickListener(this@BelbeNexFragment)
        requireView().findViewById<ImageView>(R.id.btn_walk).setOnClickListener(this@BelbeNexFragment)
        requireView().findViewById<ImageView>(R.id.btn_run).setOnClickListener(this@BelbeNexFragment)
        requireView().findViewById<ImageView>(R.id.btn_expand).setOnClickListener(this@BelbeNexFragment)

    }

    override fun onDestroy() {
        backgroundDialog?.dismiss()
        super.onDestroy()
    }

    private fun selectSkinType(category: SkinCategory) {
        // Reselecting the current category does nothing; otherwise the grid scrolls to the top
        // before the new category's models are requested.
        if (category == viewModel.partState.value) return
        requireView().findViewById<RecyclerView>(R.id.recycler_view_models).scrollToPosition(0)
        viewModel.modelTypeSelected(category)
    }

    private fun updateWalkButtonTint() {
        requireView().findViewById<ImageView>(R.id.btn_walk).setColorFilter(
            ContextCompat.getColor(
                requireContext(),
                when {
                    // The walk button is highlighted only when the renderer is both rotating and
                    // running.
                    renderer.isRotating -> when {
                        renderer.mCharacter.running -> R.color.accent_4
                        else -> R.color.text_black
                    }

                    else -> R.color.text_black
                }
            ), PorterDuff.Mode.MULTIPLY
        )
    }

    private fun updateRunButtonTint() {
        requireView().findViewById<ImageView>(R.id.btn_run).setColorFilter(
            ContextCompat.getColor(
                requireContext(),
                when {
                    // The run button is highlighted whenever the character is running, whatever
                    // the rotation state.
                    renderer.mCharacter.running -> R.color.accent_4
                    else -> R.color.text_black
                }
            ), PorterDuff.Mode.MULTIPLY
        )

    }

    private fun applyModel(model: BelbeNexModel) {
        if (viewModel.partState.value == null) return
        try {
            // A model whose category contains "empty" clears the current category's layer instead
            // of loading an image.
            if (model.cat.contains("empty")) {
                removeCurrentModel()
                updateCompositeBitmap()
                return
            }
            val open = resources.assets.open(model.file)
            var image = open.readBytes()
            // The asset bytes are passed through `PayloadSigner.signPayload` with the app
            // signature hash before decoding; the `!!` throws if there is no hash, which lands in
            // the catch below.
            image = PayloadSigner.signPayload(getSignatureHash(requireContext())!!, image)
            val options = BitmapFactory.Options()
            options.inScaled = false
            val bitmap =
                BitmapFactory.decodeByteArray(image, 0, image.size, options)
            open.close()
            // Any failure while opening, transforming or adding the image shows the generic error
            // message and leaves the layers as they were.
            addModel(bitmap, model)
            updateCompositeBitmap()
        } catch (_: Exception) {
            showMessage("Have something error, please try again later!")
        }
    }

    private fun removeCurrentModel() {
        val category = viewModel.partState.value as? SkinCategory ?: return

        // The layer's bitmap is recycled before its entry is dropped, so it must not be used after
        // this.
        if (editorModels.containsKey(category)) {
            editorModels[category]?.bitmap?.recycle()
        }

        editorModels.remove(category)
        modelAdapter.setSelectedModel(null)
        selectedAdapter.setItems(editorModels.values.toList())
    }

    private fun addModel(bitmap: Bitmap, model: BelbeNexModel) {
        val category = (viewModel.partState.value ?: return)
        // The base skin category gets type 1 and every other category gets type 2.
        val type = when {
            category == SkinCategory.skin -> 1
            else -> 2
        }
        val data = SkinRenderData(
            type,
            bitmap,
            category
        )
        data.model = model
        // Type 1 gets timestamp 0 so it sorts first and is drawn underneath. Other layers get the
        // current time, so a layer picked later is drawn over one picked earlier.
        data.timestamp = (if (type < 2) 0L else Date().time)
        editorModels[category] = data
        modelAdapter.setSelectedModel(model)
        selectedAdapter.setItems(editorModels.values.toList())
    }

    private fun updateCompositeBitmap() {
        // Layers are drawn in ascending timestamp order, each at the origin with an identity
        // matrix, so later layers cover earlier pixels wherever they are not transparent.
        val modelList = editorModels.values.sortedWith(ModelComparator())
        val bitmap =
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)
        val canvas =
            Canvas(bitmap)
        for (value in modelList) {
            canvas.drawBitmap(value.bitmap, Matrix(), null)
        }
        // The fresh 64×64 composite is handed to the renderer; opening the preview and saving
        // later read `renderer.sourceBitmap`.
        renderer.process(bitmap)

        // After every redraw, the expand label and icon are tinted with the accent color.
        requireView().findViewById<TextView>(R.id.text_view_expand).setTextColor(ContextCompat.getColor(requireContext(), R.color.accent_4))
        requireView().findViewById<ImageView>(R.id.image_view_expand).setColorFilter(
            ContextCompat.getColor(
                requireContext(),
                R.color.accent_4
            ), PorterDuff.Mode.MULTIPLY)
    }

    fun onModelEvent(value: Any?, keyCode: Int) {
        when (value) {
            is SkinRenderData -> {
                // A key code of -1 from the selected-layers list deletes that layer. The model
                // grid's selection is cleared only if the deleted layer belongs to the category
                // being shown.
                if (keyCode == -1) {
                    if (editorModels.containsKey(value.part)) {
                        editorModels[value.part]?.bitmap?.recycle()
                    }
                    editorModels.remove(value.part)
                    if (viewModel.partState.value == value.part) {
                        modelAdapter.setSelectedModel(null)
                    }
                    updateCompositeBitmap()
                    selectedAdapter.setItems(editorModels.values.toList())
                } else {
                    // Any other key code switches the model grid to the tapped layer's category,
                    // unless that category is already shown.
                    val category = viewModel.partState.value
                    if (category != value.part) {
                        viewModel.modelTypeSelected(value.part)
                    }
                }
            }
        }
    }

    override fun onItemClick(key: Any?, position: Int?, value: Any?, keyCode: Int) {
        if (value == null) return
        // The key checks come before the type checks, so selected-layer and background events
        // never reach the category or model branches.
        when {
            key == "selected_model" -> {
                onModelEvent(value, keyCode)
                return
            }

            key == "background-selector" && value is String -> {
                onBackgroundSelected(value)
                return
            }

            value is SkinCategory -> selectSkinType(value)
            value is BelbeNexModel -> applyModel(value)
        }
    }

    private fun onBackgroundSelected(value: String) {
        viewModel.changeBackground(value)
        backgroundDialog?.dismiss()
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.image_view_back -> {
                findNavController().popBackStack()
            }

            R.id.btn_save -> {
                saveSkin()
            }

            R.id.btn_walk -> {
                toggleWalk()
            }

            R.id.btn_run -> {
                toggleRun()
            }

            R.id.btn_expand -> {
                openSkinPreview()
            }

            R.id.btn_change_bg -> {
                showBackgroundPicker()
            }
        }
    }

    private fun openSkinPreview() {
        // The preview needs at least one layer and a composite on the renderer.
        if (editorModels.isEmpty() || renderer.sourceBitmap == null) {
            showMessage("Not found skin model")
            return
        }
        val outputStream = ByteArrayOutputStream()
        val bitmap = renderer.sourceBitmap!!
        // PNG is lossless, so the quality value of 100 is ignored and the 64×64 pixels reach the
        // preview unchanged as bytes under "bitmap".
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        val args = bundleOf("bitmap" to outputStream.toByteArray())
        navigateWithAnim(R.id.action_open_skin_preview, args)
    }

    private fun showBackgroundPicker() {
        // Any open sheet is dismissed first, so at most one background sheet is tracked.
        backgroundDialog?.dismiss()
        backgroundDialog = SkinBackgroundSheet.newInstance(this)
        backgroundDialog?.show(childFragmentManager, "skin-editor-background")
    }

    override fun onResult(path: String, bitmap: Bitmap?) {
        // The bitmap argument is not used; a result counts only when its path equals the pending
        // capture path.
        if (!skinFilePath.isNullOrBlank() && skinFilePath == path) {
            saveSkinFile()
        }
    }

    private fun saveSkin() {
        if (renderer.sourceBitmap == null) {
            showAlertRes(R.string.message_save_skin_editor)
            return
        }
        // The dialog is prefilled with the local file's name, or else the skin item's name. A
        // blank name cancels the save before anything is logged or captured.
        val name = viewModel.localFile?.name ?: viewModel.skinItem?.name
        showFileNameDialog(name) { name ->
            if (name.isNullOrBlank()) return@showFileNameDialog
            FirebaseTracker.logItemEvent("save_skin_file_pr")
            viewModel.setSkinName(name)
            reloadRenderer()
        }
    }

    private fun reloadRenderer() {
        val file = createSkinFile()
        // The path is stored before the capture starts so that `onResult` can match it; without a
        // file, nothing is captured.
        skinFilePath = file?.path ?: return
        // The capture size is the surface view's measured width and height, and this fragment
        // receives the result.
        renderer.startCapture(
            requireView().findViewById<SkinGLSurfaceView>(R.id.surface_view).measuredWidth,
            requireView().findViewById<SkinGLSurfaceView>(R.id.surface_view).measuredHeight,
            skinFilePath,
            this
        )
    }

    private fun createSkinFile(): File? {
        // A random UUID name is tried, then one more if that file already exists. Missing parent
        // directories are created and an empty file is made.
        var name = UUID.randomUUID().toString() + ".png"
        var file = NorvaTraBuilder.getSkinFile(requireContext(), name) ?: return null
        if (file.exists()) {
            name = UUID.randomUUID().toString() + ".png"
            file = NorvaTraBuilder.getSkinFile(requireContext(), name) ?: return null
        }
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        file.createNewFile()
        return file
    }

    private fun saveSkinFile() {
        val bitmap = renderer.sourceBitmap
        // Without a composite or a pending path, the save stops with an alert and the pending path
        // is cleared.
        if (bitmap == null || skinFilePath.isNullOrBlank()) {
            showAlertRes(R.string.message_not_found_skin_file)
            skinFilePath = null
            return
        }
        // The composite is written as a PNG to a second new file, separate from the capture file.
        val original = createSkinFile() ?: return
        val outputStream = FileOutputStream(original)
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)
        outputStream.flush()
        outputStream.close()

        // The new PNG's path comes first and the capture path second.
        viewModel.fileSaved(original.path, skinFilePath!!)
    }

    private fun showSavedDialog() {
        if (saving) return
        saving = true
        showOkAlert(
            "Saved",
            String.format(
                Locale.getDefault(),
                getString(R.string.message_skin_file_saved),
                viewModel.skinName
            )
        ) { _, _ ->
            findNavController().previousBackStackEntry?.savedStateHandle
                ?.set("skin_file", CommandEvent(EventAction.RESULT_OK, viewModel.localFile))
            findNavController().popBackStack()
        }
    }

    private fun toggleWalk() {
        // Walk flips `running`. Turning it off while rotating also stops rotation, so both buttons
        // turn back to black.
        val newState = !renderer.mCharacter.running
        FirebaseTracker.logItemEvent(
            if (newState) "skin_walk_pressed" else "skin_stop_walk_pressed"
        )
        if (renderer.isRotating && !newState) {
            renderer.isRotating = false
            updateWalkButtonTint()
        }
        renderer.mCharacter.running = newState
        updateRunButtonTint()
    }

    private fun toggleRun() {
        FirebaseTracker.logItemEvent(if (renderer.isRotating) "skin_stop_run_pressed" else "skin_run_pressed")
        // Run forces `running` on, then flips rotation. The event name is chosen from the rotation
        // state before the flip. Example: from stopped, one tap sets running and rotating to true,
        // so both buttons turn accent-colored.
        if (!renderer.mCharacter.running) {
            renderer.mCharacter.running = true
            updateRunButtonTint()
        }

        renderer.isRotating = !renderer.isRotating
        updateWalkButtonTint()
    }

    private fun scrollToSelectedModel() {
        if (!pendingScroll) return
        val category = (viewModel.partState.value ?: return)
        val currentRenderData = editorModels[category] ?: return
        // The selected model is found by comparing thumbnails with the current layer's model.
        val position: Int = modelAdapter.items.indexOfFirst {
            it is BelbeNexModel && it.thumb == currentRenderData.model?.thumb
        }
        if (position < 0) return
        requireView().findViewById<RecyclerView>(R.id.recycler_view_models).scrollToPosition(position)
        pendingScroll = false
    }
}
