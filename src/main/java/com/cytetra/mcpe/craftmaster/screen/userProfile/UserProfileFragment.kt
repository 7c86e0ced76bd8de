/*
 * Shows a user's profile: the avatar, the cover, the name, the optional Minecraft and Discord info
 * rows, and two horizontal lists of that user's collections and played items. The user comes from
 * the "user" argument or from UserProfileViewModel. Each time the user changes, the user observer
 * rebinds the views and hands the user id to the two list view models, which then refresh their
 * lists. Changing the cover takes two activity results in a row: the image chooser returns a
 * picked image, that image is sent to UCrop, and the cropped file is shown and uploaded. The info
 * rows copy their value to the clipboard or open it as a link.
 */
package com.cytetra.mcpe.craftmaster.screen.userProfile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import app.adapter.ModItemAdapter
import app.base.BaseFragment
import app.browsing.collection.BrowsingItemCollectionViewModel
import app.callbacks.ItemClickListener
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import com.cytetra.mcpe.craftmaster.repository.model.getAvatar
import com.cytetra.mcpe.craftmaster.repository.model.getCover
import com.cytetra.mcpe.craftmaster.repository.model.toImageUrl
import com.yalantis.ucrop.UCrop
import app.constants.LoadState
import app.config.AppConfig
import app.repository.CategoryRepository
import app.contextutil.ViewUtils
import app.contextutil.copyToClipboard
import app.contextutil.ViewUtils.hide
import app.contextutil.createAlertDialog
import app.contextutil.navigateWithInterstitialAd
import app.contextutil.observeFragmentAlerts
import app.contextutil.openUrl
import app.contextutil.ViewUtils.show
import app.glide.ImageLoader2
import app.glide.ImageLoader
import java.util.Date
import kotlinx.android.synthetic.main.fragment_user_profile.*
import kotlinx.coroutines.delay
import app.profile.UserProfileViewModel
import ui.collection.TalmeTroAdapter
import ui.collection.ModItemsUserPlayedViewModel
import app.norvatra.FirebaseTracker
import app.norvatra.NorvaTraBuilder
import app.ui.CenterSnapHelper

class UserProfileFragment : BaseFragment(), View.OnClickListener, ItemClickListener {
    private val profileViewModel by viewModels<UserProfileViewModel>()
    private val collectionViewModel by viewModels<BrowsingItemCollectionViewModel>()
    private val itemViewModel by viewModels<ModItemsUserPlayedViewModel>()
    /**
     * One Glide request manager tied to this fragment, shared by both list adapters so their image
     * loads follow the fragment's lifecycle.
     */
    private val glideRequests by lazy {
        ImageLoader.with(this)
    }
    private val collectionAdapter by lazy { TalmeTroAdapter(glideRequests, this) }
    private val playedItemAdapter by lazy { ModItemAdapter(glideRequests, this, 6) }
    /**
     * The file URI of the most recent crop. bindUser uses it as a fallback only after the default
     * cover has already been loaded.
     */
    private var coverUri: Uri? = null
    /**
     * The avatar and cover URLs last loaded into the views. bindUser compares against them so the
     * same image is not loaded again on every user update.
     */
    private var avatarUrl: String? = null
    private var coverUrl: String? = null

    override fun getLayoutId() = R.layout.fragment_user_profile

