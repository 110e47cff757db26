/*
 * Creates a full-size WebView with JavaScript and DOM storage turned on and exposes the given
 * JsBridge to page scripts under the name "JSBridge". It then adds the WebView to the container,
 * which stays invisible until ViewManager shows it. Its WebViewClient keeps http and https
 * navigation to the current page's host inside the WebView. It opens other hosts in a Custom Tab
 * and sends other schemes to any activity that can handle them. Both shouldOverrideUrlLoading
 * overloads go through handleUrl, so old and new Android versions follow the same rules.
 */
package app.belmefen.web

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.browser.customtabs.CustomTabsIntent
import java.net.URL

class WebViewBuilder(private val container: ViewGroup, private val jsBridge: WebBasedRvManager.JsBridge) {

    @SuppressLint("SetJavaScriptEnabled")
    fun build(): WebView {
        return WebView(container.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            addJavascriptInterface(jsBridge, "JSBridge")
            settings.also {
                it.javaScriptEnabled = true
                it.blockNetworkLoads = false
                it.domStorageEnabled = true
            }
            webViewClient = object : WebViewClient() {
                // url and context are those of the WebView being built
                fun handleUrl(uri: Uri): Boolean {
                    // This check runs before the scheme check, so a URI with no host is always
                    // left for the WebView to load, whatever its scheme is.
                    val newHost = uri.host ?: return false

                    // The host of the page now loaded in this WebView is what a link's host is
                    // compared against.
                    val pageHost = URL(url).host

                    // The scheme is compared by exact string equality against lowercase "http" and
                    // "https".
                    if (!uri.scheme.equals("http") && !uri.scheme.equals("https")) {
                        val i = Intent(Intent.ACTION_VIEW, uri)
                        try {
                            // Even if no activity can handle the URI and only a toast is shown,
                            // true is returned, so the WebView never tries to load it.
                            context.startActivity(i)
                        } catch (e: ActivityNotFoundException) {
                            Toast.makeText(
                                context,
                                "Failed to load URL with scheme: ${uri.scheme}",
                                Toast.LENGTH_SHORT
                            ).show()
                        }

                        return true
                    }


                    // Hosts must match exactly. For example, a link from a.example.com to
                    // b.example.com has a different host, so it opens in a Custom Tab and the
                    // WebView stays on its page.
                    return when (pageHost == newHost) {
                        true -> {
                            // allow not to override url if host of the current address is the same with hostname
                            false
                        }
                        false -> {
                            val builder = CustomTabsIntent.Builder()
                            builder.build().launchUrl(context, uri)
                            true
                        }
                    }
                }

                @RequiresApi
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    request: WebResourceRequest?
                ): Boolean {
                    return request?.url?.let { handleUrl(it) } ?: false
                }

                @Suppress("OVERRIDE_DEPRECATION")
                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    url: String?
                ): Boolean {
                    return url?.let {
                        handleUrl(Uri.parse(url))
                    } ?: false
                }
            }
        }.also {
            // The container is hidden here; ViewManager.showWebView later makes it visible again.
            container.visibility = View.INVISIBLE
            container.addView(it)
        }
    }

}
