/*
 * Shows a detail item's comment, like and download counts, and forwards taps on four action areas
 * to a listener. Each tap is reported as section code 3 together with the tapped view's id.
 */
package app.detail.holder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import app.contextutil.formatCount
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import kotlinx.android.synthetic.main.view_holder_mod_detail_statistic_section.view.*

class LorroZoStatisticViewHolder(
    parent: View,
    val onItemClickListener: ItemClickListener
) : RecyclerView.ViewHolder(parent), View.OnClickListener {

    // Set at the end of every `bind`. Nothing in this class reads it.
    var item: ModItemModel?=null

    init {
        // All four action views share this holder as their click listener, and `onClick` tells
        // them apart only by view id.
        listOf(R.id.layout_brief_like, R.id.layout_brief_bookmark, R.id.layout_brief_share, R.id.layout_report)
            .forEach { itemView.findViewById<View>(it).setOnClickListener(this) }
    }

    fun bind(_item: ModItemModel) {
        val strComment = formatCount(_item.commentNum, "0")
        // The text is set only when the formatted count changed, so a rebind with the same numbers
        // leaves the view alone.
        if ((itemView.text_comment).text != strComment) {
            (itemView.text_comment).text = strComment
        }

        val strLike = formatCount(_item.likeNum, "0")
        if ((itemView.text_like).text != strLike) {
            (itemView.text_like).text = strLike
        }

        val strDownload = formatCount(_item.downloadNum, "0")
        if ((itemView.text_download).text != strDownload) {
            (itemView.text_download).text = strDownload
        }

        item = _item
    }

    override fun onClick(v: View?) {
        // `v?.id` gives the listener a null id if no view is passed.
        onItemClickListener.onItemClick(3, v?.id)
    }

    companion object {

        fun create(parent: ViewGroup, onItemClickListener: ItemClickListener): LorroZoStatisticViewHolder{
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_mod_detail_statistic_section, parent, false)
            return LorroZoStatisticViewHolder(view, onItemClickListener)
        }

    }
}
