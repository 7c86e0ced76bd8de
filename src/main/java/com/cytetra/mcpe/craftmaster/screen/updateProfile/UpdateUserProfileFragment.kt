/*
 * Lets the signed-in user edit their display name, game-related fields and Discord handle, and
 * pick an avatar from an in-app collection or from an uploaded, cropped image. The collection
 * picker returns a token through this screen's back stack saved state, which is stored on the view
 * model. An upload goes through a chooser, then UCrop, and ends in avatarUri. submitProfile hands
 * all of this to UserProfileViewModel, whose state LiveData drives the form: LOADING locks it, and
 * DONE shows a toast and leaves the screen. Every view lookup goes through findViewCached, which
 * keys views by id in viewCache.
 */
package com.cytetra.mcpe.craftmaster.screen.updateProfile

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.net.toFile
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.cytetra.mcpe.craftmaster.R.id as ViewIds
import app.base.BaseFragment
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.getAvatar
import com.cytetra.mcpe.craftmaster.repository.model.avatarCollectionToUrl
import com.google.android.material.textfield.TextInputEditText
import com.yalantis.ucrop.UCrop
import app.constants.LoadState
import app.contextutil.ViewUtils
import app.contextutil.getAppName
import app.contextutil.ViewUtils.hide
import app.contextutil.navigateWithAnim
import app.contextutil.observeFragmentAlerts
import app.contextutil.ViewUtils.show
import app.contextutil.createAlertDialog
import app.contextutil.showResToast
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.common.util.image.GlideApp
import app.glide.ImageLoader2
import app.profile.UserProfileViewModel
import app.norvatra.NorvaTraBuilder
import app.norvatra.FirebaseTracker
import java.util.Date
import java.util.LinkedHashMap

class UpdateUserProfileFragment : BaseFragment(), View.OnClickListener {

    private val viewModel: UserProfileViewModel by viewModels()
    /**
     * Set only after a successful crop and stays null if the user never uploads. It always comes
     * from Uri.fromFile, so the file scheme lets submitProfile turn it into a File with toFile.
     */
    private var avatarUri: Uri? = null


    override fun getLayoutId(): Int = R.layout.fragment_update_user_profile

    override fun bindViews() {
        // Any state other than LOADING or DONE, such as an error, falls to the last branch and
        // unlocks the form so the user can retry.
        viewModel.state.observe(this) {
            when {
                it == LoadState.LOADING -> {
                    setFormEnabled(false)
                    findViewCached<ProgressBar>(ViewIds.progress_bar).show()
                    findViewCached<TextView>(ViewIds.text_view_submit).hide()
                }
                it == LoadState.DONE -> {
                    // This navigates up before the form is re-enabled, so the view updates that
                    // follow run on a screen that is already leaving.
                    onProfileUpdated()
                    setFormEnabled(true)
                    findViewCached<ProgressBar>(ViewIds.progress_bar).hide()
                    findViewCached<TextView>(ViewIds.text_view_submit).show()
                }
                else -> {
                    setFormEnabled(true)
                    findViewCached<ProgressBar>(ViewIds.progress_bar).hide()
                    findViewCached<TextView>(ViewIds.text_view_submit).show()
                }
            }
        }
        viewModel.events.observeFragmentAlerts(this, this)

        // Avatar token the picker leaves in this screen's back stack entry
        findNavController().currentBackStackEntry?.savedStateHandle?.getLiveData<String>("avatar")?.observe(viewLifecycleOwner) { token ->
            if (token.isNullOrEmpty()) return@observe
            // The collection avatar is only recorded here. avatarUri is not cleared, so an earlier
            // upload is still passed to submitProfile alongside this token.
            viewModel.token = token
            val glide = GlideApp.with(requireContext())
            ImageLoader2.load(
                glide,
                token.avatarCollectionToUrl(),
                ViewUtils.dpToPx(4f, requireContext()),
                findViewCached<ImageView>(ViewIds.image_view_avatar)
            )
        }
    }

    override fun setupListeners() {
        findViewCached<ImageView>(ViewIds.icon_camera).setOnClickListener(this)
        findViewCached<TextView>(ViewIds.text_title).setText(getString(R.string.title_update_user_profile))
        findViewCached<ImageView>(ViewIds.image_view_back).setOnClickListener(this)
        findViewCached<ImageView>(ViewIds.image_view_avatar).setOnClickListener(this)
        findViewCached<RelativeLayout>(ViewIds.btn_submit).setOnClickListener(this)

        // Pre-fill with current user data
        CategoryRepository.getInstance().user?.let { user ->
            findViewCached<TextInputEditText>(ViewIds.input_display_name).setText(user.displayName)
            findViewCached<TextInputEditText>(ViewIds.input_mc_username).setText(user.mcUsername)
            findViewCached<TextInputEditText>(ViewIds.input_mc_realm).setText(user.mcRealm)
            findViewCached<TextInputEditText>(ViewIds.input_mc_server).setText(user.mcServer)
            findViewCached<TextInputEditText>(ViewIds.input_discord).setText(user.discord)
            val glide = GlideApp.with(requireContext())
            ImageLoader2.load(
                glide,
                user.getAvatar(),
                ViewUtils.dpToPx(4f, requireContext()),
                findViewCached<ImageView>(ViewIds.image_view_avatar)
            )
            findViewCached<RelativeLayout>(ViewIds.layout_avatar).setOnClickListener(this)
        }
    }

