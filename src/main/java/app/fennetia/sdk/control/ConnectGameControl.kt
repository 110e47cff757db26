/*
 * Connects the app to the giveaways center by posting the package name, version code and stored
 * credentials, then passes the reply to the activity. The values are read inside the coroutine, so
 * they reflect AppPrefs when it runs rather than when start was called. Failures are logged twice,
 * to Logcat and through ViewUtils.logException, and endTask always runs last.
 */
package app.fennetia.sdk.control

import android.util.Log
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.ConnectGameCenterResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object ConnectGameControl {

    private val className = ConnectGameControl::class.java.name

    fun start(
        activity: MainPageV4Activity,
        retrofit: Retrofit,
        prepareTask: Task?,
        endTask: Task?
    ) = GlobalScope.launch(Dispatchers.Main) {
        try {
            prepareTask?.run()
            Log.d(className, "start")
            val service = retrofit.create(Service::class.java)
            // All five values are read before the request. A throw from any of these helpers skips
            // both the request and onConnectGameCenterResult, but the code still reaches endTask.
            val packageName = ViewUtils.getPackageName(activity)
            val version = ViewUtils.getVersionCode()
            val username = AppPrefs.getUsername(activity)
            val password = AppPrefs.getPassword(activity)
            val token = AppPrefs.getToken(activity)
            val result = service.getResult(packageName, version, username, password, token)
            activity.onConnectGameCenterResult(result)
        } catch (e: Exception) {
            Log.d(className, "control fail e = ${e.message} ")
            ViewUtils.logException(Exception("$className start. ${e.message}"))
        } finally {
            endTask?.run()
        }
    }

    interface Service {
        @FormUrlEncoded
        @POST("giveaways_center/connect_game")
        suspend fun getResult(
            @Field("package_name") packageName: String,
            @Field("version") version: Int,
            @Field("username") username: String,
            @Field("password") password: String,
            @Field("token") token: String
        ): ConnectGameCenterResult
    }
}
