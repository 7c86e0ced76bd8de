/*
 * Shows a bottom sheet of options for a file the user owns. Callers build it with newInstance,
 * which attaches the click listener, and then call showOptions, which stores the file name and
 * shows the sheet. Once the view exists, onViewCreated fills in the name and wires close, rename,
 * share, save-preview and delete. Each option click is passed to the listener by view id.
 */
package skinfile

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentManager
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.base.BaseBottomSheet
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.LocalFileEntity

class SkinFileOwnerOptionsSheet : BaseBottomSheet(), View.OnClickListener {

    /**
     * Filled by showOptions before the sheet is shown and read in onViewCreated; a null file
     * leaves it null.
     */
    private var fileName: String? = null

    @LayoutRes
    override fun getLayoutResId(): Int {
        return R.layout.bottom_sheet_skin_file_owner_options
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(ViewIds.text_file_name).text = fileName
        // Close only dismisses the sheet and never reaches the listener.
        requireView().findViewById<ImageView>(ViewIds.image_close).setOnClickListener { dismiss() }
        requireView().findViewById<RelativeLayout>(ViewIds.option_rename).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(ViewIds.option_share).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(ViewIds.option_save_preview).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(ViewIds.option_delete).setOnClickListener(this)
        // Rename and delete are made visible here. Share and save keep whatever visibility the
        // layout gives them.
        ViewUtils.show(requireView().findViewById<RelativeLayout>(ViewIds.option_rename))
        ViewUtils.show(requireView().findViewById<RelativeLayout>(ViewIds.option_delete))

    }

    fun showOptions(fragmentManager: FragmentManager, file: LocalFileEntity?) {
        this.fileName = file?.name
        show(fragmentManager, null)
    }

    override fun onClick(v: View?) {
        // Every option reports only its view id, so the listener tells rename, share, save and
        // delete apart. A null view passes a null id.
        listener?.onItemClick(position = v?.id)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Attaches the listener to a new sheet; showOptions must follow to set the file name and
         * display it.
         */
        fun newInstance(listener: ItemClickListener): SkinFileOwnerOptionsSheet {
            val sheet = SkinFileOwnerOptionsSheet()
            sheet.listener = listener
            return sheet
        }
    }
}
