/*
 * Models a treasure's state and maps it to drawable and string resource ids for display. The outer
 * fields hold type, status, timers, unlock-quiz progress and the app it belongs to. The inner
 * ResId reads those fields on each access. It first picks a JP or US variant by app, then, for
 * some US images, a completed or normal variant by status, and then a variant by type. getRule
 * returns either a localized default rule text or the stored rule.
 */
package app.fennetia.sdk.result

import android.content.Context
import app.fennetia.sdk.DrawableRes2
import app.fennetia.sdk.StringIds

class Treasure {

    var type: Int = 0

    /**
     * Starts as NO_TREASURE (1); the other possible values are the status constants in the
     * companion.
     */
    var status: Int = 1

    var total_time: Long = 0L

    /**
     * Null means no remaining time was set; unlike total_time, it has no zero default.
     */
    var remain_time: Long? = null

    var unlock_quiz_count: Int = 0

    var unlock_quiz_target: Int = 10

    var is_countdown_start: Boolean = false

    var unlock_quiz_ongoing: Boolean = false

    var use_default_rule_text: Boolean = true

    /**
     * Private, and read only through getRule when use_default_rule_text is false.
     */
    private var rule: String = ""

    /**
     * Defaults to QUIZ_US (1); only QUIZ_JP (0) selects the JP resources, and any other value
     * selects the US ones.
     */
    var app: Int = 1

    /**
     * Computed on each read, not stored; with the defaults it gives 10 - 0 = 10, and nothing
     * clamps it, so a count of 12 gives -2.
     */
    val unlockQuizRemain: Int
        get() = unlock_quiz_target - unlock_quiz_count

    /**
     * Created once per Treasure, but its getters read the outer fields live, so a change to type,
     * status or app changes what they return.
     */
    val resId: ResId = ResId()

