/*
 * Screen for creating a new request: the user picks a category from a CategoryPickerSheet, types a
 * title and description, and submits through RequestCreatorViewModel. The chosen category is held
 * on the view model, while the text is read from the views at submit time and validated in the
 * order category, title, description. The view model's state LiveData drives updateLoadingState,
 * which locks the inputs while loading and swaps the form for a success panel when done. The sheet
 * reports back through onItemClick, and activeDialog tracks the latest sheet so its view cache is
 * cleared when it is replaced or the activity ends.
 */
package com.cytetra.mcpe.craftmaster.screen.requestCreator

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
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.base.BaseActivity
import app.callbacks.ItemClickListener
import app.constants.LoadState
import app.contextutil.ViewUtils
import app.picker.CategoryPickerSheet
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.CategoryModel
import requestcreator.RequestCreatorViewModel

class RequestCreatorActivity : BaseActivity(), View.OnClickListener, ItemClickListener {

    private val viewModel: RequestCreatorViewModel by viewModels<RequestCreatorViewModel>()

    private var activeDialog: CategoryPickerSheet? = null
    /**
     * Filled lazily by findCachedView and kept for the activity's lifetime.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * A missing id returns null and is looked up again on the next call; callers cast the result
     * to a non-null type, so every id they pass must exist in the layout.
     */
    fun findCachedView(id: Int): View? {
        viewCache[id]?.let { return it }
        val view = findViewById<View>(id) ?: return null
        viewCache[id] = view
        return view
    }

    /**
     * LOADING disables the inputs and submit button, swaps the submit label for the spinner and
     * returns early. Any other state, including null, re-enables them, and DONE first shows the
     * success panel.
     */
    private fun updateLoadingState(loadState: LoadState?) {
        if (loadState == LoadState.LOADING) {
            (findCachedView(ViewIds.text_view_request_type) as TextView).isEnabled = false
            (findCachedView(ViewIds.btn_submit) as RelativeLayout).isEnabled = false
            (findCachedView(ViewIds.edit_text_title) as EditText).isEnabled = false
            (findCachedView(ViewIds.edit_text_description) as EditText).isEnabled = false
            ViewUtils.show(findCachedView(ViewIds.progress_bar) as ProgressBar)
            ViewUtils.hide(findCachedView(ViewIds.text_view_submit) as TextView)
            return
        }

        if (loadState == LoadState.DONE) {
            showSuccess()
        }

        (findCachedView(ViewIds.text_view_request_type) as TextView).isEnabled = true
        (findCachedView(ViewIds.btn_submit) as RelativeLayout).isEnabled = true
        (findCachedView(ViewIds.edit_text_title) as EditText).isEnabled = true
        (findCachedView(ViewIds.edit_text_description) as EditText).isEnabled = true
        ViewUtils.hide(findCachedView(ViewIds.progress_bar) as ProgressBar)
        ViewUtils.show(findCachedView(ViewIds.text_view_submit) as TextView)
    }

    override fun observeData() {
        // Using the activity as owner ties state updates to its lifecycle.
        viewModel.state.observe(this) { updateLoadingState(it) }
    }

    /**
     * Routes the back, type, submit and OK clicks to onClick and tints the indeterminate spinner
     * white with a multiply color filter.
     */
    override fun initView(savedInstanceState: Bundle?) {
        (findCachedView(ViewIds.image_view_back) as ImageView).setOnClickListener(this)
        (findCachedView(ViewIds.text_view_title) as TextView).text = getString(R.string.title_new_request)
        (findCachedView(ViewIds.text_view_request_type) as TextView).setOnClickListener(this)
        (findCachedView(ViewIds.btn_submit) as RelativeLayout).setOnClickListener(this)
        (findCachedView(ViewIds.text_view_ok) as TextView).setOnClickListener(this)

        (findCachedView(ViewIds.progress_bar) as ProgressBar).indeterminateDrawable?.setColorFilter(
            ContextCompat.getColor(this, R.color.white_color), PorterDuff.Mode.MULTIPLY,
        )
    }



