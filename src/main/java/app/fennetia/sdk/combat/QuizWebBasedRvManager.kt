/*
 * Decides whether the quiz may continue by gating it behind a web-based rewarded video or a timed
 * wait. loadRvAd builds the ad page URL through AdUnitResolver, applies remote config limits to
 * the shared WebBasedRvManager and initialises it in the activity's container. watchRvAndProceed
 * combines that manager's slot readiness with a BlockTimer whose state lasts between calls. It
 * then shows the skip-wait dialog and maps the outcome to a WatchRvResult.
 */
package app.fennetia.sdk.combat

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import app.fennetia.sdk.isAppInstalled
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.dialog.GameDialog
import app.fennetia.sdk.dialog.GameDialogFactory
import app.fennetia.sdk.webbasedrv.WebBasedRvManager

class QuizWebBasedRvManager(private val activity: MainPageV4Activity) {

    private val webRvManager: WebBasedRvManager = WebBasedRvManager(activity)
    /**
     * Shared across watchRvAndProceed calls, so an unfinished wait resumes with its remaining time
     * instead of restarting.
     */
    private val blockStatus = BlockTimer()

    fun loadRvAd(): Boolean {
        // Returns false before touching webRvManager when the resolver yields no URL.
        val adUnitUrl = AdUnitResolver(activity).buildUrl() ?: return false

        val webRvContainer = activity.findViewById<ViewGroup>(ViewIds.webBasedRvContainer)
        val useRefresh = AppPrefs.getWebBasedRvGroup(activity) == 2
        // The refresh interval is turned on only for group 2; any other group value turns it off.
        webRvManager.useRefreshInterval = useRefresh

        webRvManager.maxWebViewReloads =
            AppPrefs.getRemoteConfigIntWithDefault(
                activity, "web_based_rv_max_reload_times", 2
            )
        // The fallback loading timeout is 5 seconds in debuggable builds and 32 otherwise.
        val defaultSec = if (ViewUtils.isDebuggable(activity)) 5 else 32
        webRvManager.timeoutSeconds =
            AppPrefs.getRemoteConfigIntWithDefault(
                activity, "web_based_rv_loading_timeout_sec", defaultSec
            )
        webRvManager.maxRetries =
            AppPrefs.getRemoteConfigIntWithDefault(
                activity, "web_based_rv_loading_max_retry_count", 30
            )
        // init is called last, after every limit above has been assigned.
        webRvManager.init(adUnitUrl, webRvContainer)
        return true
    }

    // 1 when the web-based RV slot is ready, 0 otherwise
    fun getRvReadyState(): Int =
        if (webRvManager.slotReady) 1 else 0

    suspend fun watchRvAndProceed(): WatchRvResult {
        Log.d(
            "QuizWebBasedRvManager",
            "watchRvAndProceed, isRvReady=${webRvManager.slotReady}, blockStatus=${blockStatus.status}"
        )

        // An expired block is cleared and lets the player through without a dialog.
        if (blockStatus.status == BlockStatus.UNLOCKED.value) {
            blockStatus.reset()
            return WatchRvResult.WAIT_TIMEOUT_ALLOWED
        }

        // With no ready slot and no block in progress the player is let through; if a block is
        // already running, the dialog is still shown even though the slot is not ready.
        if (!webRvManager.slotReady && blockStatus.status == BlockStatus.NONE.value) {
            return WatchRvResult.NO_RV_READY
        }

        // Starts a fresh block or returns the running block's remaining milliseconds, e.g. 60000
        // on the first call and 30000 thirty seconds later.
        val blockDuration = blockStatus.startBlock()
        val dialog = GameDialogFactory.createSkipWaitDialog(activity, blockDuration)
        val dialogResult = dialog.showAndAwait()

        if (dialogResult == GameDialog.Result.POSITIVE.getValue()) {
            val rewardResult = webRvManager.requestReward()
            EventLogManager.logWebBasedRvResult(activity, rewardResult)
            return when (rewardResult) {
                WebBasedRvManager.RewardResult.COMPLETED_RV -> {
                    blockStatus.reset()
                    WatchRvResult.WATCH_RV_ALLOWED
                }
                // The block is kept, so the next call shows the dialog again with the time left.
                WebBasedRvManager.RewardResult.RV_NOT_READY,
                WebBasedRvManager.RewardResult.WATCH_RV_NOT_COMPLETED -> WatchRvResult.BLOCKED
            }
        } else if (dialogResult == GameDialog.Result.CUSTOM.getValue()) {
            // The custom dialog result ends the block the same way an expired timer does.
            blockStatus.reset()
            return WatchRvResult.WAIT_TIMEOUT_ALLOWED
        } else {
            // Any other dialog result keeps the block running.
            return WatchRvResult.BLOCKED
        }
    }

