/*
 * Shows a collection's description, with a hint text when it is blank. It also shows an edit
 * button only when the collection's creator is the current user; tapping that button reports code
 * 4 and the button's id to the shared listener.
 */
package app.collection.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.repository.CategoryRepository
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import app.callbacks.ItemClickListener

class DescriptionViewHolder(parent: View, val onItemClickListener: ItemClickListener) :
    RecyclerView.ViewHolder(parent) {

    companion object Factory {
        fun create(parent: ViewGroup, onItemClickListener: ItemClickListener): DescriptionViewHolder {
            val convertView = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_collection_detail_description, parent, false)
            return DescriptionViewHolder(convertView, onItemClickListener)
        }
    }

    init {
        itemView.findViewById<LinearLayout>(ViewIds.btn_edit_collection_description).setOnClickListener {
            onEditClick(it)
        }
    }

    private fun onEditClick(view: View) {
        onItemClickListener.onItemClick(4, view.id)
    }

    /**
     * A null description is set as-is, so the text view shows nothing and the hint below becomes
     * visible.
     */
    fun bindDescription(description: String?, createdBy: UserModel?) {
        itemView.findViewById<TextView>(ViewIds.text_view_collection_description).text = description
        // show hint when description is blank
        if (description.isNullOrBlank()) {
            itemView.findViewById<TextView>(ViewIds.text_view_collection_empty_description).show()
        } else {
            itemView.findViewById<TextView>(ViewIds.text_view_collection_empty_description).hide()
        }

        // Both ids are compared as nullable values. Creator id 7 with user id 7 shows the button,
        // and a missing user (null against 7) hides it. When both ids are null they count as
        // equal, so the button shows.
        if (createdBy?.id != CategoryRepository.getInstance()?.user?.id) {
            itemView.findViewById<LinearLayout>(ViewIds.btn_edit_collection_description).hide()
        } else {
            itemView.findViewById<LinearLayout>(ViewIds.btn_edit_collection_description).show()
        }
    }
}
