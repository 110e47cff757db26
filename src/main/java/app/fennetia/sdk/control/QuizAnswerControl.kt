/*
 * Submits a quiz answer together with ad statistics and four stored record lists, then hands the
 * server's QuizAnswerResult to the home fragment. start reads BelmeFenManager.adsData and four
 * lists from SpHelper, derives a count, a positive count and a sum from shownInterstitialCpmList,
 * and posts everything in one form request. Work runs on the main thread in a GlobalScope
 * coroutine, and failures are only logged. afterTask always runs.
 */
package app.fennetia.sdk.control

import android.util.Log
import app.fennetia.sdk.BelmeFenManager
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.SpHelper
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.QuizAnswerResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 提交答案
 */
object QuizAnswerControl {

    /**
     * 服务器端数据
     */
    interface Service {
        /**
         * Retrofit expands each ArrayList field into one repeated form entry per element, so an
         * empty list sends no entry at all for that key.
         */
        @FormUrlEncoded
        @POST("quiz/submit_answer")
        suspend fun getResult (
            @Field("level_id") levelId: Int,
            @Field("choice") choice: String,
            @Field("question_id") questionId: Int,
            @Field("bonus_entry") bonusEntry: Int,
            @Field("cow_list") cowList: ArrayList<Double>,
            @Field("cows_num") cowsNum: Int,
            @Field("cows_sum") cowsSum: Double,
            @Field("cows_base") cowsBase: Int,
            @Field("calves_num") calvesNum: Int,
            @Field("calves_sum") calvesSum: Double,
            @Field("calves_try_list_1") calvesTryList1: ArrayList<Double>,
            @Field("calves_try_list_2") calvesTryList2: ArrayList<Double>,
            @Field("calves_try_list_3") calvesTryList3: ArrayList<Double>,
            @Field("calves_try_list_4") calvesTryList4: ArrayList<Double>,
            @Field("steak_val") steakVal: Double,
            @Field("calve_val") calveVal: Double,
        ): QuizAnswerResult
    }

    fun start(activity: MainPageV4Activity, retrofit: Retrofit, beforeTask: Task?, afterTask: Task?, levelId: Int, choice: String, questionId: Int, bonusEntry: Int): Job {
        return GlobalScope.launch(Dispatchers.Main) {
            try {
                beforeTask?.run()
                val adsData = BelmeFenManager.adsData
                val sp = SpHelper
                val calvesTryList1 = sp.getRecordHigh(activity)
                val calvesTryList2 = sp.getRecordHigh2(activity)
                val calvesTryList3 = sp.getRecordLow(activity)
                val calvesTryList4 = sp.getRecordLow2(activity)
                // The log labels bonusEntry as bonusGems, but it is the same value that is sent as
                // bonus_entry.
                Log.d("QuizAnswerControl", "start, levelId=" + levelId + ", choice=" + choice + ", questionId=" + questionId + ", bonusGems=" + bonusEntry + ", adsData=" + adsData + ", calvesTryList1=" + calvesTryList1 + ", calvesTryList2=" + calvesTryList2 + ", calvesTryList3=" + calvesTryList3 + ", calvesTryList4=" + calvesTryList4)
                val service = retrofit.create(Service::class.java)
                val cowList = adsData.shownInterstitialCpmList
                // Worked example: a list of [0.0, 1.5, 2.5] gives cows_base 3, cows_num 2 (only
                // values above zero count) and cows_sum 4.0.
                val cowsBase = cowList.size
                val cowsNum = cowList.count { it > 0 }
                val cowsSum = cowList.sum()
                // Arguments are matched by position. calves_num gets loadedInterstitialCount,
                // calves_sum the loaded price sum, steak_val the rewarded video best price and
                // calve_val the interstitial best price, so reordering the Service parameters
                // would pair values with the wrong keys.
                val res = service.getResult(levelId, choice, questionId, bonusEntry, cowList, cowsNum, cowsSum, cowsBase, adsData.loadedInterstitialCount, adsData.loadedInterstitialPriceSumCpm, calvesTryList1, calvesTryList2, calvesTryList3, calvesTryList4, adsData.loadedRewardedVideoBestPriceCpm, adsData.loadedInterstitialBestPriceCpm)
                activity.homeFragment.processQuizAnswerResult(res)
            } catch (e: Exception) {
                // On failure processQuizAnswerResult is never called and the user sees no message.
                ViewUtils.logException(Exception("QuizAnswerControl start. " + e.message))
            } finally {
                afterTask?.run()
            }
        }
    }
}
