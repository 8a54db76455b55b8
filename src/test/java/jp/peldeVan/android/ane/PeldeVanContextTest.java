/*
 * Plays the host side of the extension context: startHost() gives PeldeVanContext an activity and
 * takes its name-to-function map, and call() wraps plain Java values as FREObjects and invokes a
 * function by name. What reaches the SDK is read from AdManager.calls, a list of recorded call
 * strings that disposeContext() clears after each test, along with disposing the context, so one
 * test's calls never show up in the next.
 */
package jp.peldeVan.android.ane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.peldeVan.android.AdManager;
import jp.peldeVan.android.ane.functions.AdManagerHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The AIR host's part: it creates the context and calls the extension's functions by name. */
@RunWith(RobolectricTestRunner.class)
public class PeldeVanContextTest {

    /**
     * Built but never started; it serves only as the activity handed to the context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();
    private final PeldeVanContext context = new PeldeVanContext();
    private Map<String, FREFunction> functions;

    @After
    public void disposeContext() {
        context.dispose();
        AdManager.calls.clear();
    }

    /**
     * Only String, Integer and Double are wrapped; any other value is cast to Double and throws
     * ClassCastException.
     */
    private FREObject call(String name, Object... values) {
        FREObject[] args = new FREObject[values.length];
        for (int i = 0; i < values.length; i++) {
            Object v = values[i];
            args[i] = v instanceof String ? FREObject.newObject((String) v)
                    : v instanceof Integer ? FREObject.newObject((Integer) v) : FREObject.newObject((Double) v);
        }
        // Calling before startHost() or with an unknown name fails with a NullPointerException
        // here.
        return functions.get(name).call(context, args);
    }

    private void startHost() {
        context.setActivity(activity);
        functions = context.getFunctions();
    }

    @Test
    public void handsEveryFunctionByNameAndItsCallsReachTheSdk() {
        startHost();
        // Set equality means that adding or removing a function name fails this check.
        assertEquals(Set.of("sendConversion", "sendConversionMobage", "sendConversionReward",
                "sendConversionMobageReward", "noOpA", "noOpB", "addParam", "sendEvent", "sendEventDetailed",
                "sendUserInfo"), functions.keySet());

        // A conversion call returns null to the host even when it succeeds.
        assertNull(call("sendConversion", "uid-1"));
        // The holder's manager keeps the very activity passed to setActivity.
        assertSame(activity, AdManagerHolder.adManager.context);
        call("sendConversion", "uid-1", "item-7");
        call("sendConversionMobage", "app-key");
        call("sendConversionReward", "uid-1", "item-7");
        call("sendConversionMobageReward", "app-key", "item-7");
        call("addParam", "_sku", "gem_100");
        call("sendEvent", "aff", "src", "purchase", 120);
        call("sendEventDetailed", "aff", "src", "purchase", "gem_100", "JPY", "120", 120.5, 2, "uid-1");
        call("sendUserInfo", "aff", "src", "uid-1", "Hana", "Sato", "f");
        // noOpA has no entry in the expected list, so it must reach nothing.
        call("noOpA", "anything");

        // List equality checks the order too, and shows each function's SDK name, for example
        // sendConversionMobage becoming sendConversionForMobage.
        assertEquals(List.of(
                "sendConversion[uid-1]",
                "sendConversion[uid-1, item-7]",
                "sendConversionForMobage[app-key]",
                "sendConversionWithCAReward[uid-1, item-7]",
                "sendConversionForMobageWithCAReward[app-key, item-7]",
                "addParam[_sku, gem_100]",
                "sendEvent[aff, src, purchase, 120]",
                "sendEvent[aff, src, purchase, gem_100, JPY, 120, 120.5, 2, uid-1]",
                "sendUserInfo[aff, src, uid-1, Hana, Sato, f]"), AdManager.calls);
    }

    @Test
    public void aMissingOrWrongArgumentSendsNothingAndReturnsNull() {
        startHost();
        // Each call below has a wrong argument count or type, such as 7 where a String is expected
        // or 1.5 where an Integer is expected, and must return null.
        assertNull(call("sendConversion"));
        assertNull(call("sendConversion", "a", "b", "c"));
        assertNull(call("sendConversion", 7));
        assertNull(call("sendConversionMobage", 1.5));
        assertNull(call("addParam", "_sku"));
        assertNull(call("sendEvent", "aff", "src", "purchase"));
        assertNull(call("sendEvent", "aff", "src", "purchase", 1.5));
        assertNull(call("sendEventDetailed", "aff", "src", "purchase", "gem_100", "JPY", 120, 120.5, 2, "uid-1"));
        assertNull(call("sendUserInfo", "aff", "src", "uid-1", "Hana", "Sato"));
        // The empty list shows that none of the rejected calls reached AdManager.
        assertEquals(List.of(), AdManager.calls);
    }
}
