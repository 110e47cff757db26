/*
 * Drives a rewarded-video slot hosted in a WebView. init builds the WebView inside the given
 * container and starts a watchdog that reloads the page until the page reports it is ready.
 * requestReward reveals the container and suspends until the page reports that the slot closed.
 * The page calls back through JsBridge, which sets slotReady, records whether a reward was granted
 * and resumes the pending continuation. ViewManager owns the WebView, its reload counter and
 * lastReloadTime, and the watchdog, reloadWebView and the bridge all read or change them; init
 * must run before slotReady can ever become true.
 */
package app.fennetia.sdk.webbasedrv

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class WebBasedRvManager(private val activity: ComponentActivity) {
    /**
     * Number of plain reload() calls in a row before reloadWebView recreates the view: with 2, the
     * first and second calls reload and the third removes the WebView, builds a new one and resets
     * the count to 0.
     */
    var maxWebViewReloads = 2
    /**
     * Seconds between watchdog checks, and also how old lastReloadTime must be before a check
     * triggers a reload.
     */
    var timeoutSeconds = 32
    /**
     * Cap on watchdog reloads; the counter restarts when the lifecycle re-enters RESUMED or when a
     * check finds lastReloadTime cleared by a readiness report.
     */
    var maxRetries = 30
    /**
     * When false, RefreshTimer is never stamped, so dismissal reloads without waiting.
     */
    var useRefreshInterval = false

    private val viewManager = ViewManager()
    private val refreshTimer by lazy { RefreshTimer() }
    var slotReady = false
        private set
    private var rewardContinuation: CancellableContinuation<RewardResult>? = null

    enum class RewardResult {
        RV_NOT_READY, COMPLETED_RV, WATCH_RV_NOT_COMPLETED
    }

    fun init(url: String, viewGroup: ViewGroup) {
        Log.d(TAG, "init url=$url")
        viewManager.initWebView(url, viewGroup)
    }

    /**
     * The stored continuation is resumed only by JsBridge.rewardedSlotClosed, so this call stays
     * suspended until the page reports the close.
     */
    suspend fun requestReward(): RewardResult = if (slotReady) {
        suspendCancellableCoroutine { continuation ->
            rewardContinuation = continuation
            viewManager.showWebView()
        }
    } else {
        RewardResult.RV_NOT_READY
    }

    private inner class ViewManager {
        private var container: ViewGroup? = null
        private var webView: WebView? = null
        private var webViewHolder: WebViewFactory? = null
        private var reloadCount = 0
        private var lastReloadTime: Long? = null

        fun showWebView() = activity.lifecycleScope.launch {
            container?.visibility = View.VISIBLE
            // Calls the page function androidSetUserAgree and ignores its result.
            webView?.evaluateJavascript("androidSetUserAgree(true)") {
                // NOP
            }
        }

        fun dismissWebView() = activity.lifecycleScope.launch {
            container?.visibility = View.INVISIBLE
            // Waits out the 32 s delay counted from the last readiness report; if that time has
            // already passed, or markRefreshed was never called, the computed value is not
            // positive and delay returns at once.
            refreshTimer.awaitRefreshDelay()
            reloadWebView()
        }

        @SuppressLint("SetJavaScriptEnabled")
        fun initWebView(url: String, viewGroup: ViewGroup) =
            activity.lifecycleScope.launch {
                webViewHolder = WebViewFactory(viewGroup, url, JsBridge())
                webView = webViewHolder?.createWebView()
                this@ViewManager.container = viewGroup
                lastReloadTime = System.currentTimeMillis()
                // The block is cancelled when the activity leaves RESUMED and starts over on
                // return, with retryCount back at zero and a full initial wait.
                activity.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                    var retryCount = 0
                    delay(TimeUnit.SECONDS.toMillis(timeoutSeconds.toLong()))
                    while (true) {
                        lastReloadTime?.let { time ->
                            val now = System.currentTimeMillis()
                            val threshold = TimeUnit.SECONDS.toMillis(timeoutSeconds.toLong())
                            // Example with timeoutSeconds 32: a load stamped 40 s ago gives 40000
                            // > 32000 and reloads while retryCount < maxRetries, whereas a cleared
                            // stamp means the page is ready and nothing reloads.
                            if (now - time > threshold && retryCount < maxRetries) {
                                Log.d(TAG, "check and retry $retryCount")
                                retryCount++
                                reloadWebView()
                            }
                        } ?: run {
                            retryCount = 0
                        }
                        delay(TimeUnit.SECONDS.toMillis(timeoutSeconds.toLong()))
                    }
                }
            }

        /**
         * Has no effect when no WebView exists. Either branch restamps lastReloadTime, so the
         * watchdog waits another full timeout before retrying.
         */
        fun reloadWebView() {
            webView?.let {
                if (reloadCount < maxWebViewReloads) {
                    reloadCount++
                    webView?.reload()
                    Log.d(TAG, "webView reload, $reloadCount")
                } else {
                    Log.d(TAG, "webView recreate")
                    reloadCount = 0
                    container?.removeView(webView)
                    webView = webViewHolder?.createWebView()
                }
                lastReloadTime = System.currentTimeMillis()
            }
        }

        /**
         * A null stamp is the watchdog's signal that the page is ready.
         */
        fun resetLastReloadTime() {
            lastReloadTime = null
        }
    }

    internal inner class JsBridge {
        private var completedRv = false

        @JavascriptInterface
        fun rewardedSlotReady() {
            Log.d(TAG, "rewardedSlotReady, useRefreshInterval=$useRefreshInterval")
            if (useRefreshInterval) {
                refreshTimer.markRefreshed()
            }
            slotReady = true
            viewManager.resetLastReloadTime()
        }

        @JavascriptInterface
        fun rewardedSlotClosed() {
            Log.d(TAG, "rewardedSlotClosed, completedRv=$completedRv")
            // dismissWebView only launches a coroutine, so the hide and the later reload run after
            // this method has continued.
            viewManager.dismissWebView()
            slotReady = false
            if (completedRv) {
                rewardContinuation?.resume(RewardResult.COMPLETED_RV)
            } else if (!completedRv) {
                rewardContinuation?.resume(RewardResult.WATCH_RV_NOT_COMPLETED)
            }
            // Resetting here prepares the bridge for the next reward; a close with no pending
            // request resumes nothing.
            rewardContinuation = null
            completedRv = false
        }

        @JavascriptInterface
        fun rewardedSlotGranted() {
            Log.d(TAG, "rewardedSlotGranted")
            // Only recorded here; the result reaches the caller when the slot closes.
            completedRv = true
        }
    }

    internal class RefreshTimer {
        /**
         * Fixed at 32 s, independent of timeoutSeconds.
         */
        private val delayMillis = TimeUnit.SECONDS.toMillis(32)
        private var lastRefreshTime = 0L

        fun markRefreshed() {
            lastRefreshTime = System.currentTimeMillis()
        }

        suspend fun awaitRefreshDelay() {
            val nextRefreshTime = lastRefreshTime + delayMillis - System.currentTimeMillis()
            delay(nextRefreshTime)
        }
    }

    companion object {
        private const val TAG = "MyWebBasedRvManager"
    }
}
