package app.fennetia.sdk.quiz

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import app.fennetia.sdk.LayoutRes
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils

import java.net.URISyntaxException
import java.util.Locale

class GemStoreFragment : Fragment() {
    /**
     * It starts empty, so the first non-empty store address always triggers a load.
     */
    private var currentUrl = ""

    private fun setupWebView() {
        val webView = requireView().findViewById<WebView>(ViewIds.gemStoreWebView)
        // With LOAD_NO_CACHE, every load goes to the network rather than a stored copy.
        webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE
        webView?.settings?.javaScriptEnabled = true
        webView?.webViewClient = object: WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                this@GemStoreFragment.view?.findViewById<ProgressBar>(ViewIds.gemStoreProgressBar)?.visibility = View.GONE
            }

            override fun onPageStarted(
                view: WebView,
                url: String,
                favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)
                this@GemStoreFragment.view?.findViewById<ProgressBar>(ViewIds.gemStoreProgressBar)?.visibility = View.VISIBLE
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                val context = webView.context ?: return true

                // Lowercasing with Locale.ROOT makes the scheme match case-insensitively on any
                // device locale.
                if (url.toLowerCase(Locale.ROOT).startsWith("market://")) {
                    try {
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        if (intent.resolveActivity(context.packageManager) != null) {
                            context.startActivity(intent)
                            return true
                        }
                        val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                        if (fallbackUrl != null) {
                            this@GemStoreFragment.view?.findViewById<WebView>(ViewIds.gemStoreWebView)?.loadUrl(fallbackUrl)
                            return true
                        }
                        val marketIntent = Intent(Intent.ACTION_VIEW)
                                .setData(Uri.parse("market://details?id=" + intent.getPackage()))
                        if (marketIntent.resolveActivity(context.packageManager) != null) {
                            context.startActivity(marketIntent)
                            return true
                        }
                    } catch (e: URISyntaxException) {
                        e.printStackTrace()
                    }
                    // This is reached when no app resolves the link or it fails to parse. The link
                    // is then dropped.
                    return true
                }
                return false
            }
        }
        loadUrlIfChanged()
    }

    private fun getStoreUrl(): String {
        // The result is empty while the fragment is detached, and an empty address is never
        // loaded.
        val activity: FragmentActivity = activity ?: return ""
        return if (ViewUtils.isTablet(activity)) {
            AppPrefs.getGemsStoreEquipments(activity)
        } else {
            AppPrefs.getGemsStoreEquipments(activity)
        }
    }

    private fun loadUrlIfChanged() {
        // The stored address is compared with a fresh AppPrefs value, so a changed address is
        // picked up on the next call.
        if (currentUrl == getStoreUrl()) {
            return
        }

        // currentUrl is updated even when the value is empty, so an unchanged empty value will not
        // pass the check again.
        currentUrl = getStoreUrl()
        Log.d("GemStoreFragment", "updateWebView: url = $currentUrl")
        if (currentUrl != "") {
            view?.findViewById<WebView>(ViewIds.gemStoreWebView)?.loadUrl(currentUrl)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupWebView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutRes.fragmentGemStore, container, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // isHidden is false here when the fragment has just become visible.
        if (!isHidden) {
            loadUrlIfChanged()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
