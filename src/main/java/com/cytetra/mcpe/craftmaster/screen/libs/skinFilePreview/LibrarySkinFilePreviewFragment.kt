/*
 * Shows one saved skin file from the library as an animated 3D preview and offers rename, delete,
 * share, save-to-gallery, edit and open-in-game actions on it. The view model's selectedFile is
 * the single source of the current item: it is seeded once from the "skin_item" argument, can be
 * replaced by a matching result from the editor, and every action reads it at the moment it runs.
 * The GL renderer is created lazily and shared by the preview, the run and walk toggles and the
 * icon tints, so the tints are always recomputed from its state rather than stored separately.
 * Saving to the gallery may first detour through a storage permission request, using pendingSave
 * to resume afterwards.
 */
package com.cytetra.mcpe.craftmaster.screen.libs.skinFilePreview

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.Rect
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils
import app.contextutil.getAppName
import app.contextutil.hasStoragePermission
import app.contextutil.isGameInstalled
import app.contextutil.createAlertDialog
import app.contextutil.navigateWithAnim
import app.contextutil.openMinecraftStore
import app.norvatra.FirebaseTracker
import app.norvatra.NorvaTraBuilder
import com.cytetra.mcpe.craftmaster.MCApplication
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.LocalFileEntity
import com.cytetra.mcpe.skins.render.SkinGLSurfaceView
import com.google.android.material.textfield.TextInputEditText
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import render.model.SnapshotRenderer
import skinfile.SkinFileOwnerOptionsSheet
import skinfile.LibsSkinFilePreviewViewModel
import event.CommandEvent
import event.EventAction
import event.EventObserver
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream

class LibrarySkinFilePreviewFragment : BaseFragment(), View.OnClickListener, ItemClickListener {

    private val viewModel by viewModels<LibsSkinFilePreviewViewModel>()

    private val renderer by lazy {
        SnapshotRenderer(context, R.drawable.empty)
    }
    private var actionSheet: SkinFileOwnerOptionsSheet? = null

    // Set while saving the preview waits for the storage permission
    private var pendingSave = false

