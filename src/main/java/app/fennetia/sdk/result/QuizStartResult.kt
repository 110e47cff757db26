/*
 * Holds one question with its choices, timing and level data, plus a nested holder for the
 * player's current rank and score.
 */
package app.fennetia.sdk.result

class QuizStartResult {
    var question_id: Int = 0
    var question: String? = null
    var question_type: Int = 0
    /**
     * choices, quiz and level are lateinit, so reading any of them before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var choices: List<String>
    var level_id: Int = 0
    var question_pic: String? = null
    var serial_num: Int = 0
    var time_allowed: Int = 0
    var status: String? = null
    lateinit var quiz: UserRegisterV4Result.QuizBean
    lateinit var level: UserRegisterV4Result.LevelBean

    var leaderboard: LeaderBoard = LeaderBoard()

    class LeaderBoard {
        var rank_current: Int = 0
        var score_current: Int = 0
    }
}
