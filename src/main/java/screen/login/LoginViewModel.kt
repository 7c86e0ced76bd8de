/*
 * Signs a user in by email and, when the response carries an access token, copies the tokens and
 * id onto user and hands the response data to the cache and category repositories. state moves
 * from LOADING to DONE, or back to NONE with an alert on failure.
 */
package screen.login

import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.constants.LoadState
import app.repository.CategoryRepository
import app.repository.DataCacheRepository
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import kotlinx.coroutines.launch

class LoginViewModel : BaseViewModel() {

    var user: UserModel? = null
    var email: String? = null
    fun signIn() {
        state.value = LoadState.LOADING
        viewModelScope.launch {
            // Any thrown exception becomes a null response, which the blank-token check below
            // handles as a failed login.
            val signInResponse = try {
                repository.signIn(email!!)
            } catch (e: Exception){
                e.printStackTrace()
                null
            }

            // user must be set before signIn; while it is null the coroutine stops here and state
            // stays LOADING.
            if (user == null){
                return@launch
            }
            if (signInResponse?.data?.accessToken.isNullOrBlank()){
                email = null
                user = null
                state.value = LoadState.NONE
                showAlert("Could not login, try again later!")
                return@launch
            }
            user!!.accessToken = signInResponse!!.data!!.accessToken
            user!!.refreshToken = signInResponse.data!!.refreshToken
            user!!.id = signInResponse.data!!.id
            DataCacheRepository.getInstance()!!.setUser(signInResponse.data)
            CategoryRepository.getInstance().user = signInResponse.data
            state.value = LoadState.DONE
        }
    }
}
