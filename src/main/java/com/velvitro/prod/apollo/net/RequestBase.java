/*
 * Base for form POST requests: execute builds the body from createParameter, copies WebView
 * cookies for the configured domain and starts an AsyncRequestTask for the ApiConfig URL. A
 * non-empty reply body goes to responseComplete; otherwise a ResultCode goes to responseError.
 * responseComplete parses the body with JsonParsTask into the ApiConfig response class. It sends
 * ErrorData to onRequestError and anything else to onRequestComplete, and subclasses override
 * these two callbacks.
 */
package com.velvitro.prod.apollo.net;

import app.util.Settings;

import android.os.AsyncTask;
import android.webkit.CookieManager;

import com.velvitro.prod.apollo.R;
import com.velvitro.prod.apollo.common.CommonActivity;
import com.velvitro.prod.apollo.core.AppDelegate;
import com.velvitro.prod.apollo.core.annotation.NoErrorDialog;
import com.velvitro.prod.apollo.core.config.ApiConfig;
import com.velvitro.prod.apollo.core.constant.PreferencesKey;
import com.velvitro.prod.apollo.core.constant.PropertiesKey;
import com.velvitro.prod.apollo.core.constant.ResultCode;
import com.velvitro.prod.apollo.core.util.LogUtil;
import com.velvitro.prod.apollo.core.util.PrefUtil;
import com.velvitro.prod.apollo.core.util.URLUtil;
import com.velvitro.prod.apollo.core.util.UUIDUtil;
import com.velvitro.prod.apollo.net.data.ErrorData;
import com.velvitro.prod.apollo.net.data.ResponseBase;
import com.velvitro.prod.apollo.net.request.RequestRegist;
import com.velvitro.prod.apollo.net.request.RequestTransfer;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * リクエスト基本クラス
 *
 * @param <T> 期待するレスポンスデータ
 */
public abstract class RequestBase<T extends ResponseBase> {

	/** プロパティ */
	private static final Settings prop = AppDelegate.getEnvConfig();
	/** コネクションタイムアウト */
	protected int connectionTimeout = prop.getIntProperty(PropertiesKey.CONNECTION_TIMEOUT.getKey());
	/** ソケットタイムアウト */
	protected int timeout = prop.getIntProperty(PropertiesKey.SO_TIMEOUT.getKey());
	/** 設定 */
	private ApiConfig apiConfig;
	/** Context */
	private CommonActivity context;
	/** ローディングするかどうか */
	private boolean showLoading;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param apiConfig
	 */
	public RequestBase(CommonActivity context, ApiConfig apiConfig) {
		// context may be null: each use in this class checks it first, so a request without an
		// activity still runs, just without a loading screen or error dialog.
		this.context = context;
		this.apiConfig = apiConfig;
	}

	/**
	 * パラメータを生成するメソッド
	 * 各リクエストにあったもので上書きする
	 *
	 * @return
	 */
	protected List<NameValuePair> createParameter() {
		// The default is an empty list, which gives an empty form body; subclasses return their
		// own pairs, which execute encodes as UTF-8.
		return new ArrayList<>();
	}

	/**
	 * Cookieを生成するメソッド
	 *
	 * @return
	 */
	protected List<Cookie> createCookie() {
		List<Cookie> cookies = new ArrayList<>();
		// Cookies are read from the WebView CookieManager for the configured domain, so the
		// request carries whatever the app's WebViews hold there.
		String targetDomain = prop.getDomain();
		CookieManager cookieManager = CookieManager.getInstance();
		String cookieStr = cookieManager.getCookie(targetDomain);
		List<Cookie> cookieList = URLUtil.getCookieList(cookieStr);
		for (Cookie cookie : cookieList) {
			cookies.add(new BasicClientCookie(cookie.getName(), cookie.getValue()));
		}
		return cookies;
	}

	/**
	 * リクエスト実行
	 */
	public void execute(boolean showLoading) {
		// ローディングで画面を塞ぐかどうか
		this.showLoading = showLoading;
		// The flag is stored first so that the parse callback later hides the loading screen only
		// when this call showed it.
		if (showLoading && this.context != null) {
			// ローディングを表示
			this.context.showLoading();
		}
		// The try covers only building and starting the request: if createParameter, the entity or
		// the URL throws, the error is logged and loading is hidden, but no callback runs.
		try {
			// エンティティ生成
			HttpEntity entity = new UrlEncodedFormEntity(createParameter(), "utf-8");

			// クッキー生成
			List<Cookie> cookies = createCookie();

			// URL生成
			String requestUrl = this.apiConfig.createUrl();

			// リクエスト実行
			AsyncRequestTask requestTask = new AsyncRequestTask(requestUrl, entity, cookies);
			requestTask.execute();

		} catch (Exception e) {
			LogUtil.e(e.getMessage(), e);
			if (this.context != null) {
				this.context.hideLoaing();
			}
		}
	}

