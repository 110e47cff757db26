/*
 * Holds a cash-out reply: a status string and the user's resulting item balances of gem, dollar
 * and coin.
 */
package app.fennetia.sdk.result

import com.google.gson.annotations.SerializedName

class CashOutResult {
    var status: String? = null
    lateinit var quiz_items: QuizItems

    class QuizItems {
        /**
         * The gem count is read from and written to the key "entry".
         */
        @SerializedName("entry")
        var gem: Int = 0
        var dollar: Float = 0.0f
        var coin: Int = 0
    }
}
