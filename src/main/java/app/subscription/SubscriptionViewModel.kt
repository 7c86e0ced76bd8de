/*
 * Connects to Play Billing, loads subscription product details and the user's subscription
 * purchases, and runs the purchase flow for one chosen product. A successful connection started
 * through resetAndReconnect calls queryPurchases and queryProductDetails. Their results come back
 * asynchronously through the listener methods this class implements. Purchases are acknowledged,
 * checked for unfinished ones, and the outcome is written to DataCacheRepository as the premium
 * flag. Three read-only LiveData streams expose product details, purchases and load state, and
 * launchBillingFlow works only after product details have arrived.
 */
package app.subscription

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import app.constants.LoadState
import app.norvatra.LogTag.Companion.log
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import kotlinx.coroutines.launch
import app.config.AppConfig
import app.repository.DataCacheRepository
import java.lang.ref.WeakReference

class SubscriptionViewModel(application: Application) : AndroidViewModel(application),
    PurchasesUpdatedListener, PurchasesResponseListener, ProductDetailsResponseListener {
    /**
     * Counts disconnects since the last reset and caps reconnect attempts in
     * startBillingConnection.
     */
    private var retryCount = 0
    /**
     * Set to true the first time premium is confirmed, so DONE is posted only once; nothing in
     * this class sets it back to false.
     */
    private var hasPremium = false
    /**
     * Queried only when the config supplies no premium ids.
     */
    private val weeklyProductId = "mcpe_craftmaster_premium_by_week_subs"
    private val productDetails = MutableLiveData<ProductDetails>()
    private val purchases = MutableLiveData<List<Purchase>>()
    private val purchaseState = MutableLiveData(LoadState.NONE)

    val productDetailsLiveData: LiveData<ProductDetails> = productDetails
    val purchasesLiveData: LiveData<List<Purchase>> = purchases
    val purchaseStateLiveData: LiveData<LoadState> = purchaseState


    /**
     * The client reports purchase-flow results to this object's onPurchasesUpdated.
     */
    private val billingClient = BillingClient.newBuilder(application)
        .setListener(this)
        .enablePendingPurchases()
        .build()

    /**
     * Resetting allows four connection attempts again: the first, then retries at counts 1, 2 and
     * 3; the fourth disconnect reaches 4 and stops.
     */
    fun resetAndReconnect() {
        retryCount = 0
        startBillingConnection()
    }

    /**
     * Does nothing when there are no product details, the product has no offer, the Activity is
     * gone or the client is not ready.
     */
    fun launchBillingFlow(refActivity: WeakReference<Activity?>) {
        val product = createProductDetailsParams() ?: return
        if (refActivity.get() != null && billingClient.isReady) {
            billingClient.launchBillingFlow(refActivity.get()!!, product.build())
        }
    }

    /**
     * Always persists the flag, whether true or false, but moves purchaseState to DONE only on the
     * first true.
     */
    private fun updatePremiumStatus(premium: Boolean) {
        viewModelScope.launch {
            DataCacheRepository.getInstance()?.setPremium(premium)
            if (premium && !hasPremium) {
                purchaseState.value = LoadState.DONE
                hasPremium = true
            }
        }
    }


    /**
     * A non-OK code or a null or empty list leaves every state untouched.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, list: MutableList<Purchase>?) {
        log("--->>>> onPurchasesUpdated: ${billingResult.responseCode} | ${billingResult.debugMessage} | $list")

        if (billingResult.responseCode == BillingResponseCode.OK) {
            if (!list.isNullOrEmpty()) {
                // LOADING stays until an acknowledgement callback or a premium confirmation sets
                // DONE.
                purchaseState.value = LoadState.LOADING
                list.forEach {
                    acknowledgePurchase(it)
                }
                // Counts purchases that are not both acknowledged and PURCHASED. When an
                // acknowledgement finishes, queryPurchases runs again, so premium is re-evaluated
                // from fresh results.
                val pendingPurchases = list.count {
                    !(it.isAcknowledged && it.purchaseState == Purchase.PurchaseState.PURCHASED)
                }
                // Example: one acknowledged PURCHASED purchase plus one PENDING purchase gives a
                // count of 1, so premium is false.
                updatePremiumStatus(list.isNotEmpty() && pendingPurchases < 1)
                purchases.value = list
            }
        }
    }

    /**
     * Unlike onPurchasesUpdated, an OK response with an empty list still runs and stores premium
     * as false.
     */
    override fun onQueryPurchasesResponse(billingResult: BillingResult, list: List<Purchase>) {
        log("--->>>> onQueryPurchasesResponse: ${billingResult.responseCode} | ${billingResult.debugMessage} | $list")
        if (billingResult.responseCode == BillingResponseCode.OK) {
            list.forEach {
                acknowledgePurchase(it)
            }
            val pendingPurchases = list.count {
                !(it.isAcknowledged && it.purchaseState == Purchase.PurchaseState.PURCHASED)
            }
            updatePremiumStatus(list.isNotEmpty() && pendingPurchases < 1)
            purchases.value = list
        }
    }

    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetails: MutableList<ProductDetails>
    ) {
        val responseCode = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        log("--->>>> onProductDetailsResponse: $responseCode | $debugMessage | $productDetails")
        when (responseCode) {
            BillingResponseCode.OK -> {
                if (productDetails.isNullOrEmpty()) {
                    log("onProductDetailsResponse: " +
                            "Found null or empty ProductDetails. " +
                            "Check to see if the Products you requested are correctly " +
                            "published in the Google Play Console.")
                } else {
                    // Without an activeId, the first returned product is used. Otherwise the
                    // matching product is used, falling back to the first one. Example: returned
                    // [a, b] with activeId b picks b; with activeId c it picks a.
                    if (AppConfig.getPremiumInfo()?.activeId.isNullOrEmpty()) {
                        this.productDetails.value = productDetails.first()
                    } else {
                        val find = productDetails.find {
                            it.productId == AppConfig.getPremiumInfo()?.activeId
                        }
                        if (find != null) {
                            this.productDetails.value = find
                        } else {
                            this.productDetails.value = productDetails.first()
                        }
                    }
                }
            }
            else -> { }
        }

    }

    /**
     * endConnection closes the client, and startBillingConnection then returns early on the CLOSED
     * state, so no reconnect follows.
     */
    override fun onCleared() {
        endConnection()
        super.onCleared()
    }

    /**
     * Purchases that are already acknowledged send no request.
     */
    private fun acknowledgePurchase(purchase: Purchase) {
        if (purchase.isAcknowledged.not()) {
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient.acknowledgePurchase(params) {result ->
                if (result.responseCode == BillingResponseCode.OK && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    log("-> acknowledged")
                    purchaseState.value = LoadState.DONE
                    queryPurchases()
                }
            }
        }
    }

    /**
     * Uses the first subscription offer's token. Returns null when no details have loaded yet or
     * the product has no subscription offers.
     */
    private fun createProductDetailsParams(): BillingFlowParams.Builder? {
        val productDetails = productDetailsLiveData.value ?: return null
        val subscriptionOfferDetails = productDetails.subscriptionOfferDetails
        if (subscriptionOfferDetails.isNullOrEmpty()) {
            return null
        }
        val offerToken = subscriptionOfferDetails.first().offerToken
        val productDetailsParamsList = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .setOfferToken(offerToken)
            .build()
        return BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productDetailsParamsList))
    }



    fun endConnection() {
        billingClient.endConnection()
    }

    private fun startBillingConnection() {
        // Stops retrying after four lost connections
        if (retryCount >= 4) {
            return
        }
        // Skips starting when already connected, closed for good, or a connection is in progress,
        // so overlapping attempts are not made.
        if (billingClient.isReady) return
        if (billingClient.connectionState == BillingClient.ConnectionState.CLOSED) return
        if (billingClient.connectionState == BillingClient.ConnectionState.CONNECTING) return
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                // Each disconnect counts toward the cap, then a reconnect is tried immediately.
                retryCount += 1
                startBillingConnection()
            }

            override fun onBillingSetupFinished(result: BillingResult) {
                // Only an OK setup triggers the queries; other setup codes are not retried here.
                if (result.responseCode == BillingResponseCode.OK) {
                    queryPurchases()
                    queryProductDetails()
                }
            }
        })
    }


    private fun queryPurchases() {
        // Queries subscriptions only, with results delivered to onQueryPurchasesResponse.
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(ProductType.SUBS)
                .build(), this)
    }

    private fun queryProductDetails() {
        val params = QueryProductDetailsParams.newBuilder()
        val productList = mutableListOf<QueryProductDetailsParams.Product>()
        val premiumInfo = AppConfig.getPremiumInfo()
        // Configured ids take priority over the fixed weekly id. onProductDetailsResponse then
        // picks one of them by activeId.
        if (premiumInfo != null && premiumInfo.premiumIds.isNullOrEmpty().not()) {
            for (id in premiumInfo.premiumIds!!) {
                productList.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(id)
                    .setProductType(ProductType.SUBS)
                    .build())
            }
        } else {
            productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId(weeklyProductId)
                .setProductType(ProductType.SUBS)
                .build())
        }

        params.setProductList(productList)
        billingClient.queryProductDetailsAsync(params.build(), this)
    }
}