    /**
     * Handles both steps of the cover change. A result with null data is ignored, and a UCrop
     * error is only printed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        data ?: return
        if (resultCode == UCrop.RESULT_ERROR) {
            val throwable = UCrop.getError(data)
            throwable?.printStackTrace()
            return
        }
        if (resultCode == Activity.RESULT_OK) {
            // Any RESULT_OK result whose code is not UCrop.REQUEST_CROP goes to the else branch,
            // including REQUEST_CODE_CHOOSE_COVER from pickImage. There it is treated as a picked
            // image that still needs cropping.
            when (requestCode) {
                UCrop.REQUEST_CROP -> {
                    // If UCrop returns no output URI, the whole handler returns and nothing is
                    // shown or uploaded. toFile() then needs the file: URI built from
                    // cropTargetFile below.
                    coverUri = UCrop.getOutput(data) ?: return
                    ImageLoader2.load(
                        ImageLoader.with(requireContext()),
                        coverUri,
                        image_view_user_cover
                    )
                    profileViewModel.uploadCover(coverUri?.toFile())
                }
                else -> {
                    if (data.data != null) {
                        // The crop target is named after the picked URI's last path segment. When
                        // that segment is missing, a name like "cover_1700000000000.jpg" is built
                        // from the current time in milliseconds.
                        val cropTargetFile = NorvaTraBuilder.getCoverFile(
                            requireContext(),
                            data.data!!.lastPathSegment ?: "cover_${Date().time}.jpg"
                        )

                        // A 1 : 0.3 ratio keeps the cover wide and short, so a 1000 px wide crop
                        // is 300 px tall. The result is also capped at 1024×512.
                        UCrop.of(data.data!!, cropTargetFile.toUri())
                            .withAspectRatio(1f, 0.3f)
                            .withMaxResultSize(1024, 512)
                            .getIntent(requireContext()).let { startActivityForResult(it, UCrop.REQUEST_CROP) }
                    }
                }
            }
        }
    }

    /**
     * Only fills the user from the arguments when the view model holds none, so a user already
     * held there is kept when the view is rebuilt. A missing argument, or one of the wrong type,
     * leaves the value null.
     */
    override fun onViewsCreated() {
        if (profileViewModel.user.value == null) {
            profileViewModel.user.value = arguments?.getSerializable("user") as? UserModel
        }
    }

    override fun bindViews() {
        // Runs once the view is started. If either list already has items, the profile is not
        // fetched again.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            val hasCollections = !collectionViewModel.itemsLive.value.isNullOrEmpty()
            if (hasCollections) return@launchWhenStarted
            val hasItems = !itemViewModel.itemsLive.value.isNullOrEmpty()
            if (hasItems) return@launchWhenStarted
            // Nothing loaded yet: wait briefly before fetching the user
            delay(300)
            profileViewModel.fetchUser()
        }
        // Null users are skipped. The list view models only get the user id here, so their
        // refreshes must come after these assignments.
        profileViewModel.user.observe(
            viewLifecycleOwner,
            { user: UserModel? ->
                if (user == null) return@observe
                swipe_refresh_layout.isRefreshing = false
                bindUser(user)
                collectionViewModel.cursor = user.id
                itemViewModel.userId = user.id
                // Reads `state`, not `loadState`. The lists are refreshed only while that state is
                // LOADING, and refreshCollections and refreshItems skip any refresh already in
                // progress.
                if (profileViewModel.state.value == LoadState.LOADING) {
                    refreshCollections()
                    refreshItems()
                }
            })
        profileViewModel.events.observeFragmentAlerts(viewLifecycleOwner, this)
        collectionViewModel.state.observe(
            viewLifecycleOwner,
            { state: LoadState ->
                if (state == LoadState.REFRESHING && collectionViewModel.itemsLive.value.isNullOrEmpty()) {
                    progress_bar_collection.show()
                    return@observe
                }
                progress_bar_collection.hide()
            })

        collectionViewModel.itemsLive.observe(
            viewLifecycleOwner,
            { collections ->
                if (collections.isNullOrEmpty()) {
                    recycler_view_collection_list.hide()
                    text_view_collection_list_empty.show()
                    text_view_collection_see_all.hide()
                } else {
                    recycler_view_collection_list.show()
                    text_view_collection_list_empty.hide()
                    collectionAdapter.updateItems(collections, true, false)
                    text_view_collection_see_all.show()
                }
            })

