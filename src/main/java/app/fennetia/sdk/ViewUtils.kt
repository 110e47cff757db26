package app.fennetia.sdk

import android.animation.ValueAnimator
import android.app.Activity
import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.fennetia.sdk.listener.DebouncedClickListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.text.NumberFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.IllegalFormatException
import java.util.Locale
import java.util.TimeZone
import kotlin.random.Random

/**
 * View, device and app helpers shared by the whole SDK (Java callers reach every member as a
 * static method).
 */
object ViewUtils {

    private const val TAG = "ViewUtils"

    // Twitter Kit is a stand-in here (stubs/): no real consumer key or secret is known.
    private const val PLACEHOLDER_TWITTER_CONSUMER_KEY = "placeholder-twitter-consumer-key"
    private const val PLACEHOLDER_TWITTER_CONSUMER_SECRET = "placeholder-twitter-consumer-secret"

    // The server sends its times as UTC strings, e.g. "2024-03-01T12:00:00Z".
    private const val SERVER_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss'Z'"

    /**
     * The running application, for the few helpers that callers give no context. It is the
     * process' Application (ActivityThread.currentApplication), so no class has to register it.
     */
    private fun appContext(): Context {
        // currentApplication gives null before the Application exists, so callers get an
        // IllegalStateException instead of a null context.
        val application = Class.forName("android.app.ActivityThread")
            .getMethod("currentApplication").invoke(null) as Application?
        return application ?: throw IllegalStateException("No application is running yet")
    }

    // ---- sizes ----

    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    @JvmStatic
    fun getScreenWidth(context: Context): Float = context.resources.displayMetrics.widthPixels.toFloat()

    @JvmStatic
    fun getScreenHeight(context: Context): Float = context.resources.displayMetrics.heightPixels.toFloat()

    @JvmStatic
    fun isTablet(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * [view]'s top-left corner in [ancestor]'s coordinates, as (x, y). Either view missing, or
     * [ancestor] not being an ancestor of [view], gives the position summed up to the root.
     */
    @JvmStatic
    fun getRelativePosition(view: View?, ancestor: ViewGroup?): Pair<Float, Float> {
        var x = 0f
        var y = 0f
        var current: View? = view
        // The loop stops at ancestor without adding ancestor's own offset. x and y include
        // translation. Example: a view at x 10 inside a child at x 20 of ancestor gives x 30.
        while (current != null && current !== ancestor) {
            x += current.x
            y += current.y
            current = current.parent as? View
        }
        return Pair(x, y)
    }

    // ---- errors ----

    /**
     * Logs [throwable] and records it in Crashlytics. Before FirebaseApp is initialised
     * (or where Firebase is absent) only the log line is written.
     */
    @JvmStatic
    fun logException(throwable: Throwable) {
        Log.e(TAG, throwable.message, throwable)
        try {
            // getInstance throws IllegalStateException when FirebaseApp is not initialised. The
            // catch keeps error logging from crashing its caller.
            FirebaseCrashlytics.getInstance().recordException(throwable)
        } catch (e: IllegalStateException) {
            Log.w(TAG, "Crashlytics not available: ${e.message}")
        }
    }

    // ---- app and device ----

    @JvmStatic
    fun getPackageName(context: Context): String = context.packageName

    @JvmStatic
    fun getAppName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    /** The app's versionCode; 0 if the package can't be read. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getVersionCode(): Int {
        // This goes through the process Application, so it throws IllegalStateException when
        // called before the app exists.
        val context = appContext()
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            0
        }
    }

    /** The app's versionName; "" if the package can't be read or has none. */
    @JvmStatic
    fun getVersionName(context: Context): String {
        return try {
            // versionName may be null in the manifest, so null becomes "".
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    @JvmStatic
    fun getSdkVersion(): Int = Build.VERSION.SDK_INT

    /** The user's test group, as the server last set it. */
    @JvmStatic
    fun getGroup(): Int = AppPrefs.getNewbieEnterTestGroup(appContext())

    /** True for a debuggable build (the app's FLAG_DEBUGGABLE). */
    @JvmStatic
    fun isDebuggable(context: Context): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /** The quiz apps other than the free and lite ones (see AppPrefs' package-name checks). */
    @JvmStatic
    fun isV4V5App(context: Context): Boolean =
        AppPrefs.isFreeGiftQuizJpApp(context) || AppPrefs.isQuizJpApp(context) || AppPrefs.isTriviaJpApp(context)

    @JvmStatic
    fun isActivityAlive(activity: Activity?): Boolean =
        activity != null && !activity.isFinishing && !activity.isDestroyed

    @JvmStatic
    fun getAndroidId(context: Context): String? =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    @JvmStatic
    fun isPackageInstalled(context: Context, packageName: String): Boolean =
        context.isAppInstalled(packageName)

    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getTwitterConsumerKey(context: Context?): String = PLACEHOLDER_TWITTER_CONSUMER_KEY

    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getTwitterConsumerSecret(context: Context?): String = PLACEHOLDER_TWITTER_CONSUMER_SECRET

    // ---- clicks ----

    /**
     * Sets a click listener that drops clicks coming within 600 ms of the previous one (see
     * [DebouncedClickListener]). A listener that already debounces is set as it is. A null view
     * is ignored.
     */
    @JvmStatic
    fun setDebouncedClickListener(view: View?, listener: View.OnClickListener) {
        view ?: return
        // Wrapping a DebouncedClickListener again would debounce every click twice.
        if (listener is DebouncedClickListener) {
            view.setOnClickListener(listener)
        } else {
            view.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    listener.onClick(view)
                }
            })
        }
    }

