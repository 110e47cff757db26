/*
 * Top-level Android helpers, exposed to Java as static methods of one class named AppUtils. They
 * cover clipboard copying, UTM strings, package checks, Picasso image loading, toasts, HTML text,
 * progress animation, view clamping and same-day checks. Opening another app works as a chain:
 * openAppOrStore tries launchApp, then openInStore, and both start activities through
 * startActivityLogged.
 */
@file:JvmName("AppUtils")

package app.fennetia.sdk

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.Spanned
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import app.fennetia.sdk.view.DragTouchListener
import com.safedk.android.utils.Logger
import com.squareup.picasso.Picasso
import java.util.Calendar
import java.util.TimeZone

/**
 * The limit counts UTF-8 bytes, not characters. For example, 200000 three-byte characters make
 * 600000 bytes, so they are refused with a toast and nothing is copied.
 */
fun String.copyToClipboard(context: Context) {
    if (500000 < toByteArray().size) {
        Toast.makeText(context, "The text is too large to copy", Toast.LENGTH_LONG).show()
        return
    }
    val clipboard: ClipboardManager =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = ClipData.newPlainText("WebViewAd", this)
    clipboard.setPrimaryClip(clip)
}

// '=' and '&' are written encoded, so the result can be nested inside another URL parameter
fun buildUtmParams(source: String? = null, medium: String? = null, campaign: String? = null): String {
    // A part appears only for a non-null argument, and %26 goes only between parts. Source a with
    // campaign c gives utm_source%3Da%26utm_campaign%3Dc, and all null gives an empty string. The
    // values themselves are inserted without encoding.
    var params = ""
    if (source != null) {
        params = "utm_source%3D$source"
    }
    if (medium != null) {
        if (params.isNotEmpty()) {
            params += "%26"
        }
        params += "utm_medium%3D$medium"
    }
    if (campaign != null) {
        if (params.isNotEmpty()) {
            params += "%26"
        }
        params += "utm_campaign%3D$campaign"
    }
    return params
}

fun Context.isAppInstalled(packageName: String, versionCode: Int = 0): Boolean {
    return packageManager.isAppInstalledWithVersion(packageName, versionCode)
}

/**
 * An installed version at or above versionCode passes, so isAppInstalled's default of 0 accepts
 * any non-negative version. A missing package makes getPackageInfo throw NameNotFoundException,
 * which gives false.
 */
fun PackageManager.isAppInstalledWithVersion(
    packageName: String, versionCode: Int,
): Boolean {
    return try {
        versionCode <= getPackageInfo(packageName, 0).versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

fun secondsToMillis(seconds: Double): Double {
    return seconds * 1000
}

/**
 * Compares calendar fields in the given zone rather than elapsed time. 23:30 and 00:30 UTC on
 * consecutive days differ in UTC, but they match in UTC+2, where they read 01:30 and 02:30.
 */
fun isSameDay(timestamp1: Long, timestamp2: Long, timeZone: TimeZone): Boolean {
    val calendar1 = Calendar.getInstance(timeZone).apply {
        timeInMillis = timestamp1
    }
    val calendar2 = Calendar.getInstance(timeZone).apply {
        timeInMillis = timestamp2
    }
    return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
            calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH) &&
            calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH)
}

/**
 * True sets the drawable directly at its own size. False lets Picasso scale it into the view's
 * bounds with centerInside, decoded as RGB_565, which has no alpha.
 */
fun ImageView.loadImageResource(@DrawableRes imageResource: Int, isResizeIfNeeded: Boolean = false) {
    if (isResizeIfNeeded) {
        setImageResource(imageResource)
    } else {
        Picasso.get().load(imageResource).fit().centerInside()
            .config(Bitmap.Config.RGB_565).into(this)
    }
}

fun ImageView.loadImageUrl(imageUrl: String, @DrawableRes imagePlaceholder: Int? = null) {
    val requestCreator = Picasso.get().load(imageUrl).fit().centerInside()
        .config(Bitmap.Config.RGB_565)
    if (imagePlaceholder != null) {
        requestCreator.placeholder(imagePlaceholder)
    }
    requestCreator.into(this)
}

/**
 * A null launch intent, for a missing package or one without a launcher activity, gives false.
 * Otherwise the extras are added and the activity is started.
 */
fun Context.launchApp(packageName: String, bundle: Bundle? = null): Boolean {
    val intent = packageManager.getLaunchIntentForPackage(packageName)
    return if (intent != null) {
        if (bundle != null) {
            intent.putExtras(bundle)
        }
        startActivityLogged(this, intent)
        true
    } else {
        false
    }
}

