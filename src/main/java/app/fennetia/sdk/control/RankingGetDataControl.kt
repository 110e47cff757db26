/*
 * Fetches one leaderboard from the server and gives it to the activity's ranking fragment.
 * fetchRanking launches a main-thread coroutine, builds the service from the activity's own
 * Retrofit instance and posts the leaderboard type and class. It then passes the result, the slot
 * position and the class to onRankingResult. On an exception it calls onError before logging, and
 * onFinish runs from finally after either path.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.RankingResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object RankingGetDataControl {

    private val tag = RankingGetDataControl::class.java.name

    internal interface Service {
        @FormUrlEncoded
        @POST("quiz/get_leaderboard")
        suspend fun getResult(@Field("leaderboard_type") leaderboard_type: Int, @Field("leaderboard_class") leaderboard_class: Int): RankingResult
    }

    /**
     * rankingPosition is not sent to the server. It only tells onRankingResult which slot to fill.
     */
    fun fetchRanking(
        activity: MainPageV4Activity,
        onStart: ControlCallback?,
        onFinish: ControlCallback?,
        onError: ControlCallback?,
        rankingPosition: Int,
        leaderboard_type: Int,
        leaderboard_class: Int
    ) = GlobalScope.launch(Dispatchers.Main) {
        try {
            onStart?.run()
            val service = activity.retrofit.create(RankingGetDataControl.Service::class.java)
            val result = service.getResult(leaderboard_type, leaderboard_class)
            // leaderboard_class is both sent in the request and handed back here, so the fragment
            // learns which class the result belongs to.
            activity.rankingFragment.onRankingResult(rankingPosition, result, leaderboard_class)
        } catch (e: Exception) {
            // tell parent that we got an error
            onError?.run()
            ViewUtils.logException(Exception("${RankingGetDataControl.tag} start. " + e.message))
        } finally {
            onFinish?.run()
        }
    }
}
