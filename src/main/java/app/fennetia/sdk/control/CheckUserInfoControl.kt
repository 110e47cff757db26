/*
 * Sends a user_info code to the server and passes both that code and the reply to a handler
 * supplied by the caller. The Retrofit instance comes from the activity rather than from an
 * argument. The coroutine runs on the main thread in this order: before, request, handler, then
 * after in finally.
 */
package app.fennetia.sdk.control

import android.widget.Toast

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.CheckUserInfoResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object CheckUserInfoControl {
  private val TAG = this::class.java.canonicalName

  interface Service {
    @FormUrlEncoded
    @POST("user/check_user_info")
    suspend fun getResult(@Field("user_info") userInfo: Int): CheckUserInfoResult
  }

  fun start(activity: MainPageV4Activity,
            before: ControlCallback? = null,
            after: ControlCallback? = null,
            userInfo: Int,
            processResult: (Int, CheckUserInfoResult) -> Unit) =
      GlobalScope.launch(Dispatchers.Main) {
    try {
      before?.run()
      val service = activity.retrofit.create(Service::class.java)
      val result = service.getResult(userInfo)
      // The handler runs on the main thread. Any exception it throws is caught below just like a
      // network error, so it also triggers the toast.
      processResult(userInfo, result)
    } catch (e: Exception) {
      ViewUtils.logException(Exception("$TAG start. ${e.message}"))
      // Unlike the theme, banner and combat controls, a failure here also shows a short toast to
      // the user.
      Toast.makeText(activity, activity.getString(StringIds.request_failed_message), Toast.LENGTH_SHORT).show()
    } finally {
      after?.run()
    }
  }
}
