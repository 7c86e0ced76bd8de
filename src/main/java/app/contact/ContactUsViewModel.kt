/*
 * ContactUsViewModel keeps a paged support conversation in the inherited itemsLive list. refresh
 * loads page 1 and loadMore appends later pages. send and deleteMessage change the list before the
 * server call and undo the change if the call fails. All of these share itemsLive, the
 * conversation LiveData, page and the inherited loading flag, and refresh resets page and cancels
 * any running loadMore job. After messages are shown, the first one is marked read, the shared
 * conversations list is emptied and any cached notification for the conversation is cancelled.
 */
package app.contact

import android.app.NotificationManager
import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.base.ListViewModel
import app.repository.CategoryRepository
import app.constants.LoadState
import app.contextutil.optIntOrNull
import app.repository.DataCacheRepository
import app.session.conversations
import app.norvatra.parseUtcDate
import com.cytetra.mcpe.craftmaster.MCApplication
import com.cytetra.mcpe.craftmaster.repository.model.ConversationMessageModel
import com.cytetra.mcpe.craftmaster.repository.model.ConversationModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.Date

class ContactUsViewModel : ListViewModel() {

    /**
     * Last conversation the server returned. readMessage, send and clearNotificationIfNeeded take
     * its id before any id passed in.
     */
    private val conversation = MutableLiveData<ConversationModel>()
    /**
     * Next page to request. refresh sets it to 1, and each response that has a messagePage adds
     * one, so after a successful refresh it is 2.
     */
    var page = 1
    /**
     * The running loadMore coroutine, kept so a later loadMore or refresh can cancel it.
     */
    private var job: Job? = null

    fun getConversation(): MutableLiveData<ConversationModel> {
        return conversation
    }

    init {
        viewModelScope.launch {
            // The first load waits 400 ms after the view model is created.
            delay(400)
            refresh()
        }
    }

