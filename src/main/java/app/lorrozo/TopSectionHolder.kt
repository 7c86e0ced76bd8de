/*
 * Fills the title row of a skin detail screen with the skin's name, a fixed "Skin" type label and
 * the skins icon tinted with text_dark_80 in multiply mode, then keeps the bound skin in skinItem.
 * create inflates the row without attaching it to the parent and leaves that to RecyclerView.
 */
package app.lorrozo

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import kotlinx.android.synthetic.main.view_holder_skin_detail_top_section.view.*

class TopSectionHolder(parent: View) : RecyclerView.ViewHolder(parent) {
    var skinItem: SkinItemModel? = null

    fun bindSkin(_item: SkinItemModel) {
        itemView.nameText.text = _item.name
        itemView.typeText.text = "Skin"
        itemView.typeIcon.setImageDrawable(
            ContextCompat.getDrawable(
                itemView.context,
                R.drawable.ic_skins
            )
        )
        itemView.typeIcon.setColorFilter(
            ContextCompat.getColor(
                itemView.context,
                R.color.text_dark_80
            ), PorterDuff.Mode.MULTIPLY
        )

        // Stored only after the views are filled; nothing in this holder reads it back.
        skinItem = _item
    }

    companion object {
        fun create(parent: ViewGroup): TopSectionHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_skin_detail_top_section, parent, false)
            return TopSectionHolder(view)
        }
    }
}
