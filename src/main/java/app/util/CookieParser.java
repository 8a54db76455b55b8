package app.util;

import android.net.Uri;

import com.velvitro.prod.apollo.core.AppDelegate;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.impl.cookie.BasicClientCookie;

public abstract class CookieParser {
    /**
     * The settings are read once, when the class loads.
     */
    private static final Settings config = AppDelegate.getEnvConfig();


    /**
     * Builds an http URL from the configured domain and a path.
     * @param path The path that contains the data.
     * @return The Full URL.
     */
    public static String buildUrl(String path) {
        Uri.Builder b = new Uri.Builder();
        b.scheme("http");
        b.encodedAuthority(config.getDomain());
        b.appendEncodedPath(path);
        return b.build().toString();
    }

    /**
     * Parses a list of cookies.
     * @param cookieStr The cookie from the server in string form.
     * @return A list containing a parsed data structure for each cookie.
     */
    public static List parseCookies(String cookieStr) {
        List cookies = new ArrayList();
        BasicClientCookie cookie;
        if(StringUtils.isEmpty(cookieStr)) {
            return cookies;
        }

        // Each ";" part is split at its first "=": "b=x=y" keeps the value "x=y", and "a" or "a="
        // has the empty value.
        String[] cookieStrs = cookieStr.split(";");
        for(int i = 0; i < cookieStrs.length; i++) {
            String[] vals = cookieStrs[i].split("=", 2);
            cookie = new BasicClientCookie(vals[0].trim(), vals.length > 1 ? vals[1].trim() : "");
            cookies.add(cookie);
        }
        return cookies;
    }

    public static Map parseCookieMap(String cookieStr) {
        Map cookies = new HashMap();

        if(StringUtils.isEmpty(cookieStr)) {
            return cookies;
        }
        String[] cookieStrs = cookieStr.split(";");
        for(int i = 0; i < cookieStrs.length; i++) {
            String[] vals = cookieStrs[i].split("=", 2);
            // Split as in parseCookies. When a name repeats, the later value wins.
            cookies.put(vals[0].trim(), vals.length > 1 ? vals[1].trim() : "");
        }
        return cookies;
    }

    public static String getQueryParam(String url, String key) {
        String query;

        try {
            // Turning "+" into %20 makes it decode as a space. getQuery returns the decoded query,
            // so an encoded "&" or "=" inside a value splits it.
            URI uri = new URI(url.replace("+", "%20"));
            query = uri.getQuery();
        } catch (URISyntaxException e) {
            return null;
        }

        if (query == null) {
            return null;
        }

        String[] queryParts = query.split("&");

        for (String queryPart : queryParts) {
            String[] paramParts = queryPart.split("=");
            // Only parts with exactly one "=" match, and the first match wins. "k=" and "k=a=b"
            // are skipped.
            if (paramParts.length == 2 && key.equals(paramParts[0])) {
                return paramParts[1];
            }
        }

        return null;
    }
}
