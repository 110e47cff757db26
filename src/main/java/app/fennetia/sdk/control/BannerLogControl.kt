/*
 * Reports a banner entry's price and network name to the server and checks the status in the
 * reply. Like the other controls, start launches a main-thread coroutine that calls before, posts
 * the form and then always calls after. The caller gets back only the launched Job, so outcomes
 * show up only in the logs.
 */
package app.fennetia.sdk.control

import android.util.Log

import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.BannerLogResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object BannerLogControl {
  private val TAG = this::class.java.canonicalName

  interface Service {
    @FormUrlEncoded
    @POST("rewarded_video/back_banner_log")
    suspend fun getResult(@Field("price") price: Float,
                          @Field("network_name") networkName: String): BannerLogResult
  }

  fun start(retrofit: Retrofit,
            before: ControlCallback? = null,
            after: ControlCallback? = null,
            price: Float,
            networkName: String) =
      GlobalScope.launch (Dispatchers.Main) {
        try {
          before?.run()
          val service: Service = retrofit.create(Service::class.java)
          val result = service.getResult(price, networkName)
          Log.d(TAG, "result status = ${result.status}")
          // A reply whose status is anything other than "SUCCESS" is not thrown. It is only
          // logged, the coroutine finishes normally and after still runs once.
          if (result.status != "SUCCESS") {
            ViewUtils.logException(Exception("${TAG} start. result status = ${result.status}"))
          }
        } catch (e: Exception) {
          ViewUtils.logException(Exception("$TAG start. ${e.message}"))
        } finally {
          after?.run()
        }
      }
}
