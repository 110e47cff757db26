/*
 * Holds a leaderboard payload with the current and next-higher players, board metadata and a
 * leaders list, plus companion helpers that build random test data.
 */
package app.fennetia.sdk.result

import kotlin.random.Random

class RankingResult {
    var current_user: Player? = null
    var higher_ranked_user: Player? = null
    var leaderboard_name: String = ""
    var last_update_time: String? = null
    var status: String? = null
    var type: Int = 0

    var leaders = arrayListOf<Player>()

    class Player {
        var challengable: Boolean = false
        var rank: Int = 0
        var score: Int = 0
        var nickname: String = ""
        // getTestPlayer never sets this, so every test player keeps 123.
        var user_id: Int = 123
        var consume_chances: Boolean = true

        companion object {
            fun getTestPlayer(rank: Int): Player {
                // 62 characters in all: lowercase letters, uppercase letters and digits.
                val table = ('a'..'z') + ('A'..'Z') + ('0'..'9')
                val player = Player()
                player.rank = rank
                // Five independent draws from the table, so a name may repeat characters and two
                // players may get the same name.
                player.nickname = (1..5)
                        .map { Random.nextInt(0, table.size) }
                        .map { table[it] }
                        .joinToString("")
                // The upper bound is exclusive, so scores fall between 0 and 2999.
                player.score = Random.nextInt(3000)
                return player
            }
        }
    }

    companion object {
        fun getTestData(type: Int): RankingResult {
            val result = RankingResult()
            result.status = "SUCCESS"
            result.type = type
            // Adds 20 players ranked 1 through 20 in order, while current_user and
            // higher_ranked_user stay null.
            for (i in 1..20) {
                result.leaders.add(Player.getTestPlayer(i))
            }

            return result
        }
    }
}
