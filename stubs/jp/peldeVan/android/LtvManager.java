// Stand-in for the F.O.X SDK's LtvManager (jp.peldeVan.android): keeps the parameters, records calls in AdManager.calls.
package jp.peldeVan.android;

import java.util.LinkedHashMap;
import java.util.Map;

/** LTV conversions of one AdManager; added parameters go with the next conversion until cleared. */
public class LtvManager {

    final AdManager adManager;
    final Map<String, String> params = new LinkedHashMap<>();

    public LtvManager(AdManager adManager) {
        this.adManager = adManager;
    }

    public void setLtvCookie() {
        AdManager.record("setLtvCookie");
    }

    public void addParam(String key, String value) {
        params.put(key, value);
        AdManager.record("addParam", key, value);
    }

    public void addParam(String key, int value) {
        addParam(key, String.valueOf(value));
    }

    public void sendLtvConversion(int conversionId) {
        AdManager.record("sendLtvConversion", conversionId, params);
    }

    public void sendLtvConversion(int conversionId, String currency) {
        AdManager.record("sendLtvConversion", conversionId, currency, params);
    }

    public void clearParam() {
        params.clear();
    }
}
