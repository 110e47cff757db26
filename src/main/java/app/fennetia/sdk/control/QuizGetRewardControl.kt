package app.fennetia.sdk.control

import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.quiz.QuizFragment
import app.fennetia.sdk.result.QuizGetRewardResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 遊戲項廣告商做廣告回報控制程序類別
 */
object QuizGetRewardControl {
    /**
     * 類別名稱
     */
    private val className: String = "app.fennetia.sdk.control.QuizGetRewardControl"

    //region == 方法 ==
    /**
     * 啟動程序
     *
     * @param fragment 遊戲畫面
     * @param retrofit API
     * @param startTask 啟動任務
     * @param finishTask 結束任務
     * @param vidType 影片種類
     * @param price 價格
     * @param networkName 平台名字
     */
    fun start(
        fragment: QuizFragment,
        retrofit: Retrofit,
        startTask: Task?,
        finishTask: Task?,
        vidType: Int,
        price: Float,
        networkName: String
    ): Job {
        // Runs on the main thread; the suspend call below frees that thread until the response
        // arrives.
        return GlobalScope.launch(Dispatchers.Main) {
            try {
                startTask?.run()

                val service = retrofit.create(Service::class.java)

                // Sent form-encoded as vid_type, price and network_name; the Float is written as
                // text, so 1.5 is sent as "1.5".
                val result = service.getResult(vidType, price, networkName)

                fragment.processQuizGetRewardResult(result)
            } catch (exception: Exception) {
                // The fragment is not told of a failure; only the prefixed report is made.
                ViewUtils.logException(Exception("$className start. ${exception.message}"))
            } finally {
                // Always runs after startTask, whether the report succeeded, failed or was
                // cancelled.
                finishTask?.run()
            }
        }
    }
    //endregion

    /**
     * 與 API 連接物件
     */
    private interface Service {
        /**
         * 呼叫 API
         *
         * @param vidType 影片種類
         * @param price 價格
         * @param networkName 平台名字
         * @return 給於獎勵值
         */
        @FormUrlEncoded
        @POST("rewarded_video/back_rewarded_video_log")
        suspend fun getResult(
            @Field("vid_type") vidType: Int,
            @Field("price") price: Float,
            @Field("network_name") networkName: String
        ): QuizGetRewardResult
    }
}
