/*
 * Wraps another RecyclerView adapter and mixes ad slots into its list. A NativeAdStreamer is built
 * in init and holds the slot layout. This adapter asks it for its item count, view types, original
 * positions and ads. Non-ad holders, binds and view callbacks go to the wrapped adapter with
 * translated positions. An observer on the wrapped adapter updates the streamer's count and
 * re-notifies this adapter, either with mapped ranges or a full refresh. When the streamer reports
 * a loaded ad, that slot is rebound. destroy() unregisters the observer and clears the ads.
 */
package ads

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.norvatra.LogTag
import app.repository.CategoryRepository
import java.lang.ref.WeakReference

/**
 * contextRef, adSettings and adBinder are only handed to the NativeAdStreamer. originalAdapter
 * supplies every non-ad item, holder and view type.
 */
class AdRecyclerAdapter(
    private val contextRef: WeakReference<Context>,
    private val originalAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>,
    private val adSettings: FixedPositions?,
    private val adBinder: NativeAdViewIds
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), OnAdLoadedListener {

    companion object {
        // View id of the frame that hosts an ad inside its slot.
        const val AD_CONTAINER_ID = -101231
    }

    /**
     * Set only between onAttachedToRecyclerView and onDetachedFromRecyclerView. prefetchAdsNearEnd
     * does nothing while it is null.
     */
    private var recyclerView: RecyclerView? = null
    private var dataObserver: RecyclerView.AdapterDataObserver? = null
    /**
     * Assigned once in init and not reassigned in the shown code. The null checks are what make
     * getItemCount return 0 and isAdPosition return false without it.
     */
    private var insertionManager: NativeAdStreamer? = null

    init {
        insertionManager = NativeAdStreamer(contextRef, adSettings, adBinder, this)
        // Seeds the streamer with the wrapped count before the first layout, so getItemCount
        // already reflects the existing items.
        insertionManager!!.setVisibleCount(originalAdapter.itemCount)
        dataObserver = object : RecyclerView.AdapterDataObserver() {
            // Any unspecified change resyncs the count and rebinds everything, since slot
            // positions may all have shifted.
            override fun onChanged() {
                LogTag.log(
                    "--->>> adapterDataObserver: onChanged: " + originalAdapter.itemCount
                )
                if (insertionManager == null) {
                    return
                }
                if (insertionManager != null) {
                    insertionManager!!.setVisibleCount(originalAdapter.itemCount)
                }
                notifyDataSetChanged()
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (insertionManager == null) {
                    return
                }
                if (insertionManager != null) {
                    insertionManager!!.setVisibleCount(originalAdapter.itemCount)
                }
                // Both values come from the streamer after the count update, so they describe the
                // new layout that includes the inserted items.
                val addedAds = insertionManager!!.countVisibleSlots(positionStart, itemCount)
                val mappedPosition = insertionManager!!.indexOfSlot(positionStart)
                LogTag.log(
                    "--->>> adapterDataObserver: onItemRangeInserted: " +
                            positionStart + "/" + itemCount + " > " +
                            mappedPosition + "/" + addedAds + " > " +
                            originalAdapter.itemCount
                )
                // A single inserted item, or a range that does not map one to one, rebinds
                // everything.
                if (itemCount == 1) {
                    notifyDataSetChanged()
                } else if (originalAdapter.itemCount == itemCount) {
                    notifyItemRangeInserted(mappedPosition, addedAds)
                } else if (positionStart == mappedPosition && itemCount == addedAds) {
                    notifyItemRangeInserted(positionStart, itemCount)
                } else {
                    notifyDataSetChanged()
                }
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                if (insertionManager == null) {
                    return
                }
                // The item count is unchanged here, so the existing slot layout is reused to
                // translate the range.
                val mappedPosition = insertionManager!!.indexOfSlot(positionStart)
                val mappedCount = insertionManager!!.countVisibleSlots(positionStart, itemCount)
                LogTag.log(
                    "--->>> adapterDataObserver: onItemRangeChanged: " +
                            positionStart + "/" + itemCount + " > " +
                            mappedPosition + "/" + mappedCount + " > " +
                            originalAdapter.itemCount
                )
                notifyItemRangeChanged(mappedPosition, mappedCount)
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                if (insertionManager == null) {
                    return
                }
                if (insertionManager != null) {
                    insertionManager!!.setVisibleCount(originalAdapter.itemCount)
                }
                // endPosition and mappedPosition only feed the log line. The removal is always
                // answered with a full refresh.
                val endPosition = insertionManager!!.countVisibleSlots(
                    positionStart,
                    this@AdRecyclerAdapter.itemCount
                )
                val mappedPosition = insertionManager!!.indexOfSlot(positionStart)
                LogTag.log(
                    "--->>> adapterDataObserver: notifyItemRangeRemoved: " +
                            positionStart + "/" + this@AdRecyclerAdapter.itemCount + " > " +
                            mappedPosition + "/" + endPosition + " > " +
                            originalAdapter.itemCount
                )
                notifyDataSetChanged()
            }

            // A move can carry items across slot boundaries, so no mapped move is reported and
            // everything rebinds.
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                if (insertionManager == null) {
                    return
                }
                LogTag.log(
                    "--->>> adapterDataObserver: onItemRangeMoved: " + fromPosition +
                            " > " + toPosition + " > " + itemCount + " > "
                            + originalAdapter.itemCount
                )
                notifyDataSetChanged()
            }
        }
        // Registered last, so the streamer exists before any callback can reach it.
        originalAdapter.registerAdapterDataObserver(dataObserver!!)
    }

    /**
     * Checks the current scroll position and starts preloading ads in advance of the user getting
     * close to a slot without ad information.
     */
    fun prefetchAdsNearEnd() {
        // Called from every bind, so it must stay cheap and return early when detached.
        val recyclerView: RecyclerView = this.recyclerView ?: return
        // Check if the last visible item is close to an empty (unloaded) ad slot.
        var lastVisiblePosition = -1
        val layoutManager: RecyclerView.LayoutManager = recyclerView.getLayoutManager() ?: return
        // GridLayoutManager extends LinearLayoutManager, so this first branch already handles
        // grids as well.
        if (layoutManager is LinearLayoutManager) {
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
        } else if (layoutManager is GridLayoutManager) {
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
        }
        // -1 means no visible item or an unsupported layout manager. In both cases nothing is
        // prefetched.
        if (lastVisiblePosition < 0) {
            return
        }
        val emptyAdsBeforeLastVisible = insertionManager?.countPlaceholdersUpTo(
            lastVisiblePosition
        ) ?: 0
        val adsBeforeLastVisible = insertionManager?.countAdsWithContent() ?: 0
        // Skip while the empty slots up to the last visible item are fewer than the ads with content.
        if (emptyAdsBeforeLastVisible < adsBeforeLastVisible) {
            return
        }
        val nextSlot = insertionManager?.findNextAdSlot(
            lastVisiblePosition
        ) ?: 0
        // For example, with lastVisible 10 and nextSlot 12, itemsToNextSlot is 2. Since 2 is below
        // 4, a load is requested. A negative nextSlot never loads.
        val itemsToNextSlot = nextSlot - lastVisiblePosition
        // If there is a next ad slot, it is not too far away and ads are not blocked, request a new
        // ad batch.
        if (nextSlot >= 0 && itemsToNextSlot < 4 && !CategoryRepository.getInstance().adsBlocked) {
            insertionManager?.loadAd()
        }
    }

    /**
     * False when no streamer exists. Otherwise the streamer decides.
     */
    fun isAdPosition(position: Int): Boolean {
        return insertionManager?.isPlaceholder(position) ?: false
    }

    /**
     * dataObserver is always set in init, so this cannot fail on the unwrap. After this call,
     * wrapped adapter changes no longer reach this adapter.
     */
    fun destroy() {
        originalAdapter.unregisterAdapterDataObserver(dataObserver!!)
        insertionManager?.clearAds()
    }

    /**
     * No request is made while the repository reports ads as blocked.
     */
    fun loadAd(adUnitId: String) {
        if (!CategoryRepository.getInstance().adsBlocked) {
            insertionManager?.loadAdUnit(adUnitId)
        }
    }

    /**
     * Calls the base implementation directly, so setHasStableIds below can set this adapter's flag
     * without recursing into itself.
     */
    fun applyStableIds(hasStableIds: Boolean) {
        super.setHasStableIds(hasStableIds)
    }

    override fun getItemCount(): Int {
        return insertionManager?.countSlotsBelowVisible() ?: 0
    }

    /**
     * A slot type from the streamer wins. Positions that map past the wrapped list's end get
     * placeholderBase, which onCreateViewHolder turns into an ad frame.
     */
    override fun getItemViewType(position: Int): Int {
        val slotType = insertionManager?.getPlaceholderAt(position)
        if (slotType != null) {
            return slotType
        }
        val originalPositionValue = getOriginalPosition(position)
        return if (originalPositionValue >= originalAdapter.itemCount) {
            insertionManager?.placeholderBase ?: -1
        } else originalAdapter.getItemViewType(originalPositionValue)
    }

    /**
     * Returns -1 when no streamer exists.
     */
    fun getOriginalPosition(adapterPosition: Int): Int {
        return insertionManager?.slotValueAt(adapterPosition) ?: -1
    }

    /**
     * slotIndex is used as this adapter's position, so only that row rebinds.
     */
    override fun onAdLoaded(slotIndex: Int) {
        notifyItemChanged(slotIndex)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    /**
     * Each bind may trigger an ad prefetch. Ad holders stay unbound while ads are blocked.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        this.prefetchAdsNearEnd()
        if (holder is AdViewHolder) {
            if(CategoryRepository.Companion.getInstance()?.adsBlocked == true) {
                return
            }
            val ad: AdHolder? = insertionManager?.getAdAt(position)
            if (ad != null) {
                (holder as AdViewHolder).bindAd(ad)
            }
        } else {
            val index = getOriginalPosition(position)
            originalAdapter.onBindViewHolder(holder, index)
        }
    }

    /**
     * Only placeholderBase builds an ad frame. Every other view type, including any other value
     * from getPlaceholderAt, is created by the wrapped adapter.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (insertionManager != null && viewType == insertionManager!!.placeholderBase) {
            val rootView = FrameLayout(parent.context)
            // AdViewHolder.bindAd looks up this id. findViewById also matches the root view
            // itself, so the frame finds itself.
            rootView.id = AD_CONTAINER_ID
            rootView.layoutParams =
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            return AdViewHolder(rootView)
        }
        return originalAdapter.onCreateViewHolder(parent, viewType)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * The wrapped adapter only sees holders it created. Ad holders get the default handling.
     */
    override fun onFailedToRecycleView(holder: RecyclerView.ViewHolder): Boolean {
        return if (holder is AdViewHolder) {
            super.onFailedToRecycleView(holder)
        } else originalAdapter.onFailedToRecycleView(holder)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder is AdViewHolder) {
            super.onViewAttachedToWindow(holder)
        } else {
            originalAdapter.onViewAttachedToWindow(holder)
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder is AdViewHolder) {
            super.onViewDetachedFromWindow(holder)
        } else {
            originalAdapter.onViewDetachedFromWindow(holder)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is AdViewHolder) {
            super.onViewRecycled(holder)
        } else {
            originalAdapter.onViewRecycled(holder)
        }
    }

    /**
     * RecyclerView.Adapter.setHasStableIds throws while observers are registered. The wrapped
     * adapter is detached from dataObserver for the change and then re-attached.
     */
    override fun setHasStableIds(hasStableIds: Boolean) {
        applyStableIds(hasStableIds)
        originalAdapter.unregisterAdapterDataObserver(dataObserver!!)
        originalAdapter.setHasStableIds(hasStableIds)
        originalAdapter.registerAdapterDataObserver(dataObserver!!)
    }
}
