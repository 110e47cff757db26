/*
 * Hosts an in-app browser screen that loads the URL from the "url" extra and shows page title,
 * loading URL and progress in a header. onCreate inflates the binding first; configureWebView and
 * setupClickListeners depend on it, and if inflation throws, onCreate returns before either runs.
 * The WebViewClient keeps http and https navigation inside the WebView and sends links containing
 * the Drive address to that app. Other schemes go to external apps, with a browser_fallback_url
 * extra as a fallback. The close icon opens a popup for history navigation, reload, copying the
 * URL and opening it in a browser; a long-press on a link offers URL copying through the context
 * menu.
 */
package app.fennetia.sdk.webbasedrv

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.PopupMenu
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import app.fennetia.sdk.copyToClipboard
import app.fennetia.sdk.MenuIds
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.binding.WebViewLayoutBinding

internal class WebViewActivity : AppCompatActivity() {
    private lateinit var binding: WebViewLayoutBinding

    /**
     * Probes whether any installed activity can handle an https VIEW intent; the result decides
     * whether "open in browser" is shown.
     */
    private fun canResolveBrowser(): Boolean {
        val url = "https://www.google.com"
        val uri = Uri.parse(url)
        val test = Intent(Intent.ACTION_VIEW, uri)
        return test.resolveActivity(packageManager) != null
    }

    /**
     * Parses an intent: scheme URI and clears its component and selector, so the intent resolves
     * through intent filters and only activities that accept BROWSABLE.
     */
    private fun parseBrowsableIntent(uri: String): Intent {
        val intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.component = null
        intent.selector = null
        return intent
    }

    private fun startViewIntent(url: String?) {
        try {
            // Any failure, such as having no activity to handle the URL, is swallowed, so callers
            // get no feedback.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (_: Exception) {
        }
    }

    private fun setupClickListeners() {
        // The icon closes the screen directly, skipping WebView history.
        binding.iconImage.setOnClickListener {
            finish()
        }
        binding.closeImage.setOnClickListener { view ->
            val popup = PopupMenu(this, view)
            popup.inflate(MenuIds.webViewOptions)
            val menu = popup.menu
            // Back and forward are enabled from the history as it is when the popup opens.
            menu.findItem(ViewIds.menuBack)?.isEnabled = binding.webView.canGoBack()
            menu.findItem(ViewIds.menuForward)?.isEnabled = binding.webView.canGoForward()

            if (!canResolveBrowser()) {
                menu.findItem(ViewIds.menuOpenInBrowser)?.isVisible = false
            }

            popup.setOnMenuItemClickListener { item: MenuItem ->
                val id = item.itemId
                when (id) {
                    // History is checked again because it may change while the popup is showing.
                    ViewIds.menuBack -> if (binding.webView.canGoBack()) {
                        binding.webView.goBack()
                    }
                    ViewIds.menuForward -> if (binding.webView.canGoForward()) {
                        binding.webView.goForward()
                    }
                    ViewIds.menuReload -> binding.webView.reload()
                    // Does nothing when the WebView has no current URL.
                    ViewIds.menuCopyUrl ->
                        // Get the current URL
                        binding.webView.url?.let { url ->
                            // Copy current URL to clipboard
                            url.copyToClipboard(this)
                        }
                    ViewIds.menuOpenInBrowser ->
                        // Open current URL to browser
                        binding.webView.url?.let { url ->
                            // Start VIEW intent(open Browser)
                            startViewIntent(url)
                        }
                    else -> return@setOnMenuItemClickListener false
                }
                true
            }
            popup.show()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebView() {
        // Create ContextMenu (To select link for URL copy)
        registerForContextMenu(binding.webView)
        val settings = binding.webView.settings
        settings.domStorageEnabled = true
        settings.javaScriptEnabled = true
        settings.builtInZoomControls = true // Enable built-in zoom
        settings.displayZoomControls = false // Do not show zoom controls
        // Third-party cookie acceptance is per-WebView and only exists from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptThirdPartyCookies(binding.webView, true)
        }
        // Remote WebView inspection is turned on only in debuggable builds.
        if (ViewUtils.isDebuggable(this)) {
            WebView.setWebContentsDebuggingEnabled(true)
        }

        // A download URL is first tried as an intent URI; if starting it throws, the current page
        // URL is opened with a VIEW intent.
        binding.webView.setDownloadListener { url: String, _: String?, _: String?, _: String?, _: Long ->
            try {
                startActivity(parseBrowsableIntent(url))
            } catch (exception: Exception) {
                try {
                    startViewIntent(binding.webView.url)
                } catch (_: Exception) {
                    // Fail safe
                }
            }
        }
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // onReceivedTitle may have set the title already; this sets it again once loading
                // finishes.
                binding.titleText.text = binding.webView.title
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // The title shows a placeholder during loading, and the subtitle becomes visible
                // with the URL being loaded.
                binding.titleText.text = getString(StringIds.loadingTitle)
                binding.subtitleText.visibility = View.VISIBLE
                binding.subtitleText.text = url
            }

            @RequiresApi(Build.VERSION_CODES.M)
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Only failures of the main page change the title; failed subresources such as
                // images leave it alone.
                if (request?.isForMainFrame == true) {
                    binding.titleText.text = getString(StringIds.errorTitle)
                }
            }

