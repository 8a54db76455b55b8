/*
 * Loads a properties resource from the classpath and serves typed lookups from it. The constructor
 * calls load, and each lookup first calls reloadIfNeeded, which reads the resource again only
 * while reloadEnabled is true; it starts false. The domain property is a comma-separated list, and
 * domainIndex selects one entry from it.
 */
package app.util;

import app.config.SettingKey;

import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * 各種環境設定読込用クラス。
 */
public class Settings {

    private boolean reloadEnabled = false;
    private int domainIndex = 0;

    protected Properties properties;
    protected String resourceName;

    public Settings(String resourceName) {
        this.resourceName = resourceName;
        load();
    }

    public boolean getBooleanProperty(String key) {
        String val = getProperty(key);
        // A missing value gives false, and any text other than "true" in any letter case also
        // gives false.
        if (val == null) {
            return false;
        }
        return Boolean.parseBoolean(val);
    }

    public int getIntProperty(String key) {
        String val = getProperty(key);
        // A missing or unparsable value gives 0; "12a" yields 0.
        if (val == null) {
            return 0;
        }
        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getDomain() {
        // With the value "a,b" and index 1 this returns "b". Spaces after commas are kept. A
        // missing property gives a null array and throws, and an index beyond the entries also
        // throws.
        return getArrayProperty(SettingKey.DOMAIN.getKey())[domainIndex];
    }

    /**
     * The http URL of the configured domain: the WebView's cookies for the server are set on it.
     */
    public String getCookieUrl() {
        return "http://" + getDomain();
    }

    public int getDomainIndex() {
        return domainIndex;
    }

    public String getProperty(String key) {
        if (StringUtils.isEmpty(key)) {
            return null;
        }
        reloadIfNeeded();
        String val = properties.getProperty(key);
        // A missing key returns null and an empty value returns the empty string, because the
        // second lookup repeats the first.
        if (StringUtils.isNotEmpty(val)) {
            return val;
        }
        return properties.getProperty(key);
    }

    public String[] getArrayProperty(String key) {
        reloadIfNeeded();
        String val = null;
        if (!StringUtils.isEmpty(key)) {
            val = properties.getProperty(key);
            if (StringUtils.isEmpty(val)) {
                val = properties.getProperty(key);
            }
        }
        if (val == null) {
            return null;
        }
        // String.split drops trailing empty entries, so "a,b," gives two entries.
        return val.split(",");
    }

    public void load() {
        properties = new Properties();
        try {
            // "/env" becomes "env.properties". The field is overwritten, so later reloads use the
            // converted name, and a name without a leading slash is used as given.
            if (resourceName.startsWith("/")) {
                resourceName = resourceName.substring(1) + ".properties";
            }
            try (InputStream is = getClass().getClassLoader().getResourceAsStream(resourceName)) {
                // A missing resource gives a null stream, so load throws; the catch below logs it
                // and leaves properties empty.
                properties.load(is);
            }
        } catch (Exception e) {
            Logger.logErrorWithException(e.getMessage(), e);
        }
    }

    void reloadIfNeeded() {
        if (reloadEnabled) {
            try {
                load();
            } catch (Exception e) {
                // load already catches its own exceptions, so this catch handles only what escapes
                // it.
                Logger.logInfo("reload処理でException発生。無視します。");
            }
        }
    }

    public void setDomainIndex(int domainIndex) {
        this.domainIndex = domainIndex;
    }
}
