/*
 * Hosts a two-tab picker for a TalmeTroModel passed in the "collection" argument. For the selected
 * tab, it replaces the contents of content_container with a new ModItemPickerContentFragment.
 * setupListeners relies on onViewsCreated having read the argument first. Without a collection, it
 * shows a toast and leaves the content empty. selectedTab is a field, so the chosen tab is kept
 * when the view is recreated.
 */
package com.cytetra.mcpe.craftmaster.screen.talmeTro.zenmeRio

import android.view.View
import android.widget.ImageView
import androidx.navigation.fragment.findNavController
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.base.BaseFragment
import app.contextutil.showToast
import app.zenmerio.ModItemPickerContentFragment
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.google.android.material.tabs.TabLayout

class ModItemPickerFragment : BaseFragment(), View.OnClickListener {

    var collection: TalmeTroModel? = null
    var selectedTab = 0

    private val tabListener: TabLayout.OnTabSelectedListener by lazy { object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            selectTab(tab?.position)
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }

    } }

    init {
        trackScreen = true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mod_item_picker
    }

    override fun bindViews() {

    }

    override fun onViewsCreated() {
        // A missing argument or one of another type leaves collection null.
        collection = arguments?.getSerializable("collection") as? TalmeTroModel
    }

    override fun setupListeners() {
        val tabLayout = requireView().findViewById<TabLayout>(ViewIds.tabLayout)
        // Added each time the view is set up, and removed again in onDestroyView so listeners do
        // not pile up.
        tabLayout.addOnTabSelectedListener(tabListener)

        requireView().findViewById<ImageView>(ViewIds.image_view_back).setOnClickListener(this)

        if (collection == null) {
            context?.let {
                showToast(it, "Sorry! We could not found your item. Please try again later.")
            }
            return
        }

        // If this tab is already selected, TabLayout reports a reselect, which tabListener
        // ignores, so showTab is also called directly.
        tabLayout.getTabAt(selectedTab)?.select()
        showTab(selectedTab)
    }

    override fun onDestroyView() {
        val tabLayout = view?.findViewById<TabLayout>(ViewIds.tabLayout)
        tabLayout?.removeOnTabSelectedListener(tabListener)
        super.onDestroyView()
    }

    private fun selectTab(position: Int?) {
        // A null tab is ignored and keeps the previous selection.
        position?.let {
            selectedTab = it
            showTab(it)
        }
    }

    private fun showTab(position: Int) {
        // Does nothing while there is no collection.
        val c = collection ?: return
        val tag = tagForTab(position)
        val fragment = ModItemPickerContentFragment.newInstance(c, tag)
        // replace removes the previous tab's fragment, so only one content fragment lives in the
        // container.
        childFragmentManager.beginTransaction()
            .replace(R.id.content_container, fragment, tag)
            .commit()
    }

    private fun tagForTab(position: Int): String {
        // Position 0 maps to "tab_items", and every other position maps to "tab_search".
        return if (position == 0) "tab_items" else "tab_search"
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.image_view_back -> {
            findNavController().navigateUp()

            }
        }
    }
}
