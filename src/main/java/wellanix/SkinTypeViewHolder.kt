/*
 * RecyclerView row that shows a SkinCategory's label and makes it bold when it equals the
 * currently selected category. bind sets the label and the weight, then remembers the category.
 * Tapping the row sends that remembered category to the ItemClickListener, with no tag.
 */
package wellanix

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.callbacks.ItemClickListener
import app.skin.ui.SkinCategory
import com.cytetra.mcpe.craftmaster.R
import androidx.recyclerview.widget.RecyclerView

class SkinTypeViewHolder(parent: View, onItemClickListener: ItemClickListener) : RecyclerView.ViewHolder(parent) {

    /**
     * Category from the last bind; null before any bind, so an early tap sends null.
     */
    private var selectedPart: SkinCategory?=null


    init {
        itemView.findViewById<RelativeLayout>(ViewIds.layout_type).setOnClickListener{ onTypeClick(onItemClickListener,it)}
    }

    private fun onTypeClick(onItemClickListener: ItemClickListener,view:View) {
        onItemClickListener.onItemClick(item = selectedPart)
    }

    fun bind(part: SkinCategory,currentSelectedPart: SkinCategory?) {
        // Labels are fixed English strings. A category not listed here falls into the empty else
        // branch and keeps whatever text the recycled view last showed. For example, a row reused
        // from Hat would still read Hat.
        when (part){
            SkinCategory.skin -> itemView.findViewById<TextView>(ViewIds.text_type_name).setText("Skin")
            SkinCategory.eyes -> itemView.findViewById<TextView>(ViewIds.text_type_name).setText("Eyes")
            SkinCategory.mouth -> itemView.findViewById<TextView>(ViewIds.text_type_name).setText("Mouth")
            SkinCategory.hair -> itemView.findViewById<TextView>(ViewIds.text_type_name).setText("Hair")
            SkinCategory.glasses -> itemView.findViewById<TextView>(ViewIds.text_type_name).setText("Glasses")
            SkinCategory.hat -> itemView.findViewById<TextView>(ViewIds.text_type_name).setText("Hat")
            SkinCategory.jacket -> itemView.findViewById<TextView>(ViewIds.text_type_name).setText("Jacket")
            SkinCategory.pants -> itemView.findViewById<TextView>(ViewIds.text_type_name).setText("Pants")
            SkinCategory.scarves -> itemView.findViewById<TextView>(ViewIds.text_type_name).setText("Scarves")
            SkinCategory.bags -> itemView.findViewById<TextView>(ViewIds.text_type_name).setText("Bags")
            SkinCategory.swimsuits -> itemView.findViewById<TextView>(ViewIds.text_type_name).setText("Swimsuits")
            SkinCategory.dresses -> itemView.findViewById<TextView>(ViewIds.text_type_name).setText("Dresses")
            SkinCategory.head -> itemView.findViewById<TextView>(ViewIds.text_type_name).setText("Head")
            SkinCategory.camoskin -> itemView.findViewById<TextView>(ViewIds.text_type_name).setText("Camouflage")
            SkinCategory.mobskin -> itemView.findViewById<TextView>(ViewIds.text_type_name).setText("Mob skin")
            SkinCategory.christmas -> itemView.findViewById<TextView>(ViewIds.text_type_name).setText("Christmas")
            SkinCategory.halloweenskin -> itemView.findViewById<TextView>(ViewIds.text_type_name).setText("Halloween")
            SkinCategory.secret1 -> itemView.findViewById<TextView>(ViewIds.text_type_name).setText("Secret")
            SkinCategory.youtubers -> itemView.findViewById<TextView>(ViewIds.text_type_name).setText("Youtubers")
            else -> {}
        }
        // Typeface is set in both branches because rows are recycled; without the NORMAL branch, a
        // row once bound as selected would stay bold. A null typeface makes TextView use its
        // default typeface in the given style.
        if (currentSelectedPart==part){
            itemView.findViewById<TextView>(ViewIds.text_type_name).setTypeface(null, Typeface.BOLD)
        }else{
            itemView.findViewById<TextView>(ViewIds.text_type_name).setTypeface(null,Typeface.NORMAL)

        }

        // Saved for the click handler, which reads it at tap time, not at bind time.
        selectedPart=part
    }

    companion object {


        /**
         * Inflates without attaching to parent, because RecyclerView adds the view itself.
         */
        fun create(parent: ViewGroup,onItemClickListener: ItemClickListener): SkinTypeViewHolder {
            return SkinTypeViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.view_holder_skin_model_type, parent, false),onItemClickListener)
        }

    }

}
