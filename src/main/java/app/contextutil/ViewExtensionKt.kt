package app.contextutil

import android.content.Context
import android.util.TypedValue
import android.view.View

/**
 * Showing and hiding views, and dp to pixels. hide/gone take the view out of the layout;
 * invisible keeps its space.
 */
fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.gone() {
    visibility = View.GONE
}

/** This many dp in whole pixels on the context's screen, e.g. 4f on a 2.0 density screen gives 8. */
fun Float.dpToPx(context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics).toInt()

/** The same helpers for callers that pass the view. */
object ViewUtils {
    fun show(view: View?) {
        view?.show()
    }

    fun hide(view: View?) {
        view?.hide()
    }

    fun dpToPx(value: Float, context: Context): Int = value.dpToPx(context)
}
