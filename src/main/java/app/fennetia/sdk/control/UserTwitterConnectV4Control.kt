/*
 * Sends a Twitter OAuth token and secret to the twitter_connect_v4 endpoint and hands the reply to
 * an IndividualPageV4Fragment. start launches on the main dispatcher, runs the optional before
 * task, builds the service from the given Retrofit instance, and posts the token pair with the app
 * version code, is_ios set to false and the activity's package name. Any exception, from the
 * request or from the fragment's handler, is logged, and the after task runs in the finally block.
 */
package app.fennetia.sdk.control

import android.app.Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.quiz.IndividualPageV4Fragment
import app.fennetia.sdk.result.UserTwitterConnectV4Result
import com.twitter.sdk.android.core.TwitterAuthToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit

object UserTwitterConnectV4Control {
    private val className = UserTwitterConnectV4Control::class.java.name

    interface Service {
        @retrofit2.http.FormUrlEncoded
        @retrofit2.http.POST("user/twitter_connect_v4")
        suspend fun getResult(
            @retrofit2.http.Field("oauth_token") oauthToken: String,
            @retrofit2.http.Field("oauth_token_secret") oauthTokenSecret: String,
            @retrofit2.http.Field("version") version: Int,
            @retrofit2.http.Field("is_ios") isIos: Boolean,
            @retrofit2.http.Field("package_name") packageName: String?
        ): UserTwitterConnectV4Result
    }

    fun start(
        activity: Activity?,
        fragment: IndividualPageV4Fragment,
        retrofit: Retrofit,
        before: Task?,
        after: Task?,
        authToken: TwitterAuthToken
    ) =
        GlobalScope.launch(Dispatchers.Main) {
            try {
                before?.run()

                val service = retrofit.create(Service::class.java)
                // The token and secret are read inside the try, so a failure here is logged like a
                // request error.
                val twitterAccessToken: String = authToken.token
                val twitterSecret: String = authToken.secret
                val version: Int = ViewUtils.getVersionCode()
                // activity is nullable; without it no package name is sent.
                val packageName: String? = activity?.packageName
                val result = service.getResult(
                    twitterAccessToken,
                    twitterSecret,
                    version,
                    false,
                    packageName
                )
                // handleTwitterResult runs on the main thread because the coroutine was launched
                // on Dispatchers.Main.
                fragment.handleTwitterResult(result)
            } catch (e: Exception) {
                ViewUtils.logException(Exception("$className start. ${e.message}"))
            } finally {
                after?.run()
            }
        }
}
