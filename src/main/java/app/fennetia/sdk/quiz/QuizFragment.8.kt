package app.fennetia.sdk.quiz

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.gridlayout.widget.GridLayout
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.result.QuizStartResult
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.util.Collections
import java.util.Locale

class QuizFragment : Fragment() {

    /**
     * Process quiz start result
     * */
    fun processQuizStartResult(result: QuizStartResult) {
        Log.d("QuizFragment", "process quiz start result, result status = " + result.status
                + ", story type = " + result.level.event.correct_answers_challenge_story_type)

        // A result for any level other than the one shown is dropped, so a late reply for an
        // earlier level never overwrites the current screen.
        if (result.level_id != levelsBean.id) {
            return
        }

        // The pending auto timer is cancelled before any state changes, so it cannot fire against
        // the question being loaded here.
        cancelAutoTimer()

        levelsBean.event = result.level.event
        setEventBean(result.level.event)
        gameStep = result.question_id
        correctCount = result.level_id
        // This is the index of the correct choice, derived from the result. For example,
        // serial_num 7, question_id 3 and level_id 2 give 2. Later code reads it as
        // result.choices[choiceIndex] and also as (choiceIndex + 1..3) % 4, so choices must hold
        // at least four entries.
        choiceIndex = result.serial_num - result.question_id - result.level_id
        // The stored ads-free count is written first, so the reads just below return the value
        // from this result.
        AppPrefs.setAdsFreeNum(mainActivity, result.quiz.ads_free_num)

        val adsFreeUse = AppPrefs.getAdsFreeNum(mainActivity)
        val adsFreeTotal = AppPrefs.getAdsFreeTotal(mainActivity)

        // The counter view is only touched when the count is positive. At zero it keeps whatever
        // visibility and text it already had.
        if (adsFreeUse > 0) {
            (findCachedViewById(ViewIds.ads_free_num) as TextView?)?.run {
                visibility = View.VISIBLE
            }
            (findCachedViewById(ViewIds.ads_free_num) as TextView?)?.run {
                // The format string receives the used count first and the total second.
                text = String.format(mainActivity.getString(StringIds.question_page_ads_free_num), adsFreeUse, adsFreeTotal)
            }
        }

        adjustTextSizes()

        //question text level type
        if (levelsBean.level_type == levelTypeText) {
            (findCachedViewById(ViewIds.question_text) as TextView?)?.run {
                text = result.question
            }
            // This starts the text with the question and a divider line, presumably so the choices
            // can be appended below it.
            choiceStr = "${result.question}\n-------------------------\n"
            questionIdText = result.question_id.toString()
            bindQuestion(result)
        }

        else if (levelsBean.level_type == bonusLevelType) {
            if (result.question_type == 0 && result.question_pic != "") {
                (findCachedViewById(ViewIds.question_picture) as ImageView).visibility = View.INVISIBLE
                Picasso.get().load(result.question_pic)
                    .fit()
                    .centerInside()
                    .into(findCachedViewById(ViewIds.question_picture) as ImageView, object : Callback {
                        override fun onSuccess() {

                        }

                        override fun onError(e: Exception) {
                            analytics?.logEvent("Load_question_picture_fail", Bundle())
                        }
                    })

                (findCachedViewById(ViewIds.question_text) as TextView?)?.run {
                    text = result.question
                }
            } else if (result.question_type == CHOICE_COUNT || result.question_type == animationRepeat) {
                // The outer condition already limits question_type to these two values, so the
                // final fallback of four zeros is never chosen here.
                val correctChoiceSpread: ArrayList<Int> = if (result.question_type == CHOICE_COUNT)
                    buildLevelSequence(16)
                else if (result.question_type == animationRepeat)
                    buildRewardSequence(16)
                else arrayListOf(0,0,0,0)


                if (result.question_type == CHOICE_COUNT) {
                    (findCachedViewById(ViewIds.question_text) as TextView?)?.run {
                        text = getString(StringIds.grid_level_question)
                    }
                } else if (result.question_type == animationRepeat) {
                    (findCachedViewById(ViewIds.question_text) as TextView?)?.run {
                        text = getString(StringIds.grid_reward_question)
                    }
                }

                // These are running totals that turn band sizes into band end positions. For
                // example, sizes [5,4,4,3] give ends 5, 9, 13 and 16. Cells 0–4 take
                // choices[choiceIndex], cells 5–8 take the next choice, and so on around the four
                // choices modulo 4.
                val correctChoiceSpreadLast0 = correctChoiceSpread[0]

                val correctChoiceSpreadLast1 = correctChoiceSpread[1] + correctChoiceSpreadLast0

                val correctChoiceSpreadLast2 = correctChoiceSpread[2] + correctChoiceSpreadLast1

                val correctChoiceSpreadLast3 = correctChoiceSpread[3] + correctChoiceSpreadLast2

                var matchColorIgnore = 0
                // matchColorIgnore starts at 0 and rises once per pass, so it always equals
                // select. A cell at or past the last band end keeps its previous background.
                for (select in 0..15) {
                    if (matchColorIgnore in 0 until correctChoiceSpreadLast0) {
                        (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                            val view: View? = this.getChildAt(select)
                            // Color.parseColor throws IllegalArgumentException for text it cannot
                            // parse, so every choice used here must be a colour string.
                            view?.setBackgroundColor(Color.parseColor(result.choices[choiceIndex]))
                        }
                    } else if (correctChoiceSpreadLast0 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast1) {
                        (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                            val view: View? = this.getChildAt(select)
                            view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 1) % 4]))
                        }
                    } else if (correctChoiceSpreadLast1 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast2) {
                        (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                            val view: View? = this.getChildAt(select)
                            view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 2) % 4]))
                        }
                    } else if (correctChoiceSpreadLast2 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast3) {
                        (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                            val view: View? = this.getChildAt(select)
                            view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 3) % 4]))
                        }
                    }

                    matchColorIgnore++
                }
            } else if (result.question_type == NO_LEVEL || result.question_type == largeGridMixedColors) {
                val correctChoiceSpread: ArrayList<Int> = if (result.question_type == NO_LEVEL)
                    // The correct choice is read as a number here with toInt, which throws
                    // NumberFormatException if the text is not an integer.
                    pickLevelSequence(16, result.choices[choiceIndex].toInt())
                else if (result.question_type == largeGridMixedColors)
                    partitionRandom(13, 5)
                else arrayListOf(0,0,0,0)


                if (result.question_type == NO_LEVEL) {
                    //make correct spread and fill color
                    val correctChoiceSpreadLast0 = correctChoiceSpread[0]
                    val correctChoiceSpreadLast1 = correctChoiceSpread[1] + correctChoiceSpreadLast0
                    val correctChoiceSpreadLast2 = correctChoiceSpread[2] + correctChoiceSpreadLast1
                    val correctChoiceSpreadLast3 = correctChoiceSpread[3] + correctChoiceSpreadLast2

                    var selectColorIndex = 0

                    // colorList lives in the companion object, so this shuffle reorders the one
                    // shared list in place for every instance of the fragment. The band colours
                    // below are positions 0–3 of the shuffled list.
                    Collections.shuffle(colorList)

                    var matchColorIgnore = 0
                    for (select in 0..15) {
                        if (matchColorIgnore in 0 until correctChoiceSpreadLast0) {
                            (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(colorList[selectColorIndex]))
                            }
                        } else if (correctChoiceSpreadLast0 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast1) {
                            (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                // selectColorIndex stays 0 in this branch, so bands use
                                // colorList[0..3]. This needs at least four colours, and the list
                                // holds ten.
                                view?.setBackgroundColor(Color.parseColor(colorList[selectColorIndex + 1]))
                            }
                        } else if (correctChoiceSpreadLast1 <= matchColorIgnore &&
                            matchColorIgnore < correctChoiceSpreadLast2) {
                            (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(colorList[selectColorIndex + 2]))
                            }
                        } else if (correctChoiceSpreadLast2 <= matchColorIgnore &&
                            matchColorIgnore < correctChoiceSpreadLast3) {
                            (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor((Color.parseColor(colorList[selectColorIndex + 3])))
                            }
                        }

                        matchColorIgnore++
                    }

                    (findCachedViewById(ViewIds.question_text) as TextView?)?.run {
                        // The question names the colour of the first band, colorList[0]. That
                        // band's size comes from the value parsed from the correct choice, so the
                        // number of grids asked about matches that band.
                        text = String.format(getString(StringIds.how_many_grids),
                            getQuickResponseLabel(colorList[selectColorIndex]).lowercase(Locale.getDefault()))
                    }
                } else if (result.question_type == largeGridMixedColors) {
                    var selectColorIndex = 0

                    Collections.shuffle(colorList)

                    //make correct spread and fill color
                    correctChoiceSpread[0] = correctChoiceSpread[0] + 1
                    correctChoiceSpread[1] = correctChoiceSpread[1] + 1
                    correctChoiceSpread[2] = correctChoiceSpread[2] + 1

                    val correctChoiceSpreadLast0 = correctChoiceSpread[0]
                    val correctChoiceSpreadLast1 = correctChoiceSpread[1] + correctChoiceSpreadLast0
                    val correctChoiceSpreadLast2 = correctChoiceSpread[2] + correctChoiceSpreadLast1
                    val correctChoiceSpreadLast3 = correctChoiceSpread[3] + correctChoiceSpreadLast2
                    val correctChoiceSpreadLast4 = correctChoiceSpread[4] + correctChoiceSpreadLast3

                    var matchColorIgnore = 0
                    for (select in 0..15) {
                        // skip colours that are among the answer choices
                        while (result.choices.contains(colorList[selectColorIndex])) {
                            selectColorIndex++
                            selectColorIndex %= colorList.size
                        }

                        if (matchColorIgnore in 0 until correctChoiceSpreadLast0) {
                            (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                // The first three bands use the three choices other than the
                                // correct one. The correct choice, choices[choiceIndex], never
                                // appears in this grid.
                                view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 1) % 4]))
                            }
                        } else if (correctChoiceSpreadLast0 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast1) {
                            (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 2) % 4]))
                            }
                        } else if (correctChoiceSpreadLast1 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast2) {
                            (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 3) % 4]))
                            }
                        } else if (correctChoiceSpreadLast2 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast3) {
                            (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                // The last two bands both read colorList[selectColorIndex]. The
                                // index advance below happens between them, so they receive two
                                // different colours, neither of which is among the choices.
                                view?.setBackgroundColor(Color.parseColor(colorList[selectColorIndex]))
                            }
                        } else if (correctChoiceSpreadLast3 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast4) {
                            (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(colorList[selectColorIndex]))
                            }
                        }

                        // This runs on the last cell of the fourth band. The index moves on, and
                        // the skip loop at the top of the next pass lands it on another colour
                        // that is not a choice, which the fifth band then uses.
                        if (matchColorIgnore == correctChoiceSpreadLast3 - 1) {
                            selectColorIndex++
                            selectColorIndex %= colorList.size
                        }

                        matchColorIgnore++
                    }

                    (findCachedViewById(ViewIds.question_text) as TextView?)?.run {
                        text = getString(StringIds.grid_mixed_color_question)
                    }
                }
            } else if (result.question_type == DISPLAY_DIGITS || result.question_type == MAX_RETRIES) {
                val correctChoiceSpread: ArrayList<Int> = if (result.question_type == DISPLAY_DIGITS)
                    buildLevelSequence(9)
                else if (result.question_type == MAX_RETRIES)
                    buildRewardSequence(9)
                else arrayListOf(0,0,0,0)

                if (result.question_type == DISPLAY_DIGITS) {
                    (findCachedViewById(ViewIds.question_text) as TextView?)?.run {
                        text = getString(StringIds.grid_level_question)
                    }
                } else if (result.question_type == MAX_RETRIES) {
                    (findCachedViewById(ViewIds.question_text) as TextView?)?.run {
                        text = getString(StringIds.grid_reward_question)
                    }
                }

                val correctChoiceSpreadLast0 = correctChoiceSpread[0]

                val correctChoiceSpreadLast1 = correctChoiceSpread[1] + correctChoiceSpreadLast0

                val correctChoiceSpreadLast2 = correctChoiceSpread[2] + correctChoiceSpreadLast1

                val correctChoiceSpreadLast3 = correctChoiceSpread[3] + correctChoiceSpreadLast2

                var matchColorIgnore = 0
                for (select in 0..8) {
                    if (matchColorIgnore in 0 until correctChoiceSpreadLast0) {
                        (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                            val view: View? = this.getChildAt(select)
                            view?.setBackgroundColor(Color.parseColor(result.choices[choiceIndex]))
                        }
                    } else if (correctChoiceSpreadLast0 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast1) {
                        (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                            val view: View? = this.getChildAt(select)
                            view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 1) % 4]))
                        }
                    } else if (correctChoiceSpreadLast1 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast2) {
                        (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                            val view: View? = this.getChildAt(select)
                            view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 2) % 4]))
                        }
                    } else if (correctChoiceSpreadLast2 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast3) {
                        (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                            val view: View? = this.getChildAt(select)
                            view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 3) % 4]))
                        }
                    }

                    matchColorIgnore++
                }
            } else if (result.question_type == animationCount || result.question_type == treasureHintLimit) {
                val correctChoiceSpread: ArrayList<Int> = if (result.question_type == animationCount)
                    // partitionRandom(6, 4) plus the three increments below totals 9 if the parts
                    // sum to 6. That fills the nine-cell grid exactly.
                    partitionRandom(6, 4)
                else if (result.question_type == treasureHintLimit)
                    pickLevelSequence(9, result.choices[choiceIndex].toInt())
                else arrayListOf(0,0,0,0)


                if (result.question_type == animationCount) {
                    //make correct spread and fill color
                    correctChoiceSpread[0] = correctChoiceSpread[0] + 1
                    correctChoiceSpread[1] = correctChoiceSpread[1] + 1
                    correctChoiceSpread[2] = correctChoiceSpread[2] + 1

                    val correctChoiceSpreadLast0 = correctChoiceSpread[0]

                    val correctChoiceSpreadLast1 = correctChoiceSpread[1] + correctChoiceSpreadLast0

                    val correctChoiceSpreadLast2 = correctChoiceSpread[2] + correctChoiceSpreadLast1

                    val correctChoiceSpreadLast3 = correctChoiceSpread[3] + correctChoiceSpreadLast2

                    var selectColorIndex = 0

                    Collections.shuffle(colorList)

                    // A single non-choice colour is picked once before the loop. Only the fourth
                    // band uses it.
                    while (result.choices.contains(colorList[selectColorIndex])) {
                        selectColorIndex++
                        selectColorIndex %= colorList.size
                    }

                    var matchColorIgnore = 0
                    for (select in 0..8) {
                        if (matchColorIgnore in 0 until correctChoiceSpreadLast0) {
                            (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 1) % 4]))
                            }
                        } else if (correctChoiceSpreadLast0 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast1) {
                            (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 2) % 4]))
                            }
                        } else if (correctChoiceSpreadLast1 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast2) {
                            (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 3) % 4]))
                            }
                        } else if (correctChoiceSpreadLast2 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast3) {
                            (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(colorList[selectColorIndex]))
                            }
                        }

                        matchColorIgnore++
                    }

                    (findCachedViewById(ViewIds.question_text) as TextView?)?.run {
                        text = getString(StringIds.grid_mixed_color_question)
                    }
                } else if (result.question_type == treasureHintLimit) {
                    //make correct spread and fill color
                    val correctChoiceSpreadLast0 = correctChoiceSpread[0]
                    val correctChoiceSpreadLast1 = correctChoiceSpread[1] + correctChoiceSpreadLast0
                    val correctChoiceSpreadLast2 = correctChoiceSpread[2] + correctChoiceSpreadLast1
                    val correctChoiceSpreadLast3 = correctChoiceSpread[3] + correctChoiceSpreadLast2

                    var selectColorIndex = 0

                    Collections.shuffle(colorList)

                    var matchColorIgnore = 0
                    for (select in 0..8) {
                        if (matchColorIgnore in 0 until correctChoiceSpreadLast0) {
                            (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                // As in the 16-cell case, the bands take colorList[0..3] from the
                                // freshly shuffled shared list, and the question names
                                // colorList[0].
                                view?.setBackgroundColor(Color.parseColor(colorList[selectColorIndex]))
                            }
                        } else if (correctChoiceSpreadLast0 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast1) {
                            (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(colorList[selectColorIndex + 1]))
                            }
                        } else if (correctChoiceSpreadLast1 <= matchColorIgnore &&
                            matchColorIgnore < correctChoiceSpreadLast2) {
                            (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(colorList[selectColorIndex + 2]))
                            }
                        } else if (correctChoiceSpreadLast2 <= matchColorIgnore &&
                            matchColorIgnore < correctChoiceSpreadLast3) {
                            (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor((Color.parseColor(colorList[selectColorIndex + 3])))
                            }
                        }

                        matchColorIgnore++
                    }

                    (findCachedViewById(ViewIds.question_text) as TextView?)?.run {
                        text = String.format(getString(StringIds.how_many_grids),
                            getQuickResponseLabel(colorList[selectColorIndex]).lowercase(Locale.getDefault()))
                    }
                }
            } else {
                (findCachedViewById(ViewIds.question_text) as TextView?)?.run {
                    text = result.question
                }
                bindQuestion(result)
            }
            (findCachedViewById(ViewIds.countdown_text) as TextView?)?.run {
                visibility = View.VISIBLE
            }
            (findCachedViewById(ViewIds.time_progress) as ProgressBar?)?.run {
                // The bar is counted in milliseconds. For example, a time_allowed of 10 gives a
                // max of 10000. Filling it to max just below shows the full time at the start.
                max = 1000 * result.time_allowed
            }
            (findCachedViewById(ViewIds.time_progress) as ProgressBar?)?.run {
                progress = (findCachedViewById(ViewIds.time_progress) as ProgressBar).max
            }

            // This is a 1500 ms lead-in with 50 ms ticks, which is about 30 ticks.
            // handleStartResult runs only when it finishes, so answering starts after the
            // countdown.
            object : CountDownTimer(1500, 50) {
                // every tenth tick shows the remaining count
                private var countValue = 31

                override fun onFinish() {
                    (findCachedViewById(ViewIds.countdown_text) as TextView?)?.run {
                        visibility = View.GONE
                    }
                    // The countdown label is hidden before the result is handed on, so it never
                    // overlaps the question.
                    handleStartResult(result = result)
                }

                override fun onTick(millisUntilFinished: Long) {
                    countValue--
                    if (countValue % 10 == 0) {
                        (findCachedViewById(ViewIds.countdown_text) as TextView?)?.run {
                            text = (countValue / 10).toString()
                        }
                    }
                }
            }.start()
        }
    }
    private var answerLocked: Boolean = false

    private var progressCount: Int = 0

    private var levelTypeText: Int = 0

    private val bonusLevelType: Int = 1

    private var gameStep: Int = 0

    private var adsFreeLeft: Int = 0

    private var choiceIndex: Int = 0

    private var correctCount: Int = 0

    private var questionIdText: String? = null

    private var choiceStr: String? = null

    var viewCache: MutableMap<Int, View> = HashMap()

    companion object {
        // The setter is private, but the list itself is mutable. The shuffles above reorder it in
        // place, so its order is not stable between questions.
        var colorList: ArrayList<String> = arrayListOf("#EA0000", "#FF60AF", "#FF8000", "#FFDC35",
            "#73BF00", "#0080FF", "#8F4586", "#FFFFFF", "#9D9D9D", "#B18906")
            private set

        val NO_LEVEL: Int = 0

        val CHOICE_COUNT: Int = 1

        val animationRepeat: Int = 2

        // The question_type codes do not follow declaration order. Compare against these names,
        // not positions.
        val largeGridMixedColors: Int = 4

        val treasureHintLimit: Int = 3

        val DISPLAY_DIGITS: Int = 10

        val MAX_RETRIES: Int = 11

        val animationCount: Int = 12
    }
}
