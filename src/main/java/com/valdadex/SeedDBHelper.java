/*
 * Stores install-referrer records and billing records for packages in a local SQLite database and
 * marks them as sent. The mst_referrer table is created first, then the same one-to-two step that
 * onUpgrade uses adds a referer_id column and the trn_billing table, so new and upgraded databases
 * end with the same schema. Each public method is synchronized and opens the writable database. It
 * runs one query, insert, update or delete and closes the connection before it returns.
 * updateReferrer first calls deleteOldReferrer, so a package keeps only its unsent rows and the
 * rows with the date being marked.
 */
package com.valdadex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

public class SeedDBHelper extends SQLiteOpenHelper {
	private final static String TAG = SeedDBHelper.class.getCanonicalName();
	private void log(String msg) { Log.d(TAG, msg); }
	/**
	 * Uses the context kept by the constructor. Toast.show must run on a thread that has a Looper,
	 * such as the main thread.
	 */
	private void toast(String msg) { Toast.makeText(context, msg, Toast.LENGTH_LONG).show(); }
	private void logAndToast(String msg) { log(msg); toast(msg); }

	private final static String DB_NAME = "referrer";
	/**
	 * Version 2 is the schema after onUpgradeOneToTwo. Opening a version-1 database makes
	 * SQLiteOpenHelper call onUpgrade(db, 1, 2).
	 */
	private final static int DB_VER = 2;
    private final static String MST_REFERRER = "mst_referrer";

    /**
     * These column names of mst_referrer are also the keys of the map that getLatestReferrer
     * returns. KEY_ID and KEY_SENT are reused as columns of trn_billing.
     */
    private static String KEY_ID = "_id";
    private static String KEY_REFERRER = "referrer";
    private static String KEY_DATE = "date";
    private static String KEY_APPNAME = "appname";
    private static String KEY_PKGNAME = "pkgname";
    private static String KEY_VERCODE = "vercode";
    private static String KEY_VERNAME = "vername";
    private static String KEY_BRAND = "brand";
    private static String KEY_MANUFACTURER = "manufacturer";
    private static String KEY_MODEL = "model";
    private static String KEY_OSVER = "osver";
    private static String KEY_OPERATOR = "operator";
    private static String KEY_COUNTRY = "country";
    private static String KEY_FIRST_INSTALL = "first_install";
    private static String KEY_UPDATE_FROM = "update_from";
    private static String KEY_UPDATE_COUNT = "update_count";
    private static String KEY_SENT = "sent";

    private final static String TRN_BILLING = "trn_billing";
    /**
     * This column exists in both tables: alterRefererId appends it to mst_referrer, and
     * trn_billing declares it. Billing lookups match it against the package name with LIKE.
     */
    private static final String KEY_REFERER_ID = "referer_id";
	private static final String KEY_ORDER_ID = "order_id";
	private static final String KEY_PRODUCT_ID = "product_id";
	private static final String KEY_PURCHASE_TIME = "purchase_time";
	private static final String KEY_PURCHASE_STATE = "purchase_state";
	private static final String KEY_DEVELOPER_PAYLOAD = "developer_payload";

    private Context context;

