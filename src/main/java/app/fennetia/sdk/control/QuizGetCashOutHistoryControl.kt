/*
 * Runs the cash-out history request as a coroutine and passes the parsed result to the history
 * fragment. The optional start task runs first. Any exception is wrapped with the object's name,
 * logged and not rethrown. The finish task runs in every case, and the returned Job lets callers
 * cancel or join the work.
 */
package app.fennetia.sdk.control

import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.quiz.CashOutHistoryFragment
import app.fennetia.sdk.result.CashOutHistoryResult

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import retrofit2.Retrofit
import retrofit2.http.POST

/**
 * 遊戲取得現金領取紀錄之控制程序類別
 */
object QuizGetCashOutHistoryControl {
    /**
     * 類別名稱
     */
    private val className: String = "app.fennetia.sdk.control.QuizGetCashOutHistoryControl"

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
        fragment: CashOutHistoryFragment,
        retrofit: Retrofit,
        startTask: Task?,
        finishTask: Task?
    ): Job {
        // Retrofit suspend calls do not block the calling thread, so the fragment can be updated
        // directly on Main.
        return GlobalScope.launch(Dispatchers.Main) {
            try {
                startTask?.run()

                val service = retrofit.create(Service::class.java)

                val value = service.result()

                // Only reached when the request and parsing both succeed.
                fragment.handleHistoryResult(value)
            } catch (exception: Exception) {
                ViewUtils.logException(Exception("$className start. ${exception.message}"))
            } finally {
                // Runs after both success and a logged failure, so it always pairs with the start
                // task.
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
         */
        @POST("quiz/get_cash_out_history")
        suspend fun result(): CashOutHistoryResult
    }
}
