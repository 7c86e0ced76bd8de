/*
 * Marks the signed-in user's support conversation as read up to its newest unread message. doWork
 * fetches the conversation and finds the user's read marker among its members. It then requests
 * the unread messages from that marker and sends the highest message id back as read. Each API
 * failure is swallowed, and every path, including a missing user or conversation, returns
 * Result.success().
 */
package com.cytetra.mcpe.craftmaster.worker

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.api.Api
import app.repository.CategoryRepository
import com.cytetra.mcpe.craftmaster.repository.model.ConversationMessageModel
import com.cytetra.mcpe.craftmaster.repository.model.ConversationModel
import com.cytetra.mcpe.craftmaster.repository.model.ResponseList
import com.cytetra.mcpe.craftmaster.repository.model.ServerResponse

class SupportConversationWorker(
    context: Context,
    parameters: WorkerParameters
) : AppCoroutineWorker(context, parameters) {

    /**
     * The Api instance is created on first use in doWork, not when the worker is constructed.
     */
    private val apiLazy = lazy { Api() }

    private val api get() = apiLazy.value

    override suspend fun doWork(): Result {

        var conversation: ServerResponse<ConversationModel>? = null

        try {
            // On failure conversation stays null, which the check below turns into an early
            // success.
            conversation = api.getSupportMessage(1, 10)
        } catch (e: java.lang.Exception) {
        }

        try {

            val user = CategoryRepository.getInstance()?.user ?: return Result.success()

            val userId = user.id

            val conversationModel = conversation?.data
                ?: return Result.success()

            val conversationId = conversationModel.id

            var lastReadAt: String? = null

            conversationModel.members?.let {
                for (member in it) {
                    // The first member whose info id equals the user's id supplies lastReadAt,
                    // which may itself be null.
                    if (member.info.id == userId) {
                        lastReadAt = member.lastReadAt
                        break
                    }
                }
            }

            // Fall back to the conversation's creation time when the user has no read marker
            if (lastReadAt == null) {
                lastReadAt = conversationModel.created
            }

            var unread: ResponseList<ConversationMessageModel>? = null
            try {
                // A failed fetch is ignored; then nothing is marked read.
                unread = api.getUnreadSupportMessage(conversationId, lastReadAt ?: return Result.success())
            } catch (e: java.lang.Exception) {
            }

            // The newest of the fetched messages is the one marked read.
            val lastMessageId = unread?.data?.maxOfOrNull { it.id } ?: return Result.success()
            // A failed mark-read call is ignored, and the work still succeeds.
            try {
                api.readMessage(conversationId, lastMessageId)
            } catch (e: java.lang.Exception) {
            }

        } catch (e: java.lang.Exception) {
            // Errors outside the individually guarded API calls are logged here and still end in
            // success.
            e.printStackTrace()
        }

        return Result.success()
    }

}
