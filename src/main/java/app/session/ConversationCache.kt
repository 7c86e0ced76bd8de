/*
 * A shared top-level LiveData for the conversation message list; it holds null until a list is
 * set.
 */
package app.session

import androidx.lifecycle.MutableLiveData
import com.cytetra.mcpe.craftmaster.repository.model.ConversationMessageModel

val conversations: MutableLiveData<MutableList<ConversationMessageModel>> =
    MutableLiveData<MutableList<ConversationMessageModel>>()
