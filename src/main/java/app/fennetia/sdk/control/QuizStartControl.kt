/*
 * Asks the server to start a quiz level and passes the answer to the quiz fragment. The start
 * method launches a main-thread coroutine that runs onStart, posts the level together with the
 * StartType value and hands the parsed result to processQuizStartResult. An exception is logged
 * instead of reaching the fragment, and onFinish runs from finally in both cases.
 */
package app.fennetia.sdk.control

import android.util.Log
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.quiz.QuizFragment
import app.fennetia.sdk.result.QuizStartResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object QuizStartControl {

    private val tag = QuizStartControl::class.java.name

    internal interface Service {
        @FormUrlEncoded
        @POST("quiz/start_quiz")
        suspend fun getResult(@Field("level_id") level_id: Int, @Field("restart_correct_answers_challenge") restart_correct_answers_challenge: Int): QuizStartResult
    }

    fun start(fragment: QuizFragment, retrofit: Retrofit, onStart: ControlCallback?, onFinish: ControlCallback?, level: Int, type : StartType) =
        GlobalScope.launch(Dispatchers.Main) {
            try {
                Log.d(tag, "start")
                onStart?.run()

                val service = retrofit.create(Service::class.java)

                // type.value is sent as restart_correct_answers_challenge, so NONE sends 0 and
                // CHALLENGE_RESTART sends 1.
                val result = service.getResult(level, type.value)
                Log.d(tag, "result status = " +  result.status)
                fragment.processQuizStartResult(result)
            } catch (e: Exception) {
                ViewUtils.logException(Exception("${tag} start. " + e.message))
            } finally {
                onFinish?.run()
            }
        }

    enum class StartType(val value: Int) {
        NONE(0),
        CHALLENGE_RESTART(1)
    }
}
