/*
 * Hosts a three-tab request screen (all requests, the user's own, and followed ones), each shown
 * as a child fragment in content_container. Tab taps flow through TabSelectionListener into
 * selectTab, which logs the change and records selectedTab. It then either shows the tab content
 * or, for tabs 1 and 2 when logged out, launches LoginActivity. The login round trip is tied
 * together by pendingRequestType and request code 10220: launchLogin sets it, onActivityResult
 * consumes and clears it, and handleLoginResult resumes the pending action or falls back to tab 0.
 */
package com.cytetra.mcpe.craftmaster.screen.request

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.navigation.fragment.findNavController
import androidx.core.os.bundleOf
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.base.BaseFragment
import app.constants.ActionType
import app.repository.CategoryRepository
import app.request.all.AllRequestFragment
import app.requests.RequestListFragment
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.screen.login.LoginActivity
import com.cytetra.mcpe.craftmaster.screen.requestCreator.RequestCreatorActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout

class RequestFragment : BaseFragment(), View.OnClickListener {




    /**
     * Action waiting on the login result; it is non-null only between launchLogin and the next
     * onActivityResult.
     */
    private var pendingRequestType: ActionType? = null
    /**
     * Kept as a fragment field, so when the view is rebuilt setupListeners restores the same tab.
     */
    private var selectedTab = 0

    // Child fragment tags for the tabs
    private val allTabTag = "tab_request_all"
    private val ownTabTag = "tab_request_own"
    private val followedTabTag = "tab_request_followed"

