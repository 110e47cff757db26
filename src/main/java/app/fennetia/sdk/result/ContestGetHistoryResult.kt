/*
 * Holds a page of contest history together with `next`. Each entry is java.io.Serializable, so it
 * can be put into an Intent extra or a Bundle.
 */
package app.fennetia.sdk.result

class ContestGetHistoryResult {
    var status : String? = null
    var next:Int = 0
    var contest_history: List<ContestHistoryBean> = emptyList()

    class ContestHistoryBean : java.io.Serializable {
        var start_time : String = ""// 開始時間
        var type : Int = -1
        var winner_prize : Float = 0F //　勝利者賞金
        // Non-zero defaults such as 1000 here and 7 for user_correct_answers remain whenever the
        // response omits the key.
        var total_participants : Int = 1000 // 参加者人数
        var total_prize : Int = 0 // 総賞金
        var user_beaten_participants : Int = 0// 自分が倒した参加者数
        var user_participated : Boolean = false // ユーザーが参加しているかどうか。
        var user_correct_answers : Int = 7
        var total_quiz : Int = 10// 問題数
        var prize_type : Int = 1
        var winner_correct_answers : Int = 0
        var winner_list : List<String> = emptyList()
    }
}
