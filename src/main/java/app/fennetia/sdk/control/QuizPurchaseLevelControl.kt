/*
 * Sends a level-purchase request to the server and hands the parsed result to whichever list
 * adapter asked for it. Both public methods launch a coroutine on the main thread, run onStart,
 * build the Retrofit service and post the level id. They log an achievement event only when the
 * status is "SUCCESS", then pass the result on. An exception is logged and never reaches the
 * adapter, while onFinish runs from finally whether the call succeeded or failed. The two methods
 * differ only in the receiving adapter and in the second passing an item index along.
 */
package app.fennetia.sdk.control

import android.os.Bundle
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.adapter.LevelAdapter2
import app.fennetia.sdk.adapter.QuizChooseAdapter
import app.fennetia.sdk.result.QuizPurchaseLevelResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

object QuizPurchaseLevelControl {

    private val tag = QuizPurchaseLevelControl::class.java.name

    internal interface Service {
        @FormUrlEncoded
        @POST("quiz/purchase_level")
        suspend fun getResult(@Field("level_id") level_id: Int): QuizPurchaseLevelResult
    }

    /**
     * Records the purchased level id under the level_id key as a fb_mobile_level_achieved event
     * through the activity; both callers reach it only after a successful purchase.
     */
    private fun logLevelAchieved(mainPageV4Activity: MainPageV4Activity, level : Int){
        var params = Bundle()
        params.putInt("level_id", level);
        mainPageV4Activity.logFacebookEvent("fb_mobile_level_achieved", params)
    }

    fun purchaseLevel(
        activity: MainPageV4Activity,
        adapter: QuizChooseAdapter,
        retrofit: Retrofit,
        onStart: ControlCallback?,
        onFinish: ControlCallback?,
        level_id: Int
    ) = GlobalScope.launch(Dispatchers.Main) {
        try {
            onStart?.run()
            val service = retrofit.create( QuizPurchaseLevelControl.Service::class.java)

            val result = service.getResult(level_id)
            // The status must equal the exact string "SUCCESS"; any other status skips the event
            // but still goes to the adapter below.
            if(result.status == "SUCCESS"){
                logLevelAchieved( activity, level_id )
            }
            // The adapter gets the result whatever its status, so it must handle failed purchases
            // itself.
            adapter.onPurchaseResult(result)
        } catch (e: Exception) {
            ViewUtils.logException(Exception("${QuizPurchaseLevelControl.tag} start. " + e.message))
        } finally {
            onFinish?.run()
        }
    }

    fun purchaseLevelForLevelAdapter(
        activity: MainPageV4Activity,
        retrofit: Retrofit,
        onStart: ControlCallback?,
        onFinish: ControlCallback?,
        level_id: Int,
        levelAdapter: LevelAdapter2,
        item_index: Int
    ) = GlobalScope.launch(Dispatchers.Main) {
        try {
            onStart?.run()
            val service = retrofit.create( QuizPurchaseLevelControl.Service::class.java)
            val result = service.getResult(level_id)

            // report level achieved event if result is success
            if(result.status == "SUCCESS"){
                logLevelAchieved( activity, level_id )
            }

            // item_index is never sent to the server; it only tells the adapter which row to
            // update with the result.
            levelAdapter.updateLevelAfterPurchase(result, item_index)
        } catch (e: Exception) {
            ViewUtils.logException(Exception("${QuizPurchaseLevelControl.tag} start. " + e.message))
        } finally {
            onFinish?.run()
        }
    }
}
