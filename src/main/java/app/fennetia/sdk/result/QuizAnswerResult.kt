/*
 * Holds the reply to a quiz answer. It covers correctness, rewards and chance cost, the login
 * streak, the leaderboard change, level and quiz state, an optional news ticker and recommended
 * game, and the ad-video and spin-wheel settings.
 */
package app.fennetia.sdk.result

import com.google.gson.annotations.SerializedName

class QuizAnswerResult {

    var status: String? = null
    var is_correct_answer: Boolean = false

    var answer: String? = null
    var coin_got: Int = 0

    /**
     * Filled from the JSON key "entry_got".
     */
    @SerializedName("entry_got")
    var gem_got: Int = 0

    var chance_cost: Int = 0

    /**
     * Like level and quiz below, this field is lateinit. Reading it before the reply sets it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var continuous_login: ContinuousLoginBean

    var leaderboard: LeaderBoard = LeaderBoard()

    lateinit var level: UserRegisterV4Result.LevelBean

    lateinit var quiz: UserRegisterV4Result.QuizBean
    /**
     * Stays null when the reply carries no news_ticker key.
     */
    var news_ticker : NewsTicker? = null

    @SerializedName("recommended_game")
    var recommendedGame: Game? = null

    var ads_free_video: AdsFreeVideoBean = AdsFreeVideoBean()

    var spin_wheel: SpinWheel = SpinWheel()

    class AdsFreeVideoBean {
        var question_num: Int = 0
        var show_dialog: Boolean = false
    }

    class LeaderBoard {
        var rank_current: Int = 0
        var score_diff: Int = 0
        var rank_diff: Int = 0
        var score_current: Int = 0
    }

    class ContinuousLoginBean {
        var changed: Boolean = false
        var days: Int = 0
        var discontinuous_login_days: Int = 0
        var pic: String? = null
    }

    class SpinWheel {
        var show: Boolean = false
        /**
         * Starts as four two-element lists, each holding 0 then 1. A wheel key in the reply
         * replaces the whole list.
         */
        var wheel: ArrayList<ArrayList<Int>> = arrayListOf(arrayListOf(0, 1), arrayListOf(0, 1), arrayListOf(0, 1), arrayListOf(0, 1))
    }
}
