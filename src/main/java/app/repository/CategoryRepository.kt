package app.repository

import app.config.AppConfig
import com.cytetra.mcpe.craftmaster.repository.model.CategoryModel
import com.cytetra.mcpe.craftmaster.repository.model.ItemFileCached
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The in-memory app state of this run (the persisted half is [DataCacheRepository]).
 */
class CategoryRepository private constructor() {

    /** The server address for the API client, ending with "/"; null while no address is set. */
    val baseUrl: String?
        get() = AppConfig.baseUrl().takeIf { it.isNotBlank() }?.plus("/")

    /** The signed-in user, null when signed out. */
    var user: UserModel? = null

    var categories: MutableList<CategoryModel> = ArrayList()

    var screenWidth: Int = 0

    var isPremium: Boolean = false

    var itemOpenCount: Int = 0

    var ratedAppVersion: Int = 0

    /** How often the rate prompt was shown in this run. */
    var ratePromptCount: Int = 0

    /** No ads are loaded or shown: the user has premium. */
    val adsBlocked: Boolean
        get() = isPremium

    /** The downloaded files known to this run. */
    var items: MutableList<ItemFileCached> = ArrayList()

    var verifiedInstaller: Boolean = false

    /** When the in-app offer was last shown (ms); 0 = not yet in this run. */
    var lastAppOpenTime: Long = 0

    /** Backgrounds offered by the skin editor (image paths on the server). */
    var backgrounds: MutableList<String> = ArrayList()

    /** Skin downloads started in this run; free users stop at the install quota. */
    var downloadCount: Int = 0

    /** How many times the app was opened (persisted by DataCacheRepository). */
    var launchCount: Int = 0

    /** The screen the user sees now, sent with item events as their screen_action. */
    var screenName: String? = null

    /** Authors whose comments are hidden; persisted by DataCacheRepository and loaded with the rest. */
    internal val blockedUsers = HashSet<Long>()

    companion object {
        private val instance = CategoryRepository()

        @JvmStatic
        fun getInstance(): CategoryRepository = instance

        /** A user is signed in. */
        @JvmStatic
        fun isLoggedIn(): Boolean = instance.user != null

        /** The signed-in user has an access token, so authorised calls can be made. */
        @JvmStatic
        fun isAvailable(): Boolean = !instance.user?.accessToken.isNullOrBlank()

        @JvmStatic
        fun isCurrentUser(id: Long): Boolean = instance.user?.id == id

        @JvmStatic
        fun isBlocked(id: Long): Boolean = synchronized(instance.blockedUsers) { id in instance.blockedUsers }

        @JvmStatic
        fun block(id: Long) {
            synchronized(instance.blockedUsers) { instance.blockedUsers.add(id) }
            CoroutineScope(Dispatchers.IO).launch { DataCacheRepository.getInstance().addBlockUser(id) }
        }
    }
}
