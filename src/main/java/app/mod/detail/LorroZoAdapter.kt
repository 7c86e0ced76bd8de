/*
 * Shows the detail screen for one ModItemModel as a fixed list of eight sections, one row of the
 * outer RecyclerView per section. setMod supplies the mod, and the list has no rows until it is
 * non-null. setComments and setModList may be called earlier: their data is kept and shown once
 * the rows exist. setMod redraws every row, while the other two setters refresh only their own
 * row. The related row's inner list keeps its scroll position across recycling through
 * layoutState.
 */
package app.mod.detail

import android.os.Parcelable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import app.callbacks.TalmeTroActions
import app.detail.holder.CommentSectionHolder
import app.detail.holder.DescriptionHolder
import app.detail.holder.ImageSectionViewHolder
import app.detail.holder.InstallButtonsViewHolder
import app.detail.holder.LorroZoRelatedViewHolder
import app.lorrozo.SkinSectionHolder
import app.detail.holder.LorroZoStatisticViewHolder
import app.detail.holder.LorroZoTopViewHolder
import app.detail.holder.RateSectionViewHolder
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.norvatra.NorvaTraBuilder
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel

class LorroZoAdapter(
        private val glideRequests: GlideRequests,
        private val onItemClickListener: ItemClickListener,
        private val onItemInstallBtnClickListener: TalmeTroActions
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * While null, getItemCount returns 0, so no section is bound.
     */
    var mod: ModItemModel? = null
    private val modList = mutableListOf<ModItemModel>()
    private val comments: MutableList<CommentModel> = mutableListOf()
    private var descriptionLines: Int = 0
    private var expanded: Boolean = false
    /**
     * Scroll state of the related section's inner list, captured in saveLayoutState.
     */
    private var layoutState: Parcelable? = null

    // Sections in display order
    private val items = arrayListOf(
            TYPE_TOP,
            TYPE_IMAGE,
            TYPE_STATISTIC,
            TYPE_INSTALL_BUTTONS,
            TYPE_Description,
            TYPE_RATE,
            TYPE_COMMENTS,
            TYPE_RELATED
    )

    /**
     * If the view has no item_list child, layoutState keeps its old value; a child without a
     * layout manager sets it to null.
     */
    fun saveLayoutState(holder: RecyclerView.ViewHolder) {
        val recyclerView = holder.itemView.findViewById<RecyclerView>(R.id.item_list)
        recyclerView?.also {
            layoutState = it.layoutManager?.onSaveInstanceState()
        }
    }


    /**
     * A null or empty list is ignored and the old comments stay. Otherwise the list is copied in
     * and only the comments row, index 6 in items, is refreshed.
     */
    fun setComments(comments: List<CommentModel>?) {
        if (comments.isNullOrEmpty()) {
            return
        }

        this.comments.clear()
        this.comments.addAll(comments)
        notifyItemChanged(items.indexOf(TYPE_COMMENTS))
    }

    /**
     * expanded and lines are stored before the equality check. A call with the same mod therefore
     * changes them without a redraw, and they take effect at the next bind of the description row.
     * A different mod, null included, replaces the old one and redraws every row.
     */
    fun setMod(item: ModItemModel?, expanded: Boolean, lines: Int) {
        this.expanded = expanded
        this.descriptionLines = lines
        if (mod != null && mod == item) {
            return
        }

        mod = item
        notifyDataSetChanged()
    }

    /**
     * Null or empty is ignored; otherwise the related row, index 7, is refreshed.
     */
    fun setModList(list: List<ModItemModel>?) {
        if (list.isNullOrEmpty()) {
            return
        }

        modList.clear()
        modList.addAll(list)
        notifyItemChanged(items.indexOf(TYPE_RELATED))
    }


    override fun getItemCount(): Int {
        return if (mod == null) {
            0
        } else items.size
    }

    /**
     * Positions map straight onto items, except that the image slot becomes the skin type when
     * mod's catId is 3. For example, position 1 gives 2, or 8 for such a mod, and
     * onCreateViewHolder then builds a SkinSectionHolder there.
     */
    override fun getItemViewType(position: Int): Int {
        var type = items[position]

        if (type == TYPE_IMAGE && mod?.catId == 3) {
            type = TYPE_IMAGE_SKIN
        }

        return type
    }

    /**
     * Dispatches on the holder's class, not on position, so each holder gets its own part of mod
     * or of the stored lists.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is LorroZoTopViewHolder -> {
                holder.bind(mod!!)
            }

            is ImageSectionViewHolder -> {
                holder.setImages(mod!!.imageFiles)
            }

            is LorroZoStatisticViewHolder -> holder.bind(mod!!)

            is DescriptionHolder -> holder.bindDescription(mod!!.description, mod!!.versions, mod!!.isDescriptionMarkdown, expanded, descriptionLines)

            is LorroZoRelatedViewHolder -> holder.bind(modList, layoutState)

            is SkinSectionHolder -> {

                // The single file field is preferred, then the first entry of files; with neither
                // present, no image is loaded.
                var path = mod!!.file
                if (path.isNullOrBlank()) {
                    val files = mod!!.files
                    if (!files.isNullOrEmpty()) {
                        path = files.first().path
                    }
                }
                if (!path.isNullOrBlank()) {
                    val file = NorvaTraBuilder.resolvePath(path!!)
                    holder.loadImage(file)
                }

            }

            is CommentSectionHolder -> holder.bindComments(comments)

            is InstallButtonsViewHolder -> holder.bind(mod!!)

            is RateSectionViewHolder -> holder.bindRating(mod!!)
        }
    }

    /**
     * Any type not listed falls back to the top holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_TOP -> LorroZoTopViewHolder.create(parent)
            TYPE_STATISTIC -> LorroZoStatisticViewHolder.create(parent, onItemClickListener)
            TYPE_COMMENTS -> CommentSectionHolder.creator.create(parent, glideRequests, onItemClickListener)
            TYPE_IMAGE -> ImageSectionViewHolder.create(parent, glideRequests, onItemClickListener)
            TYPE_IMAGE_SKIN -> SkinSectionHolder.create(parent, glideRequests, onItemClickListener)
            TYPE_Description -> DescriptionHolder.creator.create(parent, onItemClickListener)
            TYPE_RELATED -> LorroZoRelatedViewHolder.create(parent, glideRequests, onItemClickListener)
            TYPE_INSTALL_BUTTONS -> InstallButtonsViewHolder.create(parent, onItemInstallBtnClickListener)
            TYPE_RATE -> RateSectionViewHolder.create(parent, onItemClickListener)
            else -> LorroZoTopViewHolder.create(parent)
        }

    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // Saved on recycle and passed back in LorroZoRelatedViewHolder.bind.
        if (holder is LorroZoRelatedViewHolder) {
            saveLayoutState(holder)
        }
    }

    /**
     * TYPE_IMAGE_SKIN never appears in items and enters only through getItemViewType.
     */
    companion object {
        private const val TYPE_TOP = 1
        private const val TYPE_IMAGE = 2
        private const val TYPE_STATISTIC = 3
        private const val TYPE_Description = 4
        private const val TYPE_COMMENTS = 5
        private const val TYPE_RELATED = 6
        private const val TYPE_INSTALL_BUTTONS = 7
        private const val TYPE_IMAGE_SKIN = 8
        private const val TYPE_RATE = 9
    }

}
