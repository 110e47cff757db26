/*
 * Launcher activity that copies account-related extras from the launching intent into AppPrefs,
 * then shows its layout, starts the SDK with a server list chosen by AppVariant, and connects
 * Tenjin. When SDK init succeeds, the callback hands control to SdkLauncher.handleInitSuccess.
 * When the activity started under SdkLauncher.sdkRequestCode returns, this activity finishes.
 */
package app.fennetia;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.fennetia.sdk.SdkLauncher;
import app.fennetia.sdk.AppPrefs;
import app.free.quiz.jp.R;

import com.facebook.g_2;
import com.tenjin.android.TenjinSDK;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results for the SDK's request code close this activity; other results just reach
        // the superclass.
        if (requestCode == SdkLauncher.sdkRequestCode) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleTransferAccount runs before applyLaunchExtras, so a non-empty "game_center_token"
        // extra overwrites the transfer token stored here.
        handleTransferAccount(getIntent());
        applyLaunchExtras(getIntent());
        setContentView(R.layout.layout_main);

        g_2.E(this);

        // The same callback instance is passed to whichever init branch runs.
        SdkLauncher.SuccessCallback callback = new SdkLauncher.SuccessCallback() {
            @Override
            public void onSuccess() {
                SdkLauncher.handleInitSuccess(MainActivity.this);
            }
        };
        // Branches are checked in order and only the first matching variant initializes the SDK,
        // with quiz variants tested before the regional ones; if none matches, no SDK init happens
        // here. Every branch passes the same flags, name and colour. Only the server-list URL
        // differs, and the usesDefaultServerList branch calls init with no URL.
        if (AppVariant.isQuizJp()) {
            SdkLauncher.initWithServerList(this, true, false, callback, null, "fennetiaA",
                    Color.parseColor("#ffbf00"), "https://assets.example/SDK_related/server_list_quiz_jp.json");
        } else if (AppVariant.isQuizUs()) {
            SdkLauncher.initWithServerList(this, true, false, callback, null, "fennetiaA",
                    Color.parseColor("#ffbf00"), "https://assets.example/SDK_related/server_list_quiz_us.json");
        } else if (AppVariant.isQuizDe()) {
            SdkLauncher.initWithServerList(this, true, false, callback, null, "fennetiaA",
                    Color.parseColor("#ffbf00"), "https://assets.example/SDK_related/server_list_quiz_de.json");
        } else if (AppVariant.usesDefaultServerList()) {
            SdkLauncher.init(this, true, false, callback,
                    null, "fennetiaA", Color.parseColor("#ffbf00"));
        } else if (AppVariant.isTw()) {
            SdkLauncher.initWithServerList(this, true, false, callback, null, "fennetiaA",
                    Color.parseColor("#ffbf00"), "https://assets.example/SDK_related/server_list_tw.json");
        } else if (AppVariant.isJp()) {
            SdkLauncher.initWithServerList(this, true, false, callback, null, "fennetiaA",
                    Color.parseColor("#ffbf00"), "https://assets.example/SDK_related/server_list_jp.json");
        } else if (AppVariant.isDe()) {
            SdkLauncher.initWithServerList(this, true, false, callback, null, "fennetiaA",
                    Color.parseColor("#ffbf00"), "https://assets.example/SDK_related/server_list_de.json");
        } else if (AppVariant.isUk()) {
            SdkLauncher.initWithServerList(this, true, false, callback, null, "fennetiaA",
                    Color.parseColor("#ffbf00"), "https://assets.example/SDK_related/server_list_uk.json");
        } else if (AppVariant.isCa()) {
            SdkLauncher.initWithServerList(this, true, false, callback, null, "fennetiaA",
                    Color.parseColor("#ffbf00"), "https://assets.example/SDK_related/server_list_ca.json");
        }

        // Tenjin connects on every onCreate, whichever SDK branch ran.
        TenjinSDK instance = TenjinSDK.getInstance(this, "YOUR_TENJIN_API_KEY");
        instance.connect();
    }

    /**
     * 起動インテントで引き継いだ値をSdkPreferencesに保存する。
     */
    private boolean applyLaunchExtras(Intent intent) {

        // appInstanceIdを引き継いでも引き継がなくてもいいものは、代入しておく
        String appInstanceId = intent.getStringExtra("gc_app_instance_id");
        // An absent extra leaves any stored app instance ID unchanged.
        if (appInstanceId != null) {
            AppPrefs.setAppInstanceId(this, appInstanceId);
        }

        // tokenが空でないときだけ保存する
        String token = intent.getStringExtra("game_center_token");
        // Null or empty tokens are skipped, so they never clear a stored token.
        if ((token != null) && !token.isEmpty()) {
            AppPrefs.setToken(this, token);
        }

        // 接続方法の情報がないときは、放棄
        int method = intent.getIntExtra("connect_method", -1);
        // -1 is the fallback when "connect_method" is missing; returning false then skips both the
        // account fields and the sync-check value.
        if (method == -1)
            return false;

        String username = intent.getStringExtra("username");
        String password = intent.getStringExtra("password");
        switch (method) {
            case 0:
                AppPrefs.setUsername(this, username);
                AppPrefs.setPassword(this, password);
                AppPrefs.setTwitterId(this, null);
                AppPrefs.setFacebookId(this, null);
            case 1:
                AppPrefs.setFacebookId(this, intent.getStringExtra("facebook_id"));
                AppPrefs.setFacebookToken(this, intent.getStringExtra("facebook_token"));
            case 2:
                AppPrefs.setTwitterId(this, intent.getStringExtra("twitter_id"));
                AppPrefs.setTwitterToken(this, intent.getStringExtra("twitter_token"));
            case 3:
                break;
            default:
                // A method outside 0 to 3 returns true without storing the sync-check value.
                return true;
        }

        String gameCenterSyncCheck = getIntent().getStringExtra("game_center_sync_check");
        // Reached only for methods 0 to 3; the value is stored even when the extra is null.
        AppPrefs.setGameCenterSyncCheck(this, gameCenterSyncCheck);
        return true;
    }

    /**
     * アカウント引き継ぎ時の対応
     */
    private boolean handleTransferAccount(Intent intent) {
        String transferAccount = intent.getStringExtra("transfer_account");
        // A non-null "transfer_account" value is stored both as the token and as the campaign
        // name, with the medium set to "Upgrade_Game". The return value reports whether this
        // happened, though onCreate ignores it.
        if (transferAccount != null) {
            Log.d("UpgradeRelated", "Intent contains KEY_TRANS_ACCOUNT");

            AppPrefs.setToken(this, transferAccount);
            AppPrefs.setCampaignName(this, transferAccount);
            AppPrefs.setMediumName(this, "Upgrade_Game");
            return true;
        } else {
            return false;
        }
    }
}
