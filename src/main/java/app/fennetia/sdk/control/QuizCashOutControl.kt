package app.fennetia.sdk.control

import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.quiz.QuizFragment
import app.fennetia.sdk.result.CashOutResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 遊戲送出現金領取值之控制程序類別
 */
object QuizCashOutControl {
    /**
     * 類別名稱
     */
    private val className: String = "app.fennetia.sdk.control.QuizCashOutControl"

    //region == 方法 ==
    /**
     * 啟動程序
     *
     * @param fragment 遊戲畫面
     * @param retrofit API
     * @param startTask 啟動任務
     * @param finishTask 結束任務
     */
    fun start(
        fragment: QuizFragment,
        retrofit: Retrofit,
        startTask: Task?,
        finishTask: Task?,
        cashOutNumber: Int,
        fullName: String,
        streetAddress: String,
        phone: String,
        zip: String,
        mail: String
    ): Job {
        // The coroutine runs on the main thread, so both tasks and the fragment callback can touch
        // views; the suspend request below waits without blocking that thread.
        return GlobalScope.launch(Dispatchers.Main) {
            try {
                startTask?.run()

                val service = retrofit.create(Service::class.java)

                // All six values are sent as one form-encoded POST; a failed request or an
                // unreadable body throws here, so processCashOut is reached only with a parsed
                // result.
                val cashOutResultValue = service.getResult(cashOutNumber, fullName, streetAddress, phone, zip, mail)

                fragment.processCashOut(cashOutResultValue)
            } catch (exception: Exception) {
                // The message is prefixed with the class name so reports show which control
                // failed; the fragment gets no callback on failure.
                ViewUtils.logException(Exception("$className start. ${exception.message}"))
            } finally {
                // Runs after success, failure or cancellation, so whatever startTask opened is
                // always paired with this.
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
         * @param cashOutNum 序號
         * @param fullName 名字
         * @param streetAddress 住址
         * @param phone 電話
         * @param zip 郵遞區號
         * @param mail 信箱
         * @return 監聽值
         */
        @FormUrlEncoded
        @POST("quiz/cash_out")
        suspend fun getResult(
            @Field("cash_out_num") cashOutNum: Int,
            @Field("full_name") fullName: String,
            @Field("street_address") streetAddress: String,
            @Field("phone") phone: String,
            @Field("zip") zip: String,
            @Field("mail") mail: String
        ): CashOutResult
    }
}
