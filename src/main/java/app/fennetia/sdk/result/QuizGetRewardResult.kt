/*
 * Holds the reply to claiming a quiz reward: a status, the lateinit quiz state, and optional
 * spin-wheel and rewarded-video wheel results.
 */
package app.fennetia.sdk.result

import com.google.gson.annotations.SerializedName

class QuizGetRewardResult {

    var status: String? = null
    lateinit var quiz: UserRegisterV4Result.QuizBean
    /**
     * Both wheel results stay null when their keys are absent.
     */
    var spin_wheel: SpinWheel? = null
    var rewarded_video_wheel_result: RewardedVideoWheelResult? = null

    class SpinWheel {
        var spin_wheel_item_won: ArrayList<Int> = arrayListOf(0, 0)
        var multiply_coef: Int = 10

        /**
         * Filled from the key "multiplied_entry_num". It defaults to 1000, while multiply_coef
         * defaults to 10.
         */
        @SerializedName("multiplied_entry_num")
        var multipliedGemNum: Int = 1000
    }


    data class RewardedVideoWheelResult(var item_won: Int)
}