    override fun onDestroyView() {
        // Observers registered with the fragment as owner outlive the view, so they are removed
        // here. The cache is cleared after the base teardown so a recreated view never reuses
        // views from the destroyed hierarchy.
        viewModel.state.removeObservers(this)
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Disabling btn_submit while loading keeps a second tap from starting a parallel submit.
     */
    private fun setFormEnabled(enabled: Boolean) {
        findViewCached<RelativeLayout>(ViewIds.layout_avatar).isEnabled = enabled
        findViewCached<TextInputEditText>(ViewIds.input_display_name).isEnabled = enabled
        findViewCached<TextInputEditText>(ViewIds.input_mc_username).isEnabled = enabled
        findViewCached<TextInputEditText>(ViewIds.input_mc_realm).isEnabled = enabled
        findViewCached<TextInputEditText>(ViewIds.input_mc_server).isEnabled = enabled
        findViewCached<TextInputEditText>(ViewIds.input_discord).isEnabled = enabled
        findViewCached<RelativeLayout>(ViewIds.btn_submit).isEnabled = enabled
    }

    private fun showAvatarPickerDialog() {
        // The order of these entries fixes the which index used below: 0 opens the collection and
        // 1 opens the device picker.
        val list = arrayOf("${getAppName(requireContext())} Collection  ›", "Upload Avatar  ›")
        val adapter = ArrayAdapter(requireContext(), R.layout.alert_select_dialog_item, list)
        createAlertDialog(requireContext(), R.style.AlertItemSelection)
            .setTitle("Select Avatar From?")
            .setAdapter(adapter) { _, which ->
                when (which) {
                    0 -> openAvatarPicker()
                    1 -> launchImagePicker()
                }
            }
            .setNegativeButton("Cancel") { _, _ ->
            }
            .show()
    }

    private fun submitProfile() {
        FirebaseTracker.logItemEvent("up_u_profile_submit_pr")
        val displayName = findViewCached<TextInputEditText>(ViewIds.input_display_name).text.toString()
        val mcUsername = findViewCached<TextInputEditText>(ViewIds.input_mc_username).text.toString()
        val mcRealm = findViewCached<TextInputEditText>(ViewIds.input_mc_realm).text.toString()
        val mcServer = findViewCached<TextInputEditText>(ViewIds.input_mc_server).text.toString()
        val discord = findViewCached<TextInputEditText>(ViewIds.input_discord).text.toString()

        // Only the display name is required. The other fields may be blank and are sent as empty
        // strings.
        if (displayName.isBlank()) {
            showAlertRes(R.string.error_empty_display_name)
            return
        }

        // A null avatarUri becomes a null file, meaning no uploaded image.
        viewModel.submitProfile(
            mcUsername, mcRealm, mcServer, discord, displayName, avatarUri?.toFile()
        )
    }

    private fun onProfileUpdated() {
        context?.let { showResToast(it, R.string.message_update_missing_profile_success) }
        findNavController().navigateUp()
    }

    private fun openAvatarPicker() {
        navigateWithAnim(R.id.action_open_avatar_picker)
    }

    private fun launchImagePicker() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        if (intent.resolveActivity(requireContext().packageManager) != null) {
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), 4122)
        } else {
            showAlertRes(R.string.error_not_found_image_picker)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result usually carries no Intent, so it stops here. The crop output is also
        // read from data, so a null data is unusable on every path.
        if (data == null) return
        when (resultCode) {
            // An OK result is split only by whether it is a crop. For example, code 4122 from
            // launchImagePicker, or any other code that is not REQUEST_CROP, goes to the else
            // branch and is treated as a freshly picked image.
            Activity.RESULT_OK -> if (requestCode == UCrop.REQUEST_CROP) {
                // If UCrop reports no output, the method returns before assigning, so any earlier
                // avatarUri is kept.
                avatarUri = UCrop.getOutput(data) ?: return
                val glide = GlideApp.with(requireContext())
                ImageLoader2.load(
                    glide,
                    avatarUri,
                    ViewUtils.dpToPx(4f, requireContext()),
                    findViewCached<ImageView>(ViewIds.image_view_avatar)
                )
            } else {
                data.data?.let {
                    // The crop target is named after the picked Uri's last path segment. When that
                    // is null it falls back to a timestamp name, for example
                    // avatar_1700000000000.jpg.
                    val file = NorvaTraBuilder.getAvatarFile(
                        requireContext(),
                        it.lastPathSegment ?: "avatar_${Date().time}.jpg"
                    )
                    // This forces a square crop and caps the output at 512 by 512 pixels. The
                    // result comes back through this method with REQUEST_CROP.
                    UCrop.of(it, Uri.fromFile(file))
                        .withAspectRatio(1F, 1F)
                        .withMaxResultSize(512, 512)
                        .getIntent(requireContext()).let { intent -> startActivityForResult(intent, UCrop.REQUEST_CROP) }
                }
            }
            // Crop failures are only printed to the log, and the user sees no message.
            UCrop.RESULT_ERROR -> {
                val cropError = UCrop.getError(data)
                cropError?.printStackTrace()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_submit -> submitProfile()
            R.id.image_view_back -> findNavController().navigateUp()
            // The camera icon and the avatar image both open the same source dialog.
            R.id.icon_camera, R.id.image_view_avatar -> showAvatarPickerDialog()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T {
        var found: View? = viewCache[id]
        if (found == null) {
            found = view?.findViewById(id)
            if (found != null) {
                viewCache[id] = found
            }
        }
        return found as T
    }

    /**
     * Called from onDestroyView so the id-to-view map never holds views from a discarded layout.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }
}
