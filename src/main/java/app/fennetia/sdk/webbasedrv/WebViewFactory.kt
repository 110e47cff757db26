/*
 * Builds the full-screen WebView that hosts the rewarded page and decides where link navigations
 * go. createWebView turns on JavaScript, DOM storage and third-party cookies, registers the
 * JSBridge interface, adds the view to the container and starts loading webUrl. The manager calls
 * it again each time it recreates the view. UrlOverrideClient keeps same-host http(s) links in the
 * WebView, opens other-host http(s) links in WebViewActivity and sends other schemes to the
 * system.
 */
package app.fennetia.sdk.webbasedrv

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.annotation.RequiresApi
import app.fennetia.sdk.ViewUtils
import java.net.URL

internal class WebViewFactory(
    private val container: ViewGroup,
    private val webUrl: String,
    private val jsBridge: WebBasedRvManager.JsBridge
) {
    @SuppressLint("SetJavaScriptEnabled")
    fun createWebView() = WebView(container.context).apply {
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        }
        addJavascriptInterface(jsBridge, "JSBridge")
        settings.apply {
            javaScriptEnabled = true
            blockNetworkLoads = false
            domStorageEnabled = true
            mediaPlaybackRequiresUserGesture = true
        }
        // Remote debugging is a process-wide static switch, enabled here only for debuggable
        // builds.
        if (ViewUtils.isDebuggable(context)) {
            WebView.setWebContentsDebuggingEnabled(true)
        }
        webViewClient = UrlOverrideClient(this)
        // Runs on every creation, so a recreated view also stays hidden until showWebView.
        container.visibility = View.INVISIBLE
        container.addView(this)
        loadUrl(webUrl)
    }

    internal class UrlOverrideClient(private val webView: WebView) : WebViewClient() {
        /**
         * Returns true when the navigation is handled outside this WebView. URIs without a host,
         * such as mailto: or tel: links, return false here and never reach the intent branch
         * below.
         */
        fun handleUrl(uri: Uri): Boolean {
            val host = uri.host
            if (host == null) return false

            val webOriginHost = URL(webView.url).host

            if (uri.scheme.equals("http") || uri.scheme.equals("https")) {
                // The host comparison is exact, so a subdomain of the page's host counts as
                // foreign and opens in WebViewActivity.
                if (webOriginHost != host) {
                    val intent = Intent(webView.context, WebViewActivity::class.java).apply {
                        putExtra("url", uri.toString())
                    }
                    webView.context.startActivity(intent)
                    return true
                }
            } else {
                // Non-web schemes that have a host go to whichever app handles ACTION_VIEW; if no
                // such app exists, a toast is shown and the navigation is still consumed.
                val intent = Intent(Intent.ACTION_VIEW, uri)
                try {
                    webView.context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        webView.context,
                        "Failed to load URL with scheme: ${uri.scheme}",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return true
            }
            return false
        }

        /**
         * Newer platforms call this overload and older ones call the String overload below; both
         * delegate to handleUrl.
         */
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ) = if (request == null) false else handleUrl(request.url)

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?) = if (url == null) false
        else handleUrl(Uri.parse(url))
    }
}