/**
 * Only an ActivityNotFoundException from the market URL leads to the https page. That page is
 * pinned to the Play Store package and started only if it resolves. The referrer is appended
 * unencoded, so a buildUtmParams value stays one referrer parameter.
 */
fun Context.openInStore(packageName: String, referrer: String? = null): Boolean {
    val referrerPart = if (referrer == null) "" else "&referrer=$referrer"
    return try { // Market
        val marketUrl = "market://details?id=$packageName$referrerPart"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl))
        startActivityLogged(this, intent)
        Log.d("openAppInStore", marketUrl)
        true
    } catch (e: ActivityNotFoundException) { // Google Play
        val playUrl = "https://play.google.com/store/apps/details?id=$packageName$referrerPart"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(playUrl))
        intent.setPackage("com.android.vending")
        if (intent.resolveActivity(packageManager) != null) {
            startActivityLogged(this, intent)
            true
        } else {
            false
        }
    }
}

/** What [openAppOrStore] managed to open. */
enum class OpenResult {
    OPEN_APP, OPEN_STORE, OPEN_NONE
}

fun Context.openAppOrStore(
    packageName: String, bundle: Bundle? = null, referrer: String? = null,
): OpenResult {
    // The store opens only when launchApp returns false, so an app with a launch intent is opened
    // rather than its store page.
    return if (launchApp(packageName, bundle)) {
        OpenResult.OPEN_APP
    } else if (openInStore(packageName, referrer)) {
        OpenResult.OPEN_STORE
    } else {
        OpenResult.OPEN_NONE
    }
}

/**
 * Either branch replaces the view's touch listener, so disabling also drops a listener set
 * elsewhere.
 */
fun View.setPressAnimation(isEnabled: Boolean) {
    if (isEnabled) {
        setOnTouchListener(DragTouchListener.factory.create(this))
    } else {
        setOnTouchListener(null)
    }
}

fun Context.showToast(text: Int, toastLength: Int): Toast {
    val toast = Toast.makeText(this, getString(text), toastLength)
    toast.show()
    return toast
}

/**
 * Gives null, with no toast, while the fragment is detached.
 */
fun Fragment.showFragmentToast(text: Int, toastLength: Int = Toast.LENGTH_SHORT): Toast? {
    return if (isAdded && context != null) {
        context?.showToast(text, toastLength)
    } else {
        null
    }
}

fun String.htmlToSpanned(): Spanned {
    return HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_COMPACT)
}

/**
 * Steps the bar from its current value to the target over 500 ms. onEnd also runs on cancel, since
 * ValueAnimator calls onAnimationEnd after onAnimationCancel.
 */
fun ProgressBar.updateWithAnimation(progress: Int, onEnd: (() -> Unit)?) {
    val animator = ValueAnimator.ofInt(this.progress, progress).apply {
        duration = 500
        addUpdateListener { valueAnimator ->
            this@updateWithAnimation.progress = valueAnimator.animatedValue as Int
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {}

            override fun onAnimationEnd(animator: Animator) {
                onEnd?.invoke()
            }

            override fun onAnimationCancel(animator: Animator) {}

            override fun onAnimationRepeat(animator: Animator) {}
        })
    }
    animator.start()
}

/**
 * Clamps x and y, which include translation, so the view lies inside its parent. In a 1080-wide
 * parent, a 200-wide view at x 950 moves to 880. A view larger than its parent makes coerceIn
 * throw, because the upper bound is then below zero.
 */
fun View.keepViewInParent() {
    val parentView = parent as? View ?: return

    val parentWidth = parentView.width.toFloat()
    val parentHeight = parentView.height.toFloat()

    val viewWidth = width.toFloat()
    val viewHeight = height.toFloat()

    x = x.coerceIn(0f, parentWidth - viewWidth)
    y = y.coerceIn(0f, parentHeight - viewHeight)
}

fun startActivityLogged(context: Context, intent: Intent?) {
    // The debug line is logged even for a null intent, which starts nothing.
    Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
    if (intent == null)
        return

    context.startActivity(intent)
}

fun Context.isAnyQuizApp(): Boolean = AppPrefs.isAnyQuizApp(this)

fun Context.isLuckyQuizUsApp(): Boolean = AppPrefs.isLuckyQuizUsApp(this)

fun showMessage(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/** A server time in seconds as the device's short date and time. */
fun formatDateTime(context: Context, timeSeconds: Long): String =
    android.text.format.DateUtils.formatDateTime(
        context, timeSeconds * 1000,
        android.text.format.DateUtils.FORMAT_SHOW_DATE or android.text.format.DateUtils.FORMAT_SHOW_TIME
    )
