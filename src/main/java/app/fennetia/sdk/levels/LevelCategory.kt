/*
 * Groups quiz levels under one category whose id and name come from the first level added; the
 * no-argument constructor leaves id -1 and name null.
 */
package app.fennetia.sdk.levels

import app.fennetia.sdk.result.UserRegisterV4Result

class LevelCategory {
    var categoryId = -1
        private set
    var categoryName: String? = null
        private set
    val levels = ArrayList<UserRegisterV4Result.QuizBean.LevelsBean>()

    constructor()

    constructor(level: UserRegisterV4Result.QuizBean.LevelsBean) {
        categoryId = level.level_category_id
        categoryName = level.level_category_name
        addLevel(level)
    }

    fun addLevel(level: UserRegisterV4Result.QuizBean.LevelsBean) {
        levels.add(level)
    }

    fun getPictureType(): Int {
        // The first level's picture type stands for the whole category; an empty category reports
        // -1.
        return if (levels.isNotEmpty()) levels[0].picture_type else -1
    }

    // Last playable level of the category
    fun getPlayableLevel(): UserRegisterV4Result.QuizBean.LevelsBean? {
        // Scanning in reverse returns the playable level added last, or null when none is
        // playable.
        for (level in levels.asReversed()) {
            if (level.isPlayable) {
                return level
            }
        }
        return null
    }
}
