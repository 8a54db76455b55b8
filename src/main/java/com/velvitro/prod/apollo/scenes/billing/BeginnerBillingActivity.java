package com.velvitro.prod.apollo.scenes.billing;

import com.velvitro.prod.apollo.core.annotation.UpdateCheck;

import app.util.Logger;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.base.ui.BaseActivity;
import app.config.AlertType;
import com.velvitro.prod.apollo.core.constant.ResultCode;
import app.config.SettingKey;
import app.config.UriAction;
import app.dialog.ConfirmDialogFragment;
import app.dialog.CloseListener;

import api.request2.BillingBeginnerCompleteRequest;
import api.request2.ProductBeginnerInfoRequest;
import api.response.BaseResponse;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.common.webview.CommonWebView;
import com.velvitro.prod.apollo.common.webview.CookieWebViewClient;
import com.velvitro.prod.apollo.common.webview.JSInterface;
import com.velvitro.prod.apollo.core.ActivityStateTracker;
import com.velvitro.prod.apollo.core.AppDelegate;
import com.velvitro.prod.apollo.net.response.ResponseBeginnerProductInfo;
import com.velvitro.prod.apollo.net.response.ResponseBillingComplete;
import com.velvitro.prod.apollo.scenes.start.StartActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.LtvManager;

/**
 * 初回購入の課金フロー全体を担う画面。
 *
 * 役割:
 * - サーバから課金メタ情報を取得して画面へ反映
 * - GooglePlay Billing の接続、商品取得、購入、購入後処理を管理
 * - 購入結果の登録失敗時に再試行動線を表示
 *
 * 購入フロー:
 * 1) 画面初期化で Billing Client 接続
 * 2) Product Info API から販売情報取得
 * 3) Google Play 商品情報取得
 * 4) ユーザーが購入開始
 * 5) Play Billing Launch
 * 6) 購入成功コールバック
 * 7) 購入情報をサーバへ登録
 * 8) GooglePlay側で消費し成功通知表示
 */
@UpdateCheck
public class BeginnerBillingActivity extends BaseActivity implements PurchasesUpdatedListener {

	protected ImageButton mBackBtn;

	//グレードUI
	private View startGradeBadge;
	private TextView startGradeLabel;
	private View nextGradeBadge;
	private TextView nextGradeLabel;
	protected CommonWebView webView;

	//見出し
	private TextView shopTextView;
	//バナー画像
	private ImageView bannerImageView;
	//購入ボタン
	private Button purchaseButton;

	//商品表記
	// 購入導線に表示する商品ブロック。
	private LinearLayout productLayout;

	private Dialog popupDialog;
	private ImageLoadTask bannerTask;

	// Google Billing SDK クライアント。接続・商品取得・購入・消費を担う。
	private BillingClient billingClient;

	//グレード表示関係
	private RelativeLayout webContainer;
	private RelativeLayout gradePanel;
	private Button gradeDetailButton;
	private ProgressBar gradeProgressBar;
	private Button gradeInfoButton;
	private int currentGrade = 0;
	private List<SkuDetails> skuList = null;
	private SkuDetails mSelectProduct = null;
	private Map createPurchaseParams = null;
	/**
	 * 戻る押下時の終結処理。
	 * 遷移フラグを立て、結果Intentを返す。
	 */
	private void finishWithResult() {
		navigating = true;
		Intent resultIntent = new Intent();
		// The incoming "url" extra is passed back with RESULT_CANCELED.
		resultIntent.putExtra("url", getIntent().getStringExtra("url"));
		this.setResult(Activity.RESULT_CANCELED, resultIntent);
		// 画面を終了
		this.finish();
	}

	/**
	 * 「戻る」ボタン押下時の処理
	 */
	private View.OnClickListener mBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The back button always finishes the screen, even when a WebView is open.
			onConfirm();

