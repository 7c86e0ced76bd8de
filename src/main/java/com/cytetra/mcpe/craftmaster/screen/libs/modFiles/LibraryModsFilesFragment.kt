/*
 * Shows the library of imported mod files and lets the user open, multi-select and delete, or
 * import them. The items and the selection state come from the view model's LiveData and are
 * pushed into the adapter. Adapter clicks come back through onItemClick, and the header buttons
 * through onClick. An import runs from the system picker through onPickedFile and
 * copyFileToStorage, then hands the copied file to viewModel.importFile. The list refreshes on the
 * first bind when it is empty, on every resume and on a swipe.
 */
package com.cytetra.mcpe.craftmaster.screen.libs.modFiles

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils
import app.contextutil.createAlertDialog
import app.contextutil.navigateWithInterstitialAd
import app.glide.ImageLoader
import app.norvatra.FirebaseTracker
import app.norvatra.NorvaTraBuilder
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemEntity
import ui.modfiles.LibModsFilesViewModel
import ui.modfiles.ModItemsAdapter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale
import java.util.UUID

class LibraryModsFilesFragment : BaseFragment() , ItemClickListener, View.OnClickListener{

    /**
     * Matched against the lowercased text after the last dot of the display name, so "Pack.MCPACK"
     * becomes "mcpack" and is accepted.
     */
    private val supportedExtensions = listOf("mcaddon", "addon", "mcpack" ,"mcworld")

