/*
 * Lets the user report a mod or skin item that arrives in the starting intent. The item goes to
 * ReportItemViewModel, the user picks a reason from a bottom sheet and types a description, and
 * submit sends both through the view model. The view model's loadState drives the form: LOADING
 * disables the inputs and swaps the submit label for a spinner, and DONE replaces the form with a
 * success message and an OK button that leaves the screen. The picker sheet hands its choice back
 * through onItemClick, and the one open sheet is kept in dialog so it can be dismissed when
 * reopened or when the activity is destroyed.
 */
package com.cytetra.mcpe.craftmaster.screen.reportItem

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import app.base.BaseActivity
import app.callbacks.ItemClickListener
import app.constants.LoadState
import app.contextutil.ViewUtils
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import app.contextutil.showToast
import app.picker.ReportItemPickerSheet
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.ReportItemModel
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import viewmodel.ReportItemViewModel

class ReportItemActivity : BaseActivity(), View.OnClickListener, ItemClickListener {
    /**
     * Fills a shared list on the first call and returns that same list on later calls. "Other" has
     * id 0 and comes last, so ids do not match list positions.
     */
    object ReportTypes {
        private val reportItems = ArrayList<ReportItemModel>()

        fun getReportItems(): List<ReportItemModel> {
            // The ten entries are added only while the list is empty, so repeated calls do not
            // duplicate them.
            if (reportItems.isEmpty()) {
                reportItems.add(ReportItemModel(1, "Stolen"))
                reportItems.add(ReportItemModel(2, "Spam"))
                reportItems.add(ReportItemModel(3, "Fake"))
                reportItems.add(ReportItemModel(4, "Unrelated Screenshots"))
                reportItems.add(ReportItemModel(5, "Inappropriate (Sexual Content)"))
                reportItems.add(ReportItemModel(6, "Duplicate"))
                reportItems.add(ReportItemModel(7, "WrongSection"))
                reportItems.add(ReportItemModel(8, "Illegal"))
                reportItems.add(ReportItemModel(9, "Copyright/DMCA"))
                reportItems.add(ReportItemModel(0, "Other"))
            }
            return reportItems
        }
    }

