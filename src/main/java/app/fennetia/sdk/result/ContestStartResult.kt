/*
 * Holds the start state of a contest question: its id, choices, countdowns in seconds and coins
 * used.
 */
package app.fennetia.sdk.result

class ContestStartResult {

     var status: String? = null
     var question_id: Int? = 0
     /**
      * Reading this before it is assigned, for example when the response omits it, throws
      * UninitializedPropertyAccessException.
      */
     lateinit var choices: List<String>
     var question_remain_start_time: Float = 0f // 問題表示まで残り秒数
     var question_allow_answer_time: Float = 0f // 問題を回答できる時間
     var question_remain_answer_time: Float = 0f // 回答残り秒
     var coin_used: Int = 0
     var user_contest_status: Int = 0
     var question_num: Int = 1
     var question: String? = null
}