    /**
     * Every type selector maps 0 and 1 to the first two resources and any other value, negative
     * ones included, to the third. For example, app 1, status 3 (COMPLETED) and type 1 make
     * background return treasure_bg_completed_2.
     */
    inner class ResId {

        val background: Int
            get() = if (app == QUIZ_JP) backgroundJp else backgroundUs

        private val backgroundJp: Int
            get() = DrawableRes2.treasure_bg_jp

        // Only the US background and the US image check status; the JP variants ignore it.
        private val backgroundUs: Int
            get() = if (status == COMPLETED) completedBackgroundUs else normalBackgroundUs

        private val completedBackgroundUs: Int
            get() = when (type) {
                0 -> DrawableRes2.treasure_bg_completed_1
                1 -> DrawableRes2.treasure_bg_completed_2
                else -> DrawableRes2.treasure_bg_completed_3
            }

        private val normalBackgroundUs: Int
            get() = when (type) {
                0 -> DrawableRes2.treasure_bg_1
                1 -> DrawableRes2.treasure_bg_2
                else -> DrawableRes2.treasure_bg_3
            }

        // name, longName and dialogText depend only on type, never on app.
        val name: Int
            get() = when (type) {
                0 -> StringIds.treasure_name_1
                1 -> StringIds.treasure_name_2
                else -> StringIds.treasure_name_3
            }

        val longName: Int
            get() = when (type) {
                0 -> StringIds.treasure_long_name_1
                1 -> StringIds.treasure_long_name_2
                else -> StringIds.treasure_long_name_3
            }

        val image: Int
            get() = if (app == QUIZ_JP) imageJp else imageUs

        private val imageJp: Int
            get() = when (type) {
                0 -> DrawableRes2.treasure_jp_1
                1 -> DrawableRes2.treasure_jp_2
                else -> DrawableRes2.treasure_jp_3
            }

        private val imageUs: Int
            get() = if (status == COMPLETED) completedImageUs else normalImageUs

        private val completedImageUs: Int
            get() = when (type) {
                0 -> DrawableRes2.treasure_completed_1
                1 -> DrawableRes2.treasure_completed_2
                else -> DrawableRes2.treasure_completed_3
            }

        private val normalImageUs: Int
            get() = when (type) {
                0 ->DrawableRes2.treasure_normal_1
                1 -> DrawableRes2.treasure_normal_2
                else -> DrawableRes2.treasure_normal_3
            }

        val smallImage: Int
            get() = if (app == QUIZ_JP) smallImageJp else smallImageUs

        // The JP small image reuses the full JP image for the same type.
        private val smallImageJp: Int
            get() = imageJp

        private val smallImageUs: Int
            get() = when (type) {
                0 -> DrawableRes2.treasure_small_1
                1 -> DrawableRes2.treasure_small_2
                else -> DrawableRes2.treasure_small_3
            }

        val progressBar: Int
            get() = if (app == QUIZ_JP) progressBarJp else progressBarUs

        private val progressBarJp: Int
            get() = when (type) {
                0 -> DrawableRes2.treasure_progress_jp_1
                1 -> DrawableRes2.treasure_progress_jp_2
                else -> DrawableRes2.treasure_progress_jp_3
            }

        private val progressBarUs: Int
            get() = when (type) {
                0 -> DrawableRes2.treasure_progress_1
                1 -> DrawableRes2.treasure_progress_2
                else -> DrawableRes2.treasure_progress_3
            }

        val dialogBackground: Int
            get() = if (app == QUIZ_JP) dialogBackgroundJp else dialogBackgroundUs

        // The JP dialog background, like the JP background and the JP dialog button, is the same
        // for every type.
        private val dialogBackgroundJp: Int
            get() = DrawableRes2.treasure_dialog_bg_jp

        private val dialogBackgroundUs: Int
            get() = when (type) {
                0 -> DrawableRes2.treasure_dialog_bg_1
                1 -> DrawableRes2.treasure_dialog_bg_2
                else -> DrawableRes2.treasure_dialog_bg_3
            }

        val openImage: Int
            get() = if (app == QUIZ_JP) openImageJp else openImageUs

        private val openImageJp: Int
            get() = when (type) {
                0 -> DrawableRes2.treasure_open_jp_1
                1 -> DrawableRes2.treasure_open_jp_2
                else -> DrawableRes2.treasure_open_jp_3
            }

        // A single US open image serves all types, while the JP open image varies by type.
        private val openImageUs: Int
            get() = DrawableRes2.treasure_open

        val dialogText: Int
            get() = when (type) {
                0 -> StringIds.treasure_dialog_text_1
                1 -> StringIds.treasure_dialog_text_2
                else -> StringIds.treasure_dialog_text_3
            }

        val dialogButton: Int
            get() = if (app == QUIZ_JP) dialogButtonJp else dialogButtonUs

        private val dialogButtonJp: Int
            get() = DrawableRes2.treasure_dialog_button_jp

        private val dialogButtonUs: Int
            get() = when (type) {
                0 -> DrawableRes2.treasure_dialog_button_1
                1 -> DrawableRes2.treasure_dialog_button_2
                else -> DrawableRes2.treasure_dialog_button_3
            }
    }

    /**
     * isInJp comes from the caller and does not depend on the app field; the context resolves the
     * string id at call time.
     */
    fun getRule(context: Context, isInJp: Boolean): String =
            if (use_default_rule_text) {
                if (isInJp)
                    context.getString(StringIds.treasure_rule_dialog_jp)
                else
                    context.getString(StringIds.treasure_rule_dialog)
            } else {
                rule
            }

    companion object {
        // values of status
        const val LOCKED = 0
        const val NO_TREASURE = 1
        const val COUNT_DOWN = 2
        /**
         * COMPLETED is the only status value the ResId getters check.
         */
        const val COMPLETED = 3

        // values of app
        const val QUIZ_JP = 0
        const val QUIZ_US = 1
    }
}
