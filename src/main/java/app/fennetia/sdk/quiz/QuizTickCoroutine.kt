/*
 * Refreshes the life views once a second until the coroutine is cancelled at delay.
 */
package app.fennetia.sdk.quiz

import kotlinx.coroutines.delay

internal suspend fun QuizFragment.tickLifeViews() {
    while (true) {
        refreshLifeViews()
        delay(1000L)
    }
}
