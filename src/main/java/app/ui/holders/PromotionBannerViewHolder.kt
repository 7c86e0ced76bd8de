/*
 * Shows a single promotion banner whose contents come from AppConfig.getInAppModel, not from the
 * adapter's data. bind hides the whole banner when there is no model or when the promoted package
 * is already installed. Otherwise it fills in the title, description, button text and image. The
 * button click fetches the model again, logs promoted_banner_open and opens its url, so it follows
 * whatever model is current at click time.
 */
package app.ui.holders

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.contextutil.ViewUtils
import app.contextutil.isPackageInstalled
import app.contextutil.openUrl
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.R
import app.config.AppConfig
import com.cytetra.mcpe.craftmaster.common.util.image.GlideRequests
import app.glide.ImageLoader2

class PromotionBannerViewHolder(parent: View, private val glideRequests: GlideRequests) :
    RecyclerView.ViewHolder(parent) {
    companion object{
        //region STATIC METHODS
        fun create(
            parent: ViewGroup,
            glideRequests: GlideRequests
        ): PromotionBannerViewHolder {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_promotion_banner, parent, false)
            return PromotionBannerViewHolder(view, glideRequests)
        }
    }
    init {
        // Click on the submit button opens the promoted link
        itemView.findViewById<TextView>(ViewIds.text_view_submit_promoted_banner).setOnClickListener { view: View ->
            this@PromotionBannerViewHolder.onPromotionBannerClick(view)
        }
    }

    private fun onPromotionBannerClick(view: View) {
        // With no model, the click does nothing and logs nothing.
        val promotionBanner = AppConfig.getInAppModel() ?: return
        FirebaseTracker.logItemEvent("promoted_banner_open")
        itemView.context?.let {
            openUrl(it, promotionBanner.url)
        }
    }

    fun bind() {
        val promotionBanner = AppConfig.getInAppModel()
        if (promotionBanner == null) {
            ViewUtils.hide(itemView.findViewById(ViewIds.layout_promoted_banner))
            return
        }
        // A non-empty packageName that is installed on the device hides the banner, while a null
        // or empty packageName leaves it shown.
        if (promotionBanner.packageName != null
            && promotionBanner.packageName!!.isNotEmpty()
            && isPackageInstalled(itemView.context, promotionBanner.packageName!!)
        ) {
            ViewUtils.hide(
                itemView.findViewById(ViewIds.layout_promoted_banner)
            )
            return
        } else {
            ViewUtils.show(itemView.findViewById(ViewIds.layout_promoted_banner))
        }
        // Title and description are each shown only when non-null and non-empty, so either can be
        // hidden without the other.
        if (promotionBanner.title?.isNotEmpty() == true) {
            ViewUtils.show(itemView.findViewById(ViewIds.text_view_title_promoted_banner))
            itemView.findViewById<TextView>(ViewIds.text_view_title_promoted_banner).text = promotionBanner.title
        } else {
            ViewUtils.hide(itemView.findViewById(ViewIds.text_view_title_promoted_banner))
        }
        if (promotionBanner.description?.isNotEmpty() == true) {
            itemView.findViewById<TextView>(ViewIds.text_view_description_promoted_banner).text = promotionBanner.description
            ViewUtils.show(itemView.findViewById(ViewIds.text_view_description_promoted_banner))
        } else {
            ViewUtils.hide(itemView.findViewById(ViewIds.text_view_description_promoted_banner))
        }
        // submitBtn is set without a check, so a null value leaves the button text empty.
        itemView.findViewById<TextView>(ViewIds.text_view_submit_promoted_banner).text = promotionBanner.submitBtn
        // The image is loaded only when it is non-empty, and otherwise the ImageView is left as it
        // is.
        if (promotionBanner.image != null && promotionBanner.image!!.isNotEmpty()) {
            ImageLoader2.load(
                glideRequests,
                promotionBanner.image,
                itemView.findViewById(ViewIds.image_view_promoted_banner)
            )
        }
    }
}