    /**
     * The callback saves only when pendingSave is set, so granting the permission from the upfront
     * dialog in onViewsCreated does not save anything; only a grant requested by savePreview
     * resumes the save.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted && pendingSave) {
            savePreview()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_libs_skin_file_preview
    }

    override fun bindViews() {
        // Fires on every change of the selected file, including the initial seed and any
        // replacement from the editor result, and re-renders the preview for each one.
        viewModel.selectedFile.observe(viewLifecycleOwner) { item ->
            if (item == null) return@observe
            renderPreview()
            requireView().findViewById<TextView>(R.id.text_view_skin_file_name).text = item.name
        }

        // Results arrive under the same "skin_file" key that openBelbeNex uses for its bundle. An
        // entity with a different fileId, or any result while nothing is selected, is ignored so
        // another file can never replace the one shown here.
        findNavController().currentBackStackEntry
            ?.savedStateHandle
            ?.getLiveData<CommandEvent<Any>>("skin_file")
            ?.observe(viewLifecycleOwner, EventObserver<Any> { event ->
                if (event.action == EventAction.RESULT_OK && event.data != null && event.data is LocalFileEntity) {
                    val item = event.data as LocalFileEntity
                    val selectedFile = viewModel.selectedFile.value
                    if (selectedFile == null || item.fileId != selectedFile.fileId) {
                        return@EventObserver
                    }
                    viewModel.setSelectedFile(item)
                }
            })
    }

    override fun setupListeners() {
        requireView().findViewById<ImageView>(R.id.image_view_back).setOnClickListener(this)

        val glView = requireView().findViewById<SkinGLSurfaceView>(R.id.gl_surface_view)
        // Requests an RGBA 8-bit-per-channel surface with a 16-bit depth buffer and no stencil
        // buffer.
        glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0)
        glView.holder.setFormat(PixelFormat.RGBA_8888)
        glView.holder.setFormat(PixelFormat.TRANSLUCENT)
        glView.setZOrderOnTop(true)
        glView.setRenderer(renderer, resources.displayMetrics.density)
        // Continuous rendering keeps the character animating without explicit redraw requests.
        glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY)

        // Starts with the character running (the walk state) but not rotating, so the walk icon
        // and run icon states begin differently.
        renderer.mCharacter.running = true
        renderer.mCharacter.setRotationY(-30)

        requireView().findViewById<ImageView>(R.id.image_view_run).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.image_view_walk).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.layout_container).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.image_view_more_options).setOnClickListener(this)
    }

    override fun onViewsCreated() {
        val item = arguments?.getSerializable("skin_item") as? LocalFileEntity
        if (item == null) {
            showMessage("Sorry! We could not found your item. Please try again later.")
            return
        }

        // The view model outlives view recreation, so the argument only seeds it the first time;
        // later recreations keep a renamed or replaced file instead of resetting to the original
        // argument.
        if (viewModel.selectedFile.value == null) {
            viewModel.setSelectedFile(item)
            requireView().findViewById<TextView>(R.id.text_view_skin_file_name).text = item.name
            requireView().findViewById<TextInputEditText>(R.id.text_input_edit_text_name).setText(item.name)
        }

        requireView().findViewById<ImageView>(R.id.image_view_cancel_edit_name).setOnClickListener(this)
        requireView().findViewById<ImageView>(R.id.image_view_save_edit_name).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.open_btn).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.edit_skin_btn).setOnClickListener(this)

        // Only API 28 and below need the write permission, because saveImageToGallery writes
        // straight into the public Pictures directory there; newer versions go through MediaStore
        // instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && !hasStoragePermission(requireContext())) {
            showAlertDialog(
                title = "Permission Requested",
                message = "${getAppName(requireContext())} is requesting storage permission to save Image Preview. ",
                positiveListener = { _, _ ->
                    permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                },
                negativeListener = { _, _ -> }
            )
        }
    }

    override fun onDestroyView() {
        // dismissAllowingStateLoss avoids failing when the view is torn down after state has been
        // saved.
        actionSheet?.dismissAllowingStateLoss()
        super.onDestroyView()
    }

    override fun onDestroy() {
        val bitmap = renderer.getSourceBitmap()
        bitmap?.recycle()
        super.onDestroy()
    }

    override fun onItemClick(item: Any?, optionId: Int?, data: Any?, position: Int) {
        // The sheet is closed before dispatching, and an unknown or null optionId only closes it.
        actionSheet?.dismiss()
        when (optionId) {
            R.id.option_rename -> startEditName()
            R.id.option_delete -> showDeleteDialog()
            R.id.option_save_preview -> savePreview()
            R.id.option_share -> shareSkin()
        }
    }

    fun showDeleteDialog() {
        FirebaseTracker.logItemEvent("skin_file_delete_pr")
        showAlertDialog(
            title = "Delete",
            message = "Are you sure to delete this Skin file?",
            positiveListener = { _, _ ->
                FirebaseTracker.logItemEvent("skin_file_delete_sumbit_pr")
                viewLifecycleOwner.lifecycleScope.launch {
                    viewModel.delete()
                    delay(200)
                    findNavController().popBackStack()
                }
            },
            negativeListener = {_, _ ->}
        )
    }


    fun openBelbeNex() {
        FirebaseTracker.logItemEvent("skin_file_edit_pr")
        navigateWithAnim(
            R.id.action_open_skin_editor, bundleOf(
                "skin_file" to viewModel.selectedFile.value
            )
        )
    }

    fun startEditName() {
        FirebaseTracker.logItemEvent("skin_file_edit_name_pr")
        requireView().findViewById<TextInputEditText>(R.id.text_input_edit_text_name).setText(viewModel.selectedFile.value?.name.orEmpty())
        ViewUtils.hide(requireView().findViewById<TextView>(R.id.text_view_skin_file_name))
        ViewUtils.show(requireView().findViewById<RelativeLayout>(R.id.layout_edit_skin_name))
    }

    /**
     * Any previous sheet is dismissed first so only one options sheet is shown at a time.
     */
    fun showActionSheet() {
        actionSheet?.dismiss()
        actionSheet = SkinFileOwnerOptionsSheet.newInstance(this)
        actionSheet?.showOptions(childFragmentManager, viewModel.selectedFile.value)
    }

