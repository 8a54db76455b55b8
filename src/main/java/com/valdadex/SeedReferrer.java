/*
 * Holds one referrer record as plain fields, each starting from a placeholder value so that unset
 * fields can be recognised. setDefault writes every placeholder, and isDefault checks all fields
 * except sent against them. toString joins the raw referrer and key=value pairs with '&'. Several
 * setters ignore null, and setVerCode ignores negative values, so such input keeps the current
 * value.
 */
package com.valdadex;

public class SeedReferrer {
    private final static String DEFAULT_APPNAME = "no_appname";
    private final static String DEFAULT_REFERRER = "no_referrer";
    private final static String DEFAULT_DATE = "no_date";
    private final static String DEFAULT_PKGNAME = "no_pkgname";
    /**
     * -1 can only come from setDefault, because setVerCode rejects every negative value.
     */
    private final static int DEFAULT_VERCODE = -1;
    private final static String DEFAULT_VERNAME = "no_vername";
    private final static String DEFAULT_BRAND = "no_brand";
    private final static String DEFAULT_MANUFACTURER = "no_manufacturer";
    private final static String DEFAULT_MODEL = "no_model";
    private final static String DEFAULT_OSVER = "no_osver";
    private final static String DEFAULT_OPERATOR = "no_operator";
    private final static String DEFAULT_COUNTRY = "no_country";
    private final static int DEFAULT_FIRST_INSTALL = -1;
    private final static int DEFAULT_UPDATE_FROM = -1;
    private final static int DEFAULT_UPDATE_COUNT = -1;
    private final static String DEFAULT_REFERER_ID = "no_referer_id";
    /**
     * These match the sent column of SeedDBHelper: 0 means not yet sent, and 1 is the value
     * updateReferrer writes.
     */
    private final static int SEND_NOT_COMPLETE = 0;
    private final static int SEND_COMPLETE = 1;

    /**
     * These reuse the column names of SeedDBHelper and serve as the keys in toString.
     */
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
    private static String KEY_REFERER_ID = "referer_id";

    private String referrer;
    private String date;
    private String appName;
    private String pkgName;
    private int verCode;
    private String verName;
    private String brand;
    private String manufacturer;
    private String model;
    private String osVer;
    private String operator;
    private String country;
    private int firstInstall;
    private int updateFrom;
    private int updateCount;
    private int sent;
    private String refererId;

    /**
     * Every field starts at its placeholder, so a new instance reports isDefault() as true.
     */
    public SeedReferrer() {
        setDefault();
    }

    public void setDefault() {
        appName = DEFAULT_APPNAME;
        referrer = DEFAULT_REFERRER;
        date = DEFAULT_DATE;
        pkgName = DEFAULT_PKGNAME;
        verCode= DEFAULT_VERCODE;
        verName = DEFAULT_VERNAME;
        brand = DEFAULT_BRAND;
        manufacturer = DEFAULT_MANUFACTURER;
        model = DEFAULT_MODEL;
        osVer = DEFAULT_OSVER;
        operator = DEFAULT_OPERATOR;
        country = DEFAULT_COUNTRY;
        firstInstall = DEFAULT_FIRST_INSTALL;
        updateFrom = DEFAULT_UPDATE_FROM;
        updateCount = DEFAULT_UPDATE_COUNT;
        sent = SEND_NOT_COMPLETE;
        refererId = DEFAULT_REFERER_ID;
    }


    public String getReferrer() { return referrer; }
    /**
     * A null argument is ignored and the previous value stays. The same rule holds for the setters
     * down to setOsVer.
     */
    public void setReferrer(String referrer) { if (referrer != null) { this.referrer = referrer; } }

    public String getDate() { return date; }
    public void setDate(String date) { if (date != null) { this.date = date; } }

    public String getAppName() { return appName; }
    public void setAppName(String appName) { if (appName != null) { this.appName = appName; } }

    public String getPkgName() { return pkgName; }
    public void setPkgName(String pkgName) { if (pkgName != null) { this.pkgName = pkgName; } }

    public int getVerCode() { return verCode; }
    /**
     * Only zero or positive values are stored. For example, setVerCode(-5) after setVerCode(12)
     * leaves 12.
     */
    public void setVerCode(int verCode) { if (verCode > -1) { this.verCode = verCode; } }