			finishWithResult();
		}
	};

	/**
	 * 購入オブジェクトを消費する（GooglePlay側の消費）
	 */
	private void consumePurchase(Purchase purchase) {
		// 消費処理パラメータ生成
		ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
		// 消費処理
		ConsumeResponseListener listener = (result, outToken) -> {
            onConsumeResponse(purchase, result, outToken);
        };
		// 消費通信
		billingClient.consumeAsync(consumeParams, listener);
	}

	private CookieWebViewClient mWebViewClient = new CookieWebViewClient() {
		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			// An error restarts the screen flow through transitionStart.
			transitionStart();
			Logger.logError("ポップアップでエラー発生");
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// A newly loaded page starts INVISIBLE. An inline WebView slides in, while a popup is
			// made visible and its dialog shown. A page that is already visible is left as it is.
			if (webView != null && webView.getVisibility() != View.VISIBLE
					&& popupDialog == null) {
				showWebView();
			} else if (webView != null && webView.getVisibility() != View.VISIBLE
					&& popupDialog != null) {
				webView.setVisibility(View.VISIBLE);
				popupDialog.show();
			}

			BeginnerBillingActivity.this.hideLoading();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// about:blank loads do not raise the loading lock.
			if(url.indexOf("about:blank")==-1){
				showLoading2();
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        Logger.logDebug("ポップアップ画面遷移フック:", url);

	        view.setBackgroundColor(Color.TRANSPARENT);
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            // Urlとして処理
            Uri uri = Uri.parse(url);

			if (UriAction.START.matches(uri)) {
				//スタート画面に遷移
				startActivityOf(StartActivity.class, false);
				return true;
			} else if (UriAction.BILLING.matches(uri)) {
				//ポップアップを閉じる
				dismissWebView();
				return true;
			} else if (UriAction.LINE.matches(uri)) {
				//ラインへの遷移(アプリ)
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(uri);
				if (AppDelegate.canResolveIntent(i)) {
					startActivity(i);
				} else {
					showErrorDialog(getString(R.string.appNotInstalled));
				}
				return true;
			} else if (UriAction.MAIL_TO.matches(uri)) {
				//メールアプリへの遷移
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(uri);
				startExternalActivity(i);
				return true;
			} else if (UriAction.MARKET_REVIEW.matches(uri)) {
				// 招待コードは「;」の後に付与されている
				String[] settings = url.split(";");
				// 招待コード取得
				String code = "";
				if (settings.length > 1) {
					code = settings[1];
					// クリップボードにコピー
					ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					ClipData clipData = new ClipData("invitecoad",
							new String[] { "text/plain" }, new ClipData.Item(code));
					clipboardManager.setPrimaryClip(clipData);
				}
				// マーケットのレビュー画面に遷移させる
				uri = Uri.parse(UriAction.MARKET.getBaseUri() + "?id=" + getPackageName());
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				startExternalActivity(i);
				return true;
			}else if(UriAction.LOAD.matches(uri)){
				// The LOAD action looks for "1" or "2" anywhere in the whole URL, and "1" is
				// checked first.
				if(url.indexOf("1")!=-1){
					//ロックをかける
					showLoading2();
				}else if(url.indexOf("2")!=-1){
					//ロックを解除する
					forceHideLoading();
				}else{
					hideLoading();
				}
				return true;
			} else if (url.contains("billing")) {
			    hideLoading();
				view.loadUrl(url);
				return true;
			} else{
				dismissWebView();
				return true;
			}
		}
	};
	/**
	 * 初回購入画面の初期化と提供商品を取得します
	 */
	private void fetchBeginnerProductInfo() {
		Logger.logDebug("課金画面初期化(登録アイテム一覧取得)");
		new ProductBeginnerInfoRequest(this) {
			@Override
			protected void onSuccess(BaseResponse response) {
				handleProductInfo((ResponseBeginnerProductInfo) response);
			}

			protected void handleProductInfo(final ResponseBeginnerProductInfo responseData) {
				// 取得成功時
				if (responseData.resultCd == ResultCode.OK.getCode()) {
					Logger.logDebug("product/infoForTerm:" + responseData.toString());
					queryRegisteredProducts(responseData);
					// The grade panel appears only when openGradeCp is 1. Any other value hides
					// it.
					if(responseData.openGradeCp == 1){
						gradePanel.setVisibility(View.VISIBLE);
						startGradeLabel.setText("Gr."+responseData.startGrade);
						nextGradeLabel.setText("Gr."+responseData.nextGrade);
						// Grade 12 is treated as the top grade and shows "MAX" instead of a
						// number.
						if(responseData.nextGrade == 12){
							nextGradeLabel.setText("MAX");
						}
			            // The bar range is the coin span of the current grade. For example, with
			            // start 100, next 300 and current 250, the max is 200 and the progress is
			            // 200. With current 150, the progress is 150. The progress is capped at
			            // the max.
			            gradeProgressBar.setMax(responseData.nextCoinCount-responseData.startCoinCount);
			            if(responseData.currentCoinCount > responseData.nextCoinCount-responseData.startCoinCount){
			            	gradeProgressBar.setProgress(responseData.nextCoinCount-responseData.startCoinCount);
			            }else{
			            	gradeProgressBar.setProgress(responseData.currentCoinCount);
			            }

						// The badge index is grade minus 1, so grades must be 1 to 12 to stay
						// within these 12 entries. For example, grade 2 maps to gimg_05, not
						// gimg_02.
						int gimg[] = {
								R.drawable.gimg_01,
								R.drawable.gimg_05,
								R.drawable.gimg_06,
								R.drawable.gimg_07,
								R.drawable.gimg_08,
								R.drawable.gimg_09,
								R.drawable.gimg_10,
								R.drawable.gimg_11,
								R.drawable.gimg_12,
								R.drawable.gimg_02,
								R.drawable.gimg_03,
								R.drawable.gimg_04
						};

						startGradeBadge.setBackgroundResource(gimg[responseData.startGrade - 1]);
						nextGradeBadge.setBackgroundResource(gimg[responseData.nextGrade - 1]);

						gradeDetailButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								loadWebViewUrl(responseData.gradeDetailUrl, false);
							}
						});
						gradeInfoButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								loadWebViewUrl(responseData.gradeInfoUrl, false);
							}
						});

						// 今までカレントグレードが0だった場合をのぞく
						if(currentGrade > 0){
							// 前回のカレントグレード値と異なっていたら
							if(responseData.currentGrade != currentGrade){
								//グレード上昇ポップアップが開くはずなのでポップアップ画面を読み込む
								loadWebViewUrl(responseData.gradePopupUrl, true);
							}
						}
						currentGrade = responseData.currentGrade;
					}else{
						gradePanel.setVisibility(View.GONE);
					}

					shopTextView.setText(getIntent().getStringExtra("shopText"));
					bannerTask = new ImageLoadTask(getIntent().getStringExtra("bannerImageUrl")) {
						protected void showBitmap(Bitmap bitmap){
							if(bitmap != null){
								// The banner is scaled by contentScale. For example, 400 by 200 at
								// 1.5 becomes 600 by 300.
								Bitmap bmpScaledBitmap = Bitmap.createScaledBitmap(bitmap,
										(int) (bitmap.getWidth() * contentScale),
										(int) (bitmap.getHeight() * contentScale), false);
								bannerImageView.setImageBitmap(bmpScaledBitmap);
							}
				        }

						@Override
						protected void onPostExecute(Bitmap res) {
							Bitmap bitmap = res;
				        	showBitmap(bitmap);
				        }
					};
					bannerTask.execute();
				} else {
					Logger.logDebug("product/infoForBeginner:" + responseData.resultCd);
					hideLoading();
					showErrorDialog(responseData.message).setCloseListener(new CloseListener() {
						@Override
						public void close() {
						}
					});
				}
			}
		}.send(false);
	}

	/**
	 * 購入済み商品をバリデーション処理API呼び出し
	 */
	private void retryCompletePurchase(Purchase purchase) {
		completePurchase(purchase);
	}

	/**
	 * GooglePlay側の消費処理結果
	 */
	private void onConsumeResponse(final Purchase purchase, BillingResult result, String token) {
		// 消費成功時
		if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			// 消費完了通知
            Logger.logDebug("GooglePlay側のアイテム消費処理成功");
            forceHideLoading();
			ConfirmDialogFragment.newInstance(AlertType.CONFIRM, getString(R.string.BILLING_COMPLETE)).show(getSupportFragmentManager(), "billingComplete");
		} else {
			// 詳細をログ出力
            Logger.logError("GooglePlay側のアイテム消費消費処理失敗 token=" + purchase.getPurchaseToken());
			// When consuming fails, the dialog close re-runs server registration, which consumes
			// again when it succeeds.
			showPlainErrorDialog(getText(R.string.response_server_error).toString()).setCloseListener(() -> retryCompletePurchase(purchase));
		}
	}

	private void showPrice(final SkuDetails skuDetails) {
		purchaseButton.setText(skuDetails.getPrice());
	}

	private void disablePurchaseButton() {
		purchaseButton.setEnabled(false);
		purchaseButton.setBackgroundResource(R.drawable.bb_btn_purchase_off);
	}

	private void showProductLayout() {
		productLayout.setVisibility(View.VISIBLE);	
	}

	/**
	 * 商品情報を取得
	 */
	// GooglePlayより取得したアイテムを表示
	private void onProductDetailsResponse(final ResponseBeginnerProductInfo responseData, BillingResult result, List<SkuDetails> skuList) {

		for (SkuDetails skuDetails : skuList) {
			// アイテムIDが一緒か判断
			if (skuDetails.getSku().equals("com.velvitro.android.cocoppaplay.019") ) {
				// 商品情報を表示
				runOnUiThread(() -> showPrice(skuDetails));
				purchaseButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						launchBillingFlow(skuDetails);
					}
				});

				// 現在のユーザーが課金できるか
				if (responseData.canBilling == 0) {
					runOnUiThread(() -> disablePurchaseButton());
				}

				runOnUiThread(() -> showProductLayout());
			}
		}
		forceHideLoading();
	}

	private void loadWebViewUrl(String url, boolean showOnTop) {
		// The previous page is dismissed (popup) or removed (inline) before the references are
		// cleared. A new WebView is then created, which also sets popupDialog when showOnTop is true.
		if (popupDialog != null) {
			popupDialog.dismiss();
		} else if (webView != null) {
			webContainer.removeView(webView);
		}
		popupDialog = null;
		webView = null;
		webView = createWebView(showOnTop);
		webView.loadUrl(url);
	}

	/**
	 * An inline WebView slides out and is then removed. A popup dialog is dismissed at once. Both
	 * paths clear popupDialog and webView.
	 */
	private void dismissWebView() {
		if (webView == null) {
			return;
		} else if (popupDialog == null) {
			Animation transseets = AnimationUtils.loadAnimation(this,R.anim.out_left2);
			transseets.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationEnd(Animation animation) {
							// popupDialog is checked again at the end of the animation, because it
							// may have been set while the animation was running.
							if( popupDialog == null ){
								webContainer.removeView(webView);
							}else{
								popupDialog.dismiss();
							}
							popupDialog = null;
							webView = null;
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
						}
					});
			webView.startAnimation(transseets);
		} else {
			popupDialog.dismiss();
			popupDialog = null;
		    webView = null;
		}
	}

	/**
	 * The chosen product is stored before launch so the purchase callback can read its price and
	 * currency.
	 */
	private void launchBillingFlow(final SkuDetails skuDetails) {
		// 作成
		BillingFlowParams billingParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
		// 購入対象の商品を保持
		mSelectProduct = skuDetails;
		// ダイアログ表示
		billingClient.launchBillingFlow(this, billingParams);
	}

	/**
	 * GooglePlayより通知受信処理
	 */
	@Override
	public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
		// GooglePlay Apiの支払い、キャンセルなどの処理
		if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
			// 購入処理完了（先頭の購入のみ処理する）
			Iterator<Purchase> iterator = purchases.iterator();
			// Only the first purchase in the list is handled. Any others are left for the restore
			// path.
			if (iterator.hasNext()) {
				Purchase purchase = iterator.next();
			    //AppsFlyer用
	             double price = 0.0;
	             // A price in micros is divided by one million, for example 1990000 becomes 1.99.
	             // If mSelectProduct is not set, the revenue stays 0.0 and the event is still
	             // logged.
	             try{
	                 // マイクロ単位から変換
	                 price = mSelectProduct.getPriceAmountMicros() / 1000000.0d;
	             }catch(Exception e){
	                 e.printStackTrace();
	             }

	             Map<String, Object> eventValue = new HashMap<String, Object>();

	             // The content id is the first entry of purchase.getSkus(), so that list must not be
	             // empty.
	             eventValue.put(AFInAppEventParameterName.CONTENT_ID, purchase.getSkus().get(0));
	             eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, "beginner-billing");
	             eventValue.put(AFInAppEventParameterName.CURRENCY, mSelectProduct.getPriceCurrencyCode());
	             eventValue.put(AFInAppEventParameterName.REVENUE, price);
				AppsFlyerLib.getInstance().logEvent(getApplicationContext(), AFInAppEventType.PURCHASE, eventValue);

				completePurchase(purchase);
			}
		} else if (result.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			// キャンセル
			Logger.logError("GooglePlay側の処理失敗orキャンセル RESPONSE_CODE=" + result.getResponseCode());
		} else {
			// その他のエラー
			Logger.logError("GooglePlay側の処理失敗orキャンセル RESPONSE_CODE=" + result.getResponseCode());
		}
	}

	/**
	 * 購入完了処理
	 */
	private void completePurchase(final Purchase purchase) {

		Gson gson = new Gson();
		// The JSON from purchase.getOriginalJson() is parsed for the fields, and the raw string is also sent
		// unchanged together with purchase.getSignature() as the signature.
		PurchaseData beginnerPlanPurchaseData = gson.fromJson(purchase.getOriginalJson(), PurchaseData.class);
		beginnerPlanPurchaseData.signature = purchase.getSignature();
		beginnerPlanPurchaseData.rawData = purchase.getOriginalJson();
		showLoading2();
		new BillingBeginnerCompleteRequest(
				BeginnerBillingActivity.this,
				beginnerPlanPurchaseData,
				"0",
				beginnerPlanPurchaseData.rawData
		) {
            @Override
            protected void onSuccess(BaseResponse response) {
                handleBillingComplete((ResponseBillingComplete) response);
            }

            @Override
            protected void handleFault(ResultCode resultCode) {
                showRegistrationFailure();
            }

            protected void handleBillingComplete(ResponseBillingComplete responseData) {
                if(responseData.resultCd == ResultCode.OK.getCode()) {
                    Logger.logDebug("登録完了");
                    // The item is consumed only after the server has confirmed the registration.
                    // If registration fails, the purchase stays unconsumed and can be picked up
                    // again by the restore path.
                    consumePurchase(purchase);
                    // The product info is fetched again so the grade panel and the purchase state
                    // reflect the new purchase.
                    fetchBeginnerProductInfo();
                } else {
                    showRegistrationFailure();
                }
            }

            protected void showRegistrationFailure() {
                Logger.logDebug("登録失敗");
                hideLoading();
                showPlainErrorDialog(getText(R.string.response_server_error).toString()).setCloseListener(new CloseListener() {
                    @Override
                    public void close() {
                        // Closing the error dialog sends the same registration again. This repeats
                        // for as long as the server keeps failing.
                        completePurchase(purchase);
                    }
                });
            }
        }.send(true);
	}

	/**
	 * GooglePlayに登録されている商品情報を取得する。
	 * @param options
	 */
	private void queryRegisteredProducts(ResponseBeginnerProductInfo options) {
	    // 登録アイテム一覧を取得
		Logger.logDebug("GooglePlayに登録されているアイテム一覧を取得");
		showLoading2();
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		// 対象商品
		List<String> skuList = Arrays.asList("com.velvitro.android.cocoppaplay.019");
		// 商品種別
		params.setSkusList(skuList).setType("inapp");
		billingClient.querySkuDetailsAsync(params.build(), (result, prices) -> onProductDetailsResponse(options, result, prices));
	}

	@Override
	public void onUnknownUrl(WebView view, String url) {
		Logger.logDebug("URLチェック", url);
		super.onUnknownUrl(view, url);
		final WebView webView = view;
		final String webUrl = url;
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Only the WebView that is currently held reacts. A callback from a WebView that
				// has already been replaced or dismissed is ignored, and the post to the handler
				// keeps this work on the UI thread.
				if(BeginnerBillingActivity.this.webView != null && webView == BeginnerBillingActivity.this.webView){
					// 特殊対応URLが見つかった場合は共通で読み込ませるように返す
					if (handleUrlLoading(BeginnerBillingActivity.this.webView, webUrl)) {
						return;
					}
					// URLs that contain "transition=then" load inside the current popup. Any other
					// URL that no shared handler takes closes the popup.
					if(webUrl.indexOf("transition=then") != -1) {
						BeginnerBillingActivity.this.webView.loadUrl(webUrl);
					} else {
						dismissWebView();
					}
				}
			}
		});
	}

	// 非同期処理クラス
	/**
	 * 画像ロード時に利用する非同期処理クラス
	 *
	 */
	private abstract class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

		private String imageUrl;

		public ImageLoadTask(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// A task cancelled before it starts returns null without connecting, and showBitmap
			// then skips a null bitmap.
			if(isCancelled()) return null;

			HttpURLConnection connection = null;
			InputStream inputStream = null;
			Bitmap bitmap = null;

			try {
				URL url = new URL(imageUrl);
				connection = (HttpURLConnection) url.openConnection();
				// Both timeouts come from appConfig. Any failure, including a bad URL, is logged
				// and yields null.
				connection.setReadTimeout(appConfig
						.getIntProperty(SettingKey.CONNECTION_TIMEOUT.getKey()));
				connection.setConnectTimeout(appConfig
						.getIntProperty(SettingKey.SO_TIMEOUT.getKey()));
				connection.setRequestMethod("GET");
				connection.connect();

				// Bitmapに変換
				inputStream = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStream);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (connection != null) {
						connection.disconnect();
					}
					if (inputStream != null) {
						inputStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return bitmap;
		}

		@Override
		protected void onCancelled() {
			Logger.logError("ImageLoadTask canceled");
			super.onCancelled();
		}
	}

	@Override
	public void onBackPressed() {
		// Back closes an open WebView first and leaves the screen only when none is open.
		if (webView == null) {
			finishWithResult();
		} else {
			dismissWebView();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.beginner_billing);

		getLifecycle().addObserver(ActivityStateTracker.instance);

		webContainer = (RelativeLayout) findViewById(R.id.webContainer);

		billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
		// 接続開始（非同期）
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
                // Pending purchases are restored first, then the shop info is fetched. Both calls
                // happen only from the connection callback, so neither uses the client before
                // setup has reported a result.
                restorePendingPurchases();
                fetchBeginnerProductInfo();
			}
			@Override
			public void onBillingServiceDisconnected() {
			}
		});

		mBackBtn = (ImageButton) findViewById(R.id.backBtn);
		mBackBtn.setOnClickListener(mBackListener);

		//商品およびプライスの大元を取得
		productLayout = (LinearLayout)findViewById(R.id.productLayout);

		//グレードUI
		gradePanel = (RelativeLayout) findViewById(R.id.gradePanel);
		gradeDetailButton = (Button) findViewById(R.id.gradeDetailButton);
		startGradeBadge = (View) findViewById(R.id.startGradeBadge);
		nextGradeBadge = (View) findViewById(R.id.nextGradeBadge);
		startGradeLabel = (TextView) findViewById(R.id.startGradeLabel);
		nextGradeLabel = (TextView) findViewById(R.id.nextGradeLabel);
		gradeProgressBar = (ProgressBar) findViewById(R.id.gradeProgressBar);
		gradeInfoButton = (Button) findViewById(R.id.gradeInfoButton);

		//見出し
		shopTextView = (TextView)findViewById(R.id.shopTextView);

		bannerImageView = (ImageView)findViewById(R.id.bannerImageView);
		purchaseButton = (Button)findViewById(R.id.purchaseButton);

		if(appConfig.getBooleanProperty(SettingKey.USE_FOX.getKey()))
        {
            AdManager adFox = new AdManager(this);
            LtvManager ltvManager = new LtvManager(adFox);
            // LTVトラッキングスクリプトを呼び出す
            ltvManager.setLtvCookie();
        }

		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int) contentHeight);
		p.setMargins(0, (int) offsetY, 0, (int) offsetY);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// GooglePlayへの接続を終了する
		if (billingClient.isReady()) {
			billingClient.endConnection();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if( webView != null ){
			// Timers are paused and resumed only for an enabled WebView, keeping onPause and
			// onResume symmetric.
			if(webView.isEnabled()) {
				webView.pauseTimers();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if( webView != null ){
			if(webView.isEnabled()) {
				webView.resumeTimers();
			}
		}
	}
	private CommonWebView createWebView(boolean isPopup){

		CommonWebView popupWebView = new  CommonWebView(this, null);
		popupWebView.setWebViewClient(mWebViewClient);

		// The WebView starts INVISIBLE and onPageFinished reveals it, so a blank page is never
		// shown.
		popupWebView.setVisibility(View.INVISIBLE);
		popupWebView.setInitialScale((int)dpiScale);
        if(!isPopup){
            popupWebView.setInitialScale((int)dpiScale);
            webContainer.addView(popupWebView, webContainer.getChildCount(), new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }else{
            popupWebView.setBackgroundColor(Color.TRANSPARENT);
            // Popups use a transparent background with software layering. The inline WebView is
            // added on top of the existing children.
            popupWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.skip_dialog, null);
            LinearLayout layout = (LinearLayout)view.findViewById(R.id.layout);
            layout.addView(popupWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            popupDialog  = new Dialog(this, R.style.CustomAlertDialog);
            popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupDialog.setContentView(view);
        }
		// The JavaScript interface is attached to both kinds of WebView.
		popupWebView.addJavascriptInterface(new JSInterface(popupWebView, this),"JSInterface");

		return popupWebView;
	}

	private void showWebView() {

		Animation transseets = AnimationUtils.loadAnimation(this,R.anim.in_right2);
		transseets.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					webView.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation){

				}
				@Override
				public void onAnimationStart(Animation animation){
				}
			});
		webView.startAnimation(transseets);
	}

	/**
	 * 未消費アイテムのリカバリ処理
	 */
	// GooglePlay内にある未消費商品をチェックし、購入完了処理を行う
	private void restorePendingPurchases(){
		Logger.logDebug("未消費アイテムのリカバリー処理");
		showLoading2();
		billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchasesList) {
						// Every purchase returned here goes through the full registration and
						// consume path, the same as a new purchase. This runs on each successful
						// connection callback, before the product info is fetched.
						for (Purchase purchase : purchasesList) {
							// 詳細をログ出力
							Logger.logError("未消費アイテムのリカバリー処理" + purchase.getOrderId());
                            // 購入完了通知
					        completePurchase(purchase);
						}
					}
				});
	}

}
