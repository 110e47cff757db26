/*
 * Runs a rewarded-slot web page in a hidden WebView and turns the page's JavaScript callbacks into
 * a suspending reward result. ViewManager builds the WebView in the given container and loads the
 * first URL from UrlRotator. While the activity is resumed, it reloads the next URL whenever no
 * ready signal has come within retryIntervalSeconds. When the page calls JsBridge to say it is
 * ready, rewardReady is set and the reload checks stop. awaitReward then shows the view and
 * suspends until the page's closed call resumes it with COMPLETED_RV or WATCH_RV_NOT_COMPLETED.
 */
package app.belmefen.web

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
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class WebBasedRvManager(private val activity: ComponentActivity) {

    interface RewardListener {
        fun onRewardGranted()
        fun onReady()
        fun onSlotClosed(watched: Boolean)
    }

    enum class RewardResult {
        RV_NOT_READY, COMPLETED_RV, WATCH_RV_NOT_COMPLETED
    }

    var retryIntervalSeconds = 32
    var maxRetries = 30
    var timerEnabled = false
    /**
     * Only JsBridge changes this: the ready call sets it to true and the closed call sets it back
     * to false.
     */
    var rewardReady = false
        private set

    /**
     * Holds the caller suspended in awaitReward from the moment the view is shown until
     * rewardedSlotClosed resumes it and sets it back to null.
     */
    private var rewardContinuation: Continuation<RewardResult>? = null
    private val viewManager = ViewManager()
    private val urlRotator by lazy { UrlRotator() }
    private val retryTimer by lazy { RetryTimer() }
    /**
     * Being a set, adding the same listener twice still gives it one callback per event.
     */
    private val listeners = mutableSetOf<RewardListener>()

    fun addListener(listener: RewardListener) = listeners.add(listener)

    fun destroyWebView() = viewManager.destroyWebView()

    @SuppressLint("SetJavaScriptEnabled")
    fun init(urlList: List<String>, viewGroup: ViewGroup) {
        Log.d("WebBasedRvManager", "init urlList=$urlList")
        urlRotator.setUrls(urlList)
        viewManager.init(viewGroup)
    }

    fun setTimeoutSeconds(seconds: Int) {
        retryTimer.timeoutSeconds = seconds
    }

    suspend fun awaitReward(): RewardResult {
        // Nothing is shown when no ready signal has arrived since the last close, so the caller
        // gets an answer at once.
        if (!rewardReady) return RewardResult.RV_NOT_READY
        return suspendCancellableCoroutine { continuation ->
            rewardContinuation = continuation
            viewManager.showWebView()
        }
    }

    inner class ViewManager {
        private var webView: WebView? = null
        private var container: ViewGroup? = null
        private var lastLoadTime: Long? = null

        @SuppressLint("SetJavaScriptEnabled")
        fun init(viewGroup: ViewGroup) = activity.lifecycleScope.launch {
            // With an empty URL list, no WebView or container is stored and no reload loop starts,
            // so later show, dismiss and destroy calls do nothing.
            val url = urlRotator.nextUrl() ?: return@launch
            webView = WebViewBuilder(viewGroup, JsBridge()).build().apply { loadUrl(url) }
            lastLoadTime = System.currentTimeMillis()

            container = viewGroup
            // repeatOnLifecycle cancels this block when the activity leaves RESUMED and starts it
            // again on the next resume, which resets retryCounter and repeats the initial wait.
            activity.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                var retryCounter = 0
                delay(TimeUnit.SECONDS.toMillis(retryIntervalSeconds.toLong()))
                while (true) {
                    val lastLoad = lastLoadTime
                    // A null load time means the page reported ready, so no reload is due and the
                    // retry budget is restored.
                    if (lastLoad == null) {
                        retryCounter = 0
                    } else {
                        val loadTimeout =
                            System.currentTimeMillis() - lastLoad > TimeUnit.SECONDS.toMillis(
                                retryIntervalSeconds.toLong()
                            )
                        // With the defaults of 32 and 30, a page that never reports ready is
                        // reloaded at most 30 times per resumed period, roughly every 32 s, moving
                        // along the URL list each time.
                        if (loadTimeout && retryCounter < maxRetries) {
                            Log.d("WebBasedRvManager", "check and retry $retryCounter")
                            retryCounter++
                            urlRotator.nextUrl(true)?.also {
                                webView?.loadUrl(it)
                                lastLoadTime = System.currentTimeMillis()
                            }
                        }
                    }
                    delay(TimeUnit.SECONDS.toMillis(retryIntervalSeconds.toLong()))
                }
            }
        }

        fun clearLastLoadTime() {
            lastLoadTime = null
        }

        fun showWebView() = activity.lifecycleScope.launch {
            container?.visibility = View.VISIBLE
            webView?.evaluateJavascript("androidSetUserAgree(true)") { }
        }

        /**
         * Setting lastLoadTime after the reload arms the reload loop again until the reloaded page
         * reports ready.
         */
        fun dismissWebView() = activity.lifecycleScope.launch {
            container?.visibility = View.INVISIBLE
            // If markNow was never called, lastMarkTime is 0, the computed wait is negative, and
            // delay returns at once.
            retryTimer.awaitTimeout()
            webView?.reload()
            lastLoadTime = System.currentTimeMillis()
        }

        fun destroyWebView() = activity.lifecycleScope.launch {
            webView?.also { container?.removeView(it) }
        }
    }

    inner class JsBridge {
        /**
         * Tracks whether the current showing earned the reward; it is cleared after each close.
         */
        private var rewarded = false

        @JavascriptInterface
        fun rewardedSlotReady() {
            Log.d("WebBasedRvManager", "rewardedSlotReady")
            rewardReady = true
            listeners.forEach { it.onReady() }
            viewManager.clearLastLoadTime()
            if (timerEnabled) {
                retryTimer.markNow()
            }
        }

        @JavascriptInterface
        fun rewardedSlotGranted() {
            Log.d("WebBasedRvManager", "rewardedSlotGranted")
            rewarded = true
            listeners.forEach { it.onRewardGranted() }
        }

        @JavascriptInterface
        fun rewardedSlotClosed() {
            Log.d("WebBasedRvManager", "rewardedSlotClosed")
            rewardReady = false
            viewManager.dismissWebView()
            // When there is no pending awaitReward, only the listeners are told about the close.
            rewardContinuation?.resume(
                when (rewarded) {
                    true -> RewardResult.COMPLETED_RV
                    false -> RewardResult.WATCH_RV_NOT_COMPLETED
                }
            )
            rewardContinuation = null
            listeners.forEach { it.onSlotClosed(rewarded) }
            // The flag is reset only after the listeners have received it, so that they see the
            // result of this showing.
            rewarded = false
        }
    }

    class UrlRotator {
        private var urls = listOf<String>()
        private var index = 0

        fun setUrls(list: List<String>) {
            urls = list
            index = 0
        }

        /**
         * The index is wrapped on every call. For example, with urls [a, b, c] and index 2,
         * nextUrl(true) makes the index 3 % 3 = 0 and returns a, while nextUrl() returns the
         * current entry without moving.
         */
        fun nextUrl(advanceIdx: Boolean = false): String? {
            if (urls.isEmpty()) return null
            if (advanceIdx) index++
            index %= urls.size
            return urls[index]
        }
    }

    class RetryTimer {
        var timeoutSeconds = 32
        private var lastMarkTime = 0L

        fun markNow() {
            lastMarkTime = System.currentTimeMillis()
        }

        suspend fun awaitTimeout() {
            // The wait is measured from the last ready mark, not from now. With timeoutSeconds 32
            // and a mark made 10 s ago, this waits 22 s; if the mark is more than 32 s old, it
            // returns immediately.
            delay(lastMarkTime + TimeUnit.SECONDS.toMillis(timeoutSeconds.toLong()) - System.currentTimeMillis())
        }
    }
}
