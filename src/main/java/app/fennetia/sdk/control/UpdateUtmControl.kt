/*
 * Reports the stored utm medium, campaign and source values, together with the stored user id, to
 * the server. start launches a coroutine on the IO dispatcher, reads the four values from AppPrefs
 * and posts them. The response is discarded, so success and failure differ only in whether an
 * exception gets logged. The before and after tasks run on the IO dispatcher, not the main thread.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.UtmUpdateResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit

object UpdateUtmControl {
    private val className = UpdateUtmControl::class.java.name

    interface Service {
        @retrofit2.http.FormUrlEncoded
        @retrofit2.http.POST("user/update_utm_medium")
        suspend fun getResult(
            @retrofit2.http.Field("user_id") userId: Int,
            @retrofit2.http.Field("utm_medium") umediumName: String,
            @retrofit2.http.Field("utm_campaign") ucampaignName: String,
            @retrofit2.http.Field("utm_source") usourceName: String
        ): UtmUpdateResult
    }

    fun start(activity: MainPageV4Activity, retrofit: Retrofit, before: Task?, after: Task?) =
        GlobalScope.launch(Dispatchers.IO) {
            try {
                before?.run()

                val service = retrofit.create(Service::class.java)
                val utmCampaignName = AppPrefs.getCampaignName(activity)
                val utmSourceName = AppPrefs.getSourceName(activity)
                val utmMediumName = AppPrefs.getMediumName(activity)
                val userId: Int = AppPrefs.getUserId(activity)

                // Arguments follow the interface order (medium, campaign, source), which differs
                // from the order in which the values were read.
                service.getResult(userId, utmMediumName, utmCampaignName, utmSourceName)
            } catch (e: Exception) {
                ViewUtils.logException(Exception("$className start. ${e.message}"))
            } finally {
                after?.run()
            }
        }
}
