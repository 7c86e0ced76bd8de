/*
 * Backs a user profile screen: it reloads a user by id, submits profile edits and uploads a cover
 * image through the inherited repository. Each call runs in viewModelScope and marks loading
 * first. It turns any exception into a null response, and when no data comes back it shows the
 * server message or a fallback and resets the state. Successful edits are copied onto the
 * signed-in user held by CategoryRepository, and that user is also stored in DataCacheRepository.
 */
package app.profile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.repository.CategoryRepository
import app.constants.LoadState
import app.repository.DataCacheRepository
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import kotlinx.coroutines.launch
import java.io.File

class UserProfileViewModel :  BaseViewModel() {
    val loadState = MutableLiveData(LoadState.NONE)
    val user = MutableLiveData<UserModel>()
    /**
     * Sent with every submitProfile request, and it stays null unless a caller sets it first.
     */
    var token: String? = null

    fun fetchUser() {
        viewModelScope.launch {
            // With no user set, nothing is requested and state is left as it was.
            user.value?.id ?: return@launch

            state.value = LoadState.LOADING

            val resp = try {
                repository.getUser(user.value!!.id)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            val data = resp?.data
            // A thrown call and a response without data end the same way.
            if (data == null) {
                state.value = LoadState.NONE
                showToast(resp?.message ?: "Not found this user profile")
                return@launch
            }
            user.value = data
            state.value = LoadState.DONE
        }
    }

    fun submitProfile(
        mcUsername: String? = null,
        mcRealm: String? = null,
        mcServer: String? = null,
        discord: String? = null,
        displayName: String? = null,
        avatar: File? = null
    ) {
        viewModelScope.launch {
            state.value = LoadState.LOADING

            val resp = try {
                repository.updateUserProfile(
                    mcUsername,
                    mcRealm,
                    mcServer,
                    discord,
                    displayName,
                    avatar,
                    token
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            val data = resp?.data
            if (data == null) {
                showAlert(resp?.message ?: "Have something error, please try again later!")
                state.value = LoadState.NONE
                return@launch
            }

            // Only the signed-in copy is patched, and with no one signed in the request still ends
            // as DONE.
            val currentUser = CategoryRepository.getInstance().user
            if (currentUser == null) {
                //nothing in case user is non login
                state.value = LoadState.DONE
                return@launch
            }
            // Fields are copied one by one onto the held user object, which is then written to the
            // cache and set back on CategoryRepository.
            currentUser.mcUsername = data.mcUsername
            currentUser.mcRealm = data.mcRealm
            currentUser.mcServer = data.mcServer
            currentUser.discord = data.discord
            currentUser.avatarPath = data.avatarPath
            currentUser.displayName = data.displayName
            DataCacheRepository.getInstance().setUser(currentUser)
            CategoryRepository.getInstance().user = currentUser
            state.value = LoadState.DONE
        }
    }

    fun uploadCover(file: File?) {
        viewModelScope.launch {
            // Uses loadState rather than the inherited state, so observers of state never see
            // cover uploads.
            loadState.value = LoadState.LOADING
            val resp = try {
                repository.updateUserCover(file)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            val data = resp?.data
            if (data == null) {
                showAlert(resp?.message ?: "Have something error, please try again later!")
                loadState.value = LoadState.NONE
                return@launch
            }

            val currentUser = CategoryRepository.getInstance().user
            if (currentUser == null) {
                //nothing in case user is non login
                loadState.value = LoadState.DONE
                return@launch
            }
            currentUser.coverPath = data.coverPath
            DataCacheRepository.getInstance().setUser(currentUser)
            CategoryRepository.getInstance().user = currentUser
            loadState.value = LoadState.DONE
            // Unlike submitProfile, a success here also shows a toast.
            showToast("Updated")
        }
    }
}
