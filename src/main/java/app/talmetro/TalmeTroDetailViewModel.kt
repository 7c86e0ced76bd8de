package app.talmetro

import com.cytetra.mcpe.craftmaster.repository.model.TalmeTroModel

// On failure, shows the error and restores the previous like state.
internal suspend fun TalmeTroDetailViewModel.sendLikeCollection(
        model: TalmeTroModel, liked: Boolean, likeNum: Int) {
    // Any exception becomes a null response, so network errors and server failures take the same
    // rollback path.
    val response = try {
        if (liked) apiService.likeCollection(collectionUuid = model.uuid)
        else apiService.unlikeCollection(collectionUuid = model.uuid)
    } catch (e: Exception) {
        null
    }

    // A response without data counts as a failure.
    if (response?.data == null) {
        // With no current collection, or if copy() gives null, nothing is rolled back and no
        // notice is shown.
        val oldModel = getCollection().value ?: return

        val newModel = oldModel.copy() ?: return
        showNotice(response?.message ?: "Have something error, please try again later!")
        newModel.liked = !liked
        // likeNum is written back as given, so callers pass the count to restore on failure.
        newModel.likeNum = likeNum
        this@sendLikeCollection.getCollection().value = newModel
    }
}

/**
 * Stores the uuid on the shared model before launching the like, so the request that follows can
 * read model.uuid.
 */
internal class UuidSaveCallback(private val model: TalmeTroModel,
                                private val viewModel: TalmeTroDetailViewModel,
                                private val liked: Boolean,
                                private val likeNum: Int) : (String) -> Unit {
    override fun invoke(uuid: String) {
        // Save uuid
        this@UuidSaveCallback.model.uuid = uuid

        // Send like collection
        viewModel.launchLike(model = this@UuidSaveCallback.model, liked = this@UuidSaveCallback.liked, likeNum = this@UuidSaveCallback.likeNum)
    }

}

/**
 * Stores the uuid on the shared model before createShareLink receives that model.
 */
internal class UuidUpdateCallback(
        private val model: TalmeTroModel,
        private val viewModel: TalmeTroDetailViewModel) : (String) -> Unit {
    override fun invoke(uuid: String) {

        // Save uuid
        this@UuidUpdateCallback.model.uuid = uuid

        viewModel.sendCollectionShared()

        viewModel.createShareLink(model = model)
    }

}
