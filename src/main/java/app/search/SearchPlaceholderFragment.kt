/*
 * Shows recent search terms as tappable chips and passes a tapped term to an ItemClickListener.
 * bindViews asks the view model to load the history, then observes its LiveData, so each update
 * rebuilds the chip row through renderChips. Each chip stores its term in its tag, and onClick
 * reads the term back from there. The listener is supplied through newInstance or setListener.
 */
package app.search

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.contextutil.ViewUtils
import com.cytetra.mcpe.craftmaster.R

class SearchPlaceholderFragment : BaseFragment(), View.OnClickListener {

    val viewModel by viewModels<SearchPlaceholderViewModel>()
    
    private var listener: ItemClickListener? = null

    override fun bindViews() {
        // The load is launched before the observer is attached, and LiveData still delivers the
        // loaded list once it arrives while the view lifecycle is active.
        viewModel.fetchRecentSearch()
        viewModel.getRecentSearches().observe(viewLifecycleOwner) { renderChips() }
    }

    override fun setupListeners() {}

    override fun getLayoutId(): Int = R.layout.fragment_search_placeholder

    /**
     * Rebuilds the whole row on every update. For example, two stored terms give two chips and
     * show the list and its header, while an empty or null list leaves no children and hides both.
     */
    fun renderChips() {
        val cList = requireView().findViewById<LinearLayout>(ViewIds.listRecentSearches)
        cList.removeAllViews()
        viewModel.getRecentSearches().value?.forEach {
            // Inflated with no parent so the chip is not attached yet; addView below attaches it
            // to the row.
            val chip = layoutInflater.inflate(R.layout.view_chip_text, null, false)
            val chipName: TextView = chip.findViewById(ViewIds.textChip)
            chipName.text = it
            // The tag carries the term so onClick can recover it without looking up the TextView.
            chip.tag = it
            chip.setOnClickListener(this)

            requireView().findViewById<LinearLayout>(ViewIds.listRecentSearches).addView(chip)
        }
        // Visibility depends on the number of children actually added, not on the LiveData value.
        if (requireView().findViewById<LinearLayout>(ViewIds.listRecentSearches).childCount > 0) {
            ViewUtils.show(requireView().findViewById<LinearLayout>(ViewIds.listRecentSearches))
            ViewUtils.show(requireView().findViewById<TextView>(ViewIds.textViewRecentSearch))
        } else {
            ViewUtils.hide(requireView().findViewById<LinearLayout>(ViewIds.listRecentSearches))
            ViewUtils.hide(requireView().findViewById<TextView>(ViewIds.textViewRecentSearch))
        }
    }

    companion object {
        fun newInstance(listener: ItemClickListener): SearchPlaceholderFragment {
            val fragment = SearchPlaceholderFragment()
            fragment.setListener(listener)
            return fragment
        }
    }

    fun setListener(_listener: ItemClickListener) {
        listener = _listener
    }

    override fun onResume() {
        trackScreen = true
        super.onResume()
    }

    override fun onClick(v: View?) {
        // Clicks with no view or no tag return here, and a tag that is not a String is ignored.
        val query = v?.tag ?: return
        if (query is String) {
            // The click is reported to the listener under the key "recent_search".
            listener?.onItemClick("recent_search", item = query)
        }
    }
}