    public SeedDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VER);
		this.context = context;
	}

	@Override
	public synchronized void onCreate(SQLiteDatabase db) {
        createMstReferrer(db);
        onUpgradeOneToTwo(db);
    }

	@Override
	public synchronized void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		// Only the step from 1 to 2 is applied. Any other pair of versions leaves the schema as it
		// is.
		if (oldVer == 1 && newVer == 2) {
            onUpgradeOneToTwo(db);
        }
    }

    private void onUpgradeOneToTwo(SQLiteDatabase db) {
        alterRefererId(db);
        createTrnBilling(db);
    }

    private void createMstReferrer(SQLiteDatabase db) {
        // The column order is significant: getLatestReferrer selects all columns and reads them by
        // positions 0 to 16 in this order.
        String sql = "CREATE TABLE " + MST_REFERRER + " ( "
                + KEY_ID + " integer PRIMARY KEY, "
                + KEY_REFERRER + " text, "
                + KEY_DATE + " text, "
                + KEY_APPNAME + " text, "
                + KEY_PKGNAME + " text, "
                + KEY_VERCODE + " integer, "
                + KEY_VERNAME + " text, "
                + KEY_BRAND + " text, "
                + KEY_MANUFACTURER + " text, "
                + KEY_MODEL + " text, "
                + KEY_OSVER + " text, "
                + KEY_OPERATOR + " text, "
                + KEY_COUNTRY + " text, "
                + KEY_FIRST_INSTALL + " integer, "
                + KEY_UPDATE_FROM + " integer, "
                + KEY_UPDATE_COUNT + " integer, "
                + KEY_SENT + " integer "
                + ")   ";
        db.execSQL(sql);
    }

    private void alterRefererId(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ").append(MST_REFERRER).append(" ");
        // ADD COLUMN appends the column after every existing one, so it becomes column 17 of
        // mst_referrer.
        sb.append(" ADD COLUMN ").append(KEY_REFERER_ID).append(" text ");
        db.execSQL(sb.toString());
    }

    private void createTrnBilling(SQLiteDatabase db) {
        // getUnsendBillings reads these eight columns by positions 0 to 7, in this order.
        String sql = "CREATE TABLE " + TRN_BILLING + " ( "
                + KEY_ID + " integer PRIMARY KEY, "
                + KEY_REFERER_ID + " text , "
				+ KEY_ORDER_ID + " text, "
				+ KEY_PRODUCT_ID + " text, "
				+ KEY_PURCHASE_TIME + " text, "
				+ KEY_PURCHASE_STATE + " integer , "
				+ KEY_DEVELOPER_PAYLOAD + " text , "
                + KEY_SENT + " integer "
                + ")   ";
        db.execSQL(sql);
    }

    /*
     * return int[3]
     * if error occur, get ret[0]~ret[2] -1
     * ret[0] : firstInstall
     * ret[1] : verCode
     * ret[2] : update count
     */
    public synchronized int[] getUpdateInfo(String pkgName) {
        // All three slots also stay -1 when no row matches the package, not only when the query
        // fails.
        int[] ret = {-1, -1, -1};

        SQLiteDatabase con = getWritableDatabase();
        String[] columns = {KEY_FIRST_INSTALL, KEY_VERCODE, KEY_UPDATE_COUNT};
        String selection = KEY_PKGNAME + " = ?";
        String[] selectionArgs = {pkgName};
        String groupBy = null;
        String having = null;
        // With the highest version code first, only the first row is read, so the result describes
        // the newest stored version of the package.
        String orderBy = KEY_VERCODE + " DESC ";

        try {
            Cursor c = con.query(MST_REFERRER, columns, selection, selectionArgs, groupBy, having, orderBy);
            if (c.moveToNext()) {
                ret[0] = c.getInt(0); // KEY_FIRST_INSTALL
                ret[1] = c.getInt(1); // KEY_VERCODE
                ret[2] = c.getInt(2); // KEY_UPDATE_COUNT
            }
            c.close();
        }
        catch (Exception e) {
            ret[0] = -1;
            ret[1] = -1;
            ret[2] = -1;
            return ret;
        }
        finally {
            con.close();
        }

        return ret;
    }

    public synchronized boolean insertReferrer(ContentValues cv) {
        SQLiteDatabase con = getWritableDatabase();
        boolean ret = false;
        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so true means one row
        // was added.
        if (con.insert(MST_REFERRER, "", cv) != -1) {
            ret = true;
        }
        con.close();
        return ret;
    }

    public synchronized boolean insertBilling(ContentValues cv) {
    	SQLiteDatabase con = getWritableDatabase();
    	boolean ret = false;
	    if (con.insert(TRN_BILLING, "", cv) != -1) {
		    ret = true;
	    }
    	con.close();
    	return ret;
    }

    public synchronized boolean updateReferrer(String pkgName, String date) {
        // This must run before the update. It removes the package's already-sent rows of other
        // dates, so after marking, only this date's rows carry sent = 1 for the package.
        deleteOldReferrer(pkgName, date);

        SQLiteDatabase con = getWritableDatabase();
        boolean ret = false;
        ContentValues cv = new ContentValues();
        cv.put(KEY_SENT, 1);
        String where = new StringBuilder()
        		.append(KEY_PKGNAME).append(" = ?")
        		.append(" AND ")
        		.append(KEY_DATE).append(" = ?")
        		.toString();
        // String.valueOf turns a null argument into the text "null", so the query binds that text
        // instead of null.
        String[] whereArgs = {String.valueOf(pkgName), String.valueOf(date)};

        // update returns the number of changed rows. Zero, meaning no row had this package and
        // date, gives false.
        if (con.update(MST_REFERRER, cv, where, whereArgs) != 0) {
            ret = true;
        }
        con.close();
        return ret;
    }

	public synchronized boolean updateBilling(String pkgName, String orderId) {
		SQLiteDatabase con = getWritableDatabase();
		boolean ret = false;
		ContentValues cv = new ContentValues();
		cv.put(KEY_SENT, 1);
		String where = new StringBuilder()
				.append(KEY_REFERER_ID).append(" LIKE ?")
				.append("  ").append("AND")
				.append(" ").append(KEY_ORDER_ID).append(" = ?")
				.toString();
		// The % wildcards match any referer_id that contains the package name. For example,
		// "com.example.app" matches "x_com.example.app_1". A '_' in the name matches any single
		// character.
		String[] whereArgs = {"%" + pkgName + "%", String.valueOf(orderId)};
		if (con.update(TRN_BILLING, cv, where, whereArgs) != 0) {
			ret = true;
		}
		con.close();
		return ret;
	}

	public synchronized HashMap<String, String> getLatestReferrer(String pkgName) {
        return getLatestReferrer(pkgName, false);
    }

	/**
	 * Returns an empty map when no row matches and null when the query throws. With containsSent
	 * false, only rows whose sent is 0 are considered.
	 */
	public synchronized HashMap<String, String> getLatestReferrer(String pkgName, boolean containsSent) {
        SQLiteDatabase con = getWritableDatabase();
        HashMap<String, String> ret = new HashMap<String, String>();
        String[] columns = null;
        String where = null;
        where = KEY_PKGNAME + "=?";
        if(!containsSent) {
        	where += " and " + KEY_SENT + "=0";
        }
        String[] selectionArgs = {String.valueOf(pkgName)};
        String groupBy = null;
        String having = null;
        // Ordering by _id descending with limit 1 picks the row with the highest _id for the
        // package.
        String orderBy = KEY_ID + " DESC ";
        String limit = "1";

        try {
            Cursor c = con.query(MST_REFERRER, columns, where, selectionArgs, groupBy, having, orderBy, limit);
            if (c.moveToNext()) {
                // With columns null, the cursor has every column in table order, which the fixed
                // positions below depend on. Integer columns come back as decimal strings.
                ret.put(KEY_ID, Integer.toString(c.getInt(0)));
                ret.put(KEY_REFERRER, c.getString(1));
                ret.put(KEY_DATE, c.getString(2));
                ret.put(KEY_APPNAME, c.getString(3));
                ret.put(KEY_PKGNAME, c.getString(4));
                ret.put(KEY_VERCODE, c.getString(5));
                ret.put(KEY_VERNAME, c.getString(6));
                ret.put(KEY_BRAND, c.getString(7));
                ret.put(KEY_MANUFACTURER, c.getString(8));
                ret.put(KEY_MODEL, c.getString(9));
                ret.put(KEY_OSVER, c.getString(10));
                ret.put(KEY_OPERATOR, c.getString(11));
                ret.put(KEY_COUNTRY, c.getString(12));
                ret.put(KEY_FIRST_INSTALL, Integer.toString(c.getInt(13)));
                ret.put(KEY_UPDATE_FROM, Integer.toString(c.getInt(14)));
                ret.put(KEY_UPDATE_COUNT, Integer.toString(c.getInt(15)));
                ret.put(KEY_SENT, Integer.toString(c.getInt(16)));
                ret.put(KEY_REFERER_ID, c.getString(17));
            }
            c.close();
        }
        catch (Exception e) {
            ret = null;
        }
        finally {
            con.close();
        }
        return ret;
    }

    /**
     * Returns the package's unsent billings, highest _id first. The list is empty when none match,
     * and the result is null when the query throws.
     */
    public synchronized ArrayList<ContentValues> getUnsendBillings(String pkgName) {
        SQLiteDatabase con = getWritableDatabase();
        ArrayList<ContentValues> ret = new ArrayList<>();
        String[] columns = null;
        String selection = null;
	    selection = KEY_REFERER_ID + " LIKE ?" +
			    "  " + "and" + " " + KEY_SENT + "=0";
        String[] selectionArgs = {"%" + pkgName + "%"};
        String groupBy = null;
        String having = null;
        String orderBy = KEY_ID + " DESC ";

        try {
	        Cursor c = con.query(TRN_BILLING, columns, selection, selectionArgs, groupBy, having, orderBy);
	        while (c.moveToNext()) {
		        ContentValues cv = new ContentValues();
		        // Every value, including the numeric _id, purchase_state and sent, is stored in
		        // the ContentValues as a String.
		        cv.put(KEY_ID, Integer.toString(c.getInt(0)));
		        cv.put(KEY_REFERER_ID, c.getString(1));
		        cv.put(KEY_ORDER_ID, c.getString(2));
		        cv.put(KEY_PRODUCT_ID, c.getString(3));
		        cv.put(KEY_PURCHASE_TIME, c.getString(4));
		        cv.put(KEY_PURCHASE_STATE, Integer.toString(c.getInt(5)));
		        cv.put(KEY_DEVELOPER_PAYLOAD, c.getString(6));
		        cv.put(KEY_SENT, Integer.toString(c.getInt(7)));
                ret.add(cv);
            }
            c.close();
        }
        catch (Exception e) {
            ret = null;
        }
        finally {
            con.close();
        }
        return ret;
    }

    /**
     * True when at least one mst_referrer row has this package and date, whatever its sent flag. A
     * query error also gives false.
     */
    public synchronized boolean checkExist(String pkgName, String date) {
        SQLiteDatabase con = getWritableDatabase();
        boolean ret = false;
        String[] columns = null;
        String where = KEY_PKGNAME + "=? "
        		+ " and " + KEY_DATE + "=? "
        		;
        String[] selectionArgs = {String.valueOf(pkgName), String.valueOf(date)};
        String groupBy = null;
        String having = null;
        String orderBy = null;

        try {
            Cursor c = con.query(MST_REFERRER, columns, where, selectionArgs, groupBy, having, orderBy);
            if (c.moveToNext()) {
                ret = true;
            }
            c.close();
        }
        catch (Exception e) {
            ret = false;
        }
        finally {
            con.close();
        }
        return ret;
    }

    /**
     * True when a billing with this order id is stored for the package, sent or not. It matches
     * the rows the way updateBilling does.
     */
    public synchronized boolean checkBillingExist(String pkgName, String orderId) {
        SQLiteDatabase con = getWritableDatabase();
        boolean ret = false;
        String where = KEY_REFERER_ID + " LIKE ? and " + KEY_ORDER_ID + "=?";
        String[] selectionArgs = {"%" + pkgName + "%", String.valueOf(orderId)};

        try {
            Cursor c = con.query(TRN_BILLING, null, where, selectionArgs, null, null, null);
            // moveToNext succeeds only if the cursor has at least one row.
            ret = c.moveToNext();
            c.close();
        }
        catch (Exception e) {
            ret = false;
        }
        finally {
            con.close();
        }
        return ret;
    }

    /**
     * Deletes the package's rows that have sent = 1 and a date different from date. For example,
     * with rows dated A (sent), B (sent) and C (unsent) and date B, only A is deleted. Returns
     * true when at least one row was removed.
     */
    public synchronized boolean deleteOldReferrer(String pkgName, String date) {
        SQLiteDatabase con = getWritableDatabase();
        boolean ret = false;
        StringBuilder sb = new StringBuilder();
		sb
		.append(KEY_PKGNAME).append(" = '").append(pkgName).append("'")
		.append(" AND ").append(KEY_SENT).append(" = 1 ")
        .append(" AND NOT ").append(KEY_DATE).append(" = '").append(date).append("' ");
		if (con.delete(MST_REFERRER, sb.toString(), null) != 0) {
			ret = true;
		}
        con.close();
		return ret;
    }

    /**
     * Looks at the highest-_id row for this package and version code. The result is true only when
     * that row's sent is 1, and false when no row matches or the query fails.
     */
    public synchronized boolean isSent(String pkgName, int verCode) {
        SQLiteDatabase con = getWritableDatabase();
        boolean ret = false;
        String[] columns = {KEY_SENT};
        String selection = null;
        selection = KEY_PKGNAME + "=?"
        		  + " and " + KEY_VERCODE + " = " + verCode +  " "
        		  ;
        String[] selectionArgs = {String.valueOf(pkgName)};
        String groupBy = null;
        String having = null;
        String orderBy = KEY_ID + " DESC ";

        try {
            Cursor c = con.query(MST_REFERRER, columns, selection, selectionArgs, groupBy, having, orderBy);
            try {
                if (c.moveToNext() && c.getInt(0) == 1) {
                    ret = true;
                }
            } catch (Exception e) {
                // The rethrow lets the inner finally close the cursor. The outer catch then turns
                // the failure into false.
                throw e;
            } finally {
                c.close();
            }
        }
        catch (Exception e) {
            ret = false;
        }
        finally {
            con.close();
        }

        return ret;
    }
}
