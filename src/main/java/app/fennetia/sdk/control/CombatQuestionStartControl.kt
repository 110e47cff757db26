/*
 * Asks the server to start a combat quiz against a friend and hands the first question to the
 * fragment. start launches a main-thread coroutine that runs prepareTask, creates Service from the
 * given Retrofit instance, awaits the POST and passes the parsed result to setQuestionResult.
 * endTask runs afterwards whether the call succeeds or fails.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.quiz.CombatQuestionFragment
import app.fennetia.sdk.result.CombatNextQuestionResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object CombatQuestionStartControl {
    private val className = CombatQuestionStartControl::class.java.name

    /**
     * Returns the launched Job. Any exception, including one thrown by prepareTask, is logged
     * instead of reaching the caller, and setQuestionResult is then skipped.
     */
    fun start(
        fragment: CombatQuestionFragment,
        retrofit: Retrofit,
        prepareTask: Task?,
        endTask: Task?,
        friendId: Int,
        combatId: Int
    ) = GlobalScope.launch(Dispatchers.Main) {
        try {
            prepareTask?.run()
            val service = retrofit.create(Service::class.java)
            val result = service.getResult(friendId, combatId)
            fragment.setQuestionResult(result)
        } catch (e: Exception) {
            ViewUtils.logException(Exception("$className start. ${e.message}"))
        } finally {
            endTask?.run()
        }
    }

    interface Service {
        @FormUrlEncoded
        @POST("quiz/start_combat")
        suspend fun getResult(
            @Field("friend_id") friendId: Int,
            @Field("combat_id") combatId: Int
        ): CombatNextQuestionResult
    }
}
