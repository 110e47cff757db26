/*
 * Sends a user's promotion code and its available code id to the server, then passes the result to
 * the activity's promotion controller. start launches a coroutine on the main thread, runs
 * beforeTask, creates the Retrofit Service and awaits the form post, and afterTask follows whether
 * or not the call succeeded.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.PromotionCodeEnterResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 输入推广码
 */
object PromotionCodeEnterControl {

    /**
     * 服务器端数据
     */
    interface Service {
        @FormUrlEncoded
        @POST("free_gift/enter_user_promotion_code")
        suspend fun getResult (
            @Field("promotion_code") promotionCode: String,
            @Field("available_code_id") availableCodeId: Int
        ): PromotionCodeEnterResult
    }

    private val TAG = PromotionCodeEnterControl::class.java.name

    @JvmStatic
    fun getTag(): String {
        return TAG
    }

    /**
     * Unlike OpenTreasureControl.start, this shows no toast on failure, so the caller learns of an
     * error only through the log and afterTask.
     */
    fun start(activity: MainPageV4Activity, retrofit: Retrofit, beforeTask: Task?, afterTask: Task?, promotionCode: String, availableCodeId: Int): Job {
        return GlobalScope.launch(Dispatchers.Main){
            try {
                beforeTask?.run()

                val service = retrofit.create(Service::class.java)
                val res = service.getResult(promotionCode, availableCodeId)
                // The coroutine uses Dispatchers.Main, so the controller is called on the main
                // thread and can update views directly.
                activity.promotionController.onPromotionCodeResult(res)
            } catch (e: Exception) {
                // A failure is only reported. The user gets no message, and onPromotionCodeResult
                // is not called.
                ViewUtils.logException(Exception(TAG + " start. " + e.message))
            } finally {
                // This runs even when the request fails, so any loading state set by beforeTask is
                // undone in every case.
                afterTask?.run()
            }
        }
    }
}
