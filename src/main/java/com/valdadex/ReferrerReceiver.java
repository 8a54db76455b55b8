/*
 * Receives store broadcasts for install referrers and for in-app billing, passes the relevant data
 * to ReferrerService, and then hands the same intent to receiver classes listed in its own
 * manifest meta-data. For an install-referrer broadcast, it adds the app's name and version and
 * the time of receipt. For a purchase-state broadcast, it adds the signed data. Notify and
 * response-code broadcasts are only forwarded. Each handled branch calls setPackageInfo first,
 * because the four-argument startService and forwardOtherReceivers read the pm and metaData fields
 * it fills. A missing or unrecognized action does nothing.
 */
package com.valdadex;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;

import java.util.Date;
import java.util.Iterator;

public class ReferrerReceiver extends BroadcastReceiver {
	// Action Intent name for in-app
	private static final String INTENT_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	private static final String INTENT_IN_APP_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	private static final String INTENT_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	// Action Intent name for Referrer
	private static final String INTENT_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
	// Intent Extra name for In-App
	private static final String INAPP_SIGNED_DATA = "inapp_signed_data";
	// Meta-data Tag name
	private static final String META_DATA_FORWARD_BILLING = "com.valdadex.FORWARD_BILLING";
	private static final String META_DATA_FORWARD_REFERRER = "com.valdadex.FORWARD_REFERRER";
	private static final String META_DATA_AUTO_SEND = "com.valdadex.AUTO_SEND";
	/**
	 * Filled by setPackageInfo during onReceive and read by the helpers later in the same call.
	 */
	private PackageManager pm = null;
	private ActivityInfo receiverInfo = null;
	private Bundle metaData = null;
	static String TAG = ReferrerReceiver.class.getCanonicalName();

	@SuppressWarnings("unused")
	private void log(String msg) {
		Log.d(TAG, msg);
	}

	private void trace(String msg) {
	}

	@SuppressWarnings("unused")
	private void logAndTrace(String msg) {
		log(msg);
		trace(msg);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// This is the time the broadcast arrived, as a GMT string; it is passed to the service as
		// installDate.
		final String date = (new Date()).toGMTString();
		String inappSignedData = null;
		String action = null;
		String referrer = null;

		if (intent != null) {
			action = intent.getAction();
		}
		// A null intent or an intent with no action is ignored.
		if (action == null) {
		} else if (INTENT_INSTALL_REFERRER.equals(action)) {
			setPackageInfo(context);
			referrer = intent.getStringExtra("referrer");
			startService(context, action, date, referrer);
			forwardOtherReceivers(context, intent, META_DATA_FORWARD_REFERRER);
		} else if (INTENT_PURCHASE_STATE_CHANGED.equals(action)
				|| INTENT_IN_APP_NOTIFY.equals(action)) {
			setPackageInfo(context);
			// Both billing actions are forwarded, but only the purchase-state broadcast has its
			// signed data passed to the service.
			if (INTENT_PURCHASE_STATE_CHANGED.equals(action)) {
				inappSignedData = intent.getStringExtra(INAPP_SIGNED_DATA);
				startService(context, action, inappSignedData);
			}
			forwardOtherReceivers(context, intent, META_DATA_FORWARD_BILLING);
		} else if (INTENT_RESPONSE_CODE.equals(action)) {
			setPackageInfo(context);
			forwardOtherReceivers(context, intent, META_DATA_FORWARD_BILLING);
		}
	}

	/**
	 * Reads the meta-data declared on this receiver in the manifest. On NameNotFoundException all
	 * three fields are cleared. If the receiver declares no meta-data, the metaData field keeps
	 * whatever value it already had, which is null on a fresh instance.
	 */
	private void setPackageInfo(Context context) {
		this.pm = context.getPackageManager();
		try {
			this.receiverInfo = this.pm.getReceiverInfo(new ComponentName(
					context, ReferrerReceiver.class),
					PackageManager.GET_META_DATA);
			if (this.receiverInfo != null) {
				if (this.receiverInfo.metaData != null) {
					this.metaData = this.receiverInfo.metaData;
				}
			}
		} catch (NameNotFoundException e) {
			this.pm = null;
			this.receiverInfo = null;
			this.metaData = null;
		}
	}

	/**
	 * Depends on the pm field set by setPackageInfo. It collects the app label and the version
	 * code and name, and sends them with the referrer string under the broadcast's own action. A
	 * lookup failure is printed, and no intent is sent.
	 */
	private void startService(Context context, String action, String date,
			String referrer) {
		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			final ApplicationInfo appInfo = pm.getApplicationInfo(
					packageInfo.packageName, 0);
			final String appName = (String) pm.getApplicationLabel(appInfo);
			final String pkgName = packageInfo.packageName;
			final int verCode = packageInfo.versionCode;
			final String verName = packageInfo.versionName;

			// start referrer service
			Intent intent = new Intent(context, ReferrerService.class);
			intent.setAction(action);
			intent.putExtra("pkgName", pkgName);
			intent.putExtra("appName", appName);
			intent.putExtra("verCode", verCode);
			intent.putExtra("verName", verName);
			intent.putExtra("installDate", date);
			intent.putExtra("referrer", referrer);
			context.startService(intent);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs no PackageManager: the package name comes straight from the context. Any exception is
	 * printed instead of being thrown out of onReceive.
	 */
	private void startService(Context context, String action, String signedData) {
		try {
			// start referrer service
			Intent intent = new Intent(context, ReferrerService.class);
			intent.setAction(action);
			intent.putExtra("pkgName", context.getPackageName());
			intent.putExtra("signedData", signedData);
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks the meta-data keys for an exact match to MetaDataTag. For each listed class it loads
	 * the class by name, creates it with its no-arg constructor, and calls onReceive directly on
	 * this thread with the same context and intent. Each entry has its own try, so one bad name
	 * does not stop the rest.
	 */
	private void forwardOtherReceivers(Context context, Intent intent, String MetaDataTag) {
		if (this.metaData == null) {
			return;
		}
		Iterator<String> iterator = metaData.keySet().iterator();

		while (iterator.hasNext()) {
			String k = iterator.next();
			if (k.equals(MetaDataTag)) {
				Log.i(TAG, "META DATA " + MetaDataTag
					+ " IS DETECTED.");
				// For example, "a.B;c.D" splits into two entries, "a.B" and "c.D".
				String[] receivers = metaData.getString(k).split(";");
				for (int i = 0; i < receivers.length; i++) {
					try {
						Log.i(TAG, "PASS INTENT TO " + receivers[i]);
						Class<?> receiver = Class.forName(receivers[i]);
						((BroadcastReceiver)receiver.newInstance()).onReceive(context, intent);
					} catch (IllegalAccessException e) {
					} catch (InstantiationException e) {
					} catch (ClassNotFoundException e) {
					} catch (Exception e) {
					}
				}
			}
		}
	}
}
