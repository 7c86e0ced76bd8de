/*
 * Lets a user pick a report category from a bottom-sheet picker and write a report document to the
 * Firestore "ugc_report" collection. Clicks on the back arrow, category button, submit button and
 * OK text all go through onClick. The category button opens ReportItemPickerSheet with this
 * fragment as its ItemClickListener, and the sheet's choice comes back through onItemClick, which
 * stores selectedItem and fills the title and description views. submitReport needs that selection
 * and reads uid, item_id and report_from from the fragment arguments; it swaps the form for a
 * success message at once and brings the form back only if the write later fails. The picker sheet
 * reference is shared state that showReportDialog replaces and onDestroyView tears down.
 */
package com.cytetra.mcpe.craftmaster.screen.ugcReport

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.findNavController
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils
import app.picker.ReportItemPickerSheet
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ReportItemModel
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import java.util.Date

class UGCReportFragment : BaseFragment(), View.OnClickListener, ItemClickListener {

    /**
     * Null until the user chooses a category in the picker; submitReport refuses to send while it
     * is null.
     */
    var selectedItem: ReportItemModel? = null
    /**
     * The picker sheet currently shown, if any, kept so it can be dismissed on a pick, on
     * reopening, or when the view is destroyed.
     */
    var reportDialog: ReportItemPickerSheet? = null
    /**
     * Cache filled lazily by getReportItems so the category list is built only once per fragment
     * instance.
     */
    private val reportItems = arrayListOf<ReportItemModel>()

    override fun getLayoutId(): Int {
        return R.layout.fragment_ugc_report
    }

    override fun bindViews() {

    }

