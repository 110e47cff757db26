/*
 * Counts down a treasure's remaining time once a second into an optional TextView. When it
 * finishes, it sets the treasure's status to 3 and has the quiz set up the level at index.
 */
package app.fennetia.sdk.quiz

import android.os.CountDownTimer
import android.text.format.DateUtils
import android.widget.TextView
import app.fennetia.sdk.result.Treasure

class TreasureCountdownTimer(
    private val timerText: TextView?,
    private val treasure: Treasure,
    private val quiz: QuizFragment,
    private val index: Int,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 1000L) {
    override fun onFinish() {
        treasure.status = 3
        quiz.setupLevel(this.index)
    }

    override fun onTick(millisUntilFinished: Long) {
        // Seconds are truncated, so 125999 ms shows 02:05, and a null TextView skips the update.
        timerText?.text = DateUtils.formatElapsedTime(millisUntilFinished / 1000)
    }
}
