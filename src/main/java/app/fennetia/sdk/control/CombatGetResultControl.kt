/*
 * Fetches the result of one combat by its id and forwards it to the activity's combat controller.
 * A main-thread coroutine runs the optional before callback, the form POST and the hand-off in
 * that order. It logs any exception and always finishes with the after callback.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.CombatResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object CombatGetResultControl {
  private val TAG = this::class.java.canonicalName

  interface Service {
    @FormUrlEncoded
    @POST("quiz/get_combat_result")
    suspend fun getResult(@Field("combat_id") combatId: Int): CombatResult
  }

  fun start(activity: MainPageV4Activity,
            retrofit: Retrofit,
            before: ControlCallback? = null,
            after: ControlCallback? = null,
            combatId: Int) =
      GlobalScope.launch (Dispatchers.Main) {
        try {
          before?.run()
          val service: Service = retrofit.create(Service::class.java)
          val result = service.getResult(combatId)
          // Called on the main thread. An exception thrown by the controller is caught and logged
          // the same way as a failed request.
          activity.combatController.processCombatResult(result)
        } catch (e: Exception) {
          ViewUtils.logException(Exception("$TAG start. ${e.message}"))
        } finally {
          after?.run()
        }
      }
}
