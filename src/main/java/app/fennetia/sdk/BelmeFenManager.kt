package app.fennetia.sdk

import android.view.ViewGroup
import android.widget.FrameLayout
import app.belmefen.BelmeFenListener
import app.belmefen.RewardedVideoAdManager
import app.fennetia.sdk.combat.QuizWebBasedRvManager
import app.fennetia.sdk.luckywheel.LuckyWheelFragment
import app.fennetia.sdk.quiz.CombatQuestionFragment
import app.fennetia.sdk.quiz.QuizFragment
import app.fennetia.sdk.quiz.SoundQuestionFragment
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.ads.MaxInterstitialAd

/**
 * The ads of the main page: belmefen's rewarded videos (AppLovin MAX units first, then the
 * web-based rewarded video) and a MAX interstitial, with the prices they loaded at (adsData), which
 * QuizAnswerControl sends with each answer.
 */
object BelmeFenManager {

    private const val REWARDED_AD_UNIT_ID = "YOUR_REWARDED_AD_UNIT_ID"
    private const val INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID"

    /** Prices are CPMs: a MAX revenue (dollars per impression) times 1000. */
    class AdsData {
        /**
         * loadedInterstitialPriceSumCpm / loadedInterstitialCount is the mean loaded price. Loads
         * at 2.0 and 4.0 give count 2, sum 6.0 and best 4.0.
         */
        var loadedInterstitialCount = 0
        var loadedInterstitialPriceSumCpm = 0.0
        var loadedInterstitialBestPriceCpm = 0.0
        var loadedRewardedVideoBestPriceCpm = 0.0

        /** One entry per interstitial turn: the best loaded price when it was shown, 0.0 when not. */
        val shownInterstitialCpmList = ArrayList<Double>()

        /** The price of the rewarded video that would show now; 0.0 when none is ready. */
        fun getBestRewardedVideoCpm(): Double = (rewardedVideos?.getLoadedRevenue() ?: 0.0) * 1000

        /**
         * Appends one entry per call and never clears the list; only the new AdsData from init
         * starts an empty one. A shown turn with best 4.0 adds 4.0.
         */
        fun recordInterstitialResult(shown: Boolean) {
            shownInterstitialCpmList.add(if (shown) loadedInterstitialBestPriceCpm else 0.0)
        }

        override fun toString(): String =
            "AdsData(loadedInterstitialCount=$loadedInterstitialCount, loadedInterstitialPriceSumCpm=$loadedInterstitialPriceSumCpm, " +
                "loadedInterstitialBestPriceCpm=$loadedInterstitialBestPriceCpm, loadedRewardedVideoBestPriceCpm=$loadedRewardedVideoBestPriceCpm, " +
                "shownInterstitialCpmList=$shownInterstitialCpmList)"
    }

    /** Counts from the main page's start: init begins a new one with its ads. */
    var adsData = AdsData()
        /**
         * Only init replaces it, so a reference kept from before init still holds the previous
         * counts.
         */
        private set

    private var rewardedVideos: RewardedVideoAdManager? = null
    private var interstitial: MaxInterstitialAd? = null
    /**
     * Set by the web-based video's onReady and cleared by its close and by destroy. It says
     * nothing about the MAX units.
     */
    private var webBasedRvReady = false