    private val viewModel: ReportItemViewModel by viewModels()
    private var dialog: ReportItemPickerSheet? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_report_item
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Both extras are read, but the when checks the mod item first, so it wins if both are
        // present. If neither is present, only a toast is shown and the activity stays open.
        val currentModItem = intent?.getSerializableExtra("mod_item") as? ModItemModel
        val currentSkinItem = intent?.getSerializableExtra("skin_item") as? SkinItemModel
        when {
            currentModItem != null -> {
                viewModel.loadModItem(currentModItem)
            }
            currentSkinItem != null -> {
                viewModel.loadSkinItem(currentSkinItem)
            }
            else -> {
                showToast(this, "Sorry! We could not found your item. Please try again later.")
            }
        }
    }

    override fun observeData() {
        // Observing with this ties the observer to the activity's lifecycle, so updates stop once
        // it is destroyed.
        viewModel.loadState.observe(this) { state ->
            if (state == LoadState.LOADING) {
                findViewById<TextView>(R.id.text_view_report_item_type).isEnabled = false
                findViewById<RelativeLayout>(R.id.btn_submit).isEnabled = false
                findViewById<EditText>(R.id.edit_text_input).isEnabled = false
                findViewById<ProgressBar>(R.id.progress_bar).show()
                findViewById<TextView>(R.id.text_view_submit).hide()
            } else {
                // Every state other than LOADING re-enables the form, but only DONE also shows the
                // success view. Any other state just restores the inputs so the user can try
                // again.
                if (state == LoadState.DONE) {
                    showSuccess()
                }
                findViewById<TextView>(R.id.text_view_report_item_type).isEnabled = true
                findViewById<RelativeLayout>(R.id.btn_submit).isEnabled = true
                findViewById<EditText>(R.id.edit_text_input).isEnabled = true
                findViewById<ProgressBar>(R.id.progress_bar).hide()
                findViewById<TextView>(R.id.text_view_submit).show()
            }
        }
    }

    override fun setUpData() {
        findViewById<TextView>(R.id.text_view_title).text = getString(R.string.sub_title_report)
        findViewById<TextView>(R.id.text_view_item_title).text =
            viewModel.getItemName() ?: ""
        findViewById<ImageView>(R.id.image_view_back).setOnClickListener(this)

        // Without an item to report only the back button stays active
        if (viewModel.getItemKey().isNullOrBlank()) {
            return
        }

        findViewById<TextView>(R.id.text_view_report_item_type).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.btn_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.text_view_ok).setOnClickListener(this)
        // Tints the spinner white with MULTIPLY. The safe call skips the tint when the bar has no
        // indeterminate drawable.
        val progress = findViewById<ProgressBar>(R.id.progress_bar).indeterminateDrawable
        progress?.setColorFilter(
            ContextCompat.getColor(this, R.color.white_color),
            PorterDuff.Mode.MULTIPLY
        )
    }

    /**
     * The OK button shown here already has its click listener from setUpData, and that listener
     * calls onBackPressed.
     */
    private fun showSuccess() {
        FirebaseTracker.logItemEvent("report_add_new_success")
        findViewById<ScrollView>(R.id.layout_input).hide()
        findViewById<LinearLayout>(R.id.layout_success_message).show()
        findViewById<TextView>(R.id.text_view_ok).show()
    }

    /**
     * Any earlier sheet is dismissed first, so repeated taps never leave two sheets open. The
     * activity passes itself as the listener that receives the picked item.
     */
    fun openReportTypeDialog() {
        FirebaseTracker.logItemEvent("report_add_new_type_pr")
        dialog?.dismiss()
        dialog = null
        dialog = ReportItemPickerSheet.newInstance(this)
        dialog!!.show(supportFragmentManager, null)
    }

    /**
     * Checks run in a fixed order: report type, then description. Each failure logs its own event,
     * shows an alert and returns before the view model is called.
     */
    fun submitReport() {
        FirebaseTracker.logItemEvent("report_add_new_submit")
        if (viewModel.getSelectedReportType() == null) {
            FirebaseTracker.logItemEvent("report_add_new_empty_type")
            showAlertMessage(getString(R.string.error_not_select_report_type))
            return
        }

        if (findViewById<EditText>(R.id.edit_text_input).text.isNullOrBlank()) {
            FirebaseTracker.logItemEvent("report_add_new_empty_desc")
            showAlertMessage(getString(R.string.error_empty_report_message))
            return
        }

        // The description must be stored before submitReport so the view model has it when it
        // sends the report.
        viewModel.setDescription(findViewById<EditText>(R.id.edit_text_input).text.toString())
        viewModel.submitReport()
        currentFocus?.let { ViewUtils.hideKeyboard(it) }
    }

    /**
     * Called by the picker sheet. The sheet is always dismissed, but only a ReportItemModel item
     * updates the chosen type id and label.
     */
    override fun onItemClick(
        viewHolder: Any?,
        viewRes: Int?,
        item: Any?,
        type: Int,
    ) {
        dialog?.dismiss()
        if (item != null &&
            item is ReportItemModel
        ) {
            viewModel.setReportTypeId(item.id)
            findViewById<TextView>(R.id.text_view_report_item_type).text = item.name
            // Turns the label to the dark text colour, so a chosen type looks different from the
            // untouched prompt.
            findViewById<TextView>(R.id.text_view_report_item_type).setTextColor(
                ContextCompat.getColor(
                    this, R.color.text_dark
                )
            )
        }
    }

    /**
     * The OK button and the back arrow both leave the screen through onBackPressed.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.text_view_ok -> onBackPressed()
            R.id.image_view_back -> onBackPressed()
            R.id.text_view_report_item_type -> openReportTypeDialog()
            R.id.btn_submit -> submitReport()
        }
    }

    override fun onDestroy() {
        // The sheet's dismiss listener is removed first, so nothing attached to it runs while the
        // sheet is dismissed during teardown.
        dialog?.dialog?.setOnDismissListener(null)
        dialog?.dismiss()
        dialog = null
        super.onDestroy()
    }
}
