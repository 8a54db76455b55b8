/*
 * Runs on its own thread and either announces that the app has started or posts one in-app
 * purchase record to a collector URL, then reports the outcome to ReferrerService as an intent
 * whose action names the result. The choice depends on whether a SeedBilling was supplied: without
 * one, run calls onAppBoot; with one, it calls sendBillingInfo, which calls postBilling. The
 * request body is the record's toString() output. The post counts as successful only on HTTP 200
 * with a body exactly equal to the expected token; every other outcome is reported as a failure.
 */
package com.valdadex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Looper;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class BillingSender extends Thread {
	static String TAG = BillingSender.class.getCanonicalName();
	static String URL = "http://collector.example/";
	private static final String ENCODING = "UTF-8";
	private static final String CORRECT_RESPONSE = "correct!";
	/**
	 * Both timeouts are in milliseconds: 10 * 1000 = 10000 ms, so a connection attempt or a
	 * stalled read gives up after 10 seconds.
	 */
	private static final int SOCK_TIMEOUT = 10 * 1000;
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	/**
	 * These actions are set on intents sent to ReferrerService; run sends ACTION_NONE only when
	 * its chosen branch throws.
	 */
	private final String ACTION_SEND_BILLING_COMPLETED = "com.valdadex.action.SEND_BILLING_COMPLETED";
	private final String ACTION_SEND_BILLING_FAILED = "com.valdadex.action.SEND_BILLING_FAILED";
	private final String ACTION_APP_BILLING_BOOTED = "com.valdadex.action.APP_BILLING_BOOTED";
	private final String ACTION_NONE = "com.valdadex.action.NONE";
	private Context context = null;
	/**
	 * When this stays null, run takes the app-start branch instead of sending.
	 */
	private SeedBilling billing = null;

	@SuppressWarnings("unused")
	private void log(String msg) {
		Log.v(TAG, msg);
	}

	private void trace(String msg) {
	}

	@SuppressWarnings("unused")
	private void logAndTrace(String msg) {
		log(msg);
		trace(msg);
	}

	/**
	 * With no billing record, run will call onAppBoot.
	 */
	public BillingSender(Context context) {
		setContext(context);
		this.billing = null;
	}

	public BillingSender(Context context, SeedBilling billing) {
		setContext(context);
		setBilling(billing);
	}

	public Context getContext() {
		return this.context;
	}

	/**
	 * Write-once: a null argument is ignored, and so is any call after a context is already held,
	 * so the first non-null context stays.
	 */
	public void setContext(Context context) {
		if (context != null && this.context == null) {
			this.context = context;
		}
	}

	public SeedBilling getBilling() {
		return this.billing;
	}

	/**
	 * Same write-once rule as setContext: the first non-null record is kept.
	 */
	public void setBilling(SeedBilling billing) {
		if (billing != null && this.billing == null) {
			this.billing = billing;
		}
	}

	/**
	 * Returns false when there is no record, and also when isSent throws, because the exception is
	 * caught and treated as not sent.
	 */
	public boolean isSentBillingInfo() {
		boolean ret = false;
		if (billing != null) {
			try {
				if (this.billing.isSent()) {
					ret = true;
				}
			} catch (Exception e) {
			}
		}
		return ret;
	}

	@Override
	public void run() {
		// A worker thread has no Looper until prepare creates one; without it, Looper.myLooper()
		// at the end returns null and quit would throw.
		Looper.prepare();
		try {
			if (this.billing == null) {
				onAppBoot();
			} else {
				sendBillingInfo();
			}
		} catch (Exception e) {
			// Fallback after a failed branch: it logs the error and starts the service with
			// ACTION_NONE. Its own exceptions are caught, so execution still reaches the looper
			// quit below.
			try {
				Log.e("ERROR", e.toString());
				Intent intent = new Intent(context, ReferrerService.class);
				intent.setAction(ACTION_NONE);
				context.startService(intent);
			} catch (Exception ee) {
			}
		}

		Looper.myLooper().quit();
	}

	/**
	 * An already-sent record is reported through onSendFail instead of being posted again.
	 */
	public void sendBillingInfo() {
		if (!checkNeedToSend()) {
			onSendFail();
		} else {
			postBilling(URL, billing.toString());
		}
	}

	private boolean checkNeedToSend() {
		// need to send billing if it is not already sent
		boolean ret;

		if (isSentBillingInfo()) {
			ret = false;
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * params is sent unchanged as the request body with a form-urlencoded content type. Chunking
	 * is off, so the body goes out with a fixed length.
	 */
	public void postBilling(String url, String params) {
		log("postBilling, params=" + params);

		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			String response;
			HttpPost method = new HttpPost(url);
			// The timeouts are written into the client's own parameter set before the request is
			// executed.
			HttpParams otherparams = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(otherparams,
					CONNECT_TIMEOUT);
			HttpConnectionParams.setSoTimeout(otherparams, SOCK_TIMEOUT);
			httpclient.setParams(otherparams);
			StringEntity paramEntity = new StringEntity(params, ENCODING);
			paramEntity.setChunked(false);
			paramEntity.setContentType("application/x-www-form-urlencoded");
			method.setEntity(paramEntity);
			HttpResponse resp = httpclient.execute(method);
			int status = resp.getStatusLine().getStatusCode();
			// The body is read fully as UTF-8 before the check. For example, status 200 with body
			// "ok" fails the token test and goes to the throw below.
			response = EntityUtils.toString(resp.getEntity(), ENCODING);
			if (status == HttpStatus.SC_OK && isCorrectResponse(response)) {
				onSendComplete();
			} else {
				// Throwing here sends a refused response through the same catch block as network
				// errors, so onSendFail is reached from one place.
				throw new Exception("sending billing is faild.");
			}
		} catch (Exception e) {
			// a refused post, and a post that failed on the way
			onSendFail();
		} finally {
			// Runs on success and on failure, so the client's connections are released either way.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Exact, case-sensitive comparison with no trimming, so "correct!\n" or "Correct!" does not
	 * count as correct.
	 */
	private boolean isCorrectResponse(String response) {
		boolean ret = false;

		if (response.equals(CORRECT_RESPONSE)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Looks up this app's own package. If either lookup throws NameNotFoundException, the
	 * exception is swallowed and no intent is sent.
	 */
	private void onAppBoot() {
		final PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// apk info
			pm.getApplicationInfo(packageInfo.packageName, 0);
			// package name
			final String pkgName = packageInfo.packageName;

			// start referrer service
			Intent intent = new Intent(context, ReferrerService.class);
			intent.setAction(ACTION_APP_BILLING_BOOTED);
			intent.putExtra("pkgName", pkgName);
			context.startService(intent);
		} catch (NameNotFoundException e) {
		}
	}

	/**
	 * The package name and order id from the record identify which purchase the result belongs to.
	 */
	private void onSendComplete() {
		// start referrer service
		Intent intent = new Intent(context, ReferrerService.class);
		intent.setAction(ACTION_SEND_BILLING_COMPLETED);
		intent.putExtra("pkgName", getBilling().getPkgName());
		intent.putExtra("orderId", getBilling().getOrderId());
		context.startService(intent);
	}

	/**
	 * Also used when the record was already sent, so this action does not always mean a network
	 * failure.
	 */
	private void onSendFail() {
		// start referrer service
		Intent intent = new Intent(context, ReferrerService.class);
		intent.setAction(ACTION_SEND_BILLING_FAILED);
		intent.putExtra("pkgName", getBilling().getPkgName());
		intent.putExtra("orderId", getBilling().getOrderId());
		context.startService(intent);
	}
}
