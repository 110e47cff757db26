/*
 * Opens a treasure chest for a quiz fragment by posting the chest type and bag index to the server
 * from a coroutine on the main thread. start runs beforeTask, builds the Retrofit Service, awaits
 * the suspend call and passes the OpenTreasureResult to the fragment. Any exception is logged and
 * shown to the user as a long toast, and afterTask runs in every case.
 */
package app.fennetia.sdk.control

import android.widget.Toast
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.quiz.OpenTreasureFragment
import app.fennetia.sdk.result.OpenTreasureResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.Retrofit
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * 开宝箱
 */
object OpenTreasureControl {

    /**
     * 服务器端数据
     */
    interface Service {
        /**
         * Both ints are sent form-encoded under the keys chest_type and treasure_bag_index.
         */
        @FormUrlEncoded
        @POST("quiz/open_treasure_chest")
        suspend fun getResult (
            @Field("chest_type") chestType: Int,
            @Field("treasure_bag_index") treasureBagIndex: Int
        ): OpenTreasureResult
    }

    private val TAG = OpenTreasureControl::class.java.name

    @JvmStatic
    fun getTag(): String {
        return TAG
    }

    /**
     * GlobalScope ties the request to no lifecycle, so the returned Job is the caller's only
     * handle for cancelling it.
     */
    fun start(fragment: OpenTreasureFragment, retrofit: Retrofit, beforeTask: Task?, afterTask: Task?, chestType: Int, treasureBagIndex: Int): Job {
        return GlobalScope.launch(Dispatchers.Main){
            try {
                beforeTask?.run()

                val service = retrofit.create(Service::class.java)
                val res = service.getResult(
                    chestType,
                    treasureBagIndex
                )
                fragment.onTreasureOpened(res)
            } catch (e: Exception) {
                ViewUtils.logException(Exception(TAG + " start. " + e.message))
                Toast.makeText(
                    fragment.mActivity,
                    fragment.mActivity.resources.getString(StringIds.errorMessage),
                    Toast.LENGTH_LONG
                ).show()
            } finally {
                // This runs after success, after a caught exception, and also when beforeTask
                // itself throws, so it pairs with beforeTask.
                afterTask?.run()
            }
        }
    }
}
