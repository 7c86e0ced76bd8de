package ads

import app.norvatra.FirebaseTracker
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.AdChoicesView
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import app.contextutil.ViewUtils.hide
import app.contextutil.isActivityFinishing
import app.contextutil.ViewUtils.show
import app.glide.ImageLoader
import app.glide.ImageLoader2
import java.lang.ref.WeakReference
import kotlin.math.abs
import app.repository.CategoryRepository

/**
 * Manages interleaved Google Ad Mob native ads within a list of items.
 *
 * Uses a cyclic pool of [cycleLength] ad holders. Each ad slot maps to a pool entry
 * via `slotValue % cycleLength`.
 *
 * 1. Provide [visibleCount] via [setVisibleCount]
 * 2. Call [loadAd] to fetch ads into the pool
 */
class NativeAdStreamer(
    private val contextRef: WeakReference<Context>,
    private val adPlacement: FixedPositions?,
    private val adBinder: NativeAdViewIds,
    private val nativeAdLoadedListener: OnAdLoadedListener
) {

    private var adUnitId: String? = null
    private var loading = false

    private var visibleCount = 0

    /** Number of placeholder slots in the current layout. */
    private var placeholderCount = 0

    /** Sentinel: slot values at or below this are placeholder slots (placeholderBase - adIndex). */
    val placeholderBase = -10000

    /** Pool size for ads — cycling: slot value N maps to pool[N % cycleLength]. */
    private val cycleLength = 5

    /** Ad pool — up to [cycleLength] native ad holders for rotation. */
    private val ads = ArrayList<AdHolder>()

    /** Rebuilds the slot layout from the current base item count and fixed positions. */
    fun rebuildSlots() {
        val newSlots = ArrayList<Int>()
        var itemIndex = 0
        var adIndex = 0

        // Fixed positions take priority (fill from fixedPositions array)
        val fixed = adPlacement?.fixedPositions
        // Each fixed position fp pads with item indices until the list is fp long, then adds a
        // placeholder, so the placeholder lands exactly at slot fp. A position already passed,
        // whether repeated or out of order, adds nothing.
        if (!fixed.isNullOrEmpty()) {
            for (fp in fixed) {
                while (newSlots.size <= fp) {
                    if (newSlots.size == fp) {
                        // Placeholder values run -10000, -10001, and so on. Because 10000 is a
                        // multiple of cycleLength, abs(value % 5) gives adIndex % 5, which maps
                        // them to pool 0, 1, and so on.
                        newSlots.add(placeholderBase - adIndex); adIndex++
                    } else {
                        newSlots.add(itemIndex); itemIndex++
                    }
                }
            }
        }

        // Insert a placeholder after every [position] items
        val pos = adPlacement?.position ?: 0
        if (pos > 0) {
            var count = 0
            // The counter restarts after each placeholder. With position 3 and visibleCount 7 and
            // no fixed positions, the layout is 0,1,2,P,3,4,5,P,6. No placeholder follows the last
            // item.
            while (itemIndex < visibleCount) {
                if (count == pos) {
                    newSlots.add(placeholderBase - adIndex); adIndex++; count = 0
                } else {
                    newSlots.add(itemIndex); itemIndex++; count++
                }
            }
        }

        // This gives every remaining item below visibleCount a slot. It covers both a missing
        // interval and whatever the fixed pass left.
        if (itemIndex < visibleCount) {
            for (i in itemIndex until visibleCount) newSlots.add(i)
        }

        // Count placeholder slots (negative values) as ad count
        placeholderCount = newSlots.count { it <= placeholderBase }
        slots.clear()
        slots.addAll(newSlots)
    }

    /**
     * Sets the number of displayable content items.
     * Call this before [loadAd] so the slot layout is built.
     */
    fun setVisibleCount(count: Int) {
        // An unchanged count keeps the existing slot layout, including positions already bound.
        if (visibleCount == count) return
        visibleCount = count
        rebuildSlots()
    }

    /**
     * This is true when only the store name is present. bindAdView then shows the store on the
     * secondary line instead of the advertiser.
     */
    fun isStoreOnly(ad: NativeAd): Boolean {
        val store = ad.store
        val advertiser = ad.advertiser
        return !TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser)
    }

    /**
     * Loads ad and assigns to a specific pool slot.
     *
     * @param index The pool index to assign to (0..cycleLength-1). -1 for auto.
     */
    fun loadAd(index: Int = -1) {
        // This reuses the unit id from the last loadAdUnit call. Before that call, nothing is
        // loaded.
        if (adUnitId.isNullOrBlank()) {
            Log.i("AdStreamer", "Not found Ad unit");
        } else {
            loadAdUnit(adUnitId!!, index)
        }

    }

    fun loadAdUnit(adUnitId: String, index: Int = -1) {
        // The id is stored before the checks below. A call that returns early still lets a later
        // loadAd retry this unit.
        this.adUnitId = adUnitId
        val categoryRepository = CategoryRepository.getInstance()
        if (categoryRepository.adsBlocked) return
        // Only one request runs at a time. Both load callbacks clear the flag.
        if (loading) return
        // An explicit index bypasses this cap. Automatic loads stop at min(cycleLength,
        // placeholderCount) holders, e.g. 3 placeholders allow 3 holders.
        if (index < 0 && (ads.size >= cycleLength || ads.size >= placeholderCount)) return

        val context = contextRef.get() ?: return
        val builder = AdLoader.Builder(context, adUnitId).forNativeAd { ad: NativeAd ->
            // Store the loaded ad in the pool
            loading = false
            FirebaseTracker.logItemEvent("nt_ad_loaded",
                itemId = ad.responseInfo?.responseId)
            val adHolder = AdHolder(ad)
            adHolder.loaded = true
            insertAd(adHolder, index)
        }.withAdListener(object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                loading = false
                // Drop the pool entry at the failed index
                if (index >= 0 && index < ads.size) {
                    ads[index].destroy()
                    ads.removeAt(index)
                }
            }
        })
        val adLoader = builder
            .withNativeAdOptions(NativeAdOptions.Builder().build())
            .build()

        loading = true
        adLoader.loadAd(AdRequest.Builder().build())
    }

    /** Counts the pool holders that already have an inflated ad view. */
    fun countAdsWithContent(): Int = ads.count { it.view != null }

    /** Stores an ad at a specific pool slot or appends if slot is -1. */
    fun insertAd(adHolder: AdHolder, index: Int) {
        val targetIndex: Int
        // An index inside the pool replaces the old holder and destroys it. Both -1 and any index
        // past the end append.
        if (index in 0 until ads.size) {
            ads[index].destroy()
            ads[index] = adHolder
            targetIndex = index
        } else {
            targetIndex = ads.size
            ads.add(adHolder)
        }
        // Only the first placeholder whose pool index matches is bound here. Later placeholders
        // sharing that index, the sixth onward, are not.
        val pos = slots.indexOfFirst { it <= placeholderBase && abs(it % cycleLength) == targetIndex }
        if (pos >= 0) bindAdView(pos, adHolder)
    }

    /** Destroys all ad objects and clears the pool. */
    fun clearAds() {
        for (holder in ads) holder.destroy()
        ads.clear()
    }

    // ── Slot-based public API ────────────────────────────────────────────

    /** The slot layout: base item index or negative placeholder sentinel. */
    private val slots = ArrayList<Int>()

    /** Returns the raw slot value at [position], or -1 if out of bounds. */
    fun slotValueAt(position: Int): Int = if (position < slots.size) slots[position] else -1

    /** Whether the slot at [position] is a placeholder. */
    fun isPlaceholder(position: Int): Boolean = position < slots.size && slots[position] <= placeholderBase

    /** Counts placeholder slots at or before [position], or all of them if [position] is past the end. */
    fun countPlaceholdersUpTo(position: Int): Int {
        // The count includes the slot at position itself.
        if (position >= slots.size) return slots.count { it <= placeholderBase }
        return slots.withIndex().count { it.index <= position && it.value <= placeholderBase }
    }

    /** Returns the [AdHolder] assigned to the placeholder slot at [position], or null. */
    fun getAdAt(position: Int): AdHolder? {
        if (ads.isEmpty()) return null
        val value = slots[position] // position must be within the slot list
        if (value > placeholderBase) return null
        // The pool index is adIndex % cycleLength, clamped to the last holder while the pool is
        // short. For example, the fourth placeholder with two holders gets ads[1].
        return ads[abs(value % cycleLength).coerceAtMost(ads.size - 1)]
    }

    fun indexOfSlot(slotValue: Int): Int = slots.indexOf(slotValue)

    /**
     * This returns placeholderBase for every negative slot, not that slot's own value.
     */
    fun getPlaceholderAt(position: Int): Int? =
        if (slots[position] < 0) placeholderBase else null

    /**
     * Counts slots from the first value not below [topIndex] up to and including
     * the item slot for index `topIndex + count - 1`.
     */
    fun countVisibleSlots(topIndex: Int, count: Int): Int {
        // Placeholders are below any non-negative topIndex, so leading ones are skipped, but later
        // ones are counted. With 0,1,2,P,3,..., topIndex 1 and count 3 give lastIndex 3, and
        // counting 1,2,P,3 gives 4. The count runs to the end if no item reaches lastIndex.
        val lastIndex = topIndex + count - 1
        var total = 0
        for (value in slots.dropWhile { it < topIndex }) {
            total++
            if (value > placeholderBase && value >= lastIndex) break
        }
        return total
    }

    /**
     * Placeholders are all negative, so every one is counted along with the items below
     * visibleCount.
     */
    fun countSlotsBelowVisible(): Int = slots.count { it < visibleCount }

    fun findNextAdSlot(fromPosition: Int): Int {
        if (fromPosition >= slots.size) return -1
        // The search starts strictly after fromPosition. It returns -1 when no placeholder
        // follows.
        return slots.indices.firstOrNull { it > fromPosition && isPlaceholder(it) } ?: -1
    }

    /**
     * Binds the ad view and maps the ad creative to views in the native ad layout.
     */
    fun bindAdView(position: Int, adHolder: AdHolder) {
        val context = contextRef.get()
        val ad = adHolder.ad
        // Without a context, the whole pool is destroyed, not only this holder.
        if (context == null) { adHolder.destroy(); clearAds(); return }
        // The view is inflated without a parent, so its layout params are set explicitly further
        // down.
        val adView = LayoutInflater.from(context)
            .inflate(adBinder.layoutId, null) as NativeAdView

        val headlineView = adView.findViewById<TextView>(adBinder.headlineId)
        val secondaryView = adView.findViewById<TextView>(adBinder.secondaryId)
        val bodyView = adView.findViewById<TextView>(adBinder.bodyId)
        val ratingBarView = adView.findViewById<RatingBar>(adBinder.ratingBarId)
        val ctaView = adView.findViewById<TextView>(adBinder.callToActionId)
        val iconView = adView.findViewById<ImageView>(adBinder.iconId)
        // mediaView is null when the layout has no media view.
        val mediaView = adView.findViewById<MediaView>(adBinder.mediaId)
        val adChoicesView = adView.findViewById<AdChoicesView>(adBinder.adChoicesId)

        val storeOnly = isStoreOnly(ad)
        // The secondary view is registered as the store or advertiser view to match the text it
        // shows. When neither is present, it gets no text.
        val secondaryText: String? = if (storeOnly) {
            adView.setStoreView(secondaryView); ad.store
        } else if (!ad.advertiser.isNullOrEmpty()) {
            adView.setAdvertiserView(secondaryView); ad.advertiser
        } else null

        headlineView.text = ad.headline
        ctaView.text = ad.callToAction

        // A positive rating replaces the secondary line with the rating bar. The store or
        // advertiser view stays registered but hidden.
        if (ad.starRating != null && ad.starRating!! > 0) {
            secondaryView.hide()
            ratingBarView.show()
            ratingBarView.rating = ad.starRating!!.toFloat()
            adView.setStarRatingView(ratingBarView)
        } else {
            secondaryView.text = secondaryText
            secondaryView.show()
            ratingBarView.hide()
        }

        // Stop if the context is gone or its activity is finishing.
        if (contextRef.get() == null || isActivityFinishing(context)) {
            adHolder.destroy(); clearAds(); return
        }
        val glide = ImageLoader.with(context)

        if (ad.icon != null) {
            iconView.show()
            // A drawable is preferred over the URI. When neither is present, nothing is loaded
            // into the shown icon view.
            if (ad.icon!!.drawable != null) {
                val bitmap = ad.icon!!.drawable
                ImageLoader2.load(glide, bitmap!!, iconView)
            } else if (ad.icon!!.uri != null) {
                val uri = ad.icon!!.uri
                ImageLoader2.load(glide, uri!!, iconView)
            }
        } else {
            iconView.hide()
        }

        bodyView.text = ad.body

        adChoicesView?.let { adView.setAdChoicesView(it) }

        adView.headlineView = headlineView
        adView.bodyView = bodyView
        adView.callToActionView = ctaView
        adView.iconView = iconView
        adView.setMediaView(mediaView)
        // setNativeAd comes after every asset view is registered, as the Google Mobile Ads SDK
        // expects.
        adView.setNativeAd(ad)
        adView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )

        // The view is stored before the listener is notified, so the listener can reach it through
        // getAdAt(position).
        adHolder.view = adView
        nativeAdLoadedListener.onAdLoaded(position)
    }
}