    public String getVerName() { return verName; }
    public void setVerName(String verName) { if (verName != null) { this.verName = verName; } }

    public String getBrand() { return brand; }
    public void setBrand(String brand) { if (brand != null) { this.brand = brand; } }

    public String getManufacturer() { return manufacturer; }
    public void setManufacturer(String manufacturer) { if (manufacturer != null) { this.manufacturer = manufacturer; } }

    public String getModel() { return model; }
    public void setModel(String model) { if (model != null) { this.model = model; } }

    public String getOsVer() { return osVer; }
    public void setOsVer(String osVer) { if (osVer != null) { this.osVer = osVer; } }

    public String getOperator() { return operator; }
    /**
     * Unlike the setters above, this one stores null as given. toString then prints "null", and
     * isDefault, which calls equals on this field, throws NullPointerException.
     */
    public void setOperator(String operator) { this.operator = operator; }

    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }

    public int getFirstInstall() { return firstInstall; }
    public void setFirstInstall(int firstInstall) { this.firstInstall = firstInstall; }

    public int getUpdateFrom() { return updateFrom; }
    public void setUpdateFrom(int updateFrom) { this.updateFrom = updateFrom; }

    public int getUpdateCount() { return updateCount; }
    public void setUpdateCount(int updateCount) { this.updateCount = updateCount; }

    /**
     * Only exactly 1 counts as sent. Any other value passed to setSent reads as not sent.
     */
    public boolean isSent() { return (sent == SEND_COMPLETE); }
    public void setSent(int sent) { this.sent = sent; }

    public String getRefererId() { return refererId; }
    public void setRefererId(String refererId) { this.refererId = refererId; }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The referrer comes first without a key, so a default instance starts
        // "no_referrer&date=no_date&appname=no_appname". Values are appended unencoded, so an '&'
        // or '=' inside a value goes into the output as it is.
        return sb.append(referrer).append("&")
                .append(KEY_DATE).append("=").append(date).append("&")
                .append(KEY_APPNAME).append("=").append(appName).append("&")
                .append(KEY_PKGNAME).append("=").append(pkgName).append("&")
                .append(KEY_VERCODE).append("=").append(verCode).append("&")
                .append(KEY_VERNAME).append("=").append(verName).append("&")
                .append(KEY_BRAND).append("=").append(brand).append("&")
                .append(KEY_MANUFACTURER).append("=").append(manufacturer).append("&")
                .append(KEY_MODEL).append("=").append(model).append("&")
                .append(KEY_OSVER).append("=").append(osVer).append("&")
                .append(KEY_OPERATOR).append("=").append(operator).append("&")
                .append(KEY_COUNTRY).append("=").append(country).append("&")
                .append(KEY_FIRST_INSTALL).append("=").append(firstInstall).append("&")
                .append(KEY_UPDATE_FROM).append("=").append(updateFrom).append("&")
                .append(KEY_UPDATE_COUNT).append("=").append(updateCount).append("&")
                .append(KEY_REFERER_ID).append("=").append(refererId)
                .toString();
    }

    /**
     * The sent flag is left out, so an instance marked sent but otherwise untouched still counts
     * as default.
     */
    public boolean isDefault() {
        return (appName.equals(DEFAULT_APPNAME)) &&
                (referrer.equals(DEFAULT_REFERRER)) &&
                (date.equals(DEFAULT_DATE)) && (pkgName.equals(DEFAULT_PKGNAME)) &&
                (verCode == DEFAULT_VERCODE) && (verName.equals(DEFAULT_VERNAME)) &&
                (brand.equals(DEFAULT_BRAND)) && (manufacturer.equals(DEFAULT_MANUFACTURER)) &&
                (model.equals(DEFAULT_MODEL)) && (osVer.equals(DEFAULT_OSVER)) &&
                (operator.equals(DEFAULT_OPERATOR)) && (country.equals(DEFAULT_COUNTRY)) &&
                (firstInstall == DEFAULT_FIRST_INSTALL) && (updateFrom == DEFAULT_UPDATE_FROM) &&
                (updateCount == DEFAULT_UPDATE_COUNT) && (refererId.equals(DEFAULT_REFERER_ID));
    }
}
