/*
 * Shows a comma-separated tag string as disabled chips in a RecyclerView row, with a placeholder
 * label when no usable tag remains. An edit button is shown only when the given user's id equals
 * the repository's current user id. Holders come from create, which inflates the row layout. init
 * wires the edit click once, and bind rebuilds visibility and chips every time a row is bound.
 */
package app.collection.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils.hide
import app.contextutil.ViewUtils.show
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

/**
 * Collection tags.
 */
class CollectionTagsViewHolder(
        parent: View,
        private val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent) {

    init {
        // The listener is set once per holder, not in bind, so rebinding a recycled row never
        // stacks listeners; clicks go through onEditClick.
        itemView.findViewById<LinearLayout>(ViewIds.btn_edit).setOnClickListener(this::onEditClick)
    }

    fun bind(detail: String?, user: UserModel?) {
        // Both ids are read with safe calls, so a null user together with a missing repository
        // user gives null on both sides and the button is shown.
        if (user?.id != CategoryRepository.getInstance()?.user?.id) {
            itemView.findViewById<LinearLayout>(ViewIds.btn_edit).hide()
        } else {
            itemView.findViewById<LinearLayout>(ViewIds.btn_edit).show()
        }

        val tags = detail?.split(",")
        // Chips are cleared before the empty check, so a recycled row never keeps the previous
        // row's tags.
        itemView.findViewById<ChipGroup>(ViewIds.chip_group_tags)
                .removeAllViews()

        // A null detail, or one made only of commas and blanks such as " , ", shows the empty
        // label and adds no chips.
        if (tags === null || tags.all { it.isBlank() }) {
            itemView.findViewById<TextView>(ViewIds.text_view_empty)
                    .show()
            return
        }

        itemView.findViewById<TextView>(ViewIds.text_view_empty).hide()

        for (tag: String in tags) {
            // Example: ",x" splits into "" and "x"; the empty piece is skipped, and a kept tag
            // shows untrimmed, so " b" keeps its space.
            if (tag.trim().isBlank()) {
                continue
            }

            val chip = Chip(itemView.findViewById<ChipGroup>(ViewIds.chip_group_tags).context)
            chip.setPadding(0, 0, 0, 0)
            chip.text = tag
            chip.setChipBackgroundColorResource(R.color.app_background_second)
            chip.setTextAppearanceResource(R.style.chipTextAppearance)
            // Disabled so the chips are display-only and take no taps.
            chip.isEnabled = false
            itemView.findViewById<ChipGroup>(ViewIds.chip_group_tags)
                    .addView(chip)
        }
    }

    private fun onEditClick(v: View) {
        // Sends the fixed code 7 and the clicked view's id to the shared listener; no adapter
        // position is passed.
        onItemClickListener.onItemClick(
                7,
                v.id
        )
    }

    companion object {
        fun create(
                parent: ViewGroup,
                onItemClickListener: ItemClickListener
        ): CollectionTagsViewHolder {
            val parentView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.view_holder_collection_detail_tags, parent, false)
            return CollectionTagsViewHolder(parentView, onItemClickListener)
        }
    }
}