        /**
         * Forwards only fresh selections; reselecting the current tab is ignored, so tapping it
         * again neither logs nor reloads.
         */
        private class TabSelectionListener(private val fragment: RequestFragment) :
            TabLayout.OnTabSelectedListener {

            override fun onTabSelected(tab: TabLayout.Tab?) {
                fragment.selectTab(tab?.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        }

    // Kept as one instance so it can be removed from the tab layout again
    private val tabListener: TabLayout.OnTabSelectedListener by lazy { TabSelectionListener(this) }



    override fun bindViews() {
    }

    override fun setupListeners() {
        (getView(ViewIds.btn_add) as FloatingActionButton).setOnClickListener(this)
        (getView(ViewIds.image_view_back) as ImageView).setOnClickListener(this)
        (getView(ViewIds.tab_layout) as TabLayout).addOnTabSelectedListener(tabListener)
        // TabLayout selects its first tab by default, so for tab 0 select() only produces an
        // ignored reselect callback; the direct showTabContent call is what loads the content.
        val tab = (getView(ViewIds.tab_layout) as TabLayout).getTabAt(selectedTab)
        tab?.select()
        showTabContent(selectedTab)
    }

    override fun onDestroyView() {
        (getView(ViewIds.tab_layout) as TabLayout).removeOnTabSelectedListener(tabListener)
        super.onDestroyView()
        clearViewCache()
    }



    override fun getLayoutId() = R.layout.fragment_request


    override fun onStart() {
        trackScreen = true
        super.onStart()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_view_back -> findNavController().navigateUp()
            R.id.btn_add -> onNewRequestClicked()
        }
    }

    /**
     * Logged-in users go straight to the creator; otherwise login is launched, and the creator
     * opens from handleLoginResult once login returns RESULT_OK.
     */
    private fun onNewRequestClicked() {
        FirebaseTracker.logItemEvent("new_request_pressed")
        if (CategoryRepository.isLoggedIn()) {
            startActivity(
                Intent(
                    requireContext(),
                    RequestCreatorActivity::class.java
                )
            )
        } else {
            launchLogin(ActionType.CREATE_REQUEST)
        }
    }

    private fun launchLogin(actionType: ActionType?) {
        // The action's enum name is sent as the login_action extra; a null action puts a null
        // value under that key.
        val bundle = bundleOf(
                "login_action" to actionType?.name
        )
        val intent = Intent(requireContext(), LoginActivity::class.java)
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivityForResult(
            intent,
            10220
        )
        // Set after launching; onActivityResult acts only while this is non-null.
        pendingRequestType = actionType
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with other request codes go only to the base class; the pending action is
        // cleared either way, so a later result cannot replay it.
        if (requestCode == 10220 && pendingRequestType != null) {
            handleLoginResult(resultCode)
        }
        pendingRequestType = null
    }

    private fun handleLoginResult(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {
            when (pendingRequestType) {
                ActionType.CREATE_REQUEST -> startActivity(
                    Intent(
                        requireContext(),
                        RequestCreatorActivity::class.java
                    )
                )

                // selectTab now passes the login check and shows the list; the TabLayout already
                // shows this tab because the user tapped it.
                ActionType.OWN_TAB_REQUEST -> selectTab(1)
                ActionType.FOLLOWED_TAB_REQUEST -> selectTab(2)
                else -> {}
            }
        } else {
            // A cancelled or failed login from a protected tab moves the TabLayout back to tab 0;
            // that selection fires the listener, which shows the all-requests list.
            if (pendingRequestType == ActionType.OWN_TAB_REQUEST || pendingRequestType == ActionType.FOLLOWED_TAB_REQUEST) {
                if ((getView(ViewIds.tab_layout) as TabLayout?)?.tabCount ?: 0 > 0) {
                    (getView(ViewIds.tab_layout) as TabLayout?)?.getTabAt(0)?.select()
                }
            }
        }
    }

    private fun selectTab(position: Int?) {
        // A null position is always logged and then treated as tab 0. For example, tapping tab 2
        // while on 0 logs position 2 and sets selectedTab to 2; if logged out, it launches login
        // with FOLLOWED_TAB_REQUEST instead of showing the list.
        if (position == null || position != selectedTab) {
            FirebaseTracker.logItemEvent("request_tabb_selected", itemPosition = position)
        }
        selectedTab = position ?: 0
        if (selectedTab > 0 && !CategoryRepository.isLoggedIn()) {
            launchLogin(if (selectedTab == 1) ActionType.OWN_TAB_REQUEST else ActionType.FOLLOWED_TAB_REQUEST)
            return
        }
        showTabContent(selectedTab)
    }

    /**
     * Reuses a child fragment found by its tag before creating one. Every position other than 0
     * and 1 gets the followed list under the followed tag, so 5 behaves like 2.
     */
    fun showTabContent(position: Int) {
        val tag = getTabTag(position)
        val childFragmentManager = childFragmentManager
        var fragment = childFragmentManager.findFragmentByTag(tag)
        if (fragment == null) {
            val allFragment = when (position) {
                0 -> AllRequestFragment.create()
                1 -> RequestListFragment.create("owned")
                else -> RequestListFragment.create("followed")
            }
            fragment = allFragment
        }
        // A replace without a back stack drops the previously shown tab fragment, so the tag
        // lookup above mostly reuses the fragment already on screen, such as when setupListeners
        // shows the same tab again.
        childFragmentManager.beginTransaction()
            .replace(
                R.id.content_container,
                fragment,
                tag
            )
            .commit()
    }



    /**
     * Must map positions the same way as the when in showTabContent, so a found tag always matches
     * the fragment type created for it.
     */
    private fun getTabTag(position: Int): String {

        return when (position) {
            0 -> allTabTag
            1 -> ownTabTag
            else -> followedTabTag
        }
    }

    /**
     * Checks the cache first. A miss while no view exists returns null and caches nothing, and
     * entries stay valid only until clearViewCache runs in onDestroyView.
     */
    fun getView(viewId: Int): View? {
        viewCache[viewId]?.let { return it }
        val view = view?.findViewById<View>(viewId) ?: return null
        viewCache[viewId] = view
        return view
    }

    override fun clearViewCache() {
        viewCache.clear()
    }

}
