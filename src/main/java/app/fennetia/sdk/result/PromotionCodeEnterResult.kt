/*
 * Holds the reply to entering a promotion code: a status, an error code and the user's item
 * amounts.
 */
package app.fennetia.sdk.result

import com.google.gson.annotations.SerializedName

class PromotionCodeEnterResult {

    var status: String? = null
    var error_code: Int = 0
    var user_items: UserItems = UserItems()

    companion object {
        // Builds a SUCCESS result locally, with 300 dollars and 1500 gems.
        fun testInstance(): PromotionCodeEnterResult {
            val result = PromotionCodeEnterResult()
            result.status = "SUCCESS"
            result.user_items.dollar = 300f
            result.user_items.gem = 1500
            return result
        }
    }

    class UserItems {
        var dollar: Float = 0f

        /**
         * Filled from the JSON key "entry".
         */
        @SerializedName("entry")
        var gem: Int = 0
    }

}
