/*
 * Checks that Settings loads the app environment file, reads boolean, integer and list values, and
 * picks the domain from a comma-separated list by the index set on it. The test writes to the
 * public properties field directly so it can try list values the file does not hold.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.config.SettingKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void readsTheAppEnvironmentAndPicksTheDomainByIndex() {
        Settings settings = new Settings("app_env.properties");
        assertEquals("127.0.0.1:18080", settings.getDomain());
        assertFalse(settings.getBooleanProperty(SettingKey.USE_HTTPS.getKey()));
        assertEquals(10000, settings.getIntProperty(SettingKey.CONNECTION_TIMEOUT.getKey()));

        // With two domains listed, index 1 picks the second one, "b.example".
        settings.properties.setProperty(SettingKey.DOMAIN.getKey(), "a.example,b.example");
        settings.setDomainIndex(1);
        assertEquals("b.example", settings.getDomain());
        // The expected array shows that items are not trimmed, so " b" keeps its space, and that
        // the empty entry after the trailing comma is not returned.
        settings.properties.setProperty("list", "a, b,");
        assertArrayEquals(new String[] {"a", " b"}, settings.getArrayProperty("list"));
    }
}
