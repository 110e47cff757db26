/*
 * Sorts incoming levels into categories by picture type. Type-0 levels pool together whatever
 * their category id, while other levels join a type-1 category with the same id or start a new
 * one. getFirstPlayableLevel reads only the first category whose id is 0.
 */
package app.fennetia.sdk.levels

import app.fennetia.sdk.result.UserRegisterV4Result

class LevelCategoryList : ArrayList<LevelCategory>() {

    fun addLevel(level: UserRegisterV4Result.QuizBean.LevelsBean) {
        if (level.picture_type == 0) {
            addToZeroType(level)
        } else {
            addToTypedCategory(level)
        }
    }

    // Adds the level to every category whose picture type is 0
    private fun addToZeroType(level: UserRegisterV4Result.QuizBean.LevelsBean) {
        var added = false
        for (category in this) {
            if (category.getPictureType() == 0) {
                category.addLevel(level)
                added = true
            }
        }
        // A new category is made only when none exists, so addLevel alone keeps at most one type-0
        // category.
        if (!added) {
            add(LevelCategory(level))
        }
    }

    private fun addToTypedCategory(level: UserRegisterV4Result.QuizBean.LevelsBean) {
        var added = false
        for (category in this) {
            // A category started by a type-2 level reports type 2 and is never matched, so each
            // such level gets its own category.
            if (category.categoryId == level.level_category_id && category.getPictureType() == 1) {
                category.addLevel(level)
                added = true
                break
            }
        }
        if (!added) {
            add(LevelCategory(level))
        }
    }

    fun getFirstPlayableLevel(): UserRegisterV4Result.QuizBean.LevelsBean? {
        for (category in this) {
            if (category.categoryId == 0) {
                // Returns from the first category with id 0 even when it has no playable level,
                // without checking later ones.
                return category.getPlayableLevel()
            }
        }
        return null
    }
}
