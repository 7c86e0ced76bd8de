/*
 * Builds one install button per mod file in a detail list row and keeps each button's state in
 * step with background download work. bind fills fileKeys with the unique work name for each file,
 * adds any missing button and starts a refresh loop. In that loop a single cached Runnable, posted
 * on the buttons layout, reads WorkManager state for every key, updates each button and reposts
 * itself every second until stopRefresh removes it. The holder sits between the buttons and the
 * outer listener: on install or delete it updates the button first, then forwards the call.
 */
package app.detail.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.TalmeTroActions
import app.contextutil.isGameInstalled
import app.ui.InstallButtonView
import app.work.WorkEnqueuer
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ItemFile
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.norvatra.NorvaTraBuilder
import java.util.concurrent.Executor

class InstallButtonsViewHolder(
    parent: View,
    private val onItemInstallBtnClickListener: TalmeTroActions
) :
    RecyclerView.ViewHolder(parent), TalmeTroActions {

    /**
     * Set by bind and read with !! by the click handlers and updateFileProgress, so those must
     * only run after bind.
     */
    private var itemModel: ModItemModel? = null
    private var refreshRunnable: Runnable? = null
    /**
     * Maps each file of the bound mod to the WorkManager unique work name the refresh loop
     * queries; emptied on each non-server bind.
     */
    private val fileKeys: MutableMap<ItemFile, String> = hashMapOf()

    fun bind(_item: ModItemModel) {
        itemModel = _item
        // A catId of 5 takes the server path, which makes one button from serverAddress and starts
        // no refresh loop.
        if (_item.catId == 5) {
            bindServerItem()
            return
        }

        if (itemModel?.files.isNullOrEmpty()) return

        fileKeys.clear()
        val model = itemModel ?: return
        for (j in model.files!!) {
            fileKeys[j] = WorkEnqueuer.modWorkName(model.uuid!!, j.path)
            // each file's button is keyed by a hash of the mod uuid and the file path
            val id = (model.uuid + j.path).hashCode()
            // A button is added only when none with this id exists, so rebinding the same mod does
            // not duplicate buttons; buttons already present are left as they are.
            if (itemView.findViewById<LinearLayout>(ViewIds.layout_install_buttons)
                    .findViewById<InstallButtonView>(id) == null
            ) {
                val view = InstallButtonView(itemView.context).apply {
                    this.id = id
                    setOnBtnClickListener(this@InstallButtonsViewHolder)
                    itemFile = j
                }
                updateFileProgress(view, j)
                itemView.findViewById<LinearLayout>(ViewIds.layout_install_buttons)
                    .addView(view, RelativeLayout.LayoutParams(-1, -2))
            }
        }
        scheduleRefresh()
    }

    private fun bindServerItem() {
        val model = itemModel ?: return
        val id = (model.uuid + model.serverAddress).hashCode()
        if (itemView.findViewById<LinearLayout>(ViewIds.layout_install_buttons)
                .findViewById<InstallButtonView>(id) == null
        ) {
            val view = InstallButtonView(itemView.context).apply {
                this.id = id
                setOnBtnClickListener(this@InstallButtonsViewHolder)
                // The server button carries the mod name and address as its ItemFile and always
                // shows the open state.
                itemFile = ItemFile(model.name, model.serverAddress.orEmpty())
                showOpenState()
            }
            itemView.findViewById<LinearLayout>(ViewIds.layout_install_buttons)
                .addView(view, RelativeLayout.LayoutParams(-1, -2))
        }
    }

    override fun onItemEdit(itemFile: ItemFile) = Unit

    override fun onItemInstall(itemFile: ItemFile) {
        val model = itemModel!!
        val id = (model.uuid + itemFile.path).hashCode()
        // Only when the game is installed does the button drop to 0% and the poll restart after
        // 2000 ms; the outer listener is called either way.
        if (isGameInstalled(itemView.context)) {
            scheduleRefresh(2000)
            itemView.findViewById<LinearLayout>(ViewIds.layout_install_buttons)
                .findViewById<InstallButtonView>(id)?.let {
                    updateFileProgress(
                        view = it,
                        file = itemFile,
                        fileSize = 0,
                        progress = 0
                    )
                }
        }
        onItemInstallBtnClickListener.onItemInstall(itemFile)
    }

    override fun onItemDelete(itemFile: ItemFile) {
        val model = itemModel!!
        val id = (model.uuid + itemFile.path).hashCode()
        // With no size or progress passed, updateFileProgress shows the open state if the file is
        // still cached, otherwise the download state.
        itemView.findViewById<LinearLayout>(ViewIds.layout_install_buttons)
            .findViewById<InstallButtonView>(id)?.let {
                updateFileProgress(
                    view = it,
                    file = itemFile
                )
            }
        onItemInstallBtnClickListener.onItemDelete(itemFile)
    }

    override fun onItemSelected(itemFile: ItemFile) =
        onItemInstallBtnClickListener.onItemSelected(itemFile)

    private fun runPendingRefresh() {
        refreshProgressFromWork()
        // Reposting the same runnable every 1000 ms keeps the loop alive until
        // removeRefreshCallbacks takes it off the layout's queue.
        refreshRunnable?.let { runnable ->
            itemView.findViewById<LinearLayout>(ViewIds.layout_install_buttons)
                ?.postDelayed(runnable, 1000)
        }
    }

    private fun refreshProgressFromWork() {
        if (itemView.context == null || fileKeys.isEmpty()) return

        val manager = WorkManager.getInstance(itemView.context)
        for (entry in fileKeys.entries) {
            val file = entry.key
            val future = manager.getWorkInfosForUniqueWork(entry.value)
            // Each listener runs through itemView.post, so the button update happens on the main
            // thread, and future.get() does not block because the future has completed by then.
            future.addListener({ showWorkProgress(file, future.get()) }, Executor { itemView.post(it) })
        }
    }

    private fun showWorkProgress(file: ItemFile, workInfos: List<WorkInfo>?) {
        run {
            val snapshot = filterActiveWork(workInfos)
            // Only the first running or enqueued entry is read; when none is active, info is null
            // and the button falls back to the open or download state.
            val info = if (snapshot.isNullOrEmpty()) null else
                snapshot.first().progress
            val id = (itemModel!!.uuid + file.path).hashCode()
            itemView.findViewById<LinearLayout>(ViewIds.layout_install_buttons)
                .findViewById<InstallButtonView>(id)?.let {
                    updateFileProgress(
                        view = it,
                        file = file,
                        fileSize = info?.getInt("file_size", 0),
                        progress = info?.getInt("progress", 0)
                    )
                }
        }
    }

    private fun getRefreshRunnable(): Runnable {
        // One cached instance lets removeCallbacks match what postDelayed queued.
        if (refreshRunnable == null) refreshRunnable = Runnable(this::runPendingRefresh)
        return refreshRunnable!!
    }

    fun stopRefresh() = removeRefreshCallbacks()

    private fun updateFileProgress(
        view: InstallButtonView,
        file: ItemFile,
        fileSize: Int? = null,
        progress: Int? = null
    ) {
        // A cached file wins over any progress. Otherwise a size of 2048 with progress 512 gives
        // 512 / 2048 * 100 = 25, and a size of 0 gives 0 instead of dividing by zero.
        when {
            NorvaTraBuilder.hasCachedModFile(
                itemView.context,
                itemModel!!.uuid!!,
                file
            ) -> view.showOpenState()
            fileSize != null && progress != null -> {
                view.setProgress(
                    if (fileSize == 0) 0 else (progress.toDouble()
                        .div(fileSize.toDouble())
                        .times(100.0)).toInt()
                )
            }
            else -> view.showDownloadState()
        }
    }

    // keeps only work that is still running or waiting to run
    private fun filterActiveWork(workInfos: List<WorkInfo>?): List<WorkInfo>? {
        // Returns null for null or empty input, but an empty list when every entry is in some
        // state other than running or enqueued.
        if (workInfos.isNullOrEmpty()) return null
        val res = mutableListOf<WorkInfo>()
        for (workInfo in workInfos) {
            if (workInfo.state == WorkInfo.State.RUNNING ||
                workInfo.state == WorkInfo.State.ENQUEUED
            ) res.add(workInfo)
        }
        return res
    }

    private fun scheduleRefresh(delay: Long = 1) {
        if (itemView.context == null || itemModel == null) return
        // Clearing pending callbacks first keeps a single loop running when bind or an install
        // click schedules again.
        removeRefreshCallbacks()
        itemView.findViewById<LinearLayout>(ViewIds.layout_install_buttons)
            ?.postDelayed(getRefreshRunnable(), delay)
    }

    private fun removeRefreshCallbacks() {
        if (itemView.context == null) return
        refreshRunnable ?: return
        itemView.findViewById<LinearLayout>(ViewIds.layout_install_buttons)
            ?.removeCallbacks(refreshRunnable)
    }

    companion object {
        fun create(
            parent: ViewGroup,
            onItemInstallBtnClickListener: TalmeTroActions
        ): InstallButtonsViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_mod_detail_install_buttons, parent, false)
            return InstallButtonsViewHolder(view, onItemInstallBtnClickListener)
        }
    }
}
