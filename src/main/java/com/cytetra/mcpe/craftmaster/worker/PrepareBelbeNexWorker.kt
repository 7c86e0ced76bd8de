/*
 * Fills the database once from the bundled assets/data.json. If the DAO already counts rows, it
 * returns success at once. Otherwise it parses the whole file with Gson into BelbeNexModel
 * objects, using BelbeNexListToken to keep the list's element type, and inserts them one by one. A
 * missing database or DAO fails the work.
 */
package com.cytetra.mcpe.craftmaster.worker

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.cytetra.mcpe.craftmaster.repository.db.AppDatabase
import com.cytetra.mcpe.craftmaster.repository.model.BelbeNexModel
import com.google.gson.Gson
import java.util.Date

class PrepareBelbeNexWorker(context: Context, parameters: WorkerParameters):
    AppCoroutineWorker(context, parameters) {
    override suspend fun doWork(): Result {
        val db = AppDatabase.getInstance()
            ?: return Result.failure()
        val dao = db.belbeNexDao
            ?: return Result.failure()
        val start = Date().time
        val count = dao.countSkinEditors()
        if(count > 0){
            return Result.success()
        }
        val input = applicationContext.resources
            .assets.open("data.json")
        val buffer = input.readBytes()
        input.close()
        // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
        val json = String(buffer)
        val datas: List<BelbeNexModel> = Gson()
            .fromJson(json, BelbeNexListToken().type)
        datas.forEach {
            dao.insertBelbeNex(it)
        }
        // Prints how many milliseconds reading, parsing and inserting took.
        println("--->> PREPARE DONE: " + (Date().time - start))
        return Result.success()
    }
}
