/*
 * Loads the home feed into homeItems and reports progress through the inherited state value.
 * refresh sets REFRESHING and fetches from the repository on the view model's coroutine scope. It
 * then either ends in an error state, or filters the sections, prepends three fixed rows,
 * publishes the result and sets DONE. The loading flag is separate and changes only through
 * setLoading.
 */
package home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.BaseViewModel
import app.constants.LoadState
import com.cytetra.mcpe.craftmaster.repository.model.HomeItemModel
import kotlinx.coroutines.launch

class HomeViewModel : BaseViewModel() {

    private var loading: Boolean = false
    val isLoading: Boolean
        get() = loading

    val homeItems: MutableLiveData<List<HomeItemModel>> = MutableLiveData()

    fun setLoading(value: Boolean) {
        loading = value
    }

    fun refresh() {
        state.value = LoadState.REFRESHING
        viewModelScope.launch {
            // Any exception from the request is printed and turned into null, so it takes the
            // error path below.
            val home = try {
                repository.home()
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }


            // A 5001 status, or no answer at all (a thrown exception yields null), ends in the
            // internet-connection error and never reaches DONE; homeItems stays unchanged.
            if (home == null || home.status == 5001) {
                state.value = LoadState.ERROR_INTERNET_CONNECTION
                return@launch
            }

            // A missing or empty data list leaves homeItems as it was but still ends in DONE.
            home?.data?.let {
                if (it.isNotEmpty()) {

                    // Keep only sections that have something to show
                    val list = it.filter { item ->
                        when (item.type) {
                            "banner" -> !item.items.isNullOrEmpty()
                            "collection" -> !item.collections.isNullOrEmpty()

                            "collection_float" -> {
                                // A floating collection also needs images on its first collection.
                                !item.collections.isNullOrEmpty() &&
                                        !item.collections!!.first().images.isNullOrEmpty()
                            }

                            "list" -> !item.items.isNullOrEmpty()
                            "column" -> !item.items.isNullOrEmpty()
                            "top-user" -> !item.users.isNullOrEmpty()
                            "top-cat" -> true
                            else -> false
                        }
                    }.toMutableList()
                    // The fixed rows are added after filtering, so the filter never drops them and
                    // they always hold positions 0, 1 and 2.
                    list.add(0, HomeItemModel("header", "Master Mods", null))
                    list.add(1, HomeItemModel("108", "CraftMaster", null))
                    list.add(2, HomeItemModel("search", "search", null))
                    homeItems.value = list
                }
            }

            state.value = LoadState.DONE
        }
    }
}
