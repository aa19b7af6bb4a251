/*
 * Wraps a Play Billing client that connects once, when the object is built. The object registers
 * itself as both the purchase listener and the connection listener, and those callbacks only log.
 * Product details and subscription purchases are queried with suspend calls. Their results are
 * mapped to the app's PremiumPlan and Premium models. A single instance is shared through
 * getInstance, and productDetailsList is a shared list refilled by every details query.
 */
package com.briverex.itime.util

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchasesAsync
import com.blankj.utilcode.util.LogUtils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.briverex.itime.api.result.Premium
import com.briverex.itime.api.result.PremiumPlan
import com.briverex.itime.api.result.enums.PremiumDurationType
import com.briverex.itime.api.utils.GsonUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.koin.core.component.KoinComponent

class GoogleHelper(context: Context) : KoinComponent, PurchasesUpdatedListener, BillingClientStateListener {

  /**
   * enablePendingPurchases is called because the billing library requires it before the client can
   * be built.
   */
  private var client = BillingClient.newBuilder(context).run {
    setListener(this@GoogleHelper)
    enablePendingPurchases()
    build()
  }

  init {
    // The connection is asynchronous, and its outcome arrives in onBillingSetupFinished.
    client.startConnection(this)
  }

  val yearlySubscriptionId = "itime_sub_yearly"
  val monthlySubscriptionId = "itime_sub_monthly"
  val lifetimeProductId = "itime_lifetime"

  /**
   * Cleared and refilled by queryProductDetails, so holders of this reference see the latest
   * query's results.
   */
  val productDetailsList: MutableList<ProductDetails> = arrayListOf()

  fun signIn(activity: Activity) {
    val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
      .requestIdToken("YOUR_CLIENT_ID.apps.googleusercontent.com")
      .requestEmail()
      .build()
    GoogleSignIn.getClient(activity, gso).run {
      activity.startActivityForResult(signInIntent, 813)
    }
  }

  /**
   * Uses the first subscription offer's token, so productDetails must have non-empty
   * subscriptionOfferDetails. Otherwise the !! or the index throws.
   */
  fun launchPurchaseFlow(activity: Activity, productDetails: ProductDetails) {
    LogUtils.d("${productDetails.name}：${productDetails.title} - ${productDetails.description}")

    val productDetailsParamsList = listOf(
      BillingFlowParams.ProductDetailsParams.newBuilder().run {
        setProductDetails(productDetails)
        setOfferToken(productDetails.subscriptionOfferDetails!![0].offerToken)
        build()
      }
    )
    val billingFlowParams = BillingFlowParams.newBuilder().run {
      setProductDetailsParamsList(productDetailsParamsList)
      build()
    }

    // Launch the billing flow
    val billingResult = client.launchBillingFlow(activity, billingFlowParams)

    // Only the launch status is logged here; the purchase outcome goes to onPurchasesUpdated.
    LogUtils.d(billingResult.responseCode)

    LogUtils.d(billingResult.debugMessage)

  }

  suspend fun queryPurchases(): List<Purchase> {
    val result = client.queryPurchasesAsync(
      QueryPurchasesParams.newBuilder().run {
        // Only subscription purchases are returned; one-time in-app purchases do not appear in
        // this list.
        setProductType(BillingClient.ProductType.SUBS)
        build()
      }
    )

    return result.purchasesList
  }

  private suspend fun queryProductDetails(): MutableList<ProductDetails> {
    val yearlySubscription = QueryProductDetailsParams.Product.newBuilder().run {
      setProductId(yearlySubscriptionId)
      setProductType(BillingClient.ProductType.SUBS)
      build()
    }
    val monthlySubscription = QueryProductDetailsParams.Product.newBuilder().run {
      setProductId(monthlySubscriptionId)
      setProductType(BillingClient.ProductType.SUBS)
      build()
    }
    val lifetimeProduct = QueryProductDetailsParams.Product.newBuilder().run {
      setProductId(lifetimeProductId)
      setProductType(BillingClient.ProductType.INAPP)
      build()
    }
    // The request lists only the monthly and yearly subscriptions, so the result holds details for
    // at most those two.
    val params = QueryProductDetailsParams.newBuilder().run {
      setProductList(
        listOf(
          monthlySubscription,
          yearlySubscription,
        )
      )
    }
    // The library call runs on the IO dispatcher, and the builder is finished inside it.
    val result = withContext(Dispatchers.IO) {
      client.queryProductDetails(
        params.build()
      )
    }
    productDetailsList.clear()
    // The !! throws if the library returns a null list. Otherwise the shared list is replaced in
    // place and returned.
    productDetailsList.addAll(result.productDetailsList!!)
    return productDetailsList
  }

