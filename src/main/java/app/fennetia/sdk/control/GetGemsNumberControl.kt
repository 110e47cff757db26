/*
 * Fetches the user's gem count from the server and passes it to the activity. start launches a
 * coroutine on the main dispatcher. It runs onStart, creates a Retrofit proxy for the private
 * Service, posts the stored username and password as form fields, and passes the parsed result to
 * onGetGemsResult. Any exception is logged and swallowed, so the activity is only called on
 * success. onFinish runs in finally either way.
 */
package app.fennetia.sdk.control

import android.util.Log
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.GetGemsNumberResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

internal object GetGemsNumberControl {

    private val className = GetGemsNumberControl::class.java.name

    /**
     * The returned Job is launched in GlobalScope, so it is not cancelled with the activity. A
     * caller that needs to stop it must keep the Job and cancel it.
     */
    internal fun start(activity: MainPageV4Activity, retrofit: Retrofit, onStart: ControlCallback?, onFinish: ControlCallback?) =
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    onStart?.run()
                    val service = retrofit.create(Service::class.java)
                    // Credentials are read from AppPrefs on every call, not cached.
                    val result : GetGemsNumberResult = service.getResult(
                            username = AppPrefs.getUsername(activity),
                            password = AppPrefs.getPassword(activity))
                    activity.onGetGemsResult(result)
                } catch (e: Exception) {
                    // The exception is logged twice: once to Logcat under this tag, and once
                    // wrapped with the class name for the shared error reporter.
                    Log.d("UpgradeRelated", "GetGemsNumberControl catch e : $e")
                    ViewUtils.logException(Exception("$className start. ${e.message}"))
                } finally {
                    onFinish?.run()
                }
            }

    private interface Service {
        @FormUrlEncoded
        @POST("giveaways_center/get_gems_num")
        suspend fun getResult(@Field("username") username: String,
                              @Field("password") password: String) : GetGemsNumberResult
    }

}
