/*
 * Holds one combat's state: status codes, win and loss counts and the players' ids. It also turns
 * a server remaining-time value into a live countdown measured from when the instance was created.
 */
package app.fennetia.sdk.result

import java.util.Date

class CombatData {
    var combat_status: Int = 0
    var combat_id: Int = 0
    var wins: Int = 0
    var looses: Int = 0
    var user_finished: Boolean = false
    var consume_chances: Boolean = true
    /**
     * Set once, when the instance is created; currentRemainTime counts down from this moment.
     */
    val createDate: Date = Date()
    var remain_time: Float? = null
    var defender_id: Int = 0
    var challenger_id: Int = 0
    var friend_nickname: String = ""

    var friend_id: Int = 123

    /**
     * Milliseconds left, or null without remain_time. For example, remain_time 30 read 10000 ms
     * after creation gives 30000 − 10000 = 20000. It goes negative once the time has passed.
     */
    val currentRemainTime: Long?
        get() {
            remain_time?.let {
                val duration = (it * 1000).toLong() + createDate.time - Date().time
                return duration
            }
            return null
        }

    companion object {
        const val COMBAT_STATUS_ONGOING = 0
        const val COMBAT_STATUS_END_IN_NORMAL = 1
        const val COMBAT_STATUS_END_BY_DEADLINE = 2
    }
}
