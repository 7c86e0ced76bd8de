/*
 * Keeps app state as key/value rows through a DataCache DAO, each row keyed by a string and
 * holding a string payload, with the user and search history stored as JSON via Gson. The one
 * shared instance comes from getInstance, and the DAO is resolved lazily on first use, so
 * AppDatabase must have an instance by then. loadData copies the stored values into
 * CategoryRepository at startup. The setters for item count, premium and rating also write their
 * change into CategoryRepository. Most getters fall back to null, zero, false or an empty list
 * when a value is missing or can't be parsed.
 */
package app.repository

import app.contextutil.toJson2
import app.subscription.PremiumStateHolder
import com.cytetra.mcpe.craftmaster.repository.db.AppDatabase
import com.cytetra.mcpe.craftmaster.repository.model.DataCache
import com.cytetra.mcpe.craftmaster.repository.model.UserModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class DataCacheRepository {

    /**
     * The lazy delegate defers the database lookup to the first DAO call, and the `!!` throws at
     * that point if AppDatabase.getInstance returns null.
     */
    private val dao: DataCacheDao by lazy {
        val db = AppDatabase.getInstance()
        db!!.dataCacheDao
    }

    companion object {
        private var instance: DataCacheRepository? = null

        /**
         * Builds the instance on the first call and returns that same object on every later call.
         */
        fun getInstance(): DataCacheRepository {
            var oInstance = instance;
            if (oInstance == null) {
                oInstance = DataCacheRepository();
                instance = oInstance;
            }
            return oInstance
        }
    }


    /**
     * Run at app start: brings the persisted state (user, premium flag, counters and the index of
     * downloaded files) back into CategoryRepository.
     */
    suspend fun loadData() {
        val state = CategoryRepository.getInstance()
        state.user = getUser()
        state.isPremium = isPremium()
        // Sets the shared premium state from the loaded flag, so its observers see the same value
        // as CategoryRepository.
        PremiumStateHolder.premiumState.value = state.isPremium
        state.itemOpenCount = getItemOpenCount()
        state.launchCount = getAppOpenCount()
        state.ratedAppVersion = getLastRatedAppVersion()
        // Adds the ids inside a block synchronized on blockedUsers itself, so other code that
        // locks the same object never sees a partial add.
        getBlockedUsers().let { synchronized(state.blockedUsers) { state.blockedUsers.addAll(it) } }
        val files = ItemFileCacheRepository.getInstance().getCachedItemFiles()
        // Removing the cached files before adding them back stops a file already in items from
        // being added a second time.
        state.items.removeAll(files)
        state.items.addAll(files)
    }

    suspend fun setUser(userModel: UserModel?) {
        if (userModel == null) {
            // A null user is stored as a row with null data, and getUser reads that row back as
            // null.
            dao.insertCache(DataCache("user", null))
        } else {
            val userJson = userModel.toJson2()

            dao.insertCache(DataCache("user", userJson))
        }
    }

    suspend fun addBlockUser(userId: Long) : Long {
        return try {
            // Each blocked id gets its own row, keyed by the shared prefix plus the id and holding
            // the id as data, so getBlockedUsers can find them all by prefix. If the insert
            // throws, this returns 0.
            dao.insertCache(DataCache("user_blocked_$userId", "$userId"))
        } catch (e: Exception) {
            0
        }
    }


    suspend fun getUser(): UserModel? {
        try {
            val userJson = dao.findCache("user")?.data
            if (userJson.isNullOrBlank())
                return null

            return try {
                Gson().fromJson(userJson, object : TypeToken<UserModel?>(){}.type)
            } catch (e: Exception) {
                null
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    suspend fun getBlockedUsers() : List<Long> {
        try {
            val list = dao.findAllCaches("user_blocked_") ?: return ArrayList()
            // Rows with blank data are skipped, and data "42" becomes 42L. One non-numeric row
            // makes toLong throw, and the catch then returns an empty list for all rows.
            return list.filter { !it.data.isNullOrBlank() }.map { it.data!!.toLong() }
        } catch (e: Exception) { }
        return ArrayList()
    }

    suspend fun appOpened() {
        val openCount = getAppOpenCount()

        // Read then write: a stored "3" becomes "4". A missing or unparsable count counts as 0, so
        // "1" is written.
        dao.insertCache(DataCache("open_count", (openCount + 1).toString()))
    }

    suspend fun itemOpened() {
        val itemCount = getItemOpenCount() + 1
        dao.insertCache(DataCache("item_open_count", "${itemCount}"))
        CategoryRepository.getInstance()?.itemOpenCount = itemCount
    }

    suspend fun setPremium(isPremium: Boolean) {
        CategoryRepository.getInstance()?.isPremium = isPremium
        dao.insertCache(DataCache("adwsrnnmud", if (isPremium) "1" else "0"))
        PremiumStateHolder.premiumState.value = isPremium
    }

    suspend fun isPremium() : Boolean {
        val cache = dao.findCache("adwsrnnmud")
        try {
            // Only the exact string "1" counts as premium. A missing row or any other data gives
            // false.
            return cache?.data == "1"
        } catch (e: Exception) { }
        return false
    }

    suspend fun getAppOpenCount() : Int {
        val cache = dao.findCache("open_count");
        try {
            if (cache != null) {
                return cache.data?.toInt() ?: 0
            }
        } catch (e: Exception) { }

        return 0
    }

    suspend fun getItemOpenCount() : Int {
        val cache = dao.findCache("item_open_count");
        try {
            if (cache != null) {
                return cache.data?.toInt() ?: 0
            }
        } catch (e: Exception) { }

        return 0
    }

    suspend fun setUserHasRated() {
        // The fixed value 120 is written both to storage and to CategoryRepository, so the stored
        // and in-memory rated version match.
        dao.insertCache(DataCache("rated_app_version", 120.toString()))
        CategoryRepository.getInstance()?.ratedAppVersion = 120
    }

    suspend fun getLastRatedAppVersion() : Int {
        val cache = dao.findCache("rated_app_version");
        try {
            if (cache != null) {
                return cache.data?.toInt() ?: 0;
            }
        } catch (e: Exception) { }
        return 0
    }

    suspend fun addSearchKeyword(keyword: String?) : Long {
        // Returns -1 for a null or blank keyword and writes nothing.
        if (keyword.isNullOrBlank()) {
            return -1
        }

        val processedKeyword = keyword.trim()

        val searchHistory = getSearchHistory().toMutableList()

        // Removing an existing copy before inserting at the front moves a repeated keyword to the
        // top. With history [a,b,c,d,e], adding " c " gives [c,a,b,d,e].
        if (searchHistory.contains(processedKeyword)) {
            searchHistory.remove(processedKeyword)
        }

        searchHistory.add(0, processedKeyword)

        // Keeps only the five newest entries. Adding "f" to [a,b,c,d,e] stores [f,a,b,c,d].
        val historyJson = if (searchHistory.size > 5) {
            searchHistory.subList(0, 5).toJson2()
        } else {
            searchHistory.toJson2()
        }

        val cache = DataCache("recent_search", historyJson)
        return dao.insertCache(cache);
    }

    suspend fun getSearchHistory() : List<String> {
        try {
            val cache = dao.findCache("recent_search")

            if (cache == null || cache.data.isNullOrBlank()) {
                return ArrayList()
            }

            // If the stored JSON doesn't parse, the catch below returns an empty list.
            return Gson().fromJson(cache.data, object : TypeToken<List<String>>() {}.type)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ArrayList()
    }

    suspend fun setValue(key: String, value: String) : Long {
        return dao.insertCache(DataCache(key, value))
    }

    suspend fun getValue(key: String) : String? {
        try {
            val cache = dao.findCache(key);
            return cache?.data
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    suspend fun deleteValue(key: String) {
        dao.countCache(key);
    }

    suspend fun setDidMinecraftNoticeRequire() {
        dao.insertCache(DataCache("did_notice_mn_require", "1"))
    }

    suspend fun getDidMinecraftNoticeRequire() : Boolean {
        val cache = dao.findCache("did_notice_mn_require")
        try {
            return cache?.data == "1"
        } catch (e: Exception) { }
        return false
    }

    suspend fun getBelbeNexBackground(): String? {
        // This has no try, so a DAO error reaches the caller. changeBelbeNexBackground swallows
        // errors instead.
        return dao.findCache("skin_editor_bg")?.data
    }

    suspend fun changeBelbeNexBackground(background: String) {
        try {
            dao.insertCache(DataCache("skin_editor_bg", background))
        } catch (e: Exception) { }
    }
}
