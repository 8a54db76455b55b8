/*
 * Runs on its own thread and either announces that the app has started, with its name, version and
 * current time, or posts one install-referrer record to a collector URL. It then reports the
 * outcome to ReferrerService as an intent. run picks the branch by whether a SeedReferrer was
 * supplied: onAppBoot runs without one, and sendReferrerInfo, then postReferrer, runs with one. A
 * record is posted only when it is neither already sent nor reported as default by its isDefault
 * check. A reply counts as accepted only when the status is 200 and the body is exactly the
 * expected token.
 */
package com.valdadex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Looper;
import android.util.Log;

import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class ReferrerSender extends Thread {
	static String TAG = ReferrerSender.class.getCanonicalName();
	static String URL = "http://collector.example/";
	private static final String ENCODING = "UTF-8";
	private static final String CORRECT_RESPONSE = "correct!";
	/**
	 * 20 * 1000 = 20000 ms, so a stalled read waits up to 20 seconds, while the connect timeout
	 * stays at 10 seconds.
	 */
	private static final int SOCK_TIMEOUT = 20 * 1000;
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	/**
	 * These actions are set on intents sent to ReferrerService; ACTION_NONE is sent only from
	 * run's error path.
	 */
	private final String ACTION_SEND_COMPLETED = "com.valdadex.action.SEND_COMPLETED";
	private final String ACTION_SEND_FAILED = "com.valdadex.action.SEND_FAILED";
	private final String ACTION_APP_BOOTED = "com.valdadex.action.APP_BOOTED";
	private final String ACTION_NONE = "com.valdadex.action.NONE";
	private Context context = null;
	/**
	 * When this stays null, run takes the app-start branch instead of sending.
	 */
	private SeedReferrer referrer = null;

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

	public ReferrerSender(Context context) {
		setContext(context);
		this.referrer = null;
	}

	public ReferrerSender(Context context, SeedReferrer referrer) {
		setContext(context);
		setReferrer(referrer);
	}

	public Context getContext() {
		return this.context;
	}

	/**
	 * Write-once: null is ignored, and so are all calls after the first non-null context.
	 */
	public void setContext(Context context) {
		if (context != null && this.context == null) {
			this.context = context;
		}
	}

	public SeedReferrer getReferrer() {
		return this.referrer;
	}

	/**
	 * Same write-once rule: the first non-null record is kept, and later calls leave it unchanged.
	 */
	public void setReferrer(SeedReferrer referrer) {
		if (referrer != null && this.referrer == null) {
			this.referrer = referrer;
		}
	}

	/**
	 * Reports false when there is no record or when isSent throws, because the exception is caught
	 * and treated as not sent.
	 */
	public boolean isSentReferrerInfo() {
		boolean ret = false;
		if (referrer != null) {
			try {
				if (this.referrer.isSent()) {
					ret = true;
				}
			} catch (Exception e) {
			}
		}
		return ret;
	}

	@Override
	public void run() {
		// Gives this worker thread a Looper, so Looper.myLooper() at the end is non-null when quit
		// is called.
		Looper.prepare();
		try {
			if (this.referrer == null) {
				onAppBoot();
			} else {
				sendReferrerInfo();
			}
		} catch (Exception e) {
			// Logs the failure and starts the service with ACTION_NONE. Errors raised here are
			// swallowed, so the looper is still quit.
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
	 * A record that fails checkNeedToSend is reported through onSendFail without any request being
	 * made.
	 */
	public void sendReferrerInfo() {
		if (!checkNeedToSend()) {
			onSendFail();
		} else {
			postReferrer(URL, referrer.toString());
		}
	}

	/**
	 * Three cases give false: the record is already sent, the record is null, or isDefault returns
	 * true. Only a present, unsent, non-default record gives true.
	 */
	private boolean checkNeedToSend() {
		// need to send referrer if it is not already sent and not default
		boolean ret;

		if (isSentReferrerInfo()) {
			ret = false;
		} else if (this.referrer != null) {
			if (!this.referrer.isDefault()) {
				ret = true;
			} else {
				ret = false;
			}
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * The serialized record goes out as a fixed-length form-urlencoded body in UTF-8.
	 */
	public void postReferrer(String url, String params) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			String response;
			HttpPost method = new HttpPost(url);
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
			// Status and body must both pass. For example, a 500 status fails even when the body
			// is the expected token.
			response = EntityUtils.toString(resp.getEntity(), ENCODING);
			if (status == HttpStatus.SC_OK && isCorrectResponse(response)) {
				onSendComplete();
			} else {
				// Throwing funnels a rejected reply into the same catch as network errors, so
				// there is one path to onSendFail.
				throw new Exception("sending referrer is faild.");
			}
		} catch (Exception e) {
			// a refused post, and a post that failed on the way
			onSendFail();
		} finally {
			// The connection manager is shut down on every outcome, so each call's client releases
			// its connections.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Plain equals with no trimming or case folding, so any extra whitespace in the reply makes it
	 * incorrect.
	 */
	private boolean isCorrectResponse(String response) {
		boolean ret = false;

		if (response.equals(CORRECT_RESPONSE)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Gathers the same app details that ReferrerReceiver sends for a referrer broadcast, but with
	 * the current time and no referrer. A failed package lookup is swallowed, and nothing is sent.
	 */
	private void onAppBoot() {
		final PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// apk info
			final ApplicationInfo appInfo = pm.getApplicationInfo(
					packageInfo.packageName, 0);
			// package name
			final String pkgName = packageInfo.packageName;
			// application name
			final String appName = pm.getApplicationLabel(appInfo).toString();
			// version name and code
			final int verCode = packageInfo.versionCode;
			final String verName = packageInfo.versionName;

			// start referrer service
			Intent intent = new Intent(context, ReferrerService.class);
			intent.setAction(ACTION_APP_BOOTED);
			intent.putExtra("pkgName", pkgName);
			intent.putExtra("appName", appName);
			intent.putExtra("verCode", verCode);
			intent.putExtra("verName", verName);
			intent.putExtra("installDate", (new Date()).toGMTString());
			// The cast selects the putExtra(String, String) overload; a bare null would match
			// several overloads and would not compile.
			intent.putExtra("referrer", (String) null);
			context.startService(intent);
		} catch (NameNotFoundException e) {
		}
	}

	/**
	 * The package name and date from the record tell the service which referrer entry this result
	 * is for.
	 */
	private void onSendComplete() {
		// start referrer service
		Intent intent = new Intent(context, ReferrerService.class);
		intent.setAction(ACTION_SEND_COMPLETED);
		intent.putExtra("pkgName", getReferrer().getPkgName());
		intent.putExtra("installDate", getReferrer().getDate());
		context.startService(intent);
	}

	/**
	 * Also reached when checkNeedToSend refuses, so a failure here does not always mean a network
	 * error.
	 */
	private void onSendFail() {
		// start referrer service
		Intent intent = new Intent(context, ReferrerService.class);
		intent.setAction(ACTION_SEND_FAILED);
		intent.putExtra("pkgName", getReferrer().getPkgName());
		intent.putExtra("installDate", getReferrer().getDate());
		context.startService(intent);
	}
}
