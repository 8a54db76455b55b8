/*
 * Stores install referrers and purchases per package through SeedDBHelper and hands them to
 * senders. onStartCommand picks a branch by action. An install referrer or a boot first inserts a
 * row via recordReferrer when the install changed, then sends the package's latest referrer. A
 * purchase change stores new orders and sends each one, and a billing boot resends the unsent
 * billing rows. The two completion actions mark rows by install date or order id; every insert
 * here starts with sent set to 0.
 */
package com.valdadex;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Joins ReferrerReceiver and the senders: it records install referrers and purchases through
 * SeedDBHelper, starts ReferrerSender and BillingSender on them, and marks the rows whose sending
 * they report completed. A failed report leaves the rows unsent for the next boot.
 */
public class ReferrerService extends Service {
    static String TAG = ReferrerService.class.getCanonicalName();
    // Actions of ReferrerReceiver
    private static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";
    private static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
    // Actions of ReferrerSender and BillingSender
    private static final String ACTION_APP_BOOTED = "com.valdadex.action.APP_BOOTED";
    /**
     * These names must equal the actions on the incoming intents; onStartCommand compares them
     * with equals, so any other action falls through every branch and the service just stops.
     */
    private static final String ACTION_SEND_COMPLETED = "com.valdadex.action.SEND_COMPLETED";
    private static final String ACTION_APP_BILLING_BOOTED = "com.valdadex.action.APP_BILLING_BOOTED";
    private static final String ACTION_SEND_BILLING_COMPLETED = "com.valdadex.action.SEND_BILLING_COMPLETED";
    // Columns of SeedDBHelper's tables
    private static final String KEY_REFERRER = "referrer";
    private static final String KEY_DATE = "date";
    private static final String KEY_APPNAME = "appname";
    private static final String KEY_PKGNAME = "pkgname";
    private static final String KEY_VERCODE = "vercode";
    private static final String KEY_VERNAME = "vername";
    private static final String KEY_BRAND = "brand";
    private static final String KEY_MANUFACTURER = "manufacturer";
    private static final String KEY_MODEL = "model";
    private static final String KEY_OSVER = "osver";
    private static final String KEY_OPERATOR = "operator";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_FIRST_INSTALL = "first_install";
    private static final String KEY_UPDATE_FROM = "update_from";
    private static final String KEY_UPDATE_COUNT = "update_count";
    private static final String KEY_SENT = "sent";
    private static final String KEY_REFERER_ID = "referer_id";
    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_PRODUCT_ID = "product_id";
    private static final String KEY_PURCHASE_TIME = "purchase_time";
    private static final String KEY_PURCHASE_STATE = "purchase_state";
    private static final String KEY_DEVELOPER_PAYLOAD = "developer_payload";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Handles one action and stops. SEND_FAILED, SEND_BILLING_FAILED and NONE change nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        String pkgName = intent.getStringExtra("pkgName");
        SeedDBHelper db = new SeedDBHelper(this);

