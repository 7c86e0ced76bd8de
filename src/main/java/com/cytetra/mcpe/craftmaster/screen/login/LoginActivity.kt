/*
 * Shows a sign-in screen whose title and description depend on the action named in the intent
 * extra "login_action", and signs the user in with Google. setUpData fills the texts and wires the
 * clicks. The sign-in button launches the Google sign-in intent, and onActivityResult turns the
 * returned account into view model fields and calls signIn. The view model's state LiveData then
 * drives the progress UI, and on DONE onLoginSuccess reports RESULT_OK and finishes. setUpData and
 * onLoginSuccess both read loginAction, which initView sets from the intent.
 */
package com.cytetra.mcpe.craftmaster.screen.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import app.base.BaseActivity
import com.cytetra.mcpe.craftmaster.R
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import com.cytetra.mcpe.craftmaster.screen.MainActivity
import com.cytetra.mcpe.craftmaster.screen.updateProfile.UpdateMissingUserProfileActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import app.constants.ActionType
import app.constants.LoadState
import app.constants.LoginProvider
import app.contextutil.getAppName
import app.contextutil.ViewUtils.hide
import app.contextutil.observeAlerts
import app.contextutil.openUrl
import app.contextutil.ViewUtils.show
import app.repository.CategoryRepository
import kotlinx.android.synthetic.main.activity_login.*
import app.norvatra.FirebaseTracker
import app.norvatra.LogTag
import screen.login.LoginViewModel
import java.util.Locale

class LoginActivity : BaseActivity(), View.OnClickListener {

