package com.cytetra.mcpe.craftmaster.worker

import com.cytetra.mcpe.craftmaster.repository.model.BelbeNexModel
import com.google.gson.reflect.TypeToken

/**
 * Subclassing TypeToken keeps the List<BelbeNexModel> element type at runtime, so Gson builds
 * model objects.
 */
class BelbeNexListToken: TypeToken<List<BelbeNexModel>>()