    override fun getLayoutId() = R.layout.activity_request_creator

    override fun onClick(v: View?) {
        when (v?.id) {
            // The OK button appears only with the success panel, and like back it leaves the
            // screen.
            R.id.text_view_ok, R.id.image_view_back -> onBackPressed()
            R.id.text_view_request_type -> showTypePicker()
            R.id.btn_submit -> submitRequest()
        }
    }

    private fun showSuccess() {
        FirebaseTracker.logItemEvent("request_add_new_success")
        ViewUtils.hide(findCachedView(ViewIds.layout_input) as ScrollView)
        ViewUtils.show(findCachedView(ViewIds.layout_success_message) as LinearLayout)
        ViewUtils.show(findCachedView(ViewIds.text_view_ok) as TextView)
    }

    private fun showTypePicker() {
        FirebaseTracker.logItemEvent("request_add_new_type_pr")
        // The earlier sheet's cache is cleared and its reference dropped before a new sheet is
        // created, so activeDialog points at the newest sheet.
        activeDialog?.clearViewCache()
        activeDialog = null
        val picker = CategoryPickerSheet.newInstance(this)
        activeDialog = picker
        picker.show(supportFragmentManager, null)
    }

    private fun submitRequest() {
        FirebaseTracker.logItemEvent("request_add_new_submit")
        // The first failing check logs its own event, shows an alert and stops, so at most one
        // message appears per tap.
        val category = viewModel.category
        if (category == null) {
            FirebaseTracker.logItemEvent("request_add_new_empty_type")
            val msg = getString(R.string.error_not_select_request_type)
            showAlertMessage(msg)
            return
        }
        val title = (findCachedView(ViewIds.edit_text_title) as EditText).text
        // isBlank rejects whitespace-only input; for example, three spaces count as empty.
        if (title == null || title.isBlank()) {
            FirebaseTracker.logItemEvent("request_add_new_empty_title")
            val msg = getString(R.string.error_empty_request_title)
            showAlertMessage(msg)
            return
        }

        val description = (findCachedView(ViewIds.edit_text_description) as EditText).text
        if (description == null || description.isBlank()) {
            FirebaseTracker.logItemEvent("request_add_new_empty_desc")
            val msg = getString(R.string.error_empty_request_describes)
            showAlertMessage(msg)
            return
        }

        // Title and description are read again and passed as plain strings; the category is
        // already held on the view model.
        viewModel.createRequest(
            (findCachedView(ViewIds.edit_text_title) as EditText).text.toString(),
            (findCachedView(ViewIds.edit_text_description) as EditText).text.toString(),
        )
        // The keyboard is hidden through whichever view has focus; with no focused view nothing
        // happens.
        currentFocus?.let { ViewUtils.hideKeyboard(it) }
    }

    /**
     * Any click from the sheet closes it. Only a CategoryModel item changes the selection: it is
     * stored on the view model for submitRequest and its name is shown in dark text.
     */
    override fun onItemClick(v: Any?, viewId: Int?, item: Any?, position: Int) {
        activeDialog?.dismiss()
        activeDialog?.clearViewCache()
        activeDialog = null
        if (item is CategoryModel) {
            FirebaseTracker.logItemEvent("request_add_new_type_selected", itemValue = item.name)
            viewModel.category = item
            (findCachedView(ViewIds.text_view_request_type) as TextView).text = item.name
            (findCachedView(ViewIds.text_view_request_type) as TextView).setTextColor(ContextCompat.getColor(this, R.color.text_dark))
        }
    }

    override fun onDestroy() {
        // Clears the sheet's cached views before the activity is destroyed.
        activeDialog?.clearViewCache()
        activeDialog = null
        super.onDestroy()
    }
}