        if (ACTION_INSTALL_REFERRER.equals(action) || ACTION_APP_BOOTED.equals(action)) {
            recordReferrer(db, intent);
            // Read after recordReferrer so that a row inserted just now is the one sent; a null or
            // empty result sends nothing.
            HashMap<String, String> row = db.getLatestReferrer(pkgName);
            if (row != null && !row.isEmpty()) {
                new ReferrerSender(getApplicationContext(), toReferrer(row)).start();
            }
        } else if (ACTION_SEND_COMPLETED.equals(action)) {
            db.updateReferrer(pkgName, intent.getStringExtra("installDate"));
        } else if (ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
            recordBillings(db, pkgName, intent.getStringExtra("signedData"));
        } else if (ACTION_APP_BILLING_BOOTED.equals(action)) {
            ArrayList<ContentValues> rows = db.getUnsendBillings(pkgName);
            // The null check sits in the loop condition, so a null result runs no iterations; each
            // unsent row gets its own BillingSender.
            for (int i = 0; rows != null && i < rows.size(); i++) {
                new BillingSender(getApplicationContext(), toBilling(pkgName, rows.get(i))).start();
            }
        } else if (ACTION_SEND_BILLING_COMPLETED.equals(action)) {
            db.updateBilling(pkgName, intent.getStringExtra("orderId"));
        }
        // stopSelf(startId) stops the service only if no newer start command has arrived;
        // START_NOT_STICKY keeps the system from restarting it with a null intent after it is
        // killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Stores the install the intent tells of, unless the newest row of the package holds it
     * already: the same version code and, when the intent has a referrer (a boot has none), the
     * same referrer. first_install (seconds) and referer_id carry over from that row; a new
     * version code counts as an update from the stored one.
     */
    private void recordReferrer(SeedDBHelper db, Intent intent) {
        String pkgName = intent.getStringExtra("pkgName");
        String referrer = intent.getStringExtra("referrer");
        String date = intent.getStringExtra("installDate");
        int verCode = intent.getIntExtra("verCode", -1);
        // A null result, as opposed to an empty map for a package with no rows, makes the method
        // store nothing.
        HashMap<String, String> last = db.getLatestReferrer(pkgName, true);
        if (last == null) {
            return;
        }
        boolean known = !last.isEmpty();
        // Compared as text because the row holds strings: verCode 12 matches a stored "12". A
        // missing extra gives -1, which is compared and stored like any code.
        boolean sameVersion = known && String.valueOf(verCode).equals(last.get(KEY_VERCODE));
        // A boot intent has no referrer, so for it the version alone decides. Example: the stored
        // row has vercode "12" and referrer "a"; an intent for 12 with "a" returns here, while one
        // with "b" goes on and inserts a new row.
        if (sameVersion && (referrer == null || referrer.equals(last.get(KEY_REFERRER)))) {
            return;
        }

        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        ContentValues cv = new ContentValues();
        cv.put(KEY_REFERRER, referrer);
        cv.put(KEY_DATE, date);
        cv.put(KEY_APPNAME, intent.getStringExtra("appName"));
        cv.put(KEY_PKGNAME, pkgName);
        cv.put(KEY_VERCODE, verCode);
        cv.put(KEY_VERNAME, intent.getStringExtra("verName"));
        cv.put(KEY_BRAND, Build.BRAND);
        cv.put(KEY_MANUFACTURER, Build.MANUFACTURER);
        cv.put(KEY_MODEL, Build.MODEL);
        cv.put(KEY_OSVER, Build.VERSION.RELEASE);
        cv.put(KEY_OPERATOR, tm.getNetworkOperatorName());
        cv.put(KEY_COUNTRY, tm.getNetworkCountryIso());
        // Trace for a known row with vercode "11", update_from "-1", update_count "0": an intent
        // with verCode 12 stores update_from "11" and update_count 1, while a same-version row
        // with a new referrer keeps update_from and the count as they were.
        if (known) {
            cv.put(KEY_FIRST_INSTALL, Integer.parseInt(last.get(KEY_FIRST_INSTALL)));
            cv.put(KEY_UPDATE_FROM, sameVersion ? last.get(KEY_UPDATE_FROM) : last.get(KEY_VERCODE));
            cv.put(KEY_UPDATE_COUNT, Integer.parseInt(last.get(KEY_UPDATE_COUNT)) + (sameVersion ? 0 : 1));
            cv.put(KEY_REFERER_ID, last.get(KEY_REFERER_ID));
        } else {
            // First sighting: whole seconds, so 1234567 ms becomes 1234; update_from -1 and
            // update_count 0 say no earlier version was seen.
            cv.put(KEY_FIRST_INSTALL, (int) (System.currentTimeMillis() / 1000));
            cv.put(KEY_UPDATE_FROM, -1);
            cv.put(KEY_UPDATE_COUNT, 0);
            // This id ties later rows and billings to the first install: package "p" with date "d"
            // gives "p:d".
            cv.put(KEY_REFERER_ID, pkgName + ":" + date);
        }
        // 0 marks the row unsent until a SEND_COMPLETED command calls updateReferrer for its date.
        cv.put(KEY_SENT, 0);
        db.insertReferrer(cv);
    }

