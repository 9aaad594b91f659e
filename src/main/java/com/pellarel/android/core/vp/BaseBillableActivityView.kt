/*
 * Sells the cloud-sync product through Play Billing. The client is built in onCreate with this
 * activity as the purchase listener, and its connection ends in onDestroy. launchBillingFlow
 * connects, queries the product's details, then opens the purchase screen. UI work inside its
 * callbacks goes through runOnUiThread. Results come back in onPurchasesUpdated, which
 * acknowledges a new purchase, sets the sync flag and sends a signed-out user to sign in.
 */
package com.pellarel.android.core.vp

import android.os.Bundle
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.pellarel.android.R
import com.pellarel.android.core.extension.authData
import com.pellarel.android.core.extension.showMessage
import com.pellarel.android.core.util.LogUtil
import com.pellarel.android.presentation.auth.AuthActivity

/**
 * A screen that sells cloud sync. Sync is turned on only by a completed purchase of the product
 * coming back through onPurchasesUpdated.
 */
abstract class BaseBillableActivityView<V : View, P : Presenter<V>> : BaseActivityView<V, P>(), PurchasesUpdatedListener {

    private lateinit var billingClient: BillingClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The library requires enablePendingPurchases before build. Pending purchases then arrive
        // in state PENDING, which onPurchasesUpdated treats as not completed.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build()
    }

    override fun onDestroy() {
        // Ends the connection before super so the activity no longer holds the billing service
        // binding.
        billingClient.endConnection()
        super.onDestroy()
    }

    fun launchBillingFlow() {
        // Connects on each launch; the product query and the purchase screen run only after setup
        // reports OK.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    runOnUiThread { showMessage(R.string.alert_billing_unavailable) }
                    return
                }
                val params = QueryProductDetailsParams.newBuilder()
                        .setProductList(listOf(QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(CLOUD_SYNC_PRODUCT_ID)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build()))
                        .build()
                billingClient.queryProductDetailsAsync(params) { detailsResult, productDetails ->
                    runOnUiThread {
                        // An empty details list is handled the same as a failed query: the
                        // unavailable message is shown and no purchase screen opens.
                        if (detailsResult.responseCode != BillingClient.BillingResponseCode.OK || productDetails.isEmpty()) {
                            showMessage(R.string.alert_billing_unavailable)
                        } else {
                            // The query asked for a single product, so the first details entry is
                            // the one sold.
                            billingClient.launchBillingFlow(this@BaseBillableActivityView, BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(listOf(BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(productDetails.first())
                                            .build()))
                                    .build())
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                runOnUiThread { showMessage(R.string.alert_billing_unavailable) }
            }
        })
    }

    /**
     * Also called for cancellations and errors, which arrive with a non-OK code and possibly null
     * purchases.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        val purchase = purchases?.find {
            it.products.contains(CLOUD_SYNC_PRODUCT_ID) && it.purchaseState == Purchase.PurchaseState.PURCHASED
        }
        // A non-OK code, including a user cancel, or no PURCHASED entry for this product ends here
        // with the not-completed message.
        if (result.responseCode != BillingClient.BillingResponseCode.OK || purchase == null) {
            showMessage(R.string.alert_purchase_not_completed)
            return
        }

        // Play refunds purchases left unacknowledged for three days, so a new purchase is
        // acknowledged. A failed acknowledgement is only logged.
        if (!purchase.isAcknowledged) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()) { ackResult ->
                if (ackResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    LogUtil.logError(Exception("Purchase acknowledgement failed: ${ackResult.debugMessage}"))
                }
            }
        }

        // Set at once, without waiting for the acknowledgement result.
        authData.isSyncEnabled = true
        // Sync needs a cloud account, so a signed-out user goes on to sign in.
        if (!authData.isAuthorized) {
            AuthActivity.start(this)
        }
    }

    companion object {
        /**
         * Must match the in-app product id set up in the Play Console, or the details query comes
         * back empty.
         */
        const val CLOUD_SYNC_PRODUCT_ID = "cloud_sync"
    }
}
