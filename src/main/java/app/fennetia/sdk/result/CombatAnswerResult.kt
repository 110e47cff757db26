/*
 * Holds one combat answer reply. It has the answer's correctness, the time taken, progress counts
 * and the quiz item balances. ResultBean, with both players' counts, times, entries, the winner
 * flag and leaderboard changes, stays null unless the reply carries a result.
 */
package app.fennetia.sdk.result

import com.google.gson.annotations.SerializedName

class CombatAnswerResult {
    var is_correct_answer: Boolean = true
    var user_time_taken: Double = 0.0
    var status: String? = null
    var answer: String = ""
    /**
     * Declared val, so Kotlin code cannot replace it; only its fields can change.
     */
    val quiz: QuizBean = QuizBean()
    var total_question_num: Int = 10
    var user_correct_num: Int = 1
    var result: ResultBean? = null

    class CombatLeaderBoard {
        var score_current: Float = 0.0f
        var score_diff: Float = 0.0f
        var rank_current: Int = 0
        var rank_diff: Int = 0
        var date: String = ""
    }

    class ResultBean {
        var user_correct_num: Int = 5
        var friend_correct_num: Int = 5
        var friend_using_time: Double = 0.0
        var user_using_time: Double = 0.0
        var friend_entries: Int = 300
        var user_entries: Int = 0
        var is_winner: Boolean = true
        var friend_nickname: String = ""
        var combat_leaderboard: CombatLeaderBoard = CombatLeaderBoard()
    }

    class QuizBean {
        var coin: Int = 0
        /**
         * As in CashOutResult, gem maps to the "entry" key.
         */
        @SerializedName("entry")
        var gem: Int = 0
        var dollar: Float = 0.0f
    }
}
