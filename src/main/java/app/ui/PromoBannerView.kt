/*
 * A RelativeLayout that inflates a promo banner and fills it from AppConfig.getInAppModel():
 * title, description, button text and image. bindModel runs on onFinishInflate and again on every
 * window attach. A tap on the submit view logs an event through FirebaseTracker and opens the
 * model's url. Child views are looked up by id through a small cache.
 */
package app.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IdRes
import app.config.AppConfig
import app.contextutil.ViewUtils.hide
import app.contextutil.openUrl
import app.contextutil.ViewUtils.show
import app.glide.ImageLoader
import app.glide.ImageLoader2
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.R

class PromoBannerView : RelativeLayout, View.OnClickListener {

    /**
     * Maps view ids to found views, and only non-null results are stored, so a missing view is
     * looked up again next time.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * A null context skips inflation entirely.
     */
    constructor(context: Context?) : super(context) {
        context?.let { inflateLayout(it) }
    }

    /**
     * Passing this as the root attaches the layout's children to this view. An exception is
     * printed and swallowed, leaving the banner without children.
     */
    private fun inflateLayout(context: Context) {
        try {
            val layoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            layoutInflater.inflate(R.layout.view_app_promote_banner_medium_view, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Binding again on every attach re-reads AppConfig.getInAppModel(), so a model set after
        // inflation still appears.
        bindModel()
    }

    /**
     * The model is read again at tap time, so the url is whichever model is current. With no model
     * the tap does nothing.
     */
    override fun onClick(p0: View?) {
        AppConfig.getInAppModel()?.let {
            FirebaseTracker.logItemEvent("promoted_banner_m_open")
            openUrl(context, it.url)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        bindModel()
    }

    /**
     * With no model it returns before touching any view, so content bound earlier stays on screen.
     */
    private fun bindModel() {
        val model = AppConfig.getInAppModel() ?: return
        val title = model.title
        // A null or empty title hides the view instead of showing blank text.
        if (title.isNullOrEmpty()) {
            val view = findViewCached(ViewIds.text_view_title) as TextView
            hide(view)
        } else {
            val view = findViewCached(ViewIds.text_view_title) as TextView
            show(view)
            (findViewCached(ViewIds.text_view_title) as TextView).text = model.title
        }

        val description = model.description
        if (description.isNullOrEmpty()) {
            val view = findViewCached(ViewIds.text_view_description) as TextView
            hide(view)
        } else {
            val view = findViewCached(ViewIds.text_view_description) as TextView
            view.text = model.description
            show(view)
        }

        // Only this view gets the click listener, so taps elsewhere on the banner are ignored.
        val button = findViewCached(ViewIds.text_view_submit) as TextView
        button.text = model.submitBtn
        button.setOnClickListener(this)

        val glide = ImageLoader.with(context)
        model.image.let {
            // A null or empty image url skips loading, and the image view keeps whatever it showed
            // before.
            if (it.isNullOrEmpty().not())
                ImageLoader2.load(
                    glide,
                    model.image,
                    findViewCached(ViewIds.image_view_banner) as ImageView
                )
        }
    }

    private fun findViewCached(@IdRes id: Int): View? {
        var v: View? = viewCache[id]
        if (v == null) {
            v = findViewById(id)
            if (v != null) {
                viewCache[id] = v
            }
        }
        return v
    }
}
