package com.velvitro.prod.apollo.scenes.billing

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velvitro.prod.apollo.core.annotation.UpdateCheck
import app.base.ui.BaseActivity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.appsflyer.AFInAppEventParameterName
import com.appsflyer.AFInAppEventType
import com.appsflyer.AppsFlyerLib
import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.velvitro.prod.apollo.R
import com.velvitro.prod.apollo.common.webview.CommonWebView
import com.velvitro.prod.apollo.common.webview.CookieWebViewClient
import com.velvitro.prod.apollo.common.webview.JSInterface
import com.velvitro.prod.apollo.core.ActivityStateTracker
import com.velvitro.prod.apollo.core.AppDelegate
import com.velvitro.prod.apollo.net.response.PackProductData
import com.velvitro.prod.apollo.net.response.ResponseBillingComplete
import com.velvitro.prod.apollo.net.response.ResponsePackProductInfo
import com.velvitro.prod.apollo.scenes.start.StartActivity
import app.config.AlertType
import com.velvitro.prod.apollo.core.constant.ResultCode
import app.config.UriAction
import app.dialog.ConfirmDialogFragment
import org.apache.commons.lang.StringUtils
import api.request2.BillingPackCompleteRequest
import api.request2.ProductPackInfoRequest
import api.response.BaseResponse
import api.response.ValueResponse
import app.util.Logger
import app.util.ViewUtils

/**
 * パック商品の購入画面
 */
@UpdateCheck
class PackBillingActivity : BaseActivity(), PurchasesUpdatedListener {
  companion object {
  }

  private lateinit var viewHolder: StageViewHolder
  private lateinit var response: ResponsePackProductInfo
  private val skuDetailsMap: MutableMap<String, SkuDetails> = mutableMapOf()
  private var billingClient: BillingClient? = null
  private var selectedSku: SkuDetails? = null
  private var selectedGrade = 0

  private var webDialog: Dialog? = null
  private var webView: CommonWebView? = null

  private val transitionQuery = "transition=then"

  /**
   * Web画面遷移
   */
  private fun loadWebPage(url: String, usePopup: Boolean) {
    webDialog = null
    webView = null
    this.webView = createWebView(usePopup)
    webView?.loadUrl(url)
  }

