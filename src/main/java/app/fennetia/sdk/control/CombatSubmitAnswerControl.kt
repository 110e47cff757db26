/*
 * Sends the player's chosen answer for one combat question and gives the server's verdict to the
 * fragment. start runs on the main thread: prepareTask first, then the suspending Service call,
 * then setAnswerResult. endTask sits in finally, so it runs after both success and failure.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.quiz.CombatQuestionFragment
import app.fennetia.sdk.result.CombatAnswerResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object CombatSubmitAnswerControl {
    private val className = CombatSubmitAnswerControl::class.java.name

    /**
     * choiceStr is sent unchanged as the form field choice, beside the combat, level and question
     * ids. The call is launched in GlobalScope, so closing the fragment does not cancel it; only
     * the returned Job can.
     */
    fun start(
        fragment: CombatQuestionFragment,
        retrofit: Retrofit,
        prepareTask: Task?,
        endTask: Task?,
        combatId: Int,
        levelId: Int,
        questionId: Int,
        choiceStr: String
    ) = GlobalScope.launch(Dispatchers.Main) {
        try {
            prepareTask?.run()
            val service = retrofit.create(Service::class.java)
            // Suspends without blocking the main thread; an HTTP error or parse failure throws and
            // skips setAnswerResult.
            val result = service.getResult(combatId, levelId, questionId, choiceStr)
            fragment.setAnswerResult(result)
        } catch (e: Exception) {
            ViewUtils.logException(Exception("$className start. ${e.message}"))
        } finally {
            endTask?.run()
        }
    }

    interface Service {
        @FormUrlEncoded
        @POST("quiz/submit_combat_answer")
        suspend fun getResult(
            @Field("combat_id") combatId: Int,
            @Field("level_id") levelId: Int,
            @Field("question_id") questionId: Int,
            @Field("choice") choice: String
        ): CombatAnswerResult
    }
}
