/*
 * Fetches the user's available themes from the server and passes them to a quiz fragment's theme
 * dialog. One main-thread coroutine runs the optional before callback, then the request, then the
 * dialog, in that order.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.quiz.IndividualPageV4Fragment
import app.fennetia.sdk.result.AvailableThemeResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.Retrofit
import retrofit2.http.POST

object AvailableThemeControl {
  private val TAG = this::class.java.canonicalName

  interface Service {
    @POST("user/get_available_themes")
    suspend fun result(): AvailableThemeResult
  }

  fun start(fragment: IndividualPageV4Fragment, retrofit: Retrofit,
            before: ControlCallback? = null,
            after: ControlCallback? = null) =
      GlobalScope.launch (Dispatchers.Main) {
        try {
          before?.run()
          // The Retrofit proxy is created again on every start. A failure here or in the request
          // skips the dialog and goes to the catch block.
          val service: Service = retrofit.create(Service::class.java)
          val result = service.result()
          fragment.showThemeDialog(result)
        } catch (e: Exception) {
          ViewUtils.logException(Exception("$TAG start. ${e.message}"))
        } finally {
          // Runs on success and on failure alike, including when before itself threw.
          after?.run()
        }
      }
}
