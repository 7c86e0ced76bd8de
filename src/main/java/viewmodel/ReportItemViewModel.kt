/*
 * Holds the state of an item report form and writes it as one Firestore document. One of the load
 * methods fills in the item key and source, and setReportTypeId must pick a type before
 * submitReport does anything; the description may stay null. loadState moves to LOADING, then to
 * DONE once the document is stored, or back to NONE on failure.
 */
package viewmodel

import androidx.lifecycle.MutableLiveData
import app.base.BaseViewModel
import app.constants.LoadState
import com.cytetra.mcpe.craftmaster.repository.model.ModItemModel
import com.cytetra.mcpe.craftmaster.repository.model.ReportItemModel
import com.cytetra.mcpe.craftmaster.repository.model.SkinItemModel
import com.cytetra.mcpe.craftmaster.screen.reportItem.ReportItemActivity
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import java.util.Date

/**
 * The item report form: which mod or skin, the chosen report type and the description. The report
 * goes to the Firestore collection "ugc_report", as the UGC reports do.
 */
class ReportItemViewModel : BaseViewModel() {

    val loadState = MutableLiveData(LoadState.NONE)

    private var itemName: String? = null
    private var itemKey: String? = null
    private var reportFrom: String? = null
    private var reportTypeId: Int? = null
    private var description: String? = null

    fun loadModItem(item: ModItemModel) {
        itemName = item.name
        // Mods without a uuid are keyed by their numeric id as text.
        itemKey = item.uuid ?: item.id.toString()
        reportFrom = "mod_item"
    }

    fun loadSkinItem(item: SkinItemModel) {
        itemName = item.name
        itemKey = item.uuid
        reportFrom = "skin_item"
    }

    fun getItemName(): String? = itemName

    fun getItemKey(): String? = itemKey

    /**
     * Null until a type is picked, or when the stored id matches no listed type.
     */
    fun getSelectedReportType(): ReportItemModel? =
        ReportItemActivity.ReportTypes.getReportItems().find { it.id == reportTypeId }

    fun setReportTypeId(id: Int) {
        reportTypeId = id
    }

    fun setDescription(text: String) {
        description = text
    }

    fun submitReport() {
        // Without a type the call does nothing, not even a state change.
        val type = getSelectedReportType() ?: return
        loadState.value = LoadState.LOADING
        Firebase.firestore.collection("ugc_report").add(
            mapOf(
                "item_id" to itemKey,
                "report_from" to reportFrom,
                "type" to type.name,
                "description" to description,
                "created" to Date(),
            )
        ).addOnCompleteListener {
            // A failure returns to NONE so the form can be sent again.
            loadState.value = if (it.isSuccessful) LoadState.DONE else LoadState.NONE
        }
    }
}
