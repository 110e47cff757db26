/*
 * Holds an open-treasure reply: the bag list, the chosen bag index, the bag won and the quiz
 * state.
 */
package app.fennetia.sdk.result

import com.google.gson.annotations.SerializedName

class OpenTreasureResult {

    var status: String? = null

    var treasure_bags: List<TreasureBagBean> = emptyList()
    var treasure_bag_index: Int = 0
    var treasure_won: TreasureBagBean = TreasureBagBean()
    /**
     * Reading quiz before deserialization sets it throws.
     */
    lateinit var quiz: UserRegisterV4Result.QuizBean

    class TreasureBagBean {
        var coin: Int = 0
        var dollar: Float = 0f

        @SerializedName("entry")
        var gem: Int = 0
        var free_refill: Int = 0
    }
}
