/*
 * Application class that enables multidex, runs the SafeDK hook before the superclass onCreate,
 * then sets up OneSignal push handling and Flurry analytics using keys read from string resources.
 */
package app.fennetia;

import android.content.Context;
import androidx.multidex.MultiDex;

import androidx.multidex.MultiDexApplication;

import app.free.quiz.jp.R;

import com.flurry.android.FlurryAgent;
import com.onesignal.OneSignal;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * ファイルサイズ・メソッド数の制限を解決するMultiDex周りの記述をします
 */
public class MyApplication extends MultiDexApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Lapp/fennetia/MyApplication;->onCreate()V");
        // The DexBridge hook must run before the superclass onCreate, which is reached afterwards
        // through superOnCreate.
        DexBridge.appClassOnCreateBefore(this);
        superOnCreate();

        OneSignal.initWithContext(this);
        // Opened notifications are routed to OpenedNotificationHandler, which receives this
        // application as its context.
        OneSignal.setNotificationOpenedHandler(new OpenedNotificationHandler(this));
        OneSignal.setAppId(getString(R.string.onesignal_app_id));

        String apiKey = getString(R.string.flurry_api_key);
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .build(this, apiKey);
    }

    /**
     * Wraps super.onCreate so it runs as a separate step after the DexBridge hook.
     */
    private void superOnCreate() {
        super.onCreate();
    }
}
