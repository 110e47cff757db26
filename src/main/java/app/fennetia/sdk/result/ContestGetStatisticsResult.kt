/*
 * Carries one contest question's answer, the user's status and an optional Statistics block with
 * choice counts, participant distribution and leaders.
 */
package app.fennetia.sdk.result

class ContestGetStatisticsResult {

    var status: String? = null
    var question_id: Int = 0
    var answer: String = ""
    var correct_answers_count: Int = 0
    var user_contest_status:Int = 1

    /**
     * Stays null when the response has no statistics object, so readers must null-check it.
     */
    var statistics: Statistics? = null
    var user_answer_status: Int = 0
    var error: String? = null


    class Statistics {
        var question_id: Int = 0
        var choices: List<String> = emptyList()
        var average_prize: Float = 0F
        var participants_distribution : List<Int> = emptyList()
        var choices_count : List<Int> = emptyList()
        var is_leader: Boolean = true
        var leader_list:List<String> = emptyList()
    }
}