    /**
     * allowed is false only for BLOCKED; every other outcome lets the caller proceed.
     */
    enum class WatchRvResult(val allowed: Boolean) {
        NO_RV_READY(true),
        WATCH_RV_ALLOWED(true),
        WAIT_TIMEOUT_ALLOWED(true),
        BLOCKED(false)
    }

    enum class BlockStatus(val value: Int) {
        NONE(0),
        BLOCK(1),
        UNLOCKED(2)
    }

    // Tracks the waiting period before the player may continue without watching an RV
    inner class BlockTimer {
        /**
         * Read once when the owning manager is built; it is in milliseconds because it is added to
         * currentTimeMillis.
         */
        private val blockDuration = AppPrefs.getRemoteConfigIntWithDefault(
            activity, "block_time_web_based_rv_continue_questions", 60000
        ).toLong()

        private var blockUntilTimestamp: Long = 0L
        private var thisStatus: Int = BlockStatus.NONE.value

        /**
         * UNLOCKED is derived on read once the deadline passes; thisStatus itself stays BLOCK
         * until reset.
         */
        val status: Int
            get() {
                if (thisStatus == BlockStatus.BLOCK.value && blockUntilTimestamp < System.currentTimeMillis()) {
                    return BlockStatus.UNLOCKED.value
                }
                return thisStatus
            }

        fun reset() {
            thisStatus = BlockStatus.NONE.value
            blockUntilTimestamp = 0L
        }

        fun startBlock(): Long {
            if (status == BlockStatus.NONE.value) {
                thisStatus = BlockStatus.BLOCK.value
                blockUntilTimestamp = System.currentTimeMillis() + blockDuration
                return blockDuration
            } else {
                // Any state other than NONE keeps the existing deadline; the remaining time is
                // clamped so an elapsed deadline reports 0.
                val remaining = blockUntilTimestamp - System.currentTimeMillis()
                return remaining.coerceAtLeast(0L)
            }
        }
    }

    /**
     * Produces the ad page URL, or null when this device or build may not show the video.
     */
    class AdUnitResolver(private val context: Context) {

        private val webUrl: String = AppPrefs.getWebBasedRvContinueUrl(context)

        private val canShowRv: Boolean
            get() {
                // Debuggable builds skip every other check.
                if (ViewUtils.isDebuggable(context)) return true
                if (!AppPrefs.isAnyQuizApp(context)) return false
                if (!AppPrefs.isRemoteShowingAds(context)) return false
                // Also suppressed when one particular package is installed on the device.
                if (context.isAppInstalled("spin.coin.game")) return false
                return true
            }

        private fun resolveAdUnit(): String? {
            if (!canShowRv) return null

            // Debuggable builds use a fixed unit string; other builds read the stored ad unit id.
            return if (ViewUtils.isDebuggable(context)) {
                "/YOUR_NETWORK_CODE/YOUR_AD_UNIT"
            } else {
                AppPrefs.getWebBasedRvAdUnitId(context)
            }
        }

        fun buildUrl(): String? {
            val adUnit = resolveAdUnit() ?: return null
            // The ad unit is appended to the stored web URL as the adUnit query parameter.
            return "$webUrl?adUnit=$adUnit"
        }
    }
}