    // ---- clipboard ----

    @JvmStatic
    fun copyToClipboard(context: Context, label: String, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
    }

    /** The clipboard's first item as text, or null when it is empty. */
    @JvmStatic
    fun getClipboardText(context: Context): String? {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = clipboard.primaryClip ?: return null
        if (clip.itemCount == 0) return null
        // coerceToText turns a URI or intent item into text as well.
        return clip.getItemAt(0).coerceToText(context)?.toString()
    }

    // ---- rating ----

    /** A high rating opens the app's store page. */
    @JvmStatic
    fun handleHighRating(context: Context) {
        context.openInStore(context.packageName)
    }

    /** A low rating opens a feedback mail to support, if a mail app is there. */
    @JvmStatic
    fun handleLowRating(context: Context) {
        val sendTo = when {
            // The checks run in order, so an app that matches both conditions gets the first
            // address.
            AppPrefs.isAnyQuizApp(context) -> "support-jp@mail.example"
            AppPrefs.isLuckyQuizUsApp(context) -> "support-us@mail.example"
            else -> "support@mail.example"
        }
        val intent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf(sendTo))
            putExtra(Intent.EXTRA_SUBJECT, "Feedback ${getAppName(context)} v${getVersionName(context)}")
            // Starting an activity from a non-Activity context requires NEW_TASK.
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // When no mail app handles mailto, nothing starts, so ActivityNotFoundException cannot
        // occur.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        }
    }

    // ---- misc ----

    /** A random non-negative index; callers take it modulo their list size. */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun randomIndex(context: Context?): Int = Random.nextInt(0, Int.MAX_VALUE)

    /** A server time as a local date, e.g. "2024/03/01"; unparsable text is returned as it is. */
    @JvmStatic
    fun formatDate(serverTime: String?): String = reformatServerTime(serverTime, "yyyy/MM/dd")

    /** A server time as a local time of day, e.g. "21:00"; unparsable text is returned as it is. */
    @JvmStatic
    fun formatTime(serverTime: String?): String = reformatServerTime(serverTime, "HH:mm")

    private fun reformatServerTime(serverTime: String?, pattern: String): String {
        // Null and "" both give "". Any other text that cannot be parsed comes back unchanged.
        if (serverTime.isNullOrEmpty()) return ""
        // A new parser is built on each call because SimpleDateFormat is not thread-safe. The
        // quoted 'Z' is matched as a literal, not read as a zone, so UTC is set here.
        val parser = SimpleDateFormat(SERVER_TIME_PATTERN, Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        return try {
            // parse reads from the start and may ignore trailing text, so
            // "2024-03-01T12:00:00Zabc" still parses.
            val date = parser.parse(serverTime) ?: return serverTime
            // The output uses the device time zone. For example, 12:00 UTC shows as "21:00" on a
            // UTC+9 device.
            SimpleDateFormat(pattern, Locale.getDefault()).format(date)
        } catch (e: ParseException) {
            serverTime
        }
    }

    /**
     * Counts [textView]'s number from [from] to [to] in 1 s, showing each value through
     * [format] (e.g. "%s" or "%d"). With [grouped] the value is passed as a string with
     * thousands separators ("1,234"), so [format] takes it with %s.
     */
    @JvmStatic
    fun animateNumberText(textView: TextView?, format: String, from: Int, to: Int, grouped: Boolean) {
        textView ?: return
        // The separator follows the default locale, e.g. "1.234" under German.
        val numberFormat = NumberFormat.getIntegerInstance()
        ValueAnimator.ofInt(from, to).apply {
            duration = 1000
            addUpdateListener { animator ->
                val value = animator.animatedValue as Int
                // Passing %d together with a grouped string throws IllegalFormatException. The
                // catch below then shows the bare text.
                val arg: Any = if (grouped) numberFormat.format(value) else value
                textView.text = try {
                    // A format that does not fit arg throws on every frame. Falling back to arg
                    // keeps the count visible.
                    String.format(Locale.getDefault(), format, arg)
                } catch (e: IllegalFormatException) {
                    arg.toString()
                }
            }
        }.start()
    }
}

// Top-level forms of the helpers above, for Kotlin callers.

fun Context.dpToPx(dp: Float): Float = ViewUtils.dpToPx(this, dp)

/**
 * Both this function and the extension above compile to dpToPx(Context, float) in one file class.
 * The JvmName keeps the two JVM signatures apart.
 */
@JvmName("dpToPxOf")
fun dpToPx(context: Context, dp: Float): Float = ViewUtils.dpToPx(context, dp)

fun logException(throwable: Throwable) = ViewUtils.logException(throwable)

fun ImageView?.loadDrawable(resId: Int) {
    this?.setImageResource(resId)
}

/**
 * The lambda always gets a debounced wrapper, because it is never a DebouncedClickListener itself.
 */
fun View?.setDebouncedClick(onClick: (View) -> Unit) =
    ViewUtils.setDebouncedClickListener(this) { view -> onClick(view) }
