package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CookieParserTest {

    @Test
    public void webViewCookiesAndPageQueriesAreReadAsTheRequestsNeedThem() {
        // The WebView's cookie string that ApiRequest copies into every request.
        // A value keeps its own "=" (base64 padding); a part without one has the empty value.
        List<?> cookies = CookieParser.parseCookies("android_uuid=u-1; android_cert=c2==; seen");
        assertEquals("android_uuid", ((Cookie) cookies.get(0)).getName());
        assertEquals("c2==", ((Cookie) cookies.get(1)).getValue());
        assertEquals("", ((Cookie) cookies.get(2)).getValue());
        // A null cookie string gives an empty list.
        assertTrue(CookieParser.parseCookies(null).isEmpty());
        // With a repeated name the last part wins, and a value keeps everything after its first
        // "=", so the map holds "b=1".
        Map<?, ?> map = CookieParser.parseCookieMap("device_token=a; device_token=b=1; seen=");
        assertEquals("b=1", map.get("device_token"));
        assertEquals("", map.get("seen"));

        // The page's app-api:// query values: "+" is a space, "k=" and "k=a=b" are passed over.
        assertEquals("Mika Ito", CookieParser.getQueryParam("app-api://regist?nickname=Mika+Ito&x=1", "nickname"));
        // The empty "k=" and the "k=a=b" with a second "=" are skipped, so the third "k" gives
        // "2".
        assertEquals("2", CookieParser.getQueryParam("app-api://regist?k=&k=a=b&k=2", "k"));
        assertNull(CookieParser.getQueryParam("app-api://regist", "nickname"));
    }
}
