/*
 * Shows three subscription packages and sells them through the Play Billing client. onCreate
 * builds the client with a purchase listener and connects. Once setup reports OK, showProducts
 * queries the three subscription SKUs and, for each SKU returned, fills its price label and makes
 * its package view start the billing flow. Completed purchases come back through the listener to
 * verifySubPurchase, which acknowledges them and, on success, stores a true "status" flag through
 * SubscribePerf. onResume repeats the acknowledgement for subscriptions already bought but still
 * unacknowledged.
 */
package com.ValteRix.bluetoothdevicemanager

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.ValteRix.bluetoothdevicemanager.peref.SubscribePerf
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

class Subscribe : AppCompatActivity() {
    private lateinit var billingClient: BillingClient
    /**
     * These views are filled by initViews and onCreate; the billing callbacks dereference them
     * with !!, so they must be set before any query result arrives.
     */
    var amount1: TextView? = null
    var amount2: TextView? = null
    var amount3: TextView? = null
    var package1: RelativeLayout? = null
    var package2: RelativeLayout? = null
    var package3: RelativeLayout? = null
    var close: ImageView? = null
    var cancel: AppCompatButton? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.subscribe)
        // SubscribePerf is initialised with this context here, before verifySubPurchase can write
        // the status flag through it.
        SubscribePerf.init(this)
        // Views are looked up before the billing connection starts, so the price labels and
        // package views exist when the product query callback uses them.
        initViews()
        close = findViewById(R.id.close)
        close!!.setOnClickListener {
            finish()
        }
        // This listener receives the result of every billing flow launched from this screen; only
        // an OK code with a non-null list leads to acknowledgement, so cancelled or failed flows
        // change nothing.
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener { billingResult: BillingResult, list: List<Purchase>? ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                    list != null
                ) {
                    for (purchase in list) {
                        verifySubPurchase(purchase)
                    }
                }
            }.build()
        // The client must be built before connecting; onResume also relies on it having been
        // initialised here.
        establishConnection()

        // Opens the Play Store subscriptions page in an external viewer so the user can manage or
        // cancel outside the app.
        cancel = findViewById<AppCompatButton>(R.id.cancel)
        cancel!!.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/account/subscriptions"
                    )
                )
            )
        }
    }

    fun initViews() {
        package1 = findViewById<RelativeLayout>(R.id.package1)
        amount1 = findViewById<TextView>(R.id.amount1)
        amount2 = findViewById<TextView>(R.id.amount2)
        amount3 = findViewById<TextView>(R.id.amount3)
        package2 = findViewById<RelativeLayout>(R.id.package2)
        package3 = findViewById<RelativeLayout>(R.id.package3)
    }

    fun establishConnection() {
        // Connection runs asynchronously: an OK setup triggers the product query, and a disconnect
        // simply starts connecting again, with no limit on retries.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    showProducts()
                }
            }

            override fun onBillingServiceDisconnected() {
                establishConnection()
            }
        })
    }

    /**
     * Requests details for the three subscription SKUs; view changes from the result are posted
     * with runOnUiThread.
     */
    fun showProducts() {
        val skuList: MutableList<String> = ArrayList()
        skuList.add("auto1")
        skuList.add("auto2")
        skuList.add("auto3")

        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        billingClient.querySkuDetailsAsync(
            params.build()
        ) { billingResult, skuDetailsList ->
            Log.e("rowan", skuDetailsList.toString())
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
                skuDetailsList != null
            ) {
                // Each SKU id selects one label and one package view; for example, a result with
                // sku "auto2" sets amount2 to "Cost : " plus its price plus " for 3 Months" and
                // makes package2 launch the flow for that SkuDetails. A SKU missing from the
                // result leaves its package without a click handler.
                for (skuDetails in skuDetailsList) {
                    if (skuDetails.sku == "auto1") {
                        Log.e("amount 1", "" + skuDetails.price)
                        runOnUiThread {
                            amount1!!.setText("Cost : " + skuDetails.price + ", for 1 Month")
                            package1!!.setOnClickListener {
                                // Readiness is checked at click time because the connection may
                                // have dropped after the prices were shown; if it is not ready,
                                // only a toast appears.
                                if (billingClient.isReady) {
                                    launchPurchaseFlow(skuDetails)
                                } else {
                                    Toast.makeText(this@Subscribe, "Try Again", Toast.LENGTH_SHORT)
                                        .show()
                                }
                            }
                        }
                    }
                    if (skuDetails.sku == "auto2") {
                        Log.e("amount 2", "" + skuDetails.price)
                        runOnUiThread {
                            amount2!!.setText("Cost : " + skuDetails.price + " for 3 Months")

                            package2!!.setOnClickListener {
                                if (billingClient.isReady) {
                                    launchPurchaseFlow(skuDetails)
                                } else {
                                    Toast.makeText(this@Subscribe, "Try Again", Toast.LENGTH_SHORT)
                                        .show()
                                }
                            }
                        }
                    }
                    if (skuDetails.sku == "auto3") {
                        Log.e("amount 3", "" + skuDetails.price)
                        runOnUiThread {
                            amount3!!.setText("Cost : " + skuDetails.price + " for 6 Months")
                            package3!!.setOnClickListener {
                                if (billingClient.isReady) {
                                    launchPurchaseFlow(skuDetails)
                                } else {
                                    Toast.makeText(this@Subscribe, "Try Again", Toast.LENGTH_SHORT)
                                        .show()
                                }
                            }
                        }
                    }


                }
            }
        }
    }

    /**
     * The argument must be non-null; the purchase outcome is not returned here but delivered to
     * the listener set in onCreate.
     */
    fun launchPurchaseFlow(skuDetailsList: SkuDetails?) {
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetailsList!!)
            .build()
        billingClient.launchBillingFlow(this, billingFlowParams)
    }

    /**
     * Acknowledges the purchase by its token; the callback shows a toast and sets the persisted
     * "status" flag to true only when the acknowledgement returns OK.
     */
    fun verifySubPurchase(purchases: Purchase) {
        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchases.purchaseToken)
                .build()
        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult: BillingResult ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                Toast.makeText(this, "You are a premium user now", Toast.LENGTH_SHORT).show()

                SubscribePerf.writebool("status",true);

            }
        }
        // These logs run right after the acknowledgement request is sent, before its result
        // arrives.
        Log.d("TAG", "Purchase Time: " + purchases.purchaseTime)
        Log.d("TAG", "Purchase OrderID: " + purchases.orderId)
    }

    override fun onResume() {
        super.onResume()
        // Acknowledge subscriptions that were bought but not yet acknowledged
        billingClient.queryPurchasesAsync(
            BillingClient.SkuType.SUBS
        ) { billingResult: BillingResult, list: List<Purchase> ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Only PURCHASED entries not yet acknowledged are passed on, so pending purchases
                // and already acknowledged ones are skipped.
                for (purchase in list) {
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        if (!purchase.isAcknowledged) {
                            verifySubPurchase(purchase)
                        }
                    }
                }
            }
        }
    }
}