    /**
     * Stores each order of the signed data ({"nonce":..,"orders":[..]}) that is not stored yet
     * and starts a BillingSender on it. The rows take the referer_id of the package's newest
     * referrer, or the package name when none is stored.
     */
    private void recordBillings(SeedDBHelper db, String pkgName, String signedData) {
        HashMap<String, String> last = db.getLatestReferrer(pkgName, true);
        // With no stored referrer (null or empty map), referer_id is the package name itself.
        String refererId = (last == null || last.isEmpty()) ? pkgName : last.get(KEY_REFERER_ID);
        try {
            // Any exception, such as text that is not JSON, a missing orders array or an order
            // without orderId, is caught below and ends the loop; orders handled before it stay
            // stored and sent.
            JSONArray orders = new JSONObject(signedData).getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                String orderId = order.getString("orderId");
                ContentValues cv = new ContentValues();
                cv.put(KEY_REFERER_ID, refererId);
                cv.put(KEY_ORDER_ID, orderId);
                // A missing productId, purchaseTime or developerPayload is stored as an empty
                // string, and a missing purchaseState as -1.
                cv.put(KEY_PRODUCT_ID, order.optString("productId"));
                cv.put(KEY_PURCHASE_TIME, order.optString("purchaseTime"));
                cv.put(KEY_PURCHASE_STATE, order.optInt("purchaseState", -1));
                cv.put(KEY_DEVELOPER_PAYLOAD, order.optString("developerPayload"));
                cv.put(KEY_SENT, 0);
                // The existence check keeps a repeated broadcast of the same order from storing or
                // sending it twice; a failed insert sends nothing. The sender gets exactly the
                // values that were inserted.
                if (!db.checkBillingExist(pkgName, orderId) && db.insertBilling(cv)) {
                    new BillingSender(getApplicationContext(), toBilling(pkgName, cv)).start();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "signed data not read: " + e);
        }
    }

    /**
     * Turns a stored referrer row into what ReferrerSender takes; vercode, first_install,
     * update_from and update_count are parsed back from text with Integer.parseInt.
     */
    private SeedReferrer toReferrer(HashMap<String, String> row) {
        SeedReferrer referrer = new SeedReferrer();
        referrer.setReferrer(row.get(KEY_REFERRER));
        referrer.setDate(row.get(KEY_DATE));
        referrer.setAppName(row.get(KEY_APPNAME));
        referrer.setPkgName(row.get(KEY_PKGNAME));
        referrer.setVerCode(Integer.parseInt(row.get(KEY_VERCODE)));
        referrer.setVerName(row.get(KEY_VERNAME));
        referrer.setBrand(row.get(KEY_BRAND));
        referrer.setManufacturer(row.get(KEY_MANUFACTURER));
        referrer.setModel(row.get(KEY_MODEL));
        referrer.setOsVer(row.get(KEY_OSVER));
        referrer.setOperator(row.get(KEY_OPERATOR));
        referrer.setCountry(row.get(KEY_COUNTRY));
        referrer.setFirstInstall(Integer.parseInt(row.get(KEY_FIRST_INSTALL)));
        referrer.setUpdateFrom(Integer.parseInt(row.get(KEY_UPDATE_FROM)));
        referrer.setUpdateCount(Integer.parseInt(row.get(KEY_UPDATE_COUNT)));
        referrer.setRefererId(row.get(KEY_REFERER_ID));
        return referrer;
    }

    /**
     * Serves both a freshly built ContentValues and a stored unsent row; pkgName comes from the
     * caller, not from the row.
     */
    private SeedBilling toBilling(String pkgName, ContentValues row) {
        SeedBilling billing = new SeedBilling();
        billing.setPkgName(pkgName);
        billing.setRefererId(row.getAsString(KEY_REFERER_ID));
        billing.setOrderId(row.getAsString(KEY_ORDER_ID));
        billing.setProductId(row.getAsString(KEY_PRODUCT_ID));
        billing.setPurchaseTime(row.getAsString(KEY_PURCHASE_TIME));
        billing.setPurchaseState(row.getAsInteger(KEY_PURCHASE_STATE));
        billing.setDeveloperPayload(row.getAsString(KEY_DEVELOPER_PAYLOAD));
        return billing;
    }
}
