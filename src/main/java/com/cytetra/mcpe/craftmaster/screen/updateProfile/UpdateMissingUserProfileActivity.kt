/*
 * Asks the signed-in user to fill in the Minecraft profile fields that the stored user record
 * still lacks, then sends the entries to UserProfileViewModel. initView reads the user from
 * CategoryRepository, hides each input whose value is already set, and wires the submit button
 * only when a user exists. observeData drives the form from the view model's load state: LOADING
 * disables the inputs and shows the progress bar, while any other state enables them again, and
 * DONE also shows a success toast and finishes the activity. Skip logs an event and closes without
 * saving.
 */
package com.cytetra.mcpe.craftmaster.screen.updateProfile

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import app.base.BaseActivity
import app.constants.LoadState
import app.contextutil.ViewUtils
import app.contextutil.observeAlerts
import app.contextutil.showActivityToast
import app.contextutil.showResToast
import app.profile.UserProfileViewModel
import app.repository.CategoryRepository
import app.norvatra.FirebaseTracker
import com.cytetra.mcpe.craftmaster.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class UpdateMissingUserProfileActivity : BaseActivity(), View.OnClickListener {

    private val viewModel: UserProfileViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.activity_update_missing_user_profile
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.text_view_skip).setOnClickListener(this)

        val repository = CategoryRepository.getInstance()
        // With no cached user the submit button never gets a listener, so only Skip responds.
        repository.user?.let { user ->
            findViewById<TextView>(R.id.text_view_name).text = user.displayName
            if (!user.mcUsername.isNullOrBlank()) {
                ViewUtils.hide(findViewById<TextInputLayout>(R.id.text_input_mc_username))
            }
            if (!user.mcRealm.isNullOrBlank()) {
                ViewUtils.hide(findViewById<TextInputLayout>(R.id.text_input_realm))
            }
            if (!user.mcServer.isNullOrBlank()) {
                ViewUtils.hide(findViewById<TextInputLayout>(R.id.text_input_server))
            }
            findViewById<RelativeLayout>(R.id.btn_submit).setOnClickListener(this)
        }
    }

    override fun observeData() {
        // On DONE, onProfileUpdated runs before the form is enabled again; finish() does not end
        // the activity at once, so the view updates that follow still execute.
        viewModel.state.observe(this) { state ->
            if (state == LoadState.LOADING) {
                setFormEnabled(false)
                ViewUtils.show(findViewById<ProgressBar>(R.id.progress_bar))
                ViewUtils.hide(findViewById<TextView>(R.id.text_view_submit))
            } else {
                if (state == LoadState.DONE) {
                    onProfileUpdated()
                }
                setFormEnabled(true)
                ViewUtils.hide(findViewById<ProgressBar>(R.id.progress_bar))
                ViewUtils.show(findViewById<TextView>(R.id.text_view_submit))
            }
        }
        viewModel.events.observeAlerts(this, this)
    }

    /**
     * Toggles skip, submit and the three text inputs together so nothing can be edited or sent
     * again while a submission is loading.
     */
    fun setFormEnabled(enable: Boolean) {
        findViewById<TextView>(R.id.text_view_skip).isEnabled = enable
        findViewById<RelativeLayout>(R.id.btn_submit).isEnabled = enable
        findViewById<TextInputEditText>(R.id.input_name).isEnabled = enable
        findViewById<TextInputEditText>(R.id.input_realm).isEnabled = enable
        findViewById<TextInputEditText>(R.id.input_server).isEnabled = enable
    }

    fun onSkipClicked() {
        FirebaseTracker.logItemEvent("up_miss_u_profile_skip_pr")
        finish()
    }

    fun onSubmitClicked() {
        FirebaseTracker.logItemEvent("up_miss_u_profile_submit_pr")
        val nameInput = findViewById<TextInputEditText>(R.id.input_name).text.toString()
        val realmInput = findViewById<TextInputEditText>(R.id.input_realm).text.toString()
        val serverInput = findViewById<TextInputEditText>(R.id.input_server).text.toString()
        // At least one field must be non-blank: a name of "Steve" with empty realm and server
        // passes, while three blank fields only show a toast. Blank fields are still passed on as
        // typed.
        if (nameInput.isBlank() && realmInput.isBlank() && serverInput.isBlank()) {
            showResToast(this, R.string.error_empty_user_profile_input)
            return
        }

        viewModel.submitProfile(nameInput, realmInput, serverInput)
    }

    fun onProfileUpdated() {
        showActivityToast(this, R.string.message_update_missing_profile_success)
        finish()
    }

    override fun onClick(v: View?) {
        val viewId = v?.id
        if (viewId == R.id.btn_submit) {
            onSubmitClicked()
        } else if (viewId == R.id.text_view_skip) {
            onSkipClicked()
        }
    }
}
