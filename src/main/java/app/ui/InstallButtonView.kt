/*
 * A FrameLayout that shows an install button with a label, an icon and a progress bar, and
 * forwards taps to a TalmeTroActions listener. showDownloadState, showOpenState, showEditState and
 * setProgress each set the private state and restyle the child views. onClick sends a tap on the
 * layout to onPrimaryAction and a tap on the icon to onSecondaryAction, and each of these picks a
 * listener call from the current state. Callers set itemFile and the listener first, then call one
 * of the show methods, because a tap that reaches the listener dereferences itemFile with !!.
 */
package app.ui

import android.content.Context
import android.graphics.PorterDuff
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.callbacks.TalmeTroActions
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ItemFile
import androidx.core.content.ContextCompat

class InstallButtonView @JvmOverloads constructor(context: Context) : FrameLayout(context),
    View.OnClickListener {

    private var labelView: TextView? = null
    private var iconView: ImageView? = null
    private var progressBar: ProgressBar? = null
    private var buttonBackground: View? = null
    private var listener: TalmeTroActions? = null
    /**
     * Supplies the name in the labels and is passed to every listener call, so it must be non-null
     * before any tap.
     */
    var itemFile: ItemFile? = null

    init {
        initViews(context)
    }

    /**
     * This assignment runs after the init block, which is harmless because initViews does not read
     * state.
     */
    private var state = STATE_DOWNLOAD_ITEM

    /**
     * The layout and the icon share this one listener, and onClick tells them apart by view id.
     */
    private fun initViews(context: Context?) {
        val view = inflate(context, R.layout.view_item_install_button, this)
        labelView = view.findViewById(ViewIds.text_view_label)
        iconView = view.findViewById(ViewIds.image_view_icon)
        progressBar = view.findViewById(ViewIds.progress_bar)
        buttonBackground = view.findViewById(ViewIds.view_background)
        view.findViewById<RelativeLayout>(ViewIds.layout_install_button).setOnClickListener(this)
        iconView?.setOnClickListener(this)
    }

    /**
     * The progress state has no branch here, so a tap on the body during a download does nothing.
     */
    private fun onPrimaryAction() {
        when (state) {
            STATE_DOWNLOAD_ITEM -> listener?.onItemInstall(itemFile!!)
            STATE_OPEN_ITEM -> listener?.onItemSelected(itemFile!!)
            STATE_EDIT_ITEM -> listener?.onItemEdit(itemFile!!)
        }
    }

    /**
     * This differs from onPrimaryAction only in the progress state, where the icon shows
     * ic_close_2 and the tap calls onItemDelete.
     */
    private fun onSecondaryAction() {
        when (state) {
            STATE_DOWNLOAD_ITEM -> listener?.onItemInstall(itemFile!!)
            STATE_OPEN_ITEM -> listener?.onItemSelected(itemFile!!)
            STATE_EDIT_ITEM -> listener?.onItemEdit(itemFile!!)
            else -> listener?.onItemDelete(itemFile!!)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.layout_install_button -> onPrimaryAction()
            R.id.image_view_icon -> onSecondaryAction()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
    }

    fun setOnBtnClickListener(_listener: TalmeTroActions) {
        this.listener = _listener
    }

    /**
     * A name of "Pack" gives "DOWNLOAD (Pack)", while a null or blank name leaves "DOWNLOAD". This
     * is the only show method that makes the icon visible again.
     */
    fun showDownloadState() {
        state = STATE_DOWNLOAD_ITEM
        labelView?.text = "DOWNLOAD"
        itemFile?.name?.let {
            if (it.isNotBlank())
                labelView?.text = "DOWNLOAD ($it)"
        }
        labelView?.setTextColor(ContextCompat.getColor(context, R.color.accent_2))
        buttonBackground?.background = ContextCompat.getDrawable(context, R.drawable.button_accent_2)
        iconView?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_download_2))
        iconView?.setColorFilter(
            ContextCompat.getColor(context, R.color.accent_2),
            PorterDuff.Mode.MULTIPLY
        )
        iconView?.let { show(it) }
        progressBar?.let { hide(it) }
    }


    /**
     * The icon's visibility is left as it was, and the progress bar is hidden.
     */
    fun showOpenState() {
        state = STATE_OPEN_ITEM
        labelView?.text = "OPEN"
        itemFile?.name?.let {
            if (it.isNotBlank())
                labelView?.text = "OPEN ($it)"
        }
        labelView?.setTextColor(ContextCompat.getColor(context, R.color.success))
        buttonBackground?.background = ContextCompat.getDrawable(context, R.drawable.button_success_2)
        iconView?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_right_2))
        iconView?.setColorFilter(
            ContextCompat.getColor(context, R.color.success),
            PorterDuff.Mode.MULTIPLY
        )
        progressBar?.let { hide(it) }
    }

    /**
     * The label ignores itemFile's name and is always "EDIT SKIN".
     */
    fun showEditState() {
        state = STATE_EDIT_ITEM
        labelView?.text = "EDIT SKIN"
        labelView?.setTextColor(ContextCompat.getColor(context, R.color.accent_2))
        buttonBackground?.background = ContextCompat.getDrawable(context, R.drawable.button_accent_2)
        iconView?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_arrow_right_2))
        iconView?.setColorFilter(
            ContextCompat.getColor(context, R.color.accent_2),
            PorterDuff.Mode.MULTIPLY
        )
        progressBar?.let { hide(it) }
    }

    /**
     * A negative value only restores the download icon and hides the bar; state, label and
     * background keep their last values.
     */
    fun setProgress(progress: Int) {
        if (progress < 0) {
            iconView?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_download_2))
            progressBar?.let { hide(it) }
            return
        }
        state = STATE_PROGRESS_ITEM
        progressBar?.let { show(it) }
        buttonBackground?.background =
            ContextCompat.getDrawable(context, R.drawable.button_accent_2_inactive)

        labelView?.setTextColor(ContextCompat.getColor(context, R.color.accent_2_0_5))
        // With 0 the bar is indeterminate and the label reads "DOWNLOAD 0%". With 45 and a name of
        // "Pack" it reads "DOWNLOAD (Pack) 45%".
        progressBar?.isIndeterminate = progress < 1
        iconView?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close_2))
        var text = "DOWNLOAD"
        itemFile?.name?.let {
            if (it.isNotBlank())
                text = "DOWNLOAD ($it)"
        }
        val progressLabelText = "$text $progress%"
        labelView?.text = progressLabelText
    }

    /**
     * Plain Int codes that the when blocks compare against state; the state starts at
     * STATE_DOWNLOAD_ITEM.
     */
    companion object {
        private val STATE_DOWNLOAD_ITEM = 1
        private val STATE_PROGRESS_ITEM = 2
        private val STATE_OPEN_ITEM = 3
        private val STATE_EDIT_ITEM = 4
    }

}
