/*
 * Manages a set of AppLovin MAX rewarded ads, one per non-empty ad unit id, plus an optional
 * web-based fallback. Construction builds an AdUnit for each id, attaches a listener that forwards
 * every callback to the optional BelmeFenListener, and starts loading all units at once. Failed
 * loads are retried on each unit's MainScope with growing delays. Hidden or failed-to-display ads
 * are reloaded right away, so a unit refills after each use. show() plays the first ready unit in
 * list order; otherwise, when the activity is a ComponentActivity, it awaits the web ad's reward.
 * destroy() cancels every retry scope and releases the ads and the web view.
 */
package app.belmefen

import android.app.Activity
import android.app.ActivityManager
import android.util.Log
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import app.belmefen.web.WebBasedRvManager
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.math.pow
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class RewardedVideoAdManager(private val activity : Activity,
                                      adUnitIds: List<String>,
                                      private val listener: BelmeFenListener?)
{
    /**
     * Per-unit state: attempts counts consecutive load failures and is reset to 0 on a successful
     * load, and revenue holds the value reported by the last loaded ad.
     */
    class AdUnit {
        var attempts = 0.0
        var adUnitId : String? = null
        var ad : MaxRewardedAd? = null
        var revenue = 0.0

        /**
         * Each unit has its own main-thread scope, so destroy() can cancel that unit's pending
         * retries. retryDelay is the fixed 20 s polling interval used while the app is in the
         * background.
         */
        val scope = MainScope()
        val retryDelay = 20000L

        /**
         * False while no ad is attached, because a null ad gives null rather than true.
         */
        fun isReady() = ad?.isReady == true
        fun loadAd() = ad?.loadAd()
        fun showAd() = ad?.showAd()
    }

    private val adUnits = ArrayList<AdUnit>()

    private var webAd : WebBasedRvManager? = null

    fun destroy() {
        adUnits.forEach {
            it.scope.cancel()
            it.ad?.destroy()
        }
        webAd?.destroyWebView()
        webAd = null
    }

    /**
     * Looks at the same unit show() would pick, the first ready one in list order, and returns 0.0
     * when none is ready. Web ad readiness is not considered.
     */
    fun getLoadedRevenue() : Double {
        return adUnits.firstOrNull { it.isReady() }?.revenue ?: 0.0
    }

    private fun loadAdUnits(adUnitIds: List<String>) {
        adUnitIds.forEach { adUnitId ->
            if (adUnitId == "")
                return@forEach

            val adUnit = AdUnit().also {
                it.adUnitId = adUnitId
            }

            // The listener is set here, before loadAds() in init starts any load.
            val rewardedAd = MaxRewardedAd.getInstance(adUnit.adUnitId, activity).also { mrvad->
                mrvad.setListener(object: MaxRewardedAdListener {
                    override fun onAdClicked(maxAd: MaxAd) {
                        listener?.onAdClicked(maxAd)
                    }

                    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
                        // Reloading after a display failure lets the unit become ready again.
                        mrvad.loadAd()
                        listener?.onAdDisplayFailed(ad, error)
                    }

                    override fun onAdDisplayed(maxAd: MaxAd) {
                        listener?.onAdDisplayed(maxAd)
                    }

                    override fun onAdHidden(maxAd: MaxAd) {
                        Log.d("BelmeFenLog", "Rewarded Hidden => AdUnit: ${maxAd.adUnitId}")
                        // A shown ad is used up, and reloading here refills the unit for the next
                        // show().
                        mrvad.loadAd()
                        listener?.onAdHidden(maxAd)
                    }

                    override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) {
                        // Exponential backoff: 5 s * 2^attempts, with the exponent capped at 4
                        val retryDelay = 5 * TimeUnit.SECONDS.toMillis(2.0.pow(min(4.0, adUnit.attempts)).toLong())
                        // Worked values: attempts 0, 1, 2, 3, 4, 5 give delays of 5, 10, 20, 40,
                        // 80 and 80 s. The counter is incremented after the delay is computed, so
                        // the first retry waits 5 s.
                        adUnit.attempts++
                        Log.d("BelmeFenLog", "Rewarded Load Failed => AdUnit $adUnitId, $error next retry time $retryDelay ms")

                        adUnit.scope.launch {
                            delay(retryDelay)
                            // After the backoff, the retry waits in 20 s steps while the process
                            // is neither foreground nor visible, so no load is issued in the
                            // background. Cancelling the scope in destroy() ends this loop.
                            while (!isAppInForeground()) {
                                Log.d("BelmeFenLog", "Rewarded Load Failed => App in background, AdUnit ${adUnit.adUnitId} next retry time ${adUnit.retryDelay} ms")
                                delay(adUnit.retryDelay)
                            }

                            mrvad.loadAd()
                        }
                        listener?.onAdLoadFailed(adUnitId, error)
                    }

                    override fun onAdLoaded(maxAd: MaxAd) {
                        Log.d(
                            "BelmeFenLog",
                            "Rewarded Loaded => AdUnit: ${maxAd.adUnitId}, Network: ${maxAd.networkName}, Placement: ${maxAd.networkPlacement}, CPM: ${String.format("%.3f", 1000 * maxAd.revenue)}"
                        )
                        // A success resets the backoff, so the next failure starts again at 5 s.
                        adUnit.attempts = 0.0
                        adUnit.revenue = maxAd.revenue
                        listener?.onAdLoaded(maxAd)
                    }

                    override fun onRewardedVideoCompleted(maxAd: MaxAd) {
                        Log.d("BelmeFenLog", "Rewarded Completed => AdUnit: ${maxAd.adUnitId}")
                        listener?.onRewardedVideoCompleted(maxAd)
                    }

                    override fun onRewardedVideoStarted(maxAd: MaxAd) {
                        listener?.onRewardedVideoStarted(maxAd)
                    }

                    override fun onUserRewarded(maxAd: MaxAd, reward: MaxReward) {
                        listener?.onUserRewarded(maxAd, reward)
                    }

                })
            }

            adUnit.ad = rewardedAd
            this.adUnits.add(adUnit)
        }
    }

    /**
     * Fills a RunningAppProcessInfo for this process through getMyMemoryState. Only
     * IMPORTANCE_FOREGROUND and IMPORTANCE_VISIBLE count as foreground.
     */
    private fun isAppInForeground(): Boolean {
        val myProcess = ActivityManager.RunningAppProcessInfo()
        ActivityManager.getMyMemoryState(myProcess)
        val importance = myProcess.importance
        return listOf(
            ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND,
            ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
        ).contains(importance)
    }

    /**
     * This block runs after the property initialisers above, so adUnits exists before units are
     * created and loaded.
     */
    init {
        loadAdUnits(adUnitIds)
        loadAds()
    }

    private fun loadAds() {
        adUnits.forEach {
            it.loadAd()
        }
    }

    /**
     * Requires a ComponentActivity, whose lifecycleScope show() uses; otherwise it logs and
     * returns without creating a web ad. The settings are applied before init(urlList, viewGroup).
     */
    fun showWebAd(urlList : List<String>, viewGroup: ViewGroup, timerEnabled: Boolean, retryIntervalSeconds: Int, maxRetries: Int, timeoutSeconds: Int) {
        val act = activity as? ComponentActivity
        if (act == null) {
            Log.d("BelmeFenLog", "Cannot init Web Based RV. Activity should be ComponentActivity")
            return
        }

        WebBasedRvManager(act).also {
            it.timerEnabled = timerEnabled
            it.retryIntervalSeconds = retryIntervalSeconds
            it.maxRetries = maxRetries
            it.setTimeoutSeconds(timeoutSeconds)

            it.init(urlList, viewGroup)
            if (listener != null)
                it.addListener(listener)

            webAd = it
        }
    }

    /**
     * True if any MAX unit is ready or the web ad reports a ready reward.
     */
    fun isAnyReady() : Boolean {
        return adUnits.any { it.isReady() } || webAd?.rewardReady == true
    }

    /**
     * MAX units are tried first, in list order. The web ad is used only when none is ready, and
     * awaitReward runs in the activity's lifecycleScope, so it is cancelled when that lifecycle is
     * destroyed. If there is no web ad, nothing is shown.
     */
    fun show() {
        val adUnit = adUnits.firstOrNull { it.isReady() }
        if (adUnit != null) {
            adUnit.showAd()
        }
        else {
            val act = activity as? ComponentActivity
            if (act != null) {
                act.lifecycleScope.launch {
                    webAd?.awaitReward()
                }
            }
        }
    }

}
