package jp.peldeVan.android.ane;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

import jp.peldeVan.android.ane.functions.AdManagerHolder;
import jp.peldeVan.android.ane.functions.AddParamFunction;
import jp.peldeVan.android.ane.functions.AnalyticsFunctionGroup;
import jp.peldeVan.android.ane.functions.LtvFunctionSupport;
import jp.peldeVan.android.ane.functions.NoOpFunctionA;
import jp.peldeVan.android.ane.functions.NoOpFunctionB;
import jp.peldeVan.android.ane.functions.SendConversionFunction;
import jp.peldeVan.android.ane.functions.SendConversionMobageFunction;
import jp.peldeVan.android.ane.functions.SendConversionMobageRewardFunction;
import jp.peldeVan.android.ane.functions.SendConversionRewardFunction;
import jp.peldeVan.android.ane.functions.SendEventDetailedFunction;
import jp.peldeVan.android.ane.functions.SendEventFunction;
import jp.peldeVan.android.ane.functions.SendUserInfoFunction;

/**
 * The extension context of the AIR native extension: it hands the AIR app every function of
 * jp.peldeVan.android.ane.functions and gives them the app's Activity (getActivity, from FREContext).
 */
public class PeldeVanContext extends FREContext {

    /**
     * Every function under the name of its class, less "Function", with a small first letter:
     * SendConversionFunction is "sendConversion", NoOpFunctionA is "noOpA".
     */
    @Override
    public Map<String, FREFunction> getFunctions() {
        // Functions of one kind share a single instance, so state set by one call is seen by its
        // siblings. Each getFunctions call makes fresh instances.
        final AdManagerHolder adManagerHolder = new AdManagerHolder();
        final LtvFunctionSupport ltvFunctionSupport = new LtvFunctionSupport();
        final AnalyticsFunctionGroup analyticsFunctionGroup = new AnalyticsFunctionGroup();
        final FREFunction[] functions = {
                new SendConversionFunction(adManagerHolder),
                new SendConversionMobageFunction(adManagerHolder),
                new SendConversionRewardFunction(adManagerHolder),
                new SendConversionMobageRewardFunction(adManagerHolder),
                new NoOpFunctionA(adManagerHolder),
                new NoOpFunctionB(adManagerHolder),
                new AddParamFunction(ltvFunctionSupport),
                new SendEventFunction(analyticsFunctionGroup),
                new SendEventDetailedFunction(analyticsFunctionGroup),
                new SendUserInfoFunction(analyticsFunctionGroup),
        };
        final Map<String, FREFunction> map = new HashMap<>();
        for (FREFunction function : functions) {
            // replace removes every occurrence of "Function", not only the suffix. For example,
            // "SendConversionMobageRewardFunction" becomes "sendConversionMobageReward".
            final String name = function.getClass().getSimpleName().replace("Function", "");
            // Renaming a class changes the name the AIR side must call. Two classes that reduce to
            // the same name leave only the later one in the map.
            map.put(Character.toLowerCase(name.charAt(0)) + name.substring(1), function);
        }
        return map;
    }

    /**
     * Drops the shared managers, so that the next call builds them from the Activity again.
     */
    @Override
    public void dispose() {
        // These fields are static, so disposing any context clears them for every function that
        // uses them.
        AdManagerHolder.clearAdManager();
        LtvFunctionSupport.ltvManager = null;
    }
}
