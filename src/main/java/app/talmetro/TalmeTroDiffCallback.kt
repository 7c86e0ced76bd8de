/*
 * Compares two versions of a collection across the fixed detail sections for DiffUtil. Both sides
 * use the same list of view types and every position counts as the same item, so DiffUtil can only
 * report changed sections. Each section's type decides which model fields are compared, and a null
 * model on either side compares as nulls.
 */
package app.talmetro

import androidx.recyclerview.widget.DiffUtil
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.repository.model.cover

class TalmeTroDiffCallback(
        private val items: List<Int>,
        private val oldModel: TalmeTroModel?,
        private val newModel: TalmeTroModel?) : DiffUtil.Callback() {

    /**
     * Always true, with equal list sizes, so no inserts, removes or moves are ever produced.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = true

    override fun getOldListSize(): Int {
        return items.size
    }

    override fun getNewListSize(): Int {
        return items.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Types without a case, such as the comment row, always compare equal, so a model change
        // never rebinds them; comments refresh through setComments.
        return when (items[newItemPosition]) {
            ITEM_NAME -> oldModel?.name == newModel?.name
            ITEM_COVER -> oldModel?.cover() ==  newModel?.cover()
            // The statistics row is rebound when visibility, like state, any counter or the item
            // count changes.
            ITEM_STATISTIC -> oldModel?.hasPublic == newModel?.hasPublic
                    && oldModel?.liked == newModel?.liked
                    && oldModel?.likeNum == newModel?.likeNum
                    && oldModel?.shareNum == newModel?.shareNum
                    && oldModel?.getNum == newModel?.getNum
                    && oldModel?.items?.size == newModel?.items?.size
            ITEM_DESCRIPTION -> oldModel?.description == newModel?.description
            // List equality compares items with equals, so any changed item rebinds the assets
            // row.
            ITEM_ASSETS -> oldModel?.items == newModel?.items
            ITEM_ASSETS_TAG -> oldModel?.tags == newModel?.tags
            else -> true
        }
    }
}
