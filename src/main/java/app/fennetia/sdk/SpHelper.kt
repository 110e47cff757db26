/*
 * Keeps four lists of doubles that hold only the current day's values, plus a timestamp that marks
 * their day, in one preferences file. Every public read and write first calls clearExpiredRecords.
 * That call wipes all four lists and restamps the timestamp when it falls on a different day than
 * now, in the time zone from AppPrefs. Lists are stored as Gson JSON strings, and the add methods
 * read a list, append one value and write it back. A process-wide map caches lists by key label:
 * reads and writes fill it and remove drops entries, so it mirrors the stored lists.
 */
package app.fennetia.sdk

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Holds small per-day lists of doubles in the "BelmeFen" preferences file, with an in-memory cache
 * for the list values.
 */
object SpHelper {

    /**
     * The label is the SharedPreferences file name, so renaming it switches to a new, empty file.
     */
    enum class PrefFile(private val label: String) {
        BELMEFEN("BelmeFen"),
        ;

        fun getLabel(): String {
            return label
        }
    }

    /**
     * The labels are the stored keys, so changing one makes the value saved under the old key
     * unreachable.
     */
    enum class PrefKey(private val label: String) {
        LOAD_INTERSTITIAL_TIMESTAMP("LoadInterstitialTimestamp"),
        LOAD_INTERSTITIAL_RECORD_LOW("LoadInterstitialRecordLow"),
        LOAD_INTERSTITIAL_RECORD_LOW_2("LoadInterstitialRecordLow2"),
        LOAD_INTERSTITIAL_RECORD_HIGH("LoadInterstitialRecordHigh"),
        LOAD_INTERSTITIAL_RECORD_HIGH_2("LoadInterstitialRecordHigh2"),
        ;

        fun getLabel(): String {
            return label
        }
    }

    /**
     * Keyed by the key label alone, not the file, and holding the same list instances that callers
     * receive. A list changed by a caller changes what later reads return, even before it is
     * saved.
     */
    private val cache: HashMap<String, Any> = HashMap()

    /**
     * A null file label does nothing, and a null value deletes the key. Longs are never cached.
     */
    private fun putLong(
        context: Context, preferenceLabel: String?, label: String, value: Long?,
    ) {
        if (preferenceLabel == null) {
            return
        }
        if (value == null) {
            remove(context, preferenceLabel, label)
            return
        }
        val editor = context.getSharedPreferences(preferenceLabel, Context.MODE_PRIVATE).edit()
        editor.putLong(label, value)
        editor.apply()
    }

    private fun <T> putArrayList(
        context: Context, preferenceLabel: String?, label: String, value: ArrayList<T>?,
    ) {
        if (preferenceLabel == null) {
            return
        }
        if (value == null) {
            remove(context, preferenceLabel, label)
            return
        }
        val json = Gson().toJson(value)
        val editor = context.getSharedPreferences(preferenceLabel, Context.MODE_PRIVATE).edit()
        editor.putString(label, json)
        editor.apply()
        // The cache takes the caller's list, so reads right after this see the value even though
        // apply() writes to disk in the background.
        cache[label] = value
    }

    private fun getLong2(
        context: Context, preferenceLabel: String?, label: String, defaultValue: Long,
    ): Long {
        if (preferenceLabel == null) {
            return defaultValue
        }
        return context.getSharedPreferences(preferenceLabel, Context.MODE_PRIVATE)
            .getLong(label, defaultValue)
    }

    private fun <T> getArrayList(
        context: Context, preferenceLabel: String?, label: String, cls: Class<T>,
        defaultValue: ArrayList<T>?, isUseCache: Boolean,
    ): ArrayList<T>? {
        if (preferenceLabel == null) {
            return defaultValue
        }

        // A cache hit skips both the preferences read and JSON parsing.
        if (isUseCache) {
            if (cache.containsKey(label)) {
                @Suppress("UNCHECKED_CAST")
                return cache[label] as ArrayList<T>
            }
        }

        val type = object : TypeToken<ArrayList<T>>() {}.type
        // A missing key returns the default without caching it, so the next read checks the
        // preferences again.
        val json = context.getSharedPreferences(preferenceLabel, Context.MODE_PRIVATE)
            .getString(label, null) ?: return defaultValue
        @Suppress("UNCHECKED_CAST")
        val result = Gson().fromJson<Any>(json, type) as ArrayList<T>
        // The parsed list is cached, so later reads return this same instance.
        cache[label] = result
        return result
    }

    /**
     * preferenceLabel is not null-checked here, unlike the put and get helpers. Every caller in
     * this file passes the BelmeFen label.
     */
    private fun remove(context: Context, preferenceLabel: String?, label: String) {
        val editor = context.getSharedPreferences(preferenceLabel, Context.MODE_PRIVATE).edit()
        editor.remove(label)
        editor.apply()
        // Dropping the cache entry matters: without it, getArrayList would keep returning the
        // removed list from memory.
        cache.remove(label)
    }

    /**
     * A never-set timestamp reads as 0, the epoch, which is never today. So the first
     * clearExpiredRecords call clears everything and stamps the current time.
     */
    private fun getInterstitialTimestamp(context: Context): Long {
        return getLong2(
            context,
            PrefFile.BELMEFEN.getLabel(),
            PrefKey.LOAD_INTERSTITIAL_TIMESTAMP.getLabel(),
            0
        )
    }

    private fun setInterstitialTimestamp(context: Context, value: Long) {
        putLong(
            context,
            PrefFile.BELMEFEN.getLabel(),
            PrefKey.LOAD_INTERSTITIAL_TIMESTAMP.getLabel(),
            value
        )
    }