    /**
     * Starts loading the ads of the main page; a reward (a MAX video's, or a web-based video
     * closed after its grant) is claimed by the quiz page for MainPageV4Activity.rewardVideoType.
     * The web-based rewarded video gets its own invisible container over the activity's content
     * when an ad URL can be built.
     */
    fun init(activity: MainPageV4Activity) {
        // destroy comes first, because showMainPage calls init on every login; the earlier ads go
        // before new ones load, and the counts restart after.
        destroy()
        adsData = AdsData()
        // Runs the claim on the UI thread, whatever thread the callback came on, because
        // homeFragment works with views.
        fun claim(price: Double, networkName: String) = activity.runOnUiThread {
            activity.homeFragment.claimQuizReward(MainPageV4Activity.rewardVideoType, price.toFloat(), networkName)
        }
        rewardedVideos = RewardedVideoAdManager(activity, listOf(REWARDED_AD_UNIT_ID), object : BelmeFenListener {
            override fun onAdLoaded(maxAd: MaxAd) {
                // Keeps the highest price seen, so a later, cheaper load never lowers it. A
                // revenue of 0.0031 becomes 3.1 CPM.
                adsData.loadedRewardedVideoBestPriceCpm = maxOf(adsData.loadedRewardedVideoBestPriceCpm, maxAd.revenue * 1000)
            }

            // A MAX grant is claimed at the ad's raw revenue in dollars, not at the CPM that
            // adsData keeps.
            override fun onUserRewarded(maxAd: MaxAd, reward: MaxReward) = claim(maxAd.revenue, maxAd.networkName)

            override fun onReady() {
                webBasedRvReady = true
            }

            // A video closed before its grant pays nothing; the lucky wheel that waits for it is given back.
            override fun onSlotClosed(watched: Boolean) {
                // Any close ends readiness, watched or not, until the next onReady.
                webBasedRvReady = false
                // A web-based grant is claimed with price 0.0 and an empty network name.
                if (watched) claim(0.0, "") else activity.runOnUiThread {
                    (activity.supportFragmentManager.findFragmentByTag("LuckyWheelFragment") as? LuckyWheelFragment)
                        ?.setState(LuckyWheelFragment.WheelState.IDLE)
                }
            }

            override fun onRewardGranted() = Unit
            override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) = Unit
            override fun onAdDisplayed(maxAd: MaxAd) = Unit
            override fun onAdHidden(maxAd: MaxAd) = Unit
            override fun onAdClicked(maxAd: MaxAd) = Unit
            override fun onAdDisplayFailed(maxAd: MaxAd?, error: MaxError?) = Unit
            override fun onRewardedVideoStarted(maxAd: MaxAd) = Unit
            override fun onRewardedVideoCompleted(maxAd: MaxAd) = Unit
        })
        // With no URL there is no container and no web-based video for this init.
        QuizWebBasedRvManager.AdUnitResolver(activity).buildUrl()?.let { url ->
            val container = FrameLayout(activity)
            activity.addContentView(container, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            rewardedVideos?.showWebAd(listOf(url), container, false, 32, 30, 32)
        }
        interstitial = MaxInterstitialAd(INTERSTITIAL_AD_UNIT_ID, activity).also { ad ->
            ad.setListener(object : MaxAdListener {
                override fun onAdLoaded(maxAd: MaxAd) {
                    val cpm = maxAd.revenue * 1000
                    // The count and the sum move together, so their ratio stays the mean price.
                    adsData.loadedInterstitialCount++
                    adsData.loadedInterstitialPriceSumCpm += cpm
                    adsData.loadedInterstitialBestPriceCpm = maxOf(adsData.loadedInterstitialBestPriceCpm, cpm)
                }

                // The page that showed the interstitial goes on from its close, with the ad's price.
                override fun onAdHidden(maxAd: MaxAd) {
                    val price = (maxAd.revenue * 1000).toFloat()
                    // Only these three pages are told. On any other page the close has no effect
                    // on the page.
                    when (val page = activity.currentFragment) {
                        is QuizFragment -> page.onInterstitialDismissed(price)
                        is CombatQuestionFragment -> page.onInterstitialDismissed(price)
                        is SoundQuestionFragment -> page.onInterstitialDismissed(price)
                    }
                    // Reloads after each close, so a later turn can find an interstitial ready.
                    ad.loadAd()
                }

                override fun onAdLoadFailed(adUnitId: String?, error: MaxError?) = Unit
                override fun onAdDisplayed(maxAd: MaxAd) = Unit
                override fun onAdClicked(maxAd: MaxAd) = Unit

                // An interstitial that could not show lets the page go on with no price.
                override fun onAdDisplayFailed(maxAd: MaxAd?, error: MaxError?) {
                    // Same three pages as onAdHidden, but with price 0f.
                    when (val page = activity.currentFragment) {
                        is QuizFragment -> page.onInterstitialDismissed(0f)
                        is CombatQuestionFragment -> page.onInterstitialDismissed(0f)
                        is SoundQuestionFragment -> page.onInterstitialDismissed(0f)
                    }
                    ad.loadAd()
                }
            })
            // The first load; every later load follows a close or a failed display.
            ad.loadAd()
        }
    }

    /**
     * Before any init, this only clears the flag.
     */
    fun destroy() {
        rewardedVideos?.destroy()
        rewardedVideos = null
        interstitial?.destroy()
        interstitial = null
        webBasedRvReady = false
    }

    /** A rewarded video (MAX or web-based) is ready to show. */
    fun isAdReady(): Boolean = rewardedVideos?.isAnyReady() == true

    fun isWebBasedRvReady(): Boolean = webBasedRvReady

    /** Shows the ready rewarded video; its reward is claimed as init says. */
    fun showRewardedVideo() {
        // Does nothing before init. watchRewardedVideo checks isAdReady before calling this.
        rewardedVideos?.show()
    }

    /** Shows the interstitial when one is loaded; false when nothing was shown. */
    fun showInterstitial(): Boolean {
        // Returns false before init or while nothing is loaded; no onInterstitialDismissed then
        // comes from here.
        val ad = interstitial ?: return false
        if (!ad.isReady) return false
        ad.showAd()
        return true
    }
}
