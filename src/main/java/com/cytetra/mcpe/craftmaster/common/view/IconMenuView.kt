/*
 * Compound menu row that inflates its own layout into itself and, when constructed, fills in a
 * title, a tinted icon, a badge and a divider from XML attributes. applyAttributes runs from init
 * and reads the iconMenuView styleable. After that, setBadgeCount only toggles the badge, which it
 * finds through a small cache that maps ids to views.
 */
package com.cytetra.mcpe.craftmaster.common.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.cytetra.mcpe.craftmaster.R
import androidx.core.content.ContextCompat
import com.cytetra.mcpe.craftmaster.R.styleable as StyleableAttrs
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.contextutil.ViewUtils

class IconMenuView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    init {
        applyAttributes(context, attrs)
    }

    /**
     * Only views that are found get cached, so an id that is missing is searched again on every
     * call.
     */
    private fun findCachedView(id: Int): View? {
        var v = viewCache[id]
        if (v == null) {
            v = findViewById(id)
            if (v != null)
                viewCache[id] = v
        }
        return v
    }

    fun applyAttributes(context: Context, attrs: AttributeSet) {
        var array: TypedArray? = null
        try {
            // The default style attribute and resource are both 0, so values come only from the
            // XML attributes and the theme.
            array = context.theme.obtainStyledAttributes(
                attrs,
                StyleableAttrs.iconMenuView,
                0,
                0
            )
            val inflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val view = inflater.inflate(R.layout.view_icon_menu, this)
            // Attribute indices within the styleable array
            val title: String = array.getString(4) ?: ""
            val iconDrawable = array.getDrawable(3)
            // A missing text color falls back to text_dark_80, and the same color tints the icon
            // through SRC_IN, so the icon and the title always match.
            val textColor =
                array.getColor(1, ContextCompat.getColor(context, R.color.text_dark_80))
            val hideDivider = array.getBoolean(2, false)
            val badgeCount = array.getInteger(0, 0)
            // A missing title attribute shows as empty text.
            view.findViewById<TextView>(ViewIds.textView).text = title
            view.findViewById<TextView>(ViewIds.textView).setTextColor(textColor)
            view.findViewById<ImageView>(ViewIds.icon).setImageDrawable(iconDrawable)
            view.findViewById<ImageView>(ViewIds.icon).setColorFilter(
                textColor,
                PorterDuff.Mode.SRC_IN
            )
            // The count only decides visibility: 0 or a negative value hides the badge, and the
            // number itself is never displayed.
            if (badgeCount > 0) {
                ViewUtils.show(view.findViewById<View>(ViewIds.viewBadge))
            } else {
                ViewUtils.hide(view.findViewById<View>(ViewIds.viewBadge))
            }
            // The divider is only ever hidden here; false leaves whatever visibility the layout
            // gives it.
            if (hideDivider) {
                ViewUtils.hide(view.findViewById<View>(ViewIds.divider))
            }
        } catch (e: Exception) {
            // Any failure while reading or inflating is printed and swallowed, which can leave the
            // row partly filled; the finally block still recycles the array.
            e.printStackTrace()
        } finally {
            array?.recycle()
        }
    }

    fun setBadgeCount(count: Int) {
        // Follows the same rule as the XML count: only a positive count shows the badge.
        if (count > 0) {
            findCachedView(ViewIds.viewBadge)?.let {
                ViewUtils.show(it)
            }
        } else {
            findCachedView(ViewIds.viewBadge)?.let {
                ViewUtils.hide(it)
            }
        }
    }

}
