/*
 * Shows one install button per file of a skin, plus an edit button per file when editing is
 * enabled in AppConfig, inside the installButtons container. bindSkin records each file's unique
 * background-work name in pendingFiles and starts a one-second polling loop. Each tick asks
 * WorkManager about those work names and, on the view's thread, switches every matching install
 * button between open, progress and download states. Button taps come back through the
 * TalmeTroActions methods, which update the matching button before forwarding to the listener
 * given at construction; pauseRefresh stops the loop.
 */
package app.lorrozo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.callbacks.TalmeTroActions
import app.config.AppConfig
import app.norvatra.NorvaTraBuilder
import app.ui.InstallButtonView
import app.work.WorkEnqueuer
import java.util.concurrent.Executor
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ItemFile
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import com.cytetra.mcpe.craftmaster.repository.model.files
import kotlinx.android.synthetic.main.view_holder_mod_detail_install_buttons.view.*

class InstallButtonsHolder(
    parent: View,
    val onItemInstallBtnClickListener: TalmeTroActions
) : RecyclerView.ViewHolder(parent), TalmeTroActions {
    private var skinItem: SkinItemModel? = null
    // Self-reposting polling task, created once by getRefreshTask and reused so cancelRefresh can
    // remove the very instance that was posted.
    private var refreshTask: Runnable? = null
    // Maps each file of the bound skin to its unique work name; refreshProgress polls only these
    // entries.
    private val pendingFiles = HashMap<ItemFile, String>()

    fun bindSkin(_item: SkinItemModel) {
        skinItem = _item
        val skinFiles = _item.files()
        // With no files the method returns before clearing pendingFiles or scheduling a refresh,
        // so state from an earlier bind is left as it was.
        if (skinFiles == null || skinFiles.isEmpty()) return
        pendingFiles.clear()
        skinFiles.forEach { file ->
            // keep the unique work name so we can read progress later
            pendingFiles[file] = WorkEnqueuer.skinWorkName(skinItem!!.uuid, file.path)

            // button ids are derived from the skin uuid and the file path
            val installButtonViewId = (skinItem!!.uuid + file.path).hashCode()
            // Buttons are looked up by the hashed id before being created, so binding the same
            // skin again reuses existing views instead of adding duplicates; nothing here removes
            // buttons added for other files.
            var installButtonView = itemView.installButtons.findViewById<InstallButtonView>(installButtonViewId)
            if (installButtonView == null) {
                installButtonView = InstallButtonView(itemView.context)
                installButtonView.id = installButtonViewId
                installButtonView.setOnBtnClickListener(this)
                installButtonView.itemFile = file
                // The new button gets its initial state right away rather than waiting a second
                // for the first poll.
                updateButtonProgress(installButtonView, file)
                val params = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                itemView.installButtons.addView(installButtonView, params)
            }

            if (AppConfig.isEditEnabled()) {
                // The "edit_" infix builds a different string from the install button's uuid plus
                // path, so the two buttons for one file get different ids.
                val editViewId = (skinItem!!.uuid + "edit_" + file.path).hashCode()
                var editBtn = itemView.installButtons.findViewById<InstallButtonView>(editViewId)
                if (editBtn == null) {
                    editBtn = InstallButtonView(itemView.context)
                    editBtn.id = editViewId
                    editBtn.showEditState()
                    editBtn.itemFile = file
                    editBtn.setOnBtnClickListener(this)
                    val editBtnParams = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                    )
                    itemView.installButtons.addView(editBtn, editBtnParams)
                }
            }
        }
        // scheduleRefresh cancels any pending tick first, so repeated binds keep a single loop
        // running.
        scheduleRefresh()
    }

    // A cached file wins over any progress data and shows the open state. Otherwise, when both
    // numbers are given, the percentage is totalSize over fileSize times 100; callers pass the
    // work's "progress" value as totalSize and "file_size" as fileSize, so 512 of 2048 gives 25,
    // and a zero fileSize gives 0 instead of dividing by zero. With no numbers the download state
    // is shown.
    private fun updateButtonProgress(button: InstallButtonView, file: ItemFile, fileSize: Int? = null, totalSize: Int? = null) {
        if (NorvaTraBuilder.hasCachedSkinFile(itemView.context, skinItem!!.uuid, file)) {
            button.showOpenState()
        } else if (fileSize != null && totalSize != null) {
            val progress = if (fileSize == 0) 0 else ((totalSize.toDouble() / fileSize) * 100).toInt()
            button.setProgress(progress)
        } else {
            button.showDownloadState()
        }
    }

    private fun refreshProgress() {
        if (itemView.context == null) return
        if (pendingFiles.isEmpty()) return

        val workManager = WorkManager.getInstance(itemView.context)
        // Each lookup is asynchronous; the listener runs through an executor that posts to
        // itemView, so future.get() has already completed and the button is touched on the view's
        // thread.
        pendingFiles.forEach { entry ->
            val future = workManager.getWorkInfosForUniqueWork(entry.value)
            future.addListener(Runnable {
                val statuses = future.get()
                val activeStatuses = filterActiveWork(statuses)
                // Only running or enqueued work supplies progress; finished, failed or absent work
                // leaves progressData null, so both sizes become null and the button falls back to
                // the open or download state.
                val progressData = if (activeStatuses.isNullOrEmpty()) null else activeStatuses.first().progress
                val installButtonViewId = (skinItem!!.uuid + entry.key.path).hashCode()
                val installButtonView =
                    itemView.installButtons.findViewById<InstallButtonView>(installButtonViewId)
                if (installButtonView != null) {
                    updateButtonProgress(
                        installButtonView,
                        entry.key,
                        progressData?.getInt("file_size", 0),
                        progressData?.getInt("progress", 0)
                    )
                }
            }, Executor { itemView.post(it) })
        }
    }

    // Lazily builds the polling runnable; after each refresh it reposts itself one second later on
    // installButtons, so the loop continues until cancelRefresh removes it.
    private fun getRefreshTask(): Runnable {
        if (refreshTask == null) {
            refreshTask = Runnable {
                refreshProgress()

                refreshTask?.apply {
                    itemView.installButtons?.postDelayed(this, 1000)
                }
            }
        }

        return refreshTask!!
    }

    // Returns null for null or empty input, otherwise a new list holding only RUNNING and ENQUEUED
    // entries, which may itself be empty.
    private fun filterActiveWork(statuses: MutableList<WorkInfo>?): MutableList<WorkInfo>? {
        if (statuses == null || statuses.isEmpty()) return null

        val filtered = mutableListOf<WorkInfo>()

        statuses.forEach { status ->
            if (status.state !== WorkInfo.State.RUNNING && status.state !== WorkInfo.State.ENQUEUED) {
                return@forEach
            }

            filtered.add(status)
        }

        return filtered
    }

    // Does nothing until a skin has been bound; cancelling first leaves one pending tick at most,
    // and the first refresh runs one second later.
    private fun scheduleRefresh() {
        if (itemView.context == null || skinItem == null) return

        cancelRefresh()

        itemView.installButtons?.apply {
            postDelayed(getRefreshTask(), 1000)
        }
    }

    // Stops the polling loop; a later bindSkin starts it again.
    fun pauseRefresh() {
        cancelRefresh()
    }

    // Removes the pending tick from the installButtons queue, where both scheduleRefresh and the
    // task itself post it.
    private fun cancelRefresh() {
        if (itemView.context == null) return

        refreshTask?.let {
            itemView.installButtons?.removeCallbacks(it)
        }
    }

    override fun onItemSelected(file: ItemFile) {
        onItemInstallBtnClickListener.onItemSelected(file)
    }

    // Puts the install button at 0%, or the open state if the file is already cached, before any
    // work reports progress, then forwards to the listener.
    override fun onItemInstall(itemFile: ItemFile) {
        val installButtonViewId = (skinItem!!.uuid + itemFile.path).hashCode()
        val installButtonView =
            itemView.installButtons.findViewById<InstallButtonView>(installButtonViewId)
        if (installButtonView != null) {
            updateButtonProgress(installButtonView, itemFile, 0, 0)
        }

        onItemInstallBtnClickListener.onItemInstall(itemFile)
    }

    // Tags the install button for this file, not the separate edit button, with "edit" and shows
    // it at 0% before forwarding.
    override fun onItemEdit(itemFile: ItemFile) {
        val installButtonViewId = (skinItem!!.uuid + itemFile.path).hashCode()
        val installButtonView =
            itemView.installButtons.findViewById<InstallButtonView>(installButtonViewId)
        if (installButtonView != null) {
            installButtonView.setTag("edit")
            updateButtonProgress(installButtonView, itemFile, 0, 0)
        }

        onItemInstallBtnClickListener.onItemEdit(itemFile)
    }

    // Without progress numbers the install button goes back to the open state if the file is still
    // cached, otherwise to the download state.
    override fun onItemDelete(itemFile: ItemFile) {
        val installButtonViewId = (skinItem!!.uuid + itemFile.path).hashCode()
        val installButtonView =
            itemView.installButtons.findViewById<InstallButtonView>(installButtonViewId)
        if (installButtonView != null) {
            updateButtonProgress(installButtonView, itemFile)
        }

        onItemInstallBtnClickListener.onItemDelete(itemFile)
    }

    companion object {
        /**
         * Inflates the row without attaching it to the parent; RecyclerView attaches the holder's
         * view itself.
         */
        fun create(parent: ViewGroup, onItemInstallBtnClickListener: TalmeTroActions): InstallButtonsHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_mod_detail_install_buttons, parent, false)
            return InstallButtonsHolder(view, onItemInstallBtnClickListener)
        }
    }
}