    /**
     * Clearing first keeps a previous day's list from being returned. A missing list comes back as
     * a new empty list, which is not stored until a set call saves it.
     */
    fun getRecordHigh(context: Context): ArrayList<Double> {
        clearExpiredRecords(context)
        return getArrayList(
            context, PrefFile.BELMEFEN.getLabel(), PrefKey.LOAD_INTERSTITIAL_RECORD_HIGH.getLabel(),
            Double::class.java, null, true
        ) ?: ArrayList()
    }

    fun getRecordHigh2(context: Context): ArrayList<Double> {
        clearExpiredRecords(context)
        return getArrayList(
            context,
            PrefFile.BELMEFEN.getLabel(),
            PrefKey.LOAD_INTERSTITIAL_RECORD_HIGH_2.getLabel(),
            Double::class.java,
            null,
            true
        ) ?: ArrayList()
    }

    fun getRecordLow(context: Context): ArrayList<Double> {
        clearExpiredRecords(context)
        return getArrayList(
            context, PrefFile.BELMEFEN.getLabel(), PrefKey.LOAD_INTERSTITIAL_RECORD_LOW.getLabel(),
            Double::class.java, null, true
        ) ?: ArrayList()
    }

    fun getRecordLow2(context: Context): ArrayList<Double> {
        clearExpiredRecords(context)
        return getArrayList(
            context, PrefFile.BELMEFEN.getLabel(), PrefKey.LOAD_INTERSTITIAL_RECORD_LOW_2.getLabel(),
            Double::class.java, null, true
        ) ?: ArrayList()
    }

    /**
     * Read, append, write: with [1.0, 2.5] stored today, adding 4.0 saves [1.0, 2.5, 4.0]. The
     * read and the write each run clearExpiredRecords. The second call finds today's timestamp and
     * changes nothing, unless midnight passes between the two.
     */
    fun addRecordHigh(context: Context, newValue: Double) {
        val list = getRecordHigh(context)
        list.add(newValue)
        setRecordHigh(context, list)
    }

    fun addRecordHigh2(context: Context, newValue: Double) {
        val list = getRecordHigh2(context)
        list.add(newValue)
        setRecordHigh2(context, list)
    }

    fun addRecordLow(context: Context, newValue: Double) {
        val list = getRecordLow(context)
        list.add(newValue)
        setRecordLow(context, list)
    }

    fun addRecordLow2(context: Context, newValue: Double) {
        val list = getRecordLow2(context)
        list.add(newValue)
        setRecordLow2(context, list)
    }

    // Records only hold the current day; once the stored timestamp is from another day they start over
    fun clearExpiredRecords(context: Context) {
        // The timestamp moves only when the day changes, so it keeps the first check of each day.
        // A check at 09:00 stamps 09:00, and later checks that day leave it alone. Lists from any
        // day other than today, earlier or later, are wiped.
        val now = System.currentTimeMillis()
        val timestamp = getInterstitialTimestamp(context)
        val timeZone = AppPrefs.getTimeZone(context)
        if (!isSameDay(now, timestamp, timeZone)) {
            remove(
                context,
                SpHelper.PrefFile.BELMEFEN.getLabel(),
                SpHelper.PrefKey.LOAD_INTERSTITIAL_RECORD_HIGH.getLabel()
            )
            remove(
                context,
                SpHelper.PrefFile.BELMEFEN.getLabel(),
                SpHelper.PrefKey.LOAD_INTERSTITIAL_RECORD_HIGH_2.getLabel()
            )
            remove(
                context,
                SpHelper.PrefFile.BELMEFEN.getLabel(),
                SpHelper.PrefKey.LOAD_INTERSTITIAL_RECORD_LOW.getLabel()
            )
            remove(
                context,
                SpHelper.PrefFile.BELMEFEN.getLabel(),
                SpHelper.PrefKey.LOAD_INTERSTITIAL_RECORD_LOW_2.getLabel()
            )
            setInterstitialTimestamp(context, now)
        }
    }

    /**
     * Clearing before writing matters on a new day: the old lists are wiped and the timestamp
     * restamped first. Otherwise the next read would treat the stored day as stale and erase this
     * write.
     */
    fun setRecordHigh(context: Context, value: ArrayList<Double>) {
        clearExpiredRecords(context)
        putArrayList(
            context, PrefFile.BELMEFEN.getLabel(), PrefKey.LOAD_INTERSTITIAL_RECORD_HIGH.getLabel(),
            value
        )
    }

    fun setRecordHigh2(context: Context, value: ArrayList<Double>) {
        clearExpiredRecords(context)
        putArrayList(
            context,
            PrefFile.BELMEFEN.getLabel(),
            PrefKey.LOAD_INTERSTITIAL_RECORD_HIGH_2.getLabel(),
            value
        )
    }

    fun setRecordLow(context: Context, value: ArrayList<Double>) {
        clearExpiredRecords(context)
        putArrayList(
            context, PrefFile.BELMEFEN.getLabel(), PrefKey.LOAD_INTERSTITIAL_RECORD_LOW.getLabel(),
            value
        )
    }

    fun setRecordLow2(context: Context, value: ArrayList<Double>) {
        clearExpiredRecords(context)
        putArrayList(
            context,
            PrefFile.BELMEFEN.getLabel(),
            PrefKey.LOAD_INTERSTITIAL_RECORD_LOW_2.getLabel(),
            value
        )
    }

}