  fun toPremium(purchaseList: List<Purchase>?): Premium? {
    if (purchaseList.isNullOrEmpty()) {
      return null
    }

    val premiumPlan = PremiumPlan()
    val premium = Premium()
    // Purchases are walked oldest first, and only PURCHASED ones count. The shared premiumPlan
    // ends up with the type of the last subscription purchase processed.
    purchaseList.sortedBy { it.purchaseTime }.forEach { purchase ->
      if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
        // Only the first product of each purchase is examined.
        val productId = purchase.products.first()
        if (productId == lifetimeProductId) {
          premium.expireAt = DateTime(2088, 8, 17, 0, 0)
          premiumPlan.durationType = PremiumDurationType.PERMANENT
          premium.premiumPlan = premiumPlan
          // A lifetime purchase returns at once, and later purchases are ignored.
          return premium
        } else {
          val purchaseDate = DateTime(purchase.purchaseTime)
          var expireDate = purchaseDate.plusYears(1)
          premiumPlan.durationType = PremiumDurationType.YEARLY
          if (productId == monthlySubscriptionId) {
            premiumPlan.durationType = PremiumDurationType.MONTHLY
            expireDate = purchaseDate.plusMonths(1)
          }
          premium.premiumPlan = premiumPlan
          // Example: a yearly purchase at time T gives expireAt = T + 1 year. If that is still in
          // the future when a later purchase is processed, one year is added to expireAt whatever
          // that product is. Otherwise the later purchase's own one-month or one-year date is
          // used.
          if (premium.expireAt != null && premium.expireAt!!.isAfterNow) {
            premium.expireAt = premium.expireAt!!.plusYears(1)
          } else {
            premium.expireAt = expireDate
          }
        }
      }
    }

    return premium
  }

  suspend fun queryPremiumPlan(): List<PremiumPlan>? {
    val productDetailsList = queryProductDetails() ?: return null
    LogUtils.d(GsonUtil.getGson().toJson(productDetailsList))
    // Ids are 0 for yearly, 1 for monthly and 2 for lifetime; any other productId keeps
    // PremiumPlan's default id.
    return productDetailsList.map { product ->
      PremiumPlan().also {
        if (product.productId == lifetimeProductId) {
          it.id = 2
          it.promotionContent = "Lifetime"
        } else if (product.productId == yearlySubscriptionId) {
          it.id = 0
          it.promotionContent = "Yearly"
        } else if (product.productId == monthlySubscriptionId) {
          it.id = 1
          it.promotionContent = "Monthly"
        }
        it.productId = product.productId
        // The price comes from the first pricing phase of the first offer; the !! throws for
        // products without subscription offers.
        it.formattedPrice = product.subscriptionOfferDetails!![0].pricingPhases.pricingPhaseList[0].formattedPrice
      }
    }.toMutableList()
  }

  override fun onBillingServiceDisconnected() {
    LogUtils.d("onBillingServiceDisconnected")
  }

  override fun onBillingSetupFinished(billingResult: BillingResult) {
    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
      LogUtils.d("onBillingSetupFinished")
    }
  }

  override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
    // Purchase results delivered here are not stored; queryPurchases must be called to read them.
    LogUtils.d("onPurchasesUpdated")
  }

  companion object {
    private var instance: GoogleHelper? = null

    /**
     * Created on the first call with that call's context; later calls return the same instance and
     * ignore their context.
     */
    fun getInstance(context: Context): GoogleHelper {
      if (instance == null) {
        instance = GoogleHelper(context)
      }
      return instance!!
    }
  }
}