	/**
	 * リクエスト完了時処理
	 *
	 * @param responseStr
	 */
	private void responseComplete(String responseStr) {

		// The JSON parse runs as a second background task, typed by the ApiConfig's response
		// class, and this anonymous subclass routes its result.
		JsonParsTask jsonParser = new JsonParsTask(this.apiConfig.getResponseClass()) {

			@Override
			protected void onPostExecute(ResponseBase result) {

				LogUtil.d("JSON解析完了", result);

				if (RequestBase.this.showLoading && RequestBase.this.context != null) {
					// ローディングを隠す
					RequestBase.this.context.hideLoaing();
				}

				// A body Gson cannot parse arrives as ErrorData and is routed here, as is any
				// result whose class is ErrorData.
				if (result instanceof ErrorData) {
					// リクエストエラー発生時の処理
					LogUtil.d("エラー");
					RequestBase.this.onRequestError((ErrorData) result);
				} else {
					// リクエスト完了時の処理
					LogUtil.d("正常終了");

					// The cast to T is unchecked; it holds only while the ApiConfig response class
					// matches the subclass's type argument.
					RequestBase.this.onRequestComplete((T) result);
				}
			}
		};
		jsonParser.execute(responseStr);

	}

	/**
	 * リクエスト完了時処理
	 *
	 * @param response
	 */
	protected void onRequestComplete(T response) {
		return;
	}

	/**
	 * リクエストエラー発生時処理
	 *
	 * @param error ErrorData
	 */
	protected void onRequestError(ErrorData error) {
		// getClass() is the concrete request class, so the NoErrorDialog annotation is looked up
		// on that subclass.
		if (getClass().getAnnotation(NoErrorDialog.class) == null) {
			// No dialog appears when message is null, as with the bare ErrorData that JsonParsTask
			// creates on a parse failure.
			if (this.context != null && error.message != null) {
				// NoErrorDialogアノテーションがない場合、エラーダイアログを表示
				this.context.showErrorDialog(error.message);
			}
		}

		// エラー発生時はローディングを隠す
		if (this.context != null) {
			this.context.hideLoaing();
		}
	}

	/**
	 * リクエストエラー発生時処理
	 *
	 * @param result ResultCode
	 */
	protected void responseError(ResultCode result) {

		// Transport failures are wrapped as ErrorData and passed through onRequestError, so
		// subclass overrides handle them the same way as a parsed ErrorData.
		ErrorData error = new ErrorData();
		if (this.context != null) {
			error.message = context.getString(R.string.network_error);
		}
		error.resultCd = result.getCode();
		this.onRequestError(error);
	}

	/**
	 *
	 * リクエスト実行クラス
	 *
	 */
	private class AsyncRequestTask extends AsyncTask<Void, Integer, String> {

		/** URL */
		private String url = null;
		/** POSTエンティティ */
		private HttpEntity entity = null;
		/** Cookie */
		private List<Cookie> cookies = null;
		/** エラー状態 */
		private ResultCode error = null;

		/**
		 *
		 * @param url
		 * @param entity
		 * @param cookies
		 */
		public AsyncRequestTask(String url, HttpEntity entity, List<Cookie> cookies) {
			this.url = url;
			this.entity = entity;
			this.cookies = cookies;
		}

		@Override
		protected String doInBackground(Void... args) {
			String ret = null;
			// A new client is made for each request and shut down in finally, so no connections or
			// cookies carry over between requests.
			HttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();

			// UserAgent設定
			httpParams.setParameter("http.useragent", AppDelegate.getUserAgent());

			// 接続タイムアウト設定
			HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);

			// ソケットタイムアウト設定
			HttpConnectionParams.setSoTimeout(httpParams, timeout);

