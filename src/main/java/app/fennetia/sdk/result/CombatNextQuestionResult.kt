/*
 * Holds one combat question parsed from a response, with the question text or picture, its
 * choices, timing and the quiz balance in QuizBean. The correct answer is not stored; `answer`
 * derives it from three other fields. `isMathLevel` compares `level_id` with a number that depends
 * on which app AppPrefs reports.
 */
package app.fennetia.sdk.result

import android.content.Context

import app.fennetia.sdk.AppPrefs

import com.google.gson.annotations.SerializedName

class CombatNextQuestionResult {

    var status: String? = null
        private set
    var combat_id: Int = 0
    var question: String = ""
    var question_pic: String = ""
    var question_id: Int = 0
    var total_question_num: Int = 10
    /**
     * Recomputed on each read with no backing field, so Gson neither fills nor writes it; for
     * example, serial_num 20, level_id 1 and question_id 5 give 20 - 1 - 5 = 14.
     */
    val answer: Int
        get() = serial_num - level_id - question_id
    var serial_num: Int = 0
    var level_id: Int = 1
    var level_type: Int = 0
    var current_question_index: Int = 0
    var time_allowed: Int = 0
    var time_remain: Int = 0
    var fail_code: Int = -1
    var question_type: Int = 1// 問題のタイプ
    var quiz:QuizBean = QuizBean()
    var choices:ArrayList<String> = ArrayList()

    /**
     * The first matching app check wins, and any app that neither check accepts always gives
     * false.
     */
    fun isMathLevel(context: Context): Boolean {
        return if (AppPrefs.isAnyQuizApp(context)) {
            level_id == 8
        } else if (AppPrefs.isLuckyQuizUsApp(context)) {
            level_id == 9
        } else false
    }

    class QuizBean{
        var dollar : Float = 0f
        /**
         * Gson reads and writes this field under the JSON key entry.
         */
        @SerializedName("entry")
        var gem : Int = 0
        var coin : Int = 0
        var used_chances : Int = 0
        var total_chances : Int = 10
        var limited_chances : Int = 10
        var refill_period : Int = 1200
        var remain_refill_time : Int = 10
    }
}
