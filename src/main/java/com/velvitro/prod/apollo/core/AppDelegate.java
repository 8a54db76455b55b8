/*
 * Sets up process-wide state when the application starts and exposes it through static getters.
 * The environment settings load from a properties file as soon as the class loads. The context,
 * default preferences and user agent are filled in by onCreate, so those getters and
 * canResolveIntent must not be used before onCreate has run. onCreate also applies optional JVM
 * HTTP proxy settings, configures the image loader with caching, starts the attribution library
 * and launches the referrer and billing senders; onTerminate removes the proxy properties again.
 */
package com.velvitro.prod.apollo.core;

import androidx.multidex.MultiDex;

import app.config.SettingKey;

import app.util.Settings;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.valdadex.BillingSender;
import com.valdadex.ReferrerSender;

import java.util.List;
import java.util.Random;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class AppDelegate extends Application {
    private static Context appContext;

    private static SharedPreferences preferences;

    private static final Settings envConfig;

    private static String userAgent = null;

    static {
        envConfig = new Settings("app_env.properties");
    }

    /**
     * True when at least one activity matches the intent, queried with no flags; throws
     * NullPointerException if called before onCreate stores the context.
     */
    public static boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = AppDelegate.appContext.getPackageManager().queryIntentActivities(intent, 0);

        return resolveInfo.size() > 0;
    }

    public static Settings getEnvConfig() {
        return AppDelegate.envConfig;
    }

    public static SharedPreferences getPreferences() {
        return AppDelegate.preferences;
    }

    public static String getUserAgent() {
        return AppDelegate.userAgent;
    }

    /**
     * Returns the versionName of this package, or the initial empty value when the package manager
     * cannot find it.
     */
    public static String getVersionName(Context context) {
        PackageInfo packageInfo;

        String versionName = "";

        PackageManager packageManager = context.getPackageManager();

        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);

            versionName = packageInfo.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed here, before onCreate, so classes kept in secondary dex files can be loaded on
        // platforms without native multidex support.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        AppDelegate.appContext = this;

        AppDelegate.preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // These three system properties set the JVM's default HTTP proxy for the whole process,
        // and they are set only when the proxy flag is true.
        if (AppDelegate.envConfig.getBooleanProperty(SettingKey.USE_PROXY.getKey())) {
            System.setProperty("http.proxySet", "true");
            System.setProperty("http.proxyHost", AppDelegate.envConfig.getProperty(SettingKey.PROXY_HOST.getKey()));
            System.setProperty("http.proxyPort", AppDelegate.envConfig.getProperty(SettingKey.PROXY_PORT.getKey()));
        }

        CookieSyncManager.createInstance(this.getApplicationContext());

        WebView webView = new WebView(AppDelegate.appContext);

        // The WebView's default agent string and the configured suffix are joined by one space,
        // e.g. "Mozilla/5.0 (...)" and "Foo/1" give "Mozilla/5.0 (...) Foo/1".
        AppDelegate.userAgent = String.format("%s %s", webView.getSettings().getUserAgentString(), AppDelegate.envConfig.getProperty(SettingKey.USER_AGENT.getKey()));

        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoaderConfiguration config  = new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(config);

        Random r = new Random();
        r.nextInt(10);

        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, this);
        AppsFlyerLib.getInstance().start(this);

        // Referrers and purchases that were not sent yet are sent again at every start.
        new ReferrerSender(this).start();
        new BillingSender(this).start();
    }

    @Override
    public void onTerminate() {
        System.clearProperty("http.proxySet");
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");

        super.onTerminate();
    }

}
