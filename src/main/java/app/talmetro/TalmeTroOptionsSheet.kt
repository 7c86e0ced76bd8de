package app.talmetro

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import app.base.BaseBottomSheet
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel

/**
 * Options of one collection on its detail screen. The owner gets rename, add items, public state,
 * share and delete; anyone else gets share and report.
 */
class TalmeTroOptionsSheet : BaseBottomSheet(), View.OnClickListener {

    private var collection: TalmeTroModel? = null

    override fun getLayoutResId(): Int = R.layout.bottom_sheet_mod_collection_options

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.text_view_name).text = collection?.name
        view.findViewById<ImageView>(R.id.image_view_close).setOnClickListener { dismiss() }
        // A collection without a creator is a local one of this user.
        val own = collection?.createdBy == null || collection?.createdBy?.id == CategoryRepository.getInstance().user?.id
        for (id in listOf(R.id.option_rename, R.id.option_add_item, R.id.option_public_state, R.id.option_delete)) {
            view.findViewById<RelativeLayout>(id).setOnClickListener(this)
            if (!own) ViewUtils.hide(view.findViewById(id))
        }
        view.findViewById<RelativeLayout>(R.id.option_share).setOnClickListener(this)
        view.findViewById<RelativeLayout>(R.id.option_report).setOnClickListener(this)
        if (own) ViewUtils.hide(view.findViewById(R.id.option_report))
        view.findViewById<TextView>(R.id.text_view_public_state).setText(
            if (collection?.hasPublic == true) R.string.ms_collection_change_public_state_2_secret
            else R.string.ms_collection_change_public_state_2_open
        )
    }

    /** The collection is kept before showing, so setupViews can fill the sheet from it. */
    fun show(manager: FragmentManager, collection: TalmeTroModel) {
        this.collection = collection
        super.show(manager, null)
    }

    override fun onClick(v: View?) {
        // Like ModFileOwnerSheet: the option's view id goes in the second argument.
        listener?.onItemClick(null, v?.id, null)
    }

    companion object {
        fun newInstance(listener: ItemClickListener): TalmeTroOptionsSheet {
            val sheet = TalmeTroOptionsSheet()
            sheet.listener = listener
            return sheet
        }
    }
}