  /**
   * Webかめん遷移
   */
  private val webViewClient: CookieWebViewClient = object : CookieWebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
      super.onPageStarted(view, url, favicon)
      if (url != null && url.indexOf(blankUrl) == -1) {
        showLoading2()
      }
    }

    override fun onPageFinished(view: WebView, url: String) {
      super.onPageFinished(view, url)
      if (webView != null && webView?.visibility != View.VISIBLE && webDialog == null) {
        fadeInWebView()
        hideLoading()
      } else if (webView != null && webView?.visibility != View.VISIBLE && webDialog != null) {
        webView?.visibility = View.VISIBLE
        try {
          webDialog?.show()
        } catch (e: Exception) {
        }
        hideLoading()
      } else {
        hideLoading()
      }
    }

    override fun onReceivedError(view: WebView, i: Int, s: String, s1: String) {
      transitionStart()
      Logger.logError("ポップアップでエラー発生")
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
      Logger.logDebug("ポップアップ画面遷移フック:", url)
      view.setBackgroundColor(Color.TRANSPARENT)
      view.setLayerType(View.LAYER_TYPE_HARDWARE, null)

      val uri = Uri.parse(url)
      if (UriAction.START.matches(uri)) {
        startActivityOf(StartActivity::class.java, false)
        return true
      } else if (UriAction.BILLING.matches(uri)) {
        dismissWebView()
        return true
      } else if (UriAction.LINE.matches(uri)) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = uri
        if (AppDelegate.canResolveIntent(intent)) {
          startActivity(intent)
        } else {
          showErrorDialog(getString(R.string.cmn_err_line))
        }
        return true
      } else if (UriAction.MAIL_TO.matches(uri)) {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = uri
        startExternalActivity(intent)
        return true
      } else if (UriAction.MARKET_REVIEW.matches(uri)) {
        val split = url.split(";".toRegex()).toTypedArray()
        if (split.size > 1) {
          val code = split[1]
          val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
          val clip =
            ClipData("invitecoad", arrayOf(ClipDescription.MIMETYPE_TEXT_PLAIN), ClipData.Item(code))
          clipboard.setPrimaryClip(clip)
        }
        val uri1 = Uri.parse(UriAction.MARKET.baseUri + "?id=" + packageName)
        val intent = Intent(Intent.ACTION_VIEW, uri1)
        startExternalActivity(intent)
        return true
      } else if (UriAction.LOAD.matches(uri)) {
        if (url.indexOf("1") != -1) {
          showLoading2()
        } else if (url.indexOf("2") != -1) {
          forceHideLoading()
        } else {
          hideLoading()
        }
        return true
      } else if (url.contains("billing")) {
        view.loadUrl(url)
        return true
      } else {
        dismissWebView()
        return true
      }
    }
  }

  private fun createWebView(usePopup: Boolean): CommonWebView {
    val webView = CommonWebView(this, null)
    webView.setWebViewClient(webViewClient)
    webView.visibility = View.INVISIBLE
    webView.setInitialScale(dpiScale.toInt())

    if (usePopup) {
      webView.setBackgroundColor(Color.TRANSPARENT)
      webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)

      val contentView =
        LayoutInflater.from(this).inflate(R.layout.view_confirm_popup, null)
      (contentView.findViewById<View>(R.id.dummy_layout) as LinearLayout).addView(
        webView,
        LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.WRAP_CONTENT
        )
      )
      webDialog = Dialog(this, R.style.UF_CONFIRM_DIALOG)
      webDialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
      webDialog?.setContentView(contentView)
    } else {
      webView.setInitialScale(dpiScale.toInt())
      val contentView = findViewById<ViewGroup>(android.R.id.content)
      contentView.addView(
        webView, contentView.childCount,
        RelativeLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT
        )
      )
    }
    webView.addJavascriptInterface(JSInterface(webView, this), jsInterfaceName)
    return webView
  }

  private fun dismissWebView() {
    if (webView == null) {
      return
    }

    if (webDialog == null) {
      val hide = AnimationUtils.loadAnimation(this, R.anim.web_hide)
      hide.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}
        override fun onAnimationEnd(animation: Animation) {
          // ダイアログでないWebViewは隠すタイミングでViewを破棄する
          if (webDialog == null) {
            (findViewById<View>(android.R.id.content) as ViewGroup).removeView(webView)
          } else {
            webDialog?.dismiss()
          }
          webDialog = null
          webView = null
        }

        override fun onAnimationRepeat(animation: Animation) {}
      })
      webView?.startAnimation(hide)
    } else {
      webDialog?.dismiss()
      webDialog = null
      webView = null
    }
  }

  private fun fadeInWebView() {
    val show = AnimationUtils.loadAnimation(this, R.anim.web_show)
    show.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationStart(animation: Animation) {}
      override fun onAnimationEnd(animation: Animation) {
        webView?.visibility = View.VISIBLE
      }

      override fun onAnimationRepeat(animation: Animation) {}
    })
    webView?.startAnimation(show)
  }

  private fun bindViews() {

    viewHolder = StageViewHolder(
      findViewById<View>(R.id.root),
      findViewById<View>(R.id.package_options) as RecyclerView,
      findViewById<View>(R.id.button_close) as ImageButton,
      findViewById<View>(R.id.stage_layout) as RelativeLayout,
      findViewById<View>(R.id.detail_stage_button) as Button,
      findViewById<View>(R.id.current_stage_image) as View,
      findViewById<View>(R.id.next_stage_image) as View,
      findViewById<View>(R.id.current_stage_text) as TextView,
      findViewById<View>(R.id.next_stage_text) as TextView,
      findViewById<View>(R.id.stage_progress) as ProgressBar,
      findViewById<View>(R.id.confirm_stage_button) as Button
    )

    viewHolder.root.visibility = View.INVISIBLE

    // リストの作成
    viewHolder.recyclerView.setAdapter(ProductAdapter())
    viewHolder.recyclerView.setHasFixedSize(true)
    viewHolder.recyclerView.setLayoutManager(LinearLayoutManager(this))

    // アクションのバインド
    ViewUtils.applyAutoClickColor(viewHolder.buttonClose)
    viewHolder.buttonClose.setOnClickListener {
      onConfirm()
      closeActivity()
    }
  }

  private fun closeActivity(closePopup: Boolean = false) {
    navigating = true
    val intent = Intent()
    if(closePopup) {
      intent.putExtra("url", response.checkShowUrl)
      intent.putExtra("closePopup", true)
    }
    setResult(Activity.RESULT_CANCELED, intent)
    finish()
  }

  private fun restoreUnconsumedPurchases() {
    Logger.logInfo("未消費アイテムのリカバリ処理")

    val query =
      QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build()
    billingClient!!.queryPurchasesAsync(query) { result, activePurchases ->
      if (result.responseCode == BillingClient.BillingResponseCode.OK) {
        // 未消費アイテムの復帰
        if (activePurchases!!.size > 0) {
          activePurchases.forEach {
            Logger.logInfo("未消費アイテムのありマス" + it.orderId)
            registerPurchase(it)
            loadProductInfo()
          }
        }
      }
    }
  }

  private fun renderProductInfo() {
    val adapter = viewHolder.recyclerView.adapter
    if (adapter is ProductAdapter) {
      val bannerData = PackProductData()

      runOnUiThread{
        bannerData.bannerImageUrl = response.bannerImageUrl
        val items = listOf(bannerData) + response.packProducts
        adapter.items.clear()
        adapter.items.addAll(items)
        adapter.notifyDataSetChanged()
      }
    }

    // *** グレード昇格UIの表示 ***
    if (response.openGradeCp == 1) {
      viewHolder.stageLayout.visibility = View.VISIBLE

      // ****テキストの設定 ***
      viewHolder.currentStageText.text = "Gr." + response.startGrade
      viewHolder.nextStageText.text = "Gr." + response.nextGrade
      if (response.nextGrade == 12) {
        // 次のグレードが12の場合は「MAX」と表示する
        viewHolder.nextStageText.text = "MAX"
      }

      // パーセンテージの表示
      val progressBar = viewHolder.stageProgress
      progressBar.setMax(response.nextCoinCount - response.startCoinCount)

      if (response.currentCoinCount > response.nextCoinCount - response.startCoinCount) {
        progressBar.setProgress(response.nextCoinCount - response.startCoinCount)
      } else {
        progressBar.setProgress(response.currentCoinCount)
      }

      val imageList = intArrayOf(
        R.drawable.btn_grad_gray, R.drawable.btn_grad_blue, R.drawable.btn_grad_lime,
        R.drawable.btn_grad_lime2, R.drawable.btn_grad_green, R.drawable.btn_grad_green2,
        R.drawable.btn_grad_yellow, R.drawable.btn_grad_yellow2, R.drawable.btn_grad_red,
        R.drawable.btn_grad_sky, R.drawable.btn_grad_pink, R.drawable.btn_grad_purple
      )
      viewHolder.currentStageImage.setBackgroundResource(imageList[response.startGrade - 1])
      viewHolder.nextStageImage.setBackgroundResource(imageList[response.nextGrade - 1])



      // ボタンにリスナーを設定してWebViewを表示
      viewHolder.detailStage.setOnClickListener {
        loadWebPage(response.gradeDetailUrl, false)
      }
      viewHolder.confirmStage.setOnClickListener {
        loadWebPage(response.gradeInfoUrl, false)
      }

      if (selectedGrade > 0) {
        // 昇格したとき
        if (response.currentGrade != selectedGrade) {
          loadWebPage(response.gradePopupUrl, true)
        }
      }

      selectedGrade = response.currentGrade
    } else {
      viewHolder.stageLayout.visibility = View.GONE
    }
  }

  fun queryProductDetails() {

    val skuList = response.packProducts.map { item -> item.productId }

    val params = SkuDetailsParams.newBuilder()
    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)

    billingClient!!.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
      if (billingResult == null) {
        AlertDialog.Builder(this)
          .setMessage(R.string.billing_error_no_answer)
          .setPositiveButton("OK", null)
          .create()
          .show()
      } else if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
        AlertDialog.Builder(this)
          .setMessage(getString(R.string.billing_error_failed, billingResult.responseCode, billingResult.debugMessage))
          .setPositiveButton("OK", null)
          .create()
          .show()
      } else {
        skuDetailsMap.putAll(skuDetailsList!!.associateBy { it.sku })

        viewHolder.recyclerView.getAdapter()?.notifyDataSetChanged()
      }

      forceHideLoading()
    }
  }

  override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {

      for (purchase: Purchase in purchases) {
        Logger.logInfo("購入成功")
        val purchaseData = Gson().fromJson(purchase.originalJson, PurchaseData::class.java)
        purchaseData.rawData = purchase.originalJson
        purchaseData.signature = purchase.signature

        // 売上計算(AppsFlyer用に)
        var price: Double = 0.0
        try {
          price = selectedSku!!.priceAmountMicros / 1000000.0
        } catch (e: Exception) {
          e.printStackTrace()
        }

        val eventValues = HashMap<String, Any>()
        val sku = purchase.skus.get(0)
        eventValues.put(AFInAppEventParameterName.CONTENT_ID, sku)
        eventValues.put(AFInAppEventParameterName.CONTENT_TYPE, "pack-billing")
        val currency = selectedSku!!.priceCurrencyCode
        eventValues.put(AFInAppEventParameterName.CURRENCY, currency)
        eventValues.put(AFInAppEventParameterName.REVENUE, price)
        AppsFlyerLib.getInstance()
          .logEvent(getApplicationContext(), AFInAppEventType.PURCHASE, eventValues)
        registerPurchase(purchase)
        // 先頭の購入のみ処理する
        break
      }
    } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
      Logger.logError("GooglePlay側の処理失敗orキャンセル RESPONSE_CODE=" + billingResult.responseCode)
    } else {
      Logger.logError("GooglePlay側の処理失敗orキャンセル RESPONSE_CODE=" + billingResult.responseCode)
    }

  }


  private fun startPurchase(skuDetails: SkuDetails) {
    val purchaseParams =
      BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()

    this.selectedSku = skuDetails

    billingClient!!.launchBillingFlow(this, purchaseParams)
  }

  private fun consumePurchase(purchase: Purchase) {
    // サーバー検証が完了後に呼び出し
    val consumeParams =
      ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()

    val listener = ConsumeResponseListener { billingResult, outToken ->
      if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
        // 消費完了時の処理
        Logger.logInfo("GooglePlay側のアイテム消費処理成功")
        forceHideLoading()

        ConfirmDialogFragment.newInstance(AlertType.CONFIRM, getString(R.string.billing_success))
          .show(supportFragmentManager, "billingComplete")
      } else {
        Logger.logError("GooglePlay側のアイテム消費消費処理失敗")
        showPlainErrorDialog(getText(R.string.billing_regist_fail).toString())
          .setCloseListener { registerPurchase(purchase) }
      }
    }
    billingClient!!.consumeAsync(consumeParams, listener)
  }


  private fun registerPurchase(purchase: Purchase) {
    val purchaseData = Gson().fromJson(purchase.originalJson, PurchaseData::class.java)
    purchaseData.signature = purchase.signature
    purchaseData.rawData = purchase.originalJson

    showLoading2()

    object : BillingPackCompleteRequest(this, purchaseData, "0", purchaseData.rawData) {

      public override fun onSuccess(response: BaseResponse) {
        handleBillingComplete(response as ResponseBillingComplete)
      }

      override fun handleFault(resultCode: ResultCode) {
        handleRegistrationFailure()
      }

      protected fun handleBillingComplete(response: ResponseBillingComplete) {
        if (response.resultCd == ResultCode.OK.code) {
          Logger.logInfo("登録完了")
          consumePurchase(purchase)
          loadProductInfo()
        } else {
          handleRegistrationFailure()
        }
      }

      protected fun handleRegistrationFailure() {
        Logger.logInfo("登録失敗")
        hideLoading()
        showPlainErrorDialog(getText(R.string.billing_regist_fail).toString())
          .setCloseListener { registerPurchase(purchase) }
      }
    }.send(true)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_packbilling)
    lifecycle.addObserver(ActivityStateTracker.instance)

    // Billingの初期化
    billingClient = BillingClient.newBuilder(this)
      .setListener(this)
      .enablePendingPurchases()
      .build()

    billingClient!!.startConnection(object : BillingClientStateListener {
      override fun onBillingServiceDisconnected() {

      }

      override fun onBillingSetupFinished(billingResult: BillingResult) {
        restoreUnconsumedPurchases()
      }
    })

    // バインドと商品情報の読み込み実行
    bindViews()
    loadProductInfo()
  }

  private fun loadProductInfo() {
    //まだ情報が出ていないので、一旦画面を隠す
    viewHolder.root.visibility = View.INVISIBLE

    // 情報取得実施
    object : ProductPackInfoRequest(this) {
      public override fun onSuccess(response: BaseResponse) {
        handleProductInfo(response as ResponsePackProductInfo)

      }

      override fun handleError(response: ValueResponse?) {
        hideLoading()
        val errorDialog = showErrorDialog(response?.value)
        errorDialog.setCloseListener { finish() }
      }

      protected fun handleProductInfo(info: ResponsePackProductInfo?) {

        if (info?.resultCd == ResultCode.OK.code) {
          response = info!!
          queryProductDetails()
          renderProductInfo()
          viewHolder.root.visibility = View.VISIBLE
        } else {
          val errorDialog = showErrorDialog(info!!.message)
          errorDialog.setCloseListener { finish() }
        }
      }
    }.send(true)
  }

  override fun onDestroy() {
    super.onDestroy()

    if (billingClient!!.isReady()) {
      billingClient!!.endConnection()
    }
  }

  public override fun onPause() {
    super.onPause()
    val webView = webView
    if (webView != null && webView.isEnabled()) {
      webView.pauseTimers()
    }
  }

  override fun onResume() {
    super.onResume()
    val webView = webView
    if (webView != null && webView.isEnabled()) {
      webView.resumeTimers()
    }
  }

  override fun onBackPressed() {
    if (webView == null) {
      closeActivity()
    } else {
      dismissWebView()
    }
  }

  override fun onUnknownUrl(attachedToWebView: WebView, url: String) {
    Logger.logDebug("URLチェック", url)
    super.onUnknownUrl(attachedToWebView, url)
    handler.post(Runnable {
      if (webView != null) {
        if (attachedToWebView !== webView) {
          return@Runnable
        }
        if (handleUrlLoading(webView, url)) {
          return@Runnable
        }
        if (url.indexOf(transitionQuery) != -1) {
          webView!!.loadUrl(url)
          return@Runnable
        }
        dismissWebView()
      }
    })
  }

  class BannerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val container: View
    val bannerImage: ImageView
    val closeButton: ImageView

    init {
      container = itemView.findViewById(R.id.root)
      bannerImage = itemView.findViewById(R.id.banner_image) as ImageView
      closeButton = itemView.findViewById(R.id.button_banner_close) as ImageView
      ViewUtils.applyAutoClickColor(closeButton)
    }
  }

  /**
   * 商品部分のViewHolder
   */
  inner class ShopHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val nameText: TextView
    val priceText: TextView
    val thumbImage: ImageView
    val expandButton: ImageView
    val buyButton: ImageView

    val detailPanel: View
    val tagContainer: FlexboxLayout

    init {
      nameText = itemView.findViewById(R.id.name_text) as TextView
      priceText = itemView.findViewById(R.id.price_text) as TextView
      thumbImage = itemView.findViewById(R.id.banner_image) as ImageView
      expandButton = itemView.findViewById(R.id.button_toggle_detail) as ImageView
      ViewUtils.applyAutoClickColor(expandButton)
      detailPanel = itemView.findViewById(R.id.detail_panel)

      expandButton.setOnClickListener {
        detailPanel.visibility =
          if (detailPanel.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        // 詳細の開閉に合わせてアイコンを切り替える
        expandButton.setImageResource(if (detailPanel.visibility == View.VISIBLE) R.drawable.btn_productplan_contents_02 else R.drawable.btn_productplan_contents_01)
      }

      buyButton = itemView.findViewById(R.id.button_buy) as ImageView
      ViewUtils.applyAutoClickColor(buyButton)

      tagContainer = itemView.findViewById(R.id.product_image_container) as FlexboxLayout
    }
  }

  inner class ProductAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val items = mutableListOf<PackProductData>()

    override fun getItemCount(): Int {
      return items.size
    }

    override fun getItemViewType(position: Int): Int {
      return if (position == 0) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      return when (viewType) {
        0 -> {
          val layoutInflater = LayoutInflater.from(parent.context)

          val root = layoutInflater.inflate(R.layout.package_banner, parent, false)
          return BannerHolder(root)
        }
        1 -> {
          val layoutInflater = LayoutInflater.from(parent.context)

          val root = layoutInflater.inflate(R.layout.package_item, parent, false)
          return ShopHolder(root)
        }
        else -> throw NoWhenBranchMatchedException()
      }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      val item = items[position]
      when (getItemViewType(position)) {
        0 -> {
          if (holder is BannerHolder) {
            // 画像が読み込まれるまでは非表示
            val imageContainer = holder.bannerImage.getParent() as View
            imageContainer.visibility = View.GONE

            Picasso.get().load(item.bannerImageUrl).into(holder.bannerImage,
              BannerImageCallback(
                holder
              )
            )

            // ボタン部分
            holder.closeButton.setOnClickListener {
              closeActivity(true)
            }
          }
        }
        1 -> {
          if (holder is ShopHolder) {
            // *****概要部分
            holder.nameText.text =
              HtmlCompat.fromHtml(item.text, HtmlCompat.FROM_HTML_MODE_COMPACT)

            // バナー画像
            Picasso.get().load(item.bannerImageUrl).into(holder.thumbImage)

            // 商品画像の一覧
            holder.tagContainer.removeAllViews()

            val size = TypedValue.applyDimension(
              TypedValue.COMPLEX_UNIT_DIP,
              80.0f,
              resources.displayMetrics
            ).toInt()
            val margin = TypedValue.applyDimension(
              TypedValue.COMPLEX_UNIT_DIP,
              10.0f,
              resources.displayMetrics
            ).toInt()

            // マージンの設定
            val tagParams = LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT,
              ViewGroup.LayoutParams.WRAP_CONTENT
            )
            tagParams.setMargins(margin, margin, margin, margin)
            for (url in item.shopImageUrls) {
              val imageView = ImageView(holder.itemView.context)
              imageView.layoutParams = tagParams
              if (StringUtils.isNotEmpty(url)) {
                Picasso.get().load(url).resize(size, size).into(imageView)
              }
              holder.tagContainer.addView(imageView)
            }

            // ボタン及び詳細部分
            if (skuDetailsMap.containsKey(item.productId)) {
              holder.priceText.text = skuDetailsMap[item.productId]?.price
            }

            holder.buyButton.isEnabled = item.enabled
            holder.buyButton.setOnClickListener {

              skuDetailsMap[item.productId]?.let { skuDetails ->
                startPurchase(skuDetails)
              }
            }
          }
        }
      }
    }

    inner class BannerImageCallback(private val holder: RecyclerView.ViewHolder?) : Callback {
      override fun onSuccess() {
        // 横幅に合わせて閉じるボタンと全体の余白を調整する
        (holder as BannerHolder).let {
          it.bannerImage.post {
            // ボタン部分の位置調整
            val closeParams = it.closeButton.getLayoutParams()
            (closeParams as ViewGroup.MarginLayoutParams).topMargin =
              (((it.bannerImage.width) * 0.5).toInt())

            //余白に合わせてUI全体のOffsetを調整する
            val containterParams = it.container.getLayoutParams()
            (containterParams as ViewGroup.MarginLayoutParams).bottomMargin =
              -(it.bannerImage.width * 0.625).toInt()

            // 画像の親Viewを表示する
            val imageContainer = it.bannerImage.getParent() as View
            imageContainer.visibility = View.VISIBLE
            it.bannerImage.getParent().requestLayout()
          }


        }
      }

      override fun onError(e: Exception) {
      }

    }
  }

  class StageViewHolder(
    root: View,
    recyclerView: RecyclerView,
    buttonClose: ImageButton,
    stageLayout: RelativeLayout,
    detailStage: Button,
    currentStageImage: View,
    nextStageImage: View,
    currentStageText: TextView,
    nextStageText: TextView,
    stageProgress: ProgressBar,
    confirmStage: Button
  ) {
    val root: View = root
    val recyclerView: RecyclerView = recyclerView
    val buttonClose: ImageButton = buttonClose
    val stageLayout: RelativeLayout = stageLayout
    val detailStage: Button = detailStage
    val currentStageImage: View = currentStageImage
    val nextStageImage: View = nextStageImage
    val currentStageText: TextView = currentStageText
    val nextStageText: TextView = nextStageText
    val stageProgress: ProgressBar = stageProgress
    val confirmStage: Button = confirmStage
  }
}
