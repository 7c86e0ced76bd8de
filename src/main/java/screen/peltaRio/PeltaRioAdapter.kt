/*
 * Drives a skin detail screen as a fixed list of seven sections, and each section id in items also
 * serves as its view type. Nothing is shown until setSkin supplies a skin. After that, every
 * section binds from that skin, while setComments and setRelatedSkins fill their own lists and
 * refresh only their own row. The preview row switches to a 3D holder when the skin has files. The
 * related row's scroll state is saved when its holder is recycled and handed back when it is bound
 * again.
 */
package screen.peltaRio

import android.os.Parcelable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ItemClickListener
import app.callbacks.TalmeTroActions
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.detail.holder.CommentSectionHolder
import app.detail.holder.DescriptionHolder
import app.detail.holder.ImageSectionViewHolder
import app.lorrozo.InstallButtonsHolder
import app.lorrozo.RelatedSectionHolder
import app.lorrozo.SkinSectionHolder
import app.lorrozo.StatisticSectionHolder
import app.lorrozo.TopSectionHolder
import app.norvatra.NorvaTraBuilder
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.CommentModel
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import com.cytetra.mcpe.craftmaster.repository.model.files
import com.cytetra.mcpe.craftmaster.repository.model.previewImage

class PeltaRioAdapter(
    private val glideRequests: GlideRequests,
    private val onItemClickListener: ItemClickListener,
    private val onItemInstallBtnClickListener: TalmeTroActions
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var skin: SkinItemModel? = null
    private var installed = false
    /**
     * Scroll state of the related list's layout manager, captured on recycle and passed to
     * RelatedSectionHolder on bind.
     */
    private var layoutState: Parcelable? = null

    /**
     * Section order on screen runs from TOP at position 0 to RELATED at position 6, which differs
     * from the numeric order of the ids.
     */
    private val items = arrayListOf(
        TOP,
        PREVIEW,
        STATISTIC,
        INSTALL_BUTTON,
        DESCRIPTION,
        COMMENT,
        RELATED
    )
    private val relatedSkins = arrayListOf<SkinItemModel>()
    private val comments = arrayListOf<CommentModel>()
    private var selectedIndex = 0

    fun saveLayoutState(holder: RecyclerView.ViewHolder) {
        // When the holder has no R.id.relatedList, the previously saved state is kept.
        val related = holder.itemView.findViewById<RecyclerView>(R.id.relatedList)
        related?.let {
            layoutState = it.layoutManager?.onSaveInstanceState()
        }
    }

    fun setComments(list: List<CommentModel>?) {
        // A null or empty list is ignored, so earlier comments stay shown.
        if (list.isNullOrEmpty()) return
        this.comments.clear()
        comments.addAll(list)
        // COMMENT sits at position 5, so only that row is rebound.
        notifyItemChanged(items.indexOf(COMMENT))
    }

    fun setRelatedSkins(list: List<SkinItemModel>?) {
        if (list.isNullOrEmpty()) return
        this.relatedSkins.clear()
        relatedSkins.addAll(list)
        notifyItemChanged(items.indexOf(RELATED))
    }

    fun setSkin(skin: SkinItemModel?, installed: Boolean, selectedVersionIndex: Int) {
        this.installed = installed
        this.selectedIndex = selectedVersionIndex
        // The installed flag and version index are stored first. With an unchanged non-null skin
        // nothing is redrawn, so they only take effect on a later bind.
        if (this.skin != null && this.skin == skin) return
        this.skin = skin
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // There are zero rows while no skin is set, so the skin!! reads below cannot run before
        // setSkin.
        return if (skin == null) 0 else items.size
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return if (item == PREVIEW) {
            val textures = skin!!.files()
            // For example, a skin whose files() has entries gets VIEW_ON_3D at position 1, and a
            // skin with none keeps PREVIEW.
            if (textures.isNullOrEmpty()) item else VIEW_ON_3D
        } else {
            item
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ImageSectionViewHolder) {
            holder.setImages(arrayListOf(skin!!.previewImage()))
        } else if (holder is SkinSectionHolder) {
            // The main file wins. Only when it is null or blank is the first entry of files used,
            // and when neither exists no image is loaded.
            var path: String? = skin!!.file
            // fall back to the first attached file when no main file is set
            if (path.isNullOrBlank()) {
                if (skin!!.files.isNullOrEmpty().not()) {
                    path = skin!!.files!!.first().path
                }
            }
            if (!path.isNullOrBlank()) {
                val url = NorvaTraBuilder.resolvePath(path)
                holder.loadImage(url)
            }
        } else if (holder is TopSectionHolder) {
            holder.bindSkin(skin!!)
        } else if (holder is StatisticSectionHolder) {
            holder.bindSkin(skin!!)
        } else if (holder is InstallButtonsHolder) {
            holder.bindSkin(skin!!)
        } else if (holder is DescriptionHolder) {
            holder.bindDescription(skin!!.description, skin!!.versions, skin!!.isDescriptionMarkdown, installed, selectedIndex)
        } else if (holder is CommentSectionHolder) {
            holder.bindComments(comments)
        } else if (holder is RelatedSectionHolder) {
            // Passing the saved state lets the related list reopen at its earlier scroll position.
            holder.bindItems(relatedSkins, layoutState)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TOP -> TopSectionHolder.create(parent)
            PREVIEW -> ImageSectionViewHolder.create(parent, glideRequests, onItemClickListener)
            VIEW_ON_3D -> SkinSectionHolder.create(parent, glideRequests, onItemClickListener)
            INSTALL_BUTTON -> InstallButtonsHolder.create(parent, onItemInstallBtnClickListener)
            STATISTIC -> StatisticSectionHolder.create(parent, onItemClickListener)
            DESCRIPTION -> DescriptionHolder.creator.create(parent, onItemClickListener)
            COMMENT -> CommentSectionHolder.creator.create(parent, glideRequests, onItemClickListener)
            RELATED -> RelatedSectionHolder.create(parent, glideRequests, onItemClickListener)
            else -> TopSectionHolder.create(parent)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // Only the related section has state to keep, and it must be read before the holder is
        // reused for another bind.
        if (holder is RelatedSectionHolder) {
            saveLayoutState(holder)
        }
    }

    companion object {
        /**
         * These ids serve both as entries of items and as view types. VIEW_ON_3D is never in items
         * and only comes from getItemViewType.
         */
        private const val TOP = 1
        private const val PREVIEW = 2
        private const val STATISTIC = 3
        private const val DESCRIPTION = 4
        private const val COMMENT = 5
        private const val RELATED = 6
        private const val INSTALL_BUTTON = 7
        private const val VIEW_ON_3D = 8
    }
}
