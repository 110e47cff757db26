/*
 * Maps a combat outcome response: status, the quiz balance and an optional result block read from
 * the key result. That block nests the leaderboard change in CombatLeaderBoard.
 */
package app.fennetia.sdk.result

import com.google.gson.annotations.SerializedName

class CombatResult {
    var status: String? = null
        private set
    var quiz: QuizBean = QuizBean()

    /**
     * This stays null when the response has no result key, so callers must check it before reading
     * winner or scores.
     */
    @SerializedName("result")
    var final_result: ResultBean? = null
    var friend_nickname: String = ""

    class ResultBean {
        var friend_nickname: String = ""
        var friend_entries: Int = 0
        var user_entries: Int = 0
        /**
         * Defaults to true, and Gson keeps that value when the key is missing.
         */
        var is_winner: Boolean = true
        var user_correct_num: Int = 0
        var friend_using_time: Double = 0.0
        var user_using_time: Double = 0.0
        var friend_correct_num: Int = 0
        var combat_leaderboard: CombatLeaderBoard = CombatLeaderBoard()
    }

    class CombatLeaderBoard {
        var date: String = ""
        var rank_current: Int = 0
        var rank_diff: Int = 0
        var score_current: Int = 0
        var score_diff: Int = 0
    }

    class QuizBean {
        var dollar: Float = 0f
        @SerializedName("entry")
        var gem: Int = 0
        var coin: Int = 0
    }
}
