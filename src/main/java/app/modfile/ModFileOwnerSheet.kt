/*
 * Bottom sheet that shows a mod file's name with rename, delete and edit-description options. Each
 * option tap is forwarded to a listener as the id of the clicked view, and the close icon
 * dismisses the sheet directly. Build it through create, so the listener is set, and show it
 * through show(manager, item). That call stores the name before the view exists, so onViewCreated
 * can put it into the title.
 */
package app.modfile

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.base.BaseBottomSheet
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemEntity

class ModFileOwnerSheet : BaseBottomSheet(), View.OnClickListener {

    /**
     * Null until show is called; a null item also leaves it null.
     */
    private var itemName: String? = null

    override fun getLayoutResId(): Int = R.layout.bottom_sheet_mod_file_owner_options

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        view.findViewById<TextView>(ViewIds.text_view_name).text = itemName
        view.findViewById<ImageView>(ViewIds.image_view_close).setOnClickListener { dismiss() }
        view.findViewById<RelativeLayout>(ViewIds.option_rename).setOnClickListener(this)
        view.findViewById<RelativeLayout>(ViewIds.option_delete).setOnClickListener(this)
        view.findViewById<RelativeLayout>(ViewIds.option_edit_description).setOnClickListener(this)

        // Only the rename and delete rows get the ripple effect; edit-description has a click
        // listener but no ripple.
        ViewUtils.applyRipple(view.findViewById<RelativeLayout>(ViewIds.option_rename))
        ViewUtils.applyRipple(view.findViewById<RelativeLayout>(ViewIds.option_delete))

    }


    fun show(manager: FragmentManager, item: ModItemEntity?) {
        // This is read later in onViewCreated, so it must be set before super.show creates the
        // view.
        this.itemName = item?.name
        super.show(manager, null)
    }

    override fun onClick(v: View?) {
        // The view id is passed in the position slot, so the receiver tells rename, delete and
        // edit-description apart by that id; a null listener ignores the tap.
        listener?.onItemClick(null, v?.id, null)
    }

    companion object {
        fun create(_listener: ItemClickListener): ModFileOwnerSheet {
            val sheet = ModFileOwnerSheet()
            sheet.listener = _listener
            return sheet
        }
    }

}