    fun toggleRun() {
        // The logged event reflects the rotation state before the toggle.
        FirebaseTracker.logItemEvent(if (renderer.isRotating()) "skin_stop_run_pressed" else "skin_run_pressed")
        // Turning rotation on while the character is stopped also restarts the running animation,
        // so the run mode always implies movement.
        if (!renderer.mCharacter.running) {
            renderer.mCharacter.running = true
            updateWalkIconTint()
        }
        renderer.setRotating(!renderer.isRotating())
        updateRunIconTint()
    }

    fun updateRunIconTint() {
        requireView().findViewById<ImageView>(R.id.image_view_run).setColorFilter(
            ContextCompat.getColor(
                requireContext(),
                if (renderer.isRotating() && renderer.mCharacter.running) {
                    R.color.text_dark
                } else {
                    R.color.text_dark_40
                }
            ),
            PorterDuff.Mode.MULTIPLY
        )
    }

    fun cancelEditName() {
        FirebaseTracker.logItemEvent("skin_file_cancel_edit_name_pr")
        ViewUtils.show(requireView().findViewById<TextView>(R.id.text_view_skin_file_name))
        ViewUtils.hide(requireView().findViewById<RelativeLayout>(R.id.layout_edit_skin_name))
    }

    fun saveEditName() {
        FirebaseTracker.logItemEvent("skin_file_save_edit_name_pr")
        val name = requireView().findViewById<TextInputEditText>(R.id.text_input_edit_text_name).text?.toString()
        // Blank input such as "   " is rejected with an alert and the edit row stays open.
        if (name.isNullOrBlank()) {
            showAlertRes(R.string.error_empty_skin_file_name)
            return
        }

        viewModel.saveFileName(name)
        ViewUtils.show(requireView().findViewById<TextView>(R.id.text_view_skin_file_name))
        ViewUtils.hide(requireView().findViewById<RelativeLayout>(R.id.layout_edit_skin_name))
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.image_view_back -> {
                findNavController().popBackStack()
            }
            R.id.image_view_run -> {
                toggleRun()
            }
            R.id.image_view_walk -> {
                toggleWalk()
            }
            R.id.open_btn -> {
                openSkin()
            }
            R.id.edit_skin_btn -> {
                openBelbeNex()
            }
            R.id.image_view_save_edit_name -> {
                saveEditName()
            }
            R.id.image_view_cancel_edit_name -> {
                cancelEditName()
            }
            R.id.layout_container -> {
                activity?.currentFocus?.let { ViewUtils.hideKeyboard(it) }
            }
            R.id.image_view_more_options -> {
                showActionSheet()
            }
        }
    }

    /**
     * Also invoked from the permission callback, so it rechecks the permission and the selection
     * itself instead of trusting the caller.
     */
    fun savePreview() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && !hasStoragePermission(requireContext())) {
            // Remembers the request so the permission callback knows to come back here once access
            // is granted.
            pendingSave = true
            permissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            return
        }
        val file = viewModel.selectedFile.value ?: run {
            pendingSave = false
            return
        }
        // Cleared on every path past the permission check so a later unrelated grant cannot
        // trigger a second save.
        pendingSave = false
        val previewPath = file.preview
        if (previewPath.isNullOrBlank()) {
            showMessage("Not found the preview file")
            return
        }

        val previewFile = File(previewPath)
        if (!previewFile.exists()) {
            showMessage("Not found the preview file")
            return
        }

        // Saves the rendered preview image, not the raw skin texture that shareSkin sends.
        saveImageToGallery(file.name, previewFile)
    }

    fun shareSkin() {
        val item = viewModel.selectedFile.value ?: return

        val imagePath = item.file
        if (imagePath.isNullOrBlank()) {
            showMessage("Not found the skin file")
            return
        }

        val file = File(imagePath)
        if (!file.exists()) {
            showMessage("Not found the skin file")
            return
        }

        // The authority string has to match a FileProvider declared in the manifest, otherwise
        // getUriForFile throws.
        val uri = FileProvider.getUriForFile(
            requireContext(),
            "com.cytetra.mcpe.craftmaster.provider",
            file
        )

        val share = Intent(Intent.ACTION_SEND)
        share.putExtra(Intent.EXTRA_STREAM, uri)
        share.putExtra(
            Intent.EXTRA_TEXT,
            "Best Skin Editor for Minecraft PE. Download on https://app.example/skin_share"
        )
        share.putExtra(Intent.EXTRA_SUBJECT, item.name)

        // The stream is labelled as PNG whatever the file's actual contents are.
        share.type = "image/png"
        MCApplication.instance?.setAdsAllowed(true)
        startActivity(Intent.createChooser(share, "Share ${item.name}"))
    }

    fun toggleWalk() {
        val wasRunning = renderer.mCharacter.running
        FirebaseTracker.logItemEvent(
            if (wasRunning) "skin_stop_walk_pressed" else "skin_walk_pressed"
        )
        // Stopping the walk while rotating also stops the rotation, so the character never spins
        // in place without moving; starting the walk leaves rotation untouched.
        if (renderer.isRotating()) {
            if (wasRunning) {
                renderer.setRotating(false)
                updateRunIconTint()
            }
        }

        // The running flag flips in both directions, and the walk tint is refreshed from the new
        // value.
        renderer.mCharacter.running = !wasRunning
        updateWalkIconTint()
    }

    fun updateWalkIconTint() {
        requireView().findViewById<ImageView>(R.id.image_view_walk).setColorFilter(
            ContextCompat.getColor(
                requireContext(),
                if (renderer.mCharacter.running) {
                    R.color.text_dark
                } else {
                    R.color.text_dark_40
                }
            ),
            PorterDuff.Mode.MULTIPLY
        )
    }

    fun openSkin() {
        FirebaseTracker.logItemEvent("skin_file_open_pr")
        // A true result means the not-installed dialog is already on screen, so nothing is opened.
        val isMcNotInstalled = checkMinecraftInstalled()
        if (isMcNotInstalled) {
            return
        }
        openSkinFile()
    }

    fun launchMinecraft(file: File) {
        try {
            val uri = FileProvider.getUriForFile(
                requireContext(),
                "com.cytetra.mcpe.craftmaster.provider",
                file
            )
            val share = Intent(Intent.ACTION_VIEW, uri)
            // The read grant lets the game open the content URI, which it could not read from
            // app-private storage otherwise.
            share.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            share.setPackage("com.mojang.minecraftpe")
            startActivity(share)
        } catch (e: Exception) {
            e.printStackTrace()
            // A missing handler means the game cannot receive the file even if the install check
            // passed, so the dialog is forced with checkInstalled set to false; other failures are
            // logged and reported.
            if (e is ActivityNotFoundException) {
                checkMinecraftInstalled(checkInstalled = false)
                return
            }
            FirebaseTracker.logException(e)
            showMessage("Have something error, please try again later!")
        }
    }

    fun openSkinFile() {
        val item = viewModel.selectedFile.value ?: return
        // The pack is looked up by the last path segment of the skin file, e.g.
        // "/data/skins/abc.png" gives "abc.png", and is built only when no existing pack file is
        // found.
        val fileName = item.file.substringAfterLast("/")
        var packFile: File? = NorvaTraBuilder.getMcpackFile(requireContext(), fileName)

        if (packFile == null || !packFile.exists()) {
            if (NorvaTraBuilder.createNorvaTra(requireContext(), item.name, item.name, item.file) == null) {
                showMessage("Have something error, please try again later!")
                return
            }
            packFile = NorvaTraBuilder.getMcpackFile(requireContext(), fileName)
        }
        // Relies on the lookup succeeding once createNorvaTra has returned non-null.
        launchMinecraft(packFile!!)
    }


    fun renderPreview() {
        val item = viewModel.selectedFile.value ?: return
        // inScaled false asks the decoder not to apply density scaling, so the texture reaches the
        // renderer at its stored pixel size.
        val options = BitmapFactory.Options().apply {
            inScaled = false
        }
        // Runs in the view lifecycle scope, so a view destroyed during the 500 ms delay never
        // decodes or hands a bitmap to the renderer.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(500)
            // decodeFile returns null for a missing or unreadable file, and that null is passed on
            // to process.
            val bitmap = BitmapFactory.decodeFile(item.file, options)
            renderer.process(bitmap)
        }
    }

    fun saveImageToGallery(title: String, imgFile: File) {
        val appName = getString(R.string.app_name)
        val stream = FileInputStream(imgFile)
        val options = BitmapFactory.Options().apply {
            // A mutable bitmap is required because the app name is drawn onto it through a Canvas,
            // which rejects immutable bitmaps.
            inMutable = true
        }
        val bitmap = stream.use { BitmapFactory.decodeStream(it, null, options) }

        if (bitmap == null) {
            showMessage("Have something error. Please try again later!")
            return
        }

        val scale = resources.displayMetrics.density
        val canvas = Canvas(bitmap)
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        textPaint.color = ContextCompat.getColor(requireContext(), R.color.colorAccent)
        // The label is sized in density-independent units: on a density of 2 the text is 28 px
        // tall.
        textPaint.textSize = 14 * scale
        val bounds = Rect()
        textPaint.getTextBounds(appName, 0, appName.length, bounds)
        // Centers the label horizontally and places it 16 dp above the bottom edge; for a 512x512
        // image, 100 px wide and 20 px high text, and density 2, x is (512 - 100) / 2 = 206 and y
        // is 512 - 20 - 32 = 460.
        canvas.drawText(appName, (bitmap.width - (bounds.width())) / 2.toFloat(), bitmap.height - bounds.height() - 16f * scale, textPaint)

        val fOut: OutputStream?
        val imgFileName = title

        var imageFilePath: String? = null
        // API 29 and above insert a MediaStore row under Pictures and write through its URI,
        // needing no permission; older versions write a file directly into the public Pictures
        // directory, which is why savePreview asks for the write permission there.
        fOut = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val contentResolver = requireContext().contentResolver
            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, imgFileName)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            val insertUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            // A failed insert leaves fOut null, and the method then returns without any message.
            insertUri?.let { uri ->
                contentResolver.openOutputStream(uri)
            }
        } else {
            val imageFileFolder = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), imgFileName)
            // Only this branch records a path, so only the older-API message includes where the
            // file went.
            imageFilePath = imageFileFolder.absolutePath
            FileOutputStream(imageFileFolder)
        }

        if (fOut == null) {
            return
        }
        fOut.use {
            // PNG is lossless, so the quality value of 100 is effectively ignored by the encoder.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
            it.flush()
        }
        bitmap.recycle()
        stream.close()

        // A blank path means the MediaStore branch was taken, so the message omits the location.
        if (imageFilePath.isNullOrBlank()) {
            showMessage("Your skin saved in the Gallery")
        } else {
            showMessage("Your skin saved in the Gallery: $imageFilePath")
        }
    }

    /**
     * Returns true only when the dialog was shown, so callers stop. Returns false with no dialog
     * when isViewActive() is false. With checkInstalled false, an installed game does not suppress
     * the dialog.
     */
    fun checkMinecraftInstalled(checkInstalled: Boolean = true): Boolean {
        // An inactive view shows nothing and reports false, so openSkin would then go on to open
        // the file.
        if (!isViewActive()) return false
        if (checkInstalled && isGameInstalled(requireContext())) {
            return false
        }
        FirebaseTracker.logItemEvent("skin_al_mn_not_found_pr")
        // The dialog cannot be dismissed by tapping outside; the user must choose Ok or Install.
        val dialog = createAlertDialog(requireContext())
            .setMessage("Not found")
            .setTitle(getString(R.string.error_not_found_minecraft))
            .setNegativeButton("Ok") { _, _ ->
                FirebaseTracker.logItemEvent("skin_al_mn_not_found_ok_pr")
            }
            .setNeutralButton("Install") { _, _ ->
                FirebaseTracker.logItemEvent("skin_al_mn_not_found_install_pr")
                context?.let { openMinecraftStore(it) }
            }
            .setCancelable(false)
        // Goes through replaceAlertDialog rather than show, so this dialog takes the place of
        // whatever alert the base fragment is currently tracking.
        replaceAlertDialog(dialog)
        return true
    }
}
