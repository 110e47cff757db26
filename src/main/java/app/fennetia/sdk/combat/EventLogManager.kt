/*
 * Sends named analytics events with a Bundle of parameters to Firebase Analytics and the Facebook
 * app events logger, through one private helper, logEvent. Each public method fixes an event name,
 * fills any parameters, and then calls logEvent. The result methods all use the key from ResultKey
 * and store an enum constant's name as the value.
 */
package app.fennetia.sdk.combat

import android.content.Context
import android.os.Bundle
import android.util.Log
import app.fennetia.sdk.webbasedrv.WebBasedRvManager.RewardResult
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.analytics.FirebaseAnalytics

object EventLogManager {

    /**
     * The default empty Bundle means events without parameters are still sent with a bundle.
     */
    private fun logEvent(context: Context?, eventName: String, bundle: Bundle = Bundle()) {
        // 如果沒有context的話，就不會記錄了好了
        if(context == null) {
            return
        }

        // Firebase gets the event first, then a new Facebook logger is created on each call.
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle)
        AppEventsLogger.newLogger(context).logEvent(eventName, bundle)

        Log.d("EventLogManager", "log event $eventName, bundle = $bundle")
    }

    fun logLuckyWheelButtonClick(context: Context) = logEvent(context, "click_lucky_wheel_button")

    fun logLuckyWheelSpin(context: Context) = logEvent(context, "click_lucky_wheel_spin")

    fun logPrivacyPolicyClick(context: Context) = logEvent(context, "click_privacy_policy")


    /**
     * 對話框結果
     *
     * @param dialogTag 對話框
     * @param dialogResult 對話框結果
     */
    fun logDialogResult(context: Context, dialogTag: String, dialogResult: String) {
        // The event name comes from the tag: a tag of "rate_dialog" is logged as
        // "rate_dialog_result", with the choice under "dialog_result".
        val eventName = dialogTag + "_result"
        val bundle = Bundle()
        bundle.putString("dialog_result", dialogResult)
        logEvent(context, eventName, bundle)
    }

    fun logFiveStarsDismiss(context: Context, stars: Int) {
        val bundle = Bundle()
        bundle.putInt("stars", stars)
        logEvent(context, "dialog_five_stars_dismiss", bundle)
    }

    fun logGcPromoteShow(context: Context) = logEvent(context, "dialog_gc_promote_show")

    /**
     * 顯示插頁廣告的事件
     */
    fun logInterstitialShown(context: Context, adUnitId: String, revenueCpm: Double, networkName: String) {
        // The same bundle backs both events below, so both carry these three parameters.
        val bundle = Bundle()
        bundle.putString("ad_unit_id", adUnitId)
        bundle.putDouble("revenue_cpm", revenueCpm)
        bundle.putString("networkName", networkName)

        logEvent(context, "uac_show_interstitial", bundle)
        logEvent(context, "view_interstitial", bundle)
    }


    // uac_show_interstitial (custom)

    // [EVENT parameters]
    // ad_unit_id (String)	The string ad unit ID for this impression.
    // revenue_cpm（Double）



    //region [WebView]

    fun logShowPlayOtherGames(context: Context) = logEvent(context,"show_play_other_games_dialog")
    fun logShowInstallOtherGames(context: Context) = logEvent(context,"show_install_other_games_dialog")
    fun logShowLuckyWheel(context: Context) = logEvent(context,"show_lucky_wheel")

    fun logPlayOtherGamesResult(context: Context, result: DialogChoice) {
        val bundle = Bundle()
        // ResultKey.RESULT.name gives the key "RESULT", and result.name gives the value; for
        // example, DialogChoice.YES is stored as "YES".
        bundle.putString(ResultKey.RESULT.name, result.name)
        logEvent(context,"play_other_games_dialog_result", bundle)
    }

    fun logInstallOtherGamesResult(context: Context, result: DialogChoice) {
        val bundle = Bundle()
        bundle.putString(ResultKey.RESULT.name, result.name)
        logEvent(context,"install_other_games_dialog_result", bundle)
    }

    fun logWebBasedRvResult(context: Context, result: RewardResult) {
        val bundle = Bundle()
        // This uses the same key as the dialog results, with the RewardResult constant's name as
        // the value.
        bundle.putString(ResultKey.RESULT.name, result.name)
        logEvent(context,"web_based_rv_result", bundle)
    }

    // Event結果的key
    enum class ResultKey {
        /**
         * Renaming this constant changes the parameter key in every result event.
         */
        RESULT;
    }

    /**
     * Analytics receives these constant names, so renaming one changes the logged value.
     */
    enum class DialogChoice {
        YES, NO, CANCEL;
    }


    //endregion
}
