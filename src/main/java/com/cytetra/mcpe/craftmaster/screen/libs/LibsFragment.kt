/*
 * Drives the library menu screen, where each of seven buttons routes through onClick to a
 * navigation destination, most of them after logging an analytics event. Creating a collection
 * needs a login: without one, LoginActivity is started for a result and the intended action is
 * held in pendingAction until onActivityResult resumes or drops it. A finished creation opens the
 * new collection's detail screen. Clicks on TalmeTroEntity items open that collection's detail
 * with its list position logged. On each resume the view model is told about created collections
 * after a short delay.
 */
package com.cytetra.mcpe.craftmaster.screen.libs

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.base.BaseFragment
import app.callbacks.ItemClickListener
import app.collection.showCreateCollectionDialog
import app.constants.ActionType
import app.contextutil.navigateWithAnim
import app.contextutil.navigateWithInterstitialAd
import app.libs.viewmodel.LibsViewModel
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.common.view.IconMenuView
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroEntity
import com.cytetra.mcpe.craftmaster.repository.model.toModel
import com.cytetra.mcpe.craftmaster.screen.login.LoginActivity
import app.repository.CategoryRepository
import kotlinx.coroutines.launch
import kotlinx.coroutines.delay

class LibsFragment : BaseFragment(), ItemClickListener, View.OnClickListener {

    /**
     * Scoped to this fragment, so it survives configuration changes together with the fragment.
     */
    private val viewModel: LibsViewModel by viewModels()
    /**
     * Holds an action only while the login screen is open, and is reset to null after every
     * activity result.
     */
    private var pendingAction: ActionType? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_libs
    }

    override fun bindViews() {

    }

    override fun onViewsCreated() {

    }

    override fun onResume() {
        super.onResume()
        // Uses the view's lifecycle scope, so the delayed call is cancelled if the view is
        // destroyed within the 200 ms.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(timeMillis = 200)
            viewModel.onCollectionCreated()
        }
    }

    /**
     * All seven buttons share this fragment as their listener, and onClick tells them apart by
     * view id.
     */
    override fun setupListeners() {
        requireView().findViewById<IconMenuView>(R.id.btn_downloaded_items).setOnClickListener(this)
        requireView().findViewById<IconMenuView>(R.id.btn_downloaded_skins).setOnClickListener(this)
        requireView().findViewById<IconMenuView>(R.id.btn_skin_files).setOnClickListener(this)
        requireView().findViewById<IconMenuView>(R.id.btn_create_collection).setOnClickListener(this)
        requireView().findViewById<IconMenuView>(R.id.btn_your__collection).setOnClickListener(this)
        requireView().findViewById<IconMenuView>(R.id.btn_browsing_collection).setOnClickListener(this)
        requireView().findViewById<IconMenuView>(R.id.btn_mod_files).setOnClickListener(this)
    }

    override fun onItemClick(
        view: Any?,
        position: Int?,
        itemData: Any?,
        flag: Int
    ) {
        // A null itemData is ignored, and only TalmeTroEntity items open a detail screen.
        // Other types do nothing.
        val d = itemData ?: return
        when (d) {
            is TalmeTroEntity -> {
                openCollectionDetail(position, d)
            }
        }
    }

    /**
     * The log's item id is the entity id as text, and the detail screen gets "from_lib" set to
     * true, which the post-creation navigation in submitCollection does not pass.
     */
    private fun openCollectionDetail(position: Int?, collectionEntity: TalmeTroEntity) {
        FirebaseTracker.logItemEvent(
            event = "select_collection",
            itemSection = "libs",
            itemPosition = position,
            itemName = collectionEntity.name,
            itemId = collectionEntity.id.toString()
        )
        navigateWithInterstitialAd(
            destId = R.id.action_open_mod_collection_detail,
            args = bundleOf(
                "collection" to collectionEntity.toModel(),
                "from_lib" to true
            )
        )
    }

    private fun createCollection() {
        // Logged before the login check, so the press counts whether or not the user is signed in.
        FirebaseTracker.logItemEvent("lib_collection_create_pr")
        if (!CategoryRepository.isLoggedIn()) {
            val action = ActionType.CREATE_COLLECTION
            val intent = Intent(context, LoginActivity::class.java)
            intent.putExtras(bundleOf("login_action" to action.name))
            // Request code 10220 must match the one checked in onActivityResult, or the pending
            // action is never resumed.
            startActivityForResult(intent, 10220)
            pendingAction = action
            return
        }
        showCreateCollectionDialog { name, privacy ->
            submitCollection(name, privacy)
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK resumes the action, so a cancelled or failed login drops it.
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                10220 -> {
                    resumePendingAction(
                        actionType = pendingAction
                    )
                }
            }
        }
        // Cleared for every request code and result, so a later result cannot replay an old
        // action.
        pendingAction = null
    }

    private fun resumePendingAction(actionType: ActionType?) {
        // Only CREATE_COLLECTION has a follow-up, and null or any other action does nothing.
        when (actionType) {
            ActionType.CREATE_COLLECTION -> {
                showCreateCollectionDialog { name, privacy ->
                    submitCollection(name, privacy)
                }
            }

            else -> {

            }
        }
    }

    private fun openModFiles() {
        navigateWithAnim(
            destId = R.id.action_open_lib_mod_files
        )
    }

    /**
     * The privacy flag from the dialog is passed on as hasPublic, and the callback's collection
     * may be null, in which case the "collection" argument is null.
     */
    private fun submitCollection(
        name: String,
        privacy: Boolean
    ) {
        FirebaseTracker.logItemEvent("lib_collection_create_submit")
        viewModel.createCollection(
            name = name,
            hasPublic = privacy
        ) { collection ->
            navigateWithAnim(
                destId = R.id.action_open_mod_collection_detail,
                args = bundleOf(
                    "collection" to collection?.toModel()
                )
            )
        }
    }

    override fun onClick(v: View?) {
        // A null view or an unlisted id falls into the empty else branch.
        when (v?.id) {
            R.id.btn_downloaded_items -> {
                FirebaseTracker.logItemEvent("lib_your_item_pr")
                navigateWithAnim(
                    destId = R.id.action_open_libs_item
                )
            }

            R.id.btn_downloaded_skins -> {
                FirebaseTracker.logItemEvent("lib_your_skin_pr")
                navigateWithAnim(
                    destId = R.id.action_open_libs_skins
                )
            }

            R.id.btn_skin_files -> {
                FirebaseTracker.logItemEvent("lib_your_skin_files_pr")
                navigateWithAnim(
                    destId = R.id.action_open_lib_skin_files
                )
            }

            // Logs nothing here, because createCollection logs its own event, while the mod files
            // button logs no event at all.
            R.id.btn_create_collection -> {
                this.createCollection()
            }

            R.id.btn_your__collection -> {
                FirebaseTracker.logItemEvent("lib_your_collection")
                navigateWithAnim(
                    destId = R.id.action_open_lib_collections
                )
            }

            R.id.btn_browsing_collection -> {
                FirebaseTracker.logItemEvent("lib_browsing_collection")
                navigateWithAnim(
                    destId = R.id.action_open_browsing_item_collections
                )
            }

            R.id.btn_mod_files -> {
                openModFiles()
            }

            else -> {

            }
        }
    }

    companion object
}