            @RequiresApi(Build.VERSION_CODES.N)
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // Any URL containing the Drive address, anywhere in the string, takes this path,
                // including query parameters that merely mention it.
                request?.url?.let { url ->
                    if (url.toString().contains(
                            """
                            https://drive.google.com
                            """.trimIndent(),
                        )
                    ) {
                        try {
                            // Special Logic for Google Drive requirements.

                            // Try to open the link in the Google Drive app
                            val intent = parseBrowsableIntent(url.toString())
                            intent.setPackage("com.google.android.apps.docs")
                            // NEW_TASK replaces all existing flags on the intent.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        } catch (e: Exception) {
                            try {
                                // If the Google Drive app could not be started,
                                // open the current page with a VIEW intent.
                                startViewIntent(view?.url)
                            } catch (_: Exception) {
                                // Fail safe
                            }
                        }
                        // Drive links are never loaded in the WebView, whether or not the app or
                        // the fallback opened.
                        return true
                    }
                    if (url.scheme == "http" || url.scheme == "https") {
                        // Open in webView if the scheme is HTTP or HTTPS
                        return false
                    } else {
                        // Hand other schemes to an external app
                        var intent: Intent? = null
                        try {
                            intent = parseBrowsableIntent(url.toString())
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            try {
                                startActivity(intent)
                                return true
                            } catch (_: Exception) {
                            }
                        } catch (_: Exception) {
                        }

                        // If the intent could not be started, load its browser fallback URL if present
                        return if (intent != null) {
                            intent.getStringExtra("browser_fallback_url")?.let { fallbackUrl ->
                                val fallbackScheme = Uri.parse(fallbackUrl).scheme
                                if (fallbackScheme.equals("http", ignoreCase = true) ||
                                    fallbackScheme.equals("https", ignoreCase = true)
                                ) {
                                    binding.webView.loadUrl(fallbackUrl)
                                }
                                true
                            } ?: true
                        } else true
                    }
                }
                // A request with no URL is also blocked.
                return true
            }
        }
        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Reaching 100 sets the bar back to 0, so a finished page shows no progress.
                binding.progressBar.progress =
                    if (newProgress == 100) {
                        0
                    } else {
                        newProgress
                    }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                binding.titleText.text = title
            }
        }
    }

    /**
     * The Back button walks WebView history first and only closes the activity when there is no
     * page to go back to.
     */
    override fun onBackPressed() {
        // If the WebView has back histories, go back to previous page.
        if (binding.webView.canGoBack()) {
            binding.webView.goBack()
        } else {
            // If the WebView has no back histories, close this Activity
            super.onBackPressed()
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // The hit test describes the element last long-pressed, so extra is the URL the context
        // menu was opened for.
        val url = binding.webView.hitTestResult.extra
        return if (url != null && item.itemId == ViewIds.menuCopyUrl) {
            url.copyToClipboard(this)
            true
        } else {
            super.onContextItemSelected(item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Create view binding
        try {
            // If inflation fails, binding stays uninitialized and the screen is left without
            // content.
            binding = WebViewLayoutBinding.inflate(getLayoutInflater())
            setContentView(binding.getRoot())
        } catch (exception: Exception) {
            return
        }
        configureWebView()
        setupClickListeners()

        // Get the URL from the arguments of this Activity
        getIntent().getStringExtra("url")?.let { url ->
            binding.webView.loadUrl(url)
        }
    }

    override fun onCreateContextMenu(menu: ContextMenu?, v: View?, menuInfo: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, menuInfo)
        val url = binding.webView.hitTestResult.extra
        val hitType = binding.webView.hitTestResult.type
        // Unknown hits and text fields are excluded, so the copy menu appears only on elements
        // that carry a URL.
        if (url != null && hitType != WebView.HitTestResult.UNKNOWN_TYPE && hitType != WebView.HitTestResult.EDIT_TEXT_TYPE) {
            menuInflater.inflate(MenuIds.webViewContext, menu)
        }
    }
}