    /**
     * Sets the title text and registers this fragment as the click listener for four views;
     * onClick tells them apart by view id.
     */
    override fun setupListeners() {
        requireView().findViewById<TextView>(R.id.text_view_title).text = "Submit a Report"

        requireView().findViewById<ImageView>(R.id.image_view_back).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.btn_report_type).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.btn_submit).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.text_view_ok).setOnClickListener(this)
    }

    /**
     * Clearing the dismiss listener first keeps the sheet from calling back into a fragment whose
     * view is gone, dismissAllowingStateLoss avoids an exception when state is already saved, and
     * nulling the field drops the reference to the sheet.
     */
    override fun onDestroyView() {
        reportDialog?.dialog?.setOnDismissListener(null)
        reportDialog?.dismissAllowingStateLoss()
        reportDialog = null
        super.onDestroyView()
    }

    /**
     * Returns the same list on every call: the twelve categories, numbered 1 to 12, are added only
     * when the cache is empty, so opening the picker again does not append duplicates.
     */
    fun getReportItems(): List<ReportItemModel> {
        if (reportItems.isEmpty()) {
            reportItems.add(
                ReportItemModel(
                    1,
                    "Harassment",
                    "Harassing, bullying, intimidating, or abusing an individual or group of people with the result of discouraging them from participating."
                )
            )
            reportItems.add(
                ReportItemModel(
                    2,
                    "Threatening violence",
                    "Encouraging, glorifying, or inciting violence or physical harm against individuals or groups of people, places, or animals."
                )
            )
            reportItems.add(
                ReportItemModel(
                    3,
                    "Hate",
                    "Promoting hate or inciting violence based on identity or vulnerability."
                )
            )
            reportItems.add(
                ReportItemModel(
                    4,
                    "Sexualization of minors",
                    "Soliciting, sharing, or encouraging the sharing of sexual or suggestive content involving minors or people who appear to be minors."
                )
            )
            reportItems.add(
                ReportItemModel(
                    5,
                    "Sharing personal information",
                    "Sharing or threatening to share private, personal, or confidential information about someone."
                )
            )
            reportItems.add(
                ReportItemModel(
                    6,
                    "Non-consensual intimate media",
                    "Sharing, threatening to share, or soliciting intimate or sexually-explicit content of someone without their consent (including fake or \"lookalike\" pornography)."
                )
            )
            reportItems.add(
                ReportItemModel(
                    7,
                    "Prohibited transaction",
                    "Soliciting or facilitating transactions or gifts of illegal or prohibited goods and services."
                )
            )
            reportItems.add(
                ReportItemModel(
                    8,
                    "Impersonation",
                    "Impersonating an individual or entity in a misleading or deceptive way. This includes deepfakes, manipulated content, or false attributions."
                )
            )
            reportItems.add(
                ReportItemModel(
                    9,
                    "Copyright violation",
                    "Content posted that infringes a copyright you own or control. (Note: Only the copyright owner or an authorized representative can submit a report.)"
                )
            )
            reportItems.add(
                ReportItemModel(
                    10,
                    "Trademark violation",
                    "Content posted that infringes a trademark you own or control. (Note: Only the trademark owner or an authorized representative can submit a report.)"
                )
            )
            reportItems.add(
                ReportItemModel(
                    11,
                    "Self-harm or suicide",
                    "Behavior or comments that make you think someone may be considering suicide or seriously hurting themselves."
                )
            )
            reportItems.add(
                ReportItemModel(
                    12,
                    "Spam",
                    "Repeated, unwanted, or unsolicited manual or automated actions that negatively affect redditors, communities, and the Reddit platform."
                )
            )
        }
        return reportItems
    }

    /**
     * Any existing sheet is dismissed and replaced so only one picker is shown at a time; the new
     * sheet gets this fragment as its click callback and the cached category list.
     */
    fun showReportDialog() {
        reportDialog?.dismiss()
        reportDialog = null
        reportDialog = ReportItemPickerSheet.newInstance(this, getReportItems())
        // The non-null assertion holds because the field was assigned on the line before, on the
        // same thread.
        reportDialog!!.show(parentFragmentManager, null)
    }

    fun submitReport() {
        if (selectedItem == null) {
            showMessage(getString(R.string.error_not_select_report_type))
            return
        }
        // Each argument may be missing, in which case that field is written as null; opening the
        // screen without a "uid" argument, for example, stores "uid" as null.
        val uid = arguments?.getString("uid")
        val reportId = arguments?.getString("item_id")
        val reportFrom = arguments?.getString("report_from")

        // Only the category name, not its number, is stored as "type", and "created" is the
        // device's current time when the report is sent.
        val reportCollection = Firebase.firestore.collection("ugc_report")
        // add creates a document with a generated id and runs asynchronously, so the view swap
        // below happens before this listener runs, and a failure later undoes that swap.
        reportCollection.add(
            mapOf(
                "uid" to uid,
                "item_id" to reportId,
                "report_from" to reportFrom,
                "type" to (selectedItem?.name ?: ""),
                "created" to Date(),
            )
        ).addOnCompleteListener {
            // A failed write brings the form back with the error, so the report is not lost
            // silently.
            if (it.isSuccessful) return@addOnCompleteListener
            // The callback can arrive after the user has left the screen, so it stops when the
            // view is already gone instead of calling requireView.
            val root = view ?: return@addOnCompleteListener
            ViewUtils.show(root.findViewById<ConstraintLayout>(R.id.layout_input))
            ViewUtils.hide(root.findViewById<LinearLayout>(R.id.layout_success_message))
            ViewUtils.hide(root.findViewById<TextView>(R.id.text_view_ok))
            showMessage(it.exception?.localizedMessage ?: "Report could not be sent")
        }

        // Swap the input form for the success message.
        ViewUtils.hide(requireView().findViewById<ConstraintLayout>(R.id.layout_input))
        ViewUtils.show(requireView().findViewById<LinearLayout>(R.id.layout_success_message))
        ViewUtils.show(requireView().findViewById<TextView>(R.id.text_view_ok))
    }

    /**
     * Called by the picker sheet when a row is tapped; the sheet is dismissed for any tap, but
     * selectedItem and the detail texts change only when the extra model is a ReportItemModel, so
     * other payloads leave the earlier selection in place.
     */
    override fun onItemClick(
        parent: Any?,
        position: Int?,
        extraModel: Any?,
        viewType: Int
    ) {
        reportDialog?.dismiss()
        if (extraModel != null && extraModel is ReportItemModel) {
            this.selectedItem = extraModel
            requireView().findViewById<TextView>(R.id.text_view_title2).text = extraModel.name
            requireView().findViewById<TextView>(R.id.text_view_description).text =
                extraModel.message
        }
    }

    /**
     * The back arrow and the OK text shown after submission both navigate up; unlisted ids and a
     * null view fall through and do nothing.
     */
    override fun onClick(v: View?) {
        val viewId = v?.id
        when (viewId) {
            R.id.image_view_back -> {
                findNavController().navigateUp()
                return
            }

            R.id.btn_report_type -> {
                showReportDialog()
                return
            }

            R.id.btn_submit -> {
                submitReport()
                return
            }

            R.id.text_view_ok -> {
                findNavController().navigateUp()
                return
            }
        }
    }
}