    fun loadMore() {
        // A call made while a page is already loading is ignored.
        if (state.value == LoadState.LOADING_MORE) {
            return
        }
        state.postValue(LoadState.LOADING_MORE)
        job?.cancel()
        job = viewModelScope.launch {
            val response = try {
                repository.getSupportMessage(page, 40)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            val model = response?.data
            if (model != null) {
                // Only a non-null result replaces the conversation, so a failed page keeps the one
                // loaded before.
                conversation.value = model
            }

            // The loading flag takes hasNext and page moves on before the items are checked, so an
            // empty page still advances the counter.
            model?.messagePage?.apply {
                loading = hasNext
                page++
            }
            state.value = LoadState.NONE

            val items = model?.messagePage?.items ?: return@launch
            if (items.isEmpty()) return@launch
            // If itemsLive has never been set, the fetched page is dropped rather than becoming
            // the list.
            val currentItems = itemsLive.value ?: return@launch
            itemsLive.value = currentItems + items
        }
    }

    fun deleteMessage(ms: ConversationMessageModel) {
        viewModelScope.launch {
            // The message is found by id, not by reference; if it is not in the list, nothing
            // changes and the server is not called.
            val removedIndex =
                itemsLive.value?.indexOfFirst { it is ConversationMessageModel && it.id == ms.id }
                    ?: -1

            if (removedIndex < 0) return@launch
            // The message leaves the list before the request, so the screen updates at once.
            itemsLive.value?.toMutableList()?.apply {
                removeAt(removedIndex)
                itemsLive.value = this
            }
            val response = try {
                repository.deleteSupportMessage(ms.id)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            // Only a response whose data has an id counts as deleted; an exception gives a null
            // response and takes the restore path.
            if (response?.data?.id != null) {
                return@launch
            }

            showAlert(response?.message ?: "Have something error, please try again later!")

            // Put the message back where it was since the server did not delete it
            itemsLive.value?.toMutableList()?.apply {
                this.add(removedIndex, ms)
                itemsLive.value = this
            }
        }
    }

    fun addMessages(mss: List<ConversationMessageModel>) {
        // An empty batch changes nothing. A non-empty one leaves at least one item, so first()
        // below has an element.
        if (mss.isEmpty()) return

        val currentList: MutableList<Any> = itemsLive.value?.toMutableList() ?: mutableListOf()

        for (ms in mss) {
            // Incoming messages whose id is already listed are skipped; with ids 5 listed and 5, 6
            // arriving, only 6 is added.
            val item = currentList.find { it is ConversationMessageModel && it.id == ms.id }
            if (item == null) {
                currentList.add(ms)
            }
        }


        // sortedWith is stable, so items that compare equal keep their current order.
        val sortedList = currentList.sortedWith(Comparator<Any> { o1, o2 ->
            compareMessages(o1, o2)
        })

        itemsLive.value = sortedList.toMutableList()
        readMessage(sortedList.first() as ConversationMessageModel)
        conversations.value = mutableListOf()
        clearNotificationIfNeeded()
    }

    fun readMessage(ms: ConversationMessageModel, conversationId: Int? = 0) {
        viewModelScope.launch {
            // The loaded conversation id wins, then the argument. An explicit null argument with
            // nothing loaded ends the call.
            val conversationId = this@ContactUsViewModel.conversation.value?.id
                ?: conversationId
                ?: return@launch
            // The default argument 0 falls here, so no request is made without a real conversation
            // id.
            if (conversationId < 1) return@launch
            try {
                repository.readMessage(conversationId, ms.id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun refresh() {
        viewModelScope.launch {
            // Counters and state are reset before the request so a loadMore running at the same
            // time cannot append to the new list.
            page = 1
            loading = false
            state.value = LoadState.REFRESHING
            job?.cancel()

            val response = try {
                repository.getSupportMessage(page, 40)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            val conversation = response?.data

            if (conversation != null) {
                this@ContactUsViewModel.conversation.value = conversation
            }

            conversation?.messagePage?.apply {
                loading = hasNext
                page++
            }
            state.value = LoadState.NONE

            val items = conversation?.messagePage?.items
            // A failed or empty response clears the list instead of keeping stale messages.
            if (items.isNullOrEmpty()) {
                this@ContactUsViewModel.itemsLive.value = mutableListOf()
                return@launch
            }
            this@ContactUsViewModel.itemsLive.value = items.toMutableList()
            // The first item is treated as the newest and marked read.
            val lastMessage = items.first()
            readMessage(lastMessage, conversation?.id)
            conversations.value = mutableListOf()
            clearNotificationIfNeeded(conversation?.id)
        }
    }

    fun send(message: String) {
        viewModelScope.launch {
            // This timestamp, together with id -1, is how the pending item is found again after
            // the response.
            val now = Date().time
            val item = ConversationMessageModel(-1, message)
            item.createdTimestamp = now
            item.sentBy = CategoryRepository.getInstance().user
            // The pending item is shown at the top before the server answers.
            itemsLive.value?.toMutableList()?.apply {
                add(0, item)
                itemsLive.value = this
            }

            val response = try {
                // If no conversation is loaded, the !! throws inside the try and is handled like a
                // failed send.
                repository.sendConversationMessage(conversation.value!!.id, message)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            val newMessage = response?.data ?: run {
                // The pending item leaves the list and the user is told the message was not sent.
                itemsLive.value?.toMutableList()?.apply {
                    // Identity comparison removes only this pending object, not other items equal
                    // to it.
                    removeAll { it === item }
                    itemsLive.value = this
                }
                showAlert(response?.message ?: "Have something error, please try again later!")
                return@launch
            }
            val oldValues = itemsLive.value ?: return@launch
            if (oldValues.isEmpty()) return@launch
            // The pending item is marked by id -1 and the timestamp it was sent with
            val newItem = oldValues.find { value ->
                if (value !is ConversationMessageModel)
                    false
                else
                    value.id == -1 && value.createdTimestamp == now
            } as? ConversationMessageModel ?: return@launch
            // The pending object is updated in place with the server's id, date and sender.
            newItem.id = newMessage.id
            newItem.created = newMessage.created
            newItem.sentBy = newMessage.sentBy
            // Setting the timestamp to -1 means later sends can no longer match this item as
            // pending.
            newItem.createdTimestamp = -1L
            // The same list is assigned again so observers see the changed item.
            itemsLive.value = oldValues
        }
    }

    fun clearNotificationIfNeeded(conversationId: Int? = null) {
        viewModelScope.launch {
            val conversationId = this@ContactUsViewModel.conversation.value?.id ?: conversationId
            ?: return@launch
            // For conversation 12 the cache key is "conversation_12".
            val key = "conversation_$conversationId"
            val conversationString = DataCacheRepository.getInstance().getValue(key)
            if (!conversationString.isNullOrBlank()) {
                val jsonConversation = try {
                    JSONObject(conversationString)
                } catch (e: Exception) {
                    null
                }
                // Cached text that is not valid JSON gives null here, and no notification is
                // cancelled.
                val notificationId = jsonConversation?.optIntOrNull("notification_id")
                if (notificationId != null) {
                    val nm =
                        MCApplication.instance!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    nm.cancel(notificationId)
                }
            }
            // The cache entry is deleted whether or not a notification id was found.
            DataCacheRepository.getInstance().deleteValue(key)
        }
    }

    /**
     * Comparator used by addMessages. Anything that is not a message compares as equal to
     * everything else.
     */
    private fun compareMessages(o1: Any, o2: Any): Int {
        if (o1 is ConversationMessageModel && o2 is ConversationMessageModel) {
            val created1 = o1.created?.parseUtcDate()
            val created2 = o2.created?.parseUtcDate()

            // With o1 dated earlier than o2, created2.compareTo(created1) is positive, so o2 sorts
            // first.
            if (created1 != null && created2 != null) {
                // Newer dates sort first, so the list runs from newest to oldest. Equal dates, and
                // items without a parsable date, compare as equal.
                return created2.compareTo(created1)
            }
        }

        return 0
    }
}
