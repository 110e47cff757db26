package app.fennetia.sdk.control

import android.util.Log
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.quiz.ContestFragment
import app.fennetia.sdk.result.ContestGetStatisticsResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object ContestGetStatistics {
    private val TAG = "app.fennetia.sdk.control.ContestGetStatistics"

    private fun restart(fragment: ContestFragment, retrofit: Retrofit, failTask: Task?, contestId: Int, questionId: Int) {
        Log.d(TAG, "restart")
        // Passes null for beforeTask and doneTask, so a retry runs neither; only the first
        // attempt's doneTask runs, and it runs at once, before the retry finishes.
        start(
            fragment,
            retrofit,
            null,
            null,
            failTask,
            contestId,
            questionId
        )
    }

    /**
     * Shared by every caller of this object and never reset here, so once retries are used up,
     * later failures go straight to failTask.
     */
    private var retryCount = 0

    fun start(
        fragment: ContestFragment,
        retrofit: Retrofit,
        beforeTask: Task?,
        doneTask: Task?,
        failTask: Task?,
        contestId: Int,
        questionId: Int,
    ) = GlobalScope.launch(Dispatchers.Main) {
        Log.d(TAG, "start")
        try {
            beforeTask?.run()
            val r = retrofit.create(Service::class.java)
            r.getResult(contestId, questionId).let {
                fragment.onStatisticsReceived(it)
            }

        } catch (e: Exception) {
            ViewUtils.logException(Exception("$TAG start. ${e.message}"))
            // Retry a few times before giving up and running the fail task
            if(retryCount <= 2) {
                retryCount++
                restart(fragment, retrofit, failTask, contestId, questionId)
            } else {
                failTask?.run()
            }

        } finally {
            // Runs even when a retry was just launched, so it does not mark the end of all
            // attempts.
            doneTask?.run()
        }
    }

    private interface Service {
        @FormUrlEncoded
        @POST("quiz/get_contest_statistics")
        suspend fun getResult(@Field("contest_id") contestId: Int, @Field("question_id") questionId: Int): ContestGetStatisticsResult
    }
}
