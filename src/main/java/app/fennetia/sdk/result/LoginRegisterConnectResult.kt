/*
 * Carries a reply made of settings flags, gem-store and user-info strings, an optional promotion
 * code, a recommended game and a game list. Gson fills it from JSON, and SerializedName maps the
 * snake_case keys onto the camelCase fields. Most fields start with a value, so a key missing from
 * the reply leaves that default in place. The class is open, so other result types can extend it.
 */
package app.fennetia.sdk.result

import com.google.gson.annotations.SerializedName

open class LoginRegisterConnectResult {

    var reason: Int = 0

    @SerializedName("game_center_token")
    var gameCenterToken: String? = null

    @SerializedName("target_package_name")
    var targetPackageName: String? = null

    var is_in_jp_config = true
    var success_updated = true
    var gems_store_open = true
    var gems_store_equipments: String = ""
    var gems_store_pre_string: String = ""
    var gems_store_post_string: String = ""
    var user_info_needed = true
    var user_info_button: String = ""
    var user_info_string: String = ""
    var user_info_img: String = ""

    @SerializedName("gems_multiplier")
    val gemsMultiplier: Float = 1.0f

    class PromotionCode {
        var available: Boolean = false
        var promotion_code: String = ""
        var available_code_id: Int = 1
        /**
         * Earnings starts as a fresh instance, so earnings is never null unless the JSON sets it
         * to null.
         */
        var earnings: Earnings = Earnings()

        class Earnings {
            var dollar: Float = 0f
            // Filled from the JSON key "entry". If the key is missing, gem stays at 100.
            @SerializedName("entry")
            var gem: Int = 100
        }
    }

    @SerializedName("recommended_game")
    var recommendedGame: Game? = null

    /**
     * Starts as the default list; Game.getDefaultList() gives a new list each time.
     */
    @SerializedName("game_list")
    var gameList: ArrayList<Game> = Game.getDefaultList()

    /**
     * Stays null when the reply has no promotion_code key.
     */
    var promotion_code: PromotionCode? = null

}