			// パスワード保護がかかっている場合は指定のドメイン時にベーシック認証をかける
			if (prop.getBooleanProperty(PropertiesKey.IS_AUTHENTICATED.getKey())) {
				// Basic-auth credentials are bound to the configured domain on any port, and only
				// when the IS_AUTHENTICATED setting is true.
				String id = prop.getProperty(PropertiesKey.BASIC_AUTH_ID.getKey());
				String pw = prop.getProperty(PropertiesKey.BASIC_AUTH_PW.getKey());
				String domain = prop.getDomain();

				UsernamePasswordCredentials credential = new UsernamePasswordCredentials(id, pw);
				AuthScope scope = new AuthScope(domain, AuthScope.ANY_PORT);
				((DefaultHttpClient)client).getCredentialsProvider().setCredentials(scope, credential);
			}

			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(entity);

			((DefaultHttpClient)client).getCookieStore().clear();

			// Cookies go out as one hand-built header: pairs a=1 and b=2 give a=1;b=2; including
			// the trailing semicolon, and no cookies gives an empty value.
			StringBuilder cookiebuilder = new StringBuilder();
			for (Cookie cookie : this.cookies) {
				cookiebuilder.append(cookie.getName()).append("=").append(cookie.getValue()).append(";");
			}
			httppost.setHeader("Cookie", cookiebuilder.toString());
			try {
				// 実行
				HttpResponse response = client.execute(httppost);
				int statusCode = response.getStatusLine().getStatusCode();

				// Only status 200 counts as success; any other code, other 2xx codes included,
				// returns null with ERR_REQUEST_FAULT.
				if (statusCode == 200) {

					ret = EntityUtils.toString(response.getEntity());
					List<Cookie> cookies = ((DefaultHttpClient)client).getCookieStore().getCookies();
					// storeCertKey runs after ret is set: if it throws, the catch records
					// ERR_REQUEST_TIMEOUT, but the non-null body still goes on to parsing.
					storeCertKey(cookies);
				} else {
					LogUtil.d("サーバからのレスポンス異常:", "statusCode", statusCode, "URL:", url);
					error = ResultCode.ERR_REQUEST_FAULT;
				}

			} catch (Exception e) {
				// リクエストタイムアウトなどの例外
				LogUtil.e("リクエストタイムアウトなどの例外");
				LogUtil.e(e.getMessage(), e);
				// Every exception, not only a timeout, maps to ERR_REQUEST_TIMEOUT and leaves ret
				// null.
				error = ResultCode.ERR_REQUEST_TIMEOUT;

			} finally {
				client.getConnectionManager().shutdown();
			}

			return ret;
		}

		@Override
		protected void onPostExecute(String result) {

			// A null or empty body both go to responseError with the recorded error code; an empty
			// 200 answer records none and counts as a request fault.
			if (!StringUtils.isEmpty(result)) {
				// 取得完了

				responseComplete(result);
			} else {

				// サーバエラー
				responseError(error != null ? error : ResultCode.ERR_REQUEST_FAULT);
			}
		}

		/**
		 * DefaultHttpClientからCookieを追い出して保存
		 *
		 * @param cookies
		 */
		private void storeCertKey(List<Cookie> cookies) {

			// Only registration and transfer requests persist credentials; every other request
			// returns here.
			if (!(RequestBase.this instanceof RequestRegist || RequestBase.this instanceof RequestTransfer)) {
				return;
			}

			String uuid = null;
			String cert = null;

			for (Cookie cookie : cookies) {

				if (cookie.getName().equals(PreferencesKey.CERT.getKey())) {
					cert = cookie.getValue();
				} else if (cookie.getName().equals(PreferencesKey.UUID.getKey())) {
					uuid = cookie.getValue();
				}
			}

			// 登録が終わったらcookieに入っているuuidと証明書をSharedPreferenceに保存
			if (!StringUtils.isEmpty(uuid) && !StringUtils.isEmpty(cert)) {
				int targetIndex = prop.getDomainIndex();
				// Domain index 0 uses the plain keys; any other index passes a suffix to the
				// suffixed setters, so index 2 gives _2 for both the UUID and the CERT.
				if (targetIndex == 0) {
					UUIDUtil.setUUID(uuid);
					PrefUtil.setString(PreferencesKey.CERT, cert);
				} else{
					UUIDUtil.setUUIDWithKeySuffix(uuid, String.format("_%d", targetIndex));
					PrefUtil.setStringWithKeySuffix(PreferencesKey.CERT, String.format("_%d", targetIndex), cert);
				}
			}
		}
	}
}
