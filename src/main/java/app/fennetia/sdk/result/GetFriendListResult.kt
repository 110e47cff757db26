/*
 * Holds the friend list response: user code, entry amounts, question count and two CombatData
 * lists.
 */
package app.fennetia.sdk.result

class GetFriendListResult {

    var status : String? = null
    var user_code : String = ""
    /**
     * Defaults of 300 and 500 remain when keys are missing.
     */
    var participate_entries : Int = 300
    var winner_entries : Int = 500
    var total_question_num : Int = 10
    var combat_list : ArrayList<CombatData> = ArrayList()
    var other_friend_list : ArrayList<CombatData> = ArrayList()

}
