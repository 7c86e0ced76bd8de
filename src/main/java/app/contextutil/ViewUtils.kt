package app.contextutil

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.SelectionState

/**
 * View helpers. Each is a value of extension-function type, so one definition serves both call forms:
 * `ViewUtils.show(view)` and, with `import app.contextutil.ViewUtils.show`, `view.show()`.
 */
object ViewUtils {

    val show: View?.() -> Unit = { this?.visibility = View.VISIBLE }

    /** Hides the view and frees its space (GONE). */
    val hide: View?.() -> Unit = { this?.visibility = View.GONE }

    /** Hides the view but keeps its space (INVISIBLE). */
    val invisible: View?.() -> Unit = { this?.visibility = View.INVISIBLE }

    val removeFromParent: View.() -> Unit = { (parent as? ViewGroup)?.removeView(this) }

    /** Gives a tappable row the theme's ripple as its foreground. */
    val applyRipple: View.() -> Unit = {
        val attrs = context.obtainStyledAttributes(intArrayOf(android.R.attr.selectableItemBackground))
        foreground = attrs.getDrawable(0)
        attrs.recycle()
    }

    val showKeyboard: View.() -> Unit = {
        requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }

    val hideKeyboard: View.() -> Unit = {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(windowToken, 0)
    }

    /** Density-independent pixels to whole pixels, e.g. 4f is 4 px at mdpi and 12 px at xxhdpi. */
    val dpToPx: Float.(Context) -> Int = { context ->
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics).toInt()
    }

    /**
     * Asks [SelectionState] for the next page when the list is scrolled down to within
     * [LOAD_MORE_THRESHOLD] rows of its end and the state says more can be loaded (isSelected).
     * The listener is added to the list and returned, so the caller can remove it.
     */
    val attachLoadMore: RecyclerView.(SelectionState) -> RecyclerView.OnScrollListener = { state ->
        val listener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy <= 0) return
                val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                if (shouldLoadMore(manager.findLastVisibleItemPosition(), state.getSelectedCount(), state.isSelected())) {
                    state.clearSelection()
                }
            }
        }
        addOnScrollListener(listener)
        listener
    }

    const val LOAD_MORE_THRESHOLD = 4

    fun shouldLoadMore(lastVisible: Int, count: Int, canLoad: Boolean): Boolean =
        canLoad && count > 0 && lastVisible >= count - LOAD_MORE_THRESHOLD
}
