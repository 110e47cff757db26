/*
 * Submits an answer to a contest question and reports the server's result to the fragment through
 * onAnswerSubmitted. start logs its entry, then on the main thread runs prepareTask, the
 * suspending Service call and the callback in order. Any exception is logged and drops the
 * callback, and endTask runs in finally on every path.
 */
package app.fennetia.sdk.control

import android.util.Log
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.quiz.ContestFragment
import app.fennetia.sdk.result.ContestAnswerResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object ContestAnswerSubmitControl {

    private val className = ContestAnswerSubmitControl::class.java.name

    fun start(
        fragment: ContestFragment,
        retrofit: Retrofit,
        prepareTask: Task?,
        endTask: Task?,
        contestId: Int,
        questionId: Int,
        choice: String
    ) =
        GlobalScope.launch(Dispatchers.Main) {

            Log.d(className, "ContestAnswerSubmitControl.start")

            try {

                prepareTask?.run()

                val service = retrofit.create(Service::class.java)
                // Retrofit suspends here until the reply is parsed into ContestAnswerResult. A
                // non-2xx status throws, so onAnswerSubmitted only sees successful replies.
                val result = service.getResult(contestId, questionId, choice)
                fragment.onAnswerSubmitted(result)

            } catch (e: Exception) {
                ViewUtils.logException(Exception("$className start. ${e.message}"))
            } finally {
                endTask?.run()
            }

        }

    interface Service {

        @FormUrlEncoded
        @POST("quiz/submit_contest_answer")
        suspend fun getResult(
            @Field("contest_id") contestId: Int,
            @Field("question_id") questionId: Int,
            @Field("choice") choice: String
        ): ContestAnswerResult
    }
}