        itemViewModel.itemsLive.observe(
            viewLifecycleOwner,
            { items ->
                if (items.isNullOrEmpty()) {
                    recycler_view_item_played_list.hide()
                    text_view_item_played_list_empty.show()
                    text_view_item_installed_see_all.hide()
                } else {
                    recycler_view_item_played_list.show()
                    text_view_item_played_list_empty.hide()
                    // Each item is cast to ModItemModel, so any other element type throws
                    // ClassCastException here.
                    playedItemAdapter.setItems(items.map { item -> item as ModItemModel })
                    text_view_item_installed_see_all.show()
                }
            })

        itemViewModel.state.observe(
            viewLifecycleOwner,
            { state: LoadState ->
                if (state == LoadState.REFRESHING && itemViewModel.itemsLive.value.isNullOrEmpty()) {
                    progress_bar_item.show()
                    return@observe
                }
                progress_bar_item.hide()
            })

        // While the cover upload is LOADING, the update-cover button is disabled, so no second
        // pick can start until the upload state changes.
        profileViewModel.loadState.observe(viewLifecycleOwner, {
            if (it == LoadState.LOADING) {
                progress_bar_uploading_cover.show()
                image_view_update_cover.isEnabled = false
            } else {
                progress_bar_uploading_cover.hide()
                image_view_update_cover.isEnabled = true
            }
        })
    }

    /**
     * Also wires both horizontal lists. The casts to SimpleItemAnimator throw if a recycler's
     * animator is of another kind.
     */
    override fun setupListeners() {
        image_view_back.setOnClickListener(this)
        recycler_view_collection_list.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recycler_view_collection_list.adapter = collectionAdapter
        (recycler_view_collection_list.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        // Snapping to the center is applied only to the played items list, not to the collections
        // list.
        val helper = CenterSnapHelper()
        helper.attachToRecyclerView(recycler_view_item_played_list)
        recycler_view_item_played_list.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recycler_view_item_played_list.adapter = playedItemAdapter
        (recycler_view_item_played_list.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
            false
        // Pull to refresh only refetches the user. The lists are refreshed through the user
        // observer when `state` is LOADING.
        swipe_refresh_layout.setOnRefreshListener {
            profileViewModel.fetchUser()
        }
        layout_info_mc_username.setOnClickListener(this)
        layout_info_mc_realm.setOnClickListener(this)
        layout_info_mc_server.setOnClickListener(this)
        layout_info_discord.setOnClickListener(this)
        text_view_collection_see_all.setOnClickListener(this)
        text_view_item_installed_see_all.setOnClickListener(this)
        image_view_block.setOnClickListener(this)
        image_view_update_cover.setOnClickListener(this)
    }

    /**
     * Builds "label value" and greys out only the label. For example, with label "Discord:" and
     * value "abc", the text is "Discord: abc" and the span covers characters 0 to 8. A null value
     * would show as the text "null", but callers only pass non-empty values.
     */
    private fun setInfoLabel(@StringRes labelId: Int, value: String?, textView: TextView) {
        val label = getString(labelId)
        val spannableString = SpannableString("$label $value")
        spannableString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.text_dark_40
                )
            ), 0, label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textView.text = spannableString
    }

    /**
     * Clears the cached URLs so that bindUser loads the images again into the views of the next
     * view instance.
     */
    override fun onDestroyView() {
        avatarUrl = null
        coverUrl = null
        super.onDestroyView()
    }

    override fun onItemClick(
        v: Any?,
        pos: Int?,
        item: Any?,
        type: Int
    ) {
        // Logs the tap with its position, then navigates to the matching detail screen with the
        // item in the bundle. Items of any other type are ignored.
        when (item) {
            is TalmeTroModel -> {
                FirebaseTracker.logItemEvent(
                    "select_collection",
                    "collections",
                    pos,
                    itemName = item.name,
                    itemId = item.id.toString()
                )
                navigateWithInterstitialAd(
                    R.id.action_open_mod_collection_detail,
                    bundleOf("collection" to item)
                )
            }
            is ModItemModel -> {
                FirebaseTracker.logItemEvent(
                    "select_item",
                    "item_played",
                    pos,
                    itemName = item.name,
                    itemId = item.id.toString()
                )
                navigateWithInterstitialAd(R.id.action_open_mod_detail, bundleOf("mod_item" to item))
            }
        }
    }

    private fun bindUser(user: UserModel) {
        val glide = ImageLoader.with(requireContext())
        // The profile belongs to the signed-in user when the repository's user id equals this
        // user's id. That user gets the cover editor, and everyone else gets the block button.
        val isCurrentUser = CategoryRepository.getInstance().user?.id == user.id

        if (isCurrentUser) {
            image_view_block.hide()
            image_view_update_cover.show()
        } else {
            image_view_block.show()
            image_view_update_cover.hide()
        }

        if (avatarUrl != user.getAvatar()) {
            avatarUrl = user.getAvatar()
            ImageLoader2.load(
                glide,
                avatarUrl,
                ViewUtils.dpToPx(4f, requireContext()),
                image_view_avatar
            )
        }
        // Cover choice, traced for a user with no coverPath. On the first bind, coverUrl is null,
        // so the default image loads. On later binds, coverUrl already equals the default, so the
        // locally cropped coverUri is shown if one exists. A non-empty coverPath always takes the
        // server cover.
        if (user.coverPath.isNullOrEmpty().not()) {
            if (coverUrl != user.getCover()) {
                coverUrl = user.getCover()
                ImageLoader2.load(glide, coverUrl, image_view_user_cover)
            }
        } else if (coverUrl != AppConfig.defaultImageUrl()) {
            coverUrl = AppConfig.defaultImageUrl()
            ImageLoader2.load(
                glide,
                coverUrl,
                image_view_user_cover
            )
        } else if (coverUri != null) {
            ImageLoader2.load(glide, coverUri, image_view_user_cover)
        }
        val name = user.displayName
        // The name is set only when it differs from the current text, which avoids a needless
        // layout pass on repeated binds.
        if (text_view_user_name.text != name) {
            text_view_user_name.text = name
        }
        // Each info row is shown only for a non-empty value and hidden otherwise, so a row is
        // never left visible with stale text.
        if (user.mcUsername.isNullOrEmpty().not()) {
            layout_info_mc_username.show()
            setInfoLabel(
                R.string.label_info_minecraft_username,
                user.mcUsername,
                text_view_minecraft_username
            )
        } else {
            layout_info_mc_username.hide()
        }

        if (user.mcRealm.isNullOrEmpty().not()) {
            layout_info_mc_realm.show()
            setInfoLabel(
                R.string.label_info_minecraft_realm,
                user.mcRealm,
                text_view_minecraft_realm
            )
        } else {
            layout_info_mc_realm.hide()
        }
        if (user.mcServer.isNullOrEmpty().not()) {
            layout_info_mc_server.show()
            setInfoLabel(
                R.string.label_info_minecraft_server,
                user.mcServer,
                text_view_minecraft_server
            )
        } else {
            layout_info_mc_server.hide()
        }
        if (user.discord.isNullOrEmpty().not()) {
            layout_info_discord.show()
            setInfoLabel(R.string.label_info_discord, user.discord, text_view_discord)
        } else {
            layout_info_discord.hide()
        }
    }

    /**
     * Routes clicks from the views registered in setupListeners. Null views and unknown ids do
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.image_view_back -> {
                findNavController().navigateUp()
            }
            R.id.layout_info_mc_username -> {
                onMinecraftUsernameClick()
            }
            R.id.layout_info_mc_realm -> {
                onMinecraftRealmClick()
            }
            R.id.layout_info_mc_server -> {
                onMinecraftServerClick()
            }
            R.id.layout_info_discord -> {
                onDiscordClick()
            }
            R.id.text_view_collection_see_all -> {
                onCollectionsMoreClick()
            }
            R.id.text_view_item_installed_see_all -> {
                onPlayedItemMoreClick()
            }
            R.id.image_view_block -> {
                showBlockDialog()
            }
            R.id.image_view_update_cover -> {
                pickImage()
            }
        }
    }

    /**
     * Asks for any image through a chooser. The result comes back to onActivityResult under
     * REQUEST_CODE_CHOOSE_COVER. When no app can handle the intent, an alert is shown instead.
     */
    private fun pickImage() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivityForResult(
                Intent.createChooser(intent, "Select Picture"),
                REQUEST_CODE_CHOOSE_COVER
            )
        } else {
            showAlertRes(R.string.error_not_found_image_picker)
        }
    }

    /**
     * Returns without calling refresh when a refresh is already running, so repeated user updates
     * do not stack requests. refreshItems does the same.
     */
    private fun refreshCollections() {
        if (collectionViewModel.state.value == LoadState.REFRESHING) return
        collectionViewModel.refresh()
    }

    private fun refreshItems() {
        if (itemViewModel.state.value == LoadState.REFRESHING) return
        itemViewModel.refresh()
    }

    /**
     * The dialog cannot be dismissed by tapping outside; only Block or Cancel closes it. Block
     * uses the user held at the moment of the tap, does nothing if there is none, and then leaves
     * the screen.
     */
    private fun showBlockDialog() {
        createAlertDialog(requireContext())
            .setTitle("Are you sure?")
            .setMessage("You won't see items or comments from this user.")
            .setCancelable(false)
            .setPositiveButton("Block") { _, _ ->
                if (profileViewModel.user.value == null) return@setPositiveButton
                CategoryRepository.block(profileViewModel.user.value!!.id)
                findNavController().navigateUp()
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun onDiscordClick() {
        FirebaseTracker.logItemEvent("copy_discord_pr")
        val value = profileViewModel.user.value?.discord
        if (value.isNullOrEmpty()) return
        if (value.startsWith("https://")) {
            openUrl(requireContext(), value)
        } else {
            copyToClipboard(requireContext(), value, "Discord copied")
        }
    }

    private fun onMinecraftRealmClick() {
        FirebaseTracker.logItemEvent("copy_mc_realm_pr")
        // The `!!` below depends on this check, because the value is read again from the LiveData.
        // The server and username handlers follow the same pattern.
        if (profileViewModel.user.value?.mcRealm.isNullOrEmpty()) return
        copyToClipboard(requireContext(),
            profileViewModel.user.value!!.mcRealm!!,
            "Minecraft realm copied"
        )
    }

    private fun onMinecraftServerClick() {
        FirebaseTracker.logItemEvent("copy_mc_server_pr")
        if (profileViewModel.user.value?.mcServer.isNullOrEmpty()) return
        copyToClipboard(requireContext(),
            profileViewModel.user.value!!.mcServer!!,
            "Minecraft server copied"
        )
    }

    private fun onMinecraftUsernameClick() {
        FirebaseTracker.logItemEvent("copy_mc_username_pr")
        if (profileViewModel.user.value?.mcUsername.isNullOrEmpty()) return
        copyToClipboard(requireContext(),
            profileViewModel.user.value!!.mcUsername!!,
            "Minecraft username copied"
        )
    }

    /**
     * user_id is null when no user has loaded yet. The target screen receives it as it is,
     * together with a title.
     */
    private fun onCollectionsMoreClick() {
        val user = profileViewModel.user.value
        navigateWithInterstitialAd(
            R.id.action_open_browsing_item_collections,
            bundleOf(
                "name" to getString(R.string.label_collection_created),
                "user_id" to user?.id
            )
        )
    }

    /**
     * Opens the full played items list for this user, passing a title and the user id, which may
     * be null.
     */
    private fun onPlayedItemMoreClick() {
        val user = profileViewModel.user.value
        navigateWithInterstitialAd(
            R.id.action_open_mod_items, bundleOf(
                "name" to getString(R.string.label_item_played),
                "user_id" to user?.id
            )
        )
    }

    companion object {
        /**
         * Request code for the chooser. It only needs to differ from UCrop.REQUEST_CROP so that
         * onActivityResult sends the result to the cropping branch.
         */
        private const val REQUEST_CODE_CHOOSE_COVER = 4122
    }
}