    /**
     * NewInstanceFactory builds LoginViewModel through a no-argument constructor; observeData
     * subscribes to its state and events.
     */
    val loginViewModel: LoginViewModel by viewModels { ViewModelProvider.NewInstanceFactory() }
    /**
     * The client is built on first use, asking Google for an ID token for the configured web
     * client id plus the email, and is then reused for this activity instance.
     */
    val googleSignInClient by lazy {
        val options =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id)).requestEmail()
                .build()
        GoogleSignIn.getClient(this, options)
    }

    /**
     * Holds the name of an ActionType constant, or null when the extra is absent; a null or
     * unmatched value gets the generic texts in setUpData.
     */
    private var loginAction: String? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun initView(savedInstanceState: Bundle?) {
        loginAction = intent.getStringExtra("login_action")
    }

    override fun observeData() {
        // DONE finishes the screen through onLoginSuccess without hiding progress; any state other
        // than LOADING or DONE re-enables the button.
        loginViewModel.state.observe(this) {
            when (it) {
                LoadState.LOADING -> showProgress()
                LoadState.DONE -> onLoginSuccess()
                else -> hideProgress()
            }
        }
        loginViewModel.events.observeAlerts(this, this)
    }

    override fun setUpData() {
        var title: String = getString(R.string.title_login_require)
        var desRes: String
        // The extra is a string, so it is compared with enum names; for example "COMMENT" keeps
        // the login-required title and uses the comment description, while
        // REQUEST_UPDATE_PROFILE_IF_NEED, like any other value, falls to the else branch.
        when (loginAction) {
            ActionType.SAVE_COLLECTION.name -> {
                desRes = getString(R.string.desc_signin_save_collection)
            }

            ActionType.COMMENT.name -> {
                desRes = getString(R.string.desc_signin_comment)
            }

            ActionType.LIKE.name -> {
                desRes = getString(R.string.desc_signin_like)
            }

            ActionType.FOLLOW.name -> {
                desRes = getString(R.string.desc_signin_follow)
            }

            ActionType.CREATE_REQUEST.name -> {
                desRes = getString(R.string.desc_signin_create_new_request)
            }

            ActionType.OWN_TAB_REQUEST.name -> {
                desRes = getString(R.string.desc_signin_open_own_request_tab)
            }

            ActionType.FOLLOWED_TAB_REQUEST.name -> {
                desRes = getString(R.string.desc_signin_open_request_followed_tab)
            }

            ActionType.CREATE_COLLECTION.name -> {
                desRes = getString(R.string.desc_signin_create_collection)
            }

            ActionType.CONTACT_US.name -> {
                desRes = getString(R.string.desc_signin_contact_us)
            }

            else -> {
                title = getString(R.string.title_login)
                // The generic description is a format string filled with the app name, using the
                // device locale.
                desRes = String.format(
                    Locale.getDefault(),
                    getString(R.string.desc_signin),
                    getAppName(this)
                )
            }
        }

        text_view_title.text = title
        text_view_desc.text = desRes

        text_view_close.setOnClickListener(this)
        button_signin_gg.setOnClickListener(this)

        val termsOfUse = "Terms of Use"
        // The prefix "By continuing, you agree to our " is 32 characters and "Terms of Use" is 12,
        // so the span from 32 to 44 covers exactly that phrase; changing either string means
        // recomputing both offsets.
        val spannable = SpannableString("By continuing, you agree to our $termsOfUse")
        // highlight the "Terms of Use" part
        spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.hyperlink)),
            32,
            44,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        text_view_agreement.text = spannable
        // The whole agreement line takes the click, not only the coloured phrase.
        text_view_agreement.setOnClickListener(this)
    }

    fun signInWithGoogle() {
        FirebaseTracker.logItemEvent("signin_by_gg_pr")
        val signInIntent: Intent = googleSignInClient.signInIntent
        // This request code must match the check in onActivityResult, or the sign-in result is
        // never handled.
        startActivityForResult(signInIntent, 10216)
    }

    fun onLoginSuccess() {
        FirebaseTracker.logItemEvent("login")
        // The result is set before finish so that a caller that started this screen for a result
        // sees success.
        setResult(Activity.RESULT_OK)
        // If the weak reference to MainActivity is missing or cleared, the user-data refresh is
        // skipped without error.
        MainActivity.getActivityRef()?.get()?.refreshUserData()
        // Signed in from More: the profile form asks for the Minecraft fields still missing.
        if (loginAction == ActionType.REQUEST_UPDATE_PROFILE_IF_NEED.name && CategoryRepository.getInstance().user?.mcUsername.isNullOrBlank()) {
            startActivity(Intent(this, UpdateMissingUserProfileActivity::class.java))
        }
        // finish runs on both paths; when the profile form is started first, it opens over
        // whatever lies below this screen.
        finish()
    }

    fun openTermsOfUse() {
        openUrl(this, "https://app-site.example/terms_of_use.html")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for other request codes are only passed to super.
        if (requestCode == 10216) {
            try {
                val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
                // getResult throws ApiException when sign-in fails or is cancelled. The catch then
                // logs it and tells the user, and signIn() is never called.
                val account = task.getResult(ApiException::class.java)!!
                LogTag.log(
                    "--->>>account: \n" +
                            "id: ${account.id}\n" +
                            "displayName: ${account.displayName}\n" +
                            "email: ${account.email}\n" +
                            "familyName: ${account.familyName}\n" +
                            "givenName: ${account.givenName}\n" +
                            "grantedScopes: ${account.grantedScopes}\n" +
                            "isExpired: ${account.isExpired}\n" +
                            "photoUrl: ${account.photoUrl}\n" +
                            "requestedScopes: ${account.requestedScopes}\n" +
                            "name: ${account.account?.name}\n" +
                            "type: ${account.account?.type}"
                )
                // apply returns the view model, so signIn runs only after email and user are set.
                // The account's ID token goes into email, and the display name falls back to
                // "Guest" and the photo URL to an empty string. The outcome arrives later through
                // the state observer.
                loginViewModel.apply {
                    this.email = account.idToken
                    this.user = UserModel(
                        account.displayName ?: "Guest",
                        account.photoUrl?.toString() ?: "",
                        null,
                        null,
                        null,
                        LoginProvider.Google
                    )
                }.signIn()
            } catch (e: ApiException) {
                e.printStackTrace()
                Toast.makeText(this, "Google sign-in failed", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Dimming and disabling the button while loading keeps a second sign-in intent from starting
     * during a request; hideProgress undoes both.
     */
    fun showProgress() {
        progress_bar.show()
        button_signin_gg.alpha = 0.5f
        button_signin_gg.isEnabled = false
    }

    fun hideProgress() {
        progress_bar.hide()
        button_signin_gg.alpha = 1f
        button_signin_gg.isEnabled = true
    }

    /**
     * A null view or an unrecognised id does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.text_view_close -> {
                FirebaseTracker.logItemEvent("signin_close_pr")
                // Closing logs its own event and then uses the normal back behaviour, so
                // onLoginSuccess never runs on this path.
                onBackPressed()
            }

            R.id.button_signin_gg -> signInWithGoogle()
            R.id.text_view_agreement -> openTermsOfUse()
        }
    }
}