    private val viewModel: LibModsFilesViewModel by viewModels()
    /**
     * Created on first use and kept for the fragment's lifetime, so a recreated view reuses it.
     * The fragment is passed as the ItemClickListener, so item clicks land in onItemClick.
     */
    private val adapter by lazy {
        ModItemsAdapter(ImageLoader.with(this),this)
    }
    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the fragment is created; picker results are delivered to onPickedFile.
     */
    private val filePicker =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), this::onPickedFile)

    override fun getLayoutId(): Int = R.layout.fragment_libs_mod_files

    override fun onViewsCreated() {
        selectedIndex = 2
    }

    override fun bindViews() {
        view?.findViewById<RecyclerView>(ViewIds.list_item)?.let {
            // Shows the spinner and loads only when no items are held yet, so a view rebuilt from
            // the back stack keeps its list at first; onItemsLoaded turns the spinner off.
            if (viewModel.itemsLive.value.isNullOrEmpty()) {
                requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout).setRefreshing(true)
                viewModel.refresh()
            }
        }
        // Both observers are tied to viewLifecycleOwner, so they detach when the view is destroyed
        // and are added again on the next bind.
        viewModel.itemsLive.observe(viewLifecycleOwner, this::onItemsLoaded)
        viewModel.hasSelection.observe(viewLifecycleOwner, this::onSelectionModeChanged)
    }

    override fun setupListeners() {
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.list_item)
        recyclerView.layoutManager = LinearLayoutManager(this.requireContext())
        setupAdapter(recyclerView,adapter)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout).setOnRefreshListener(this::onRefreshRequested)
        requireView().findViewById<ImageView>(ViewIds.image_view_close_selected).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.image_view_delete_selected).setOnClickListener(this)
        requireView().findViewById<ImageView>(ViewIds.image_view_back).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(ViewIds.btn_import).setOnClickListener(this)

        requireView().findViewById<TextView>(ViewIds.text_view_empty_label).text = getString(R.string.label_no_lib_file)
        requireView().findViewById<TextView>(ViewIds.text_view_empty_message).text = getString(R.string.message_not_found_mod_file)

        requireView().findViewById<TextView>(ViewIds.text_view_title).text = getString(R.string.label_libs_files_mods)
    }

    override fun onDestroy() {
        filePicker.unregister()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Clears the listener and the adapter so the destroyed view tree holds no reference to
        // this fragment or its long-lived adapter.
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout)?.setOnRefreshListener(null)
        view?.findViewById<RecyclerView>(ViewIds.list_item)?.adapter = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so an import or delete made on another screen shows up when the
        // user returns; on the first display this can follow the refresh from bindViews.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed{
            viewModel.refresh()
        }
    }

    private fun updateEmptyView(empty: Boolean){
        val view = requireView().findViewById<LinearLayout>(ViewIds.layout_empty)
        if(empty){
            ViewUtils.show(view)
        }else{
            ViewUtils.hide(view)
        }
    }

    private fun updateSelectedCount(){
        val count = viewModel.getSelectedCount()
        val tvTitle = requireView().findViewById<TextView>(ViewIds.text_view_selected_count)
        // The string resource holds a number placeholder that is filled with the count using the
        // device locale.
        tvTitle.text = String.format(Locale.getDefault(),getString(R.string.title_selected_count), count)
        val view = requireView().findViewById<ImageView>(ViewIds.image_view_delete_selected)
        // The delete icon shows only while at least one item is selected.
        if(count <= 0){
            ViewUtils.hide(view)
        }else{
            ViewUtils.show(view)
        }
    }

    override fun onItemClick(sender: Any?, position: Int?, extra: Any?, action: Int) {
        if(extra is ModItemEntity){
            when(action){
                // plain click
                2 -> {
                    // While selection mode is on, a tap toggles the item instead of opening its
                    // preview.
                    if(viewModel.hasSelection.value == true){
                        FirebaseTracker.logItemEvent("lib_mod_delete_file_selected", itemPosition = position, itemName = extra.name, itemId = extra.uuid)
                        viewModel.toggleSelection(extra)
                    }else{
                        FirebaseTracker.logItemEvent("lib_mod_file_selected", itemPosition = position, itemName = extra.name, itemId = extra.uuid)
                        navigateWithInterstitialAd(R.id.action_open_lib_mod_file_preview, bundleOf("mod_item" to extra))
                    }
                }
                // long click
                4 -> {
                    FirebaseTracker.logItemEvent("lib_mod_delete_file_selected", itemPosition = position, itemName = extra.name, itemId = extra.uuid)
                    viewModel.toggleSelection(extra)
                }
            }
        }
    }

    private fun showDeleteDialog(){
        FirebaseTracker.logItemEvent("lib_mod_delete_file_pr")
        val count = viewModel.getSelectedCount()
        // The plural text is used only when count > 1, so 1 and 0 both use the singular message,
        // and 3 uses the plural.
        val message = String.format(Locale.getDefault(),getString(if (count > 1) R.string.message_alert_delete_items else R.string.message_alert_delete_item),count)

        // Not cancelable, so only the Yes and No buttons close it; the dialog is stored in
        // alertDialog, a field this class inherits.
        alertDialog = createAlertDialog(requireContext())
            .setTitle(getString(R.string.title_alert_delete_item))
            .setMessage(message)
            .setNegativeButton(getString(R.string.alert_no),this::onDeleteCancel)
            .setPositiveButton(getString(R.string.alert_yes),this::onDeleteConfirm)
            .setCancelable(false)
            .create()
        alertDialog?.show()
    }

    private fun onDeleteCancel(dialog: DialogInterface, which: Int){
        FirebaseTracker.logItemEvent("lib_mod_delete_file_cancel")
    }

    private fun onDeleteConfirm(dialog: DialogInterface, which: Int){
        FirebaseTracker.logItemEvent("lib_mod_delete_file_confirm")
        // The list updates through the itemsLive observer once the view model has deleted the
        // selected items.
        viewModel.deleteSelectedItems()
    }

    private fun onPickedFile(result: ActivityResult){
        if(result.resultCode == Activity.RESULT_OK && result.data != null){
            result.data?.data?.let {uri ->
                val cursor = requireContext().contentResolver.query(uri, null, null, null, null)
                // use closes the cursor on every exit path, including the early returns below,
                // because it is inline and closes in a finally block.
                cursor?.use {
                    if(it.count >= 1){
                        it.moveToFirst()
                        val colIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                        if(colIndex >= 0){
                            val name = it.getString(colIndex)
                            if(!name.isNullOrEmpty()){
                                // substringAfterLast returns the whole name when there is no dot,
                                // so "readme" yields "readme" and is rejected below. A name ending
                                // in a dot, such as "pack.", yields an empty suffix and is dropped
                                // without a message.
                                val suffix = name.substringAfterLast(".")
                                if(suffix.isBlank()){
                                    // A non-local return from onPickedFile, leaving the use block
                                    // as well.
                                    return
                                }
                                val extension = suffix.lowercase()
                                if(!supportedExtensions.contains(extension)){
                                    showMessage("Not support this file $name")
                                     return
                                }
                                copyFileToStorage(uri,name)
                            }
                        }
                    }
                }
            }
        }
    }

    private fun onItemsLoaded(items: List<Any>){
        adapter.setItems(items)
        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipe_refresh_layout).setRefreshing(false)
        // Applies the current selection mode to the newly set items and refreshes the selected
        // count; this is skipped while hasSelection has no value yet.
        viewModel.hasSelection.value?.let {
            adapter.setSelectionMode(it)
            updateSelectedCount()
        }
        updateEmptyView(items.isEmpty())
    }

    private fun onSelectionModeChanged(selection: Boolean){
        adapter.setSelectionMode(selection)
        val layoutDeleteSelected = requireView().findViewById<RelativeLayout>(ViewIds.layout_selection)
        if(selection){
            ViewUtils.show(layoutDeleteSelected)
        }else{
            ViewUtils.hide(layoutDeleteSelected)
        }
    }

    private fun onRefreshRequested(){
        viewModel.refresh()
    }

    private fun onDeleteClose(){
        FirebaseTracker.logItemEvent("lib_mod_delete_file_close")
        viewModel.deselectAll()
    }

    // Copies the picked document into app storage under a unique name, then hands it to the view model
    private fun copyFileToStorage(uri: Uri, name: String){
        // The random UUID prefix keeps two imports with the same display name from overwriting
        // each other, and File(name).name keeps only the last path part. For example, "a/b.mcpack"
        // becomes "<uuid>b.mcpack".
        val destFile = "${UUID.randomUUID()}${File(name).name}"
        // Stops without a message when no destination file is available.
        val outputFile = NorvaTraBuilder.getExternalFile(requireContext(),destFile) ?: return
        val source = requireContext().contentResolver.openInputStream(uri)
        if(source == null){
            showMessage("Have something error, please try again later!")
            return
        }
        try {
            source.use {
                FileOutputStream(outputFile).use { targetStream ->
                    var len = 0
                    val buf = ByteArray(1024)
                    // read returns -1 at the end of the stream, which ends the loop; each pass
                    // writes only the len bytes actually read.
                    while (source.read(buf).also { len = it } > 0){
                        targetStream.write(buf,0,len)
                    }
                }
            }
        } catch (e: IOException) {
            // Removes the partly written copy, then rethrows the exception to the caller.
            outputFile.delete()
            throw e
        }
        // Reached only after the whole stream has been copied and both streams are closed.
        viewModel.importFile(outputFile,name)
        showOkAlert("Success", "$name saved")
    }

    private fun launchFilePicker(){
        FirebaseTracker.logItemEvent("lib_import_mod_file_pr")
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        // Only one file is requested, and any MIME type is accepted, so filtering by extension
        // happens in onPickedFile.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,false)
        intent.setType("*/*")
        filePicker.launch(intent)
    }

    override fun onClick(view: View?) {
        // Views not listed here are ignored.
        when(view?.id){
            R.id.image_view_back -> {
                findNavController().navigateUp()
            }
            R.id.image_view_delete_selected -> {
                showDeleteDialog()
            }
            R.id.image_view_close_selected -> {
                onDeleteClose()
            }
            R.id.btn_import -> {
                launchFilePicker()
            }
        }
    }

    companion object
}
