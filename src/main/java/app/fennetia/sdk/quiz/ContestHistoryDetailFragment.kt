/*
 * Shows the details of one finished contest. onCreateView inflates the layout, and
 * onActivityCreated fills every view from the entry held in the arguments. The result image, the
 * player image and the score area are each chosen by comparing the user's correct answers with the
 * winner's. The back button is wired last and asks the host to pop this fragment. The host must be
 * a MainPageV4Activity, and the fragment must have been built with the one-argument constructor so
 * that the entry is present.
 */
package app.fennetia.sdk.quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import app.fennetia.sdk.DrawableRes2
import app.fennetia.sdk.LayoutRes
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.PluralIds
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.result.ContestGetHistoryResult

import butterknife.ButterKnife

import com.squareup.picasso.Picasso

/**
 * Shows one contest history entry passed in through the constructor. The entry is kept in the
 * arguments, so the framework's no-argument constructor rebuilds it after recreation.
 */
class ContestHistoryDetailFragment() : Fragment() {

    /**
     * The key written here must match the one the lazy property reads back, or the cast will fail
     * after the fragment is recreated.
     */
    constructor(contestHistory: ContestGetHistoryResult.ContestHistoryBean) : this() {
        arguments = Bundle().apply { putSerializable("contest_history", contestHistory) }
    }

    /**
     * This is read on first use in onActivityCreated. requireArguments throws
     * IllegalStateException when the fragment was created without arguments.
     */
    private val contestHistory by lazy {
        requireArguments().getSerializable("contest_history") as ContestGetHistoryResult.ContestHistoryBean
    }

    /**
     * This is lazy, so the cast runs on first use after attach. It throws ClassCastException if
     * the host is any other activity.
     */
    private val mainActivity by lazy { activity as MainPageV4Activity }

    private fun setupBackButton() {
        val backImageButton = requireView().findViewById<ImageView>(ViewIds.backButton)
        // The safe call leaves the button without a listener if the layout has no view with this
        // id.
        backImageButton?.setOnClickListener { onBackClick(it) }
    }

    private fun onBackClick(view: View) {
        mainActivity.popFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Non-participation is checked first, so a user who did not take part never gets the won
        // image, even when the answer counts happen to match. For example, user 7 and winner 7
        // gives won, while user 5 and winner 7 gives participated.
        if (!contestHistory.user_participated) {
            Picasso
                .get()
                .load(DrawableRes2.contestNotParticipated)
                .fit()
                .into(requireView().findViewById<View>(ViewIds.contestHistoryResultImage) as ImageView)
        } else if (contestHistory.user_correct_answers == contestHistory.winner_correct_answers) {
            Picasso
                .get()
                .load(DrawableRes2.contestWon)
                .fit()
                .into(requireView().findViewById<View>(ViewIds.contestHistoryResultImage) as ImageView)
        } else {
            Picasso
                .get()
                .load(DrawableRes2.contestParticipated)
                .fit()
                .into(requireView().findViewById<View>(ViewIds.contestHistoryResultImage) as ImageView)
        }

        val historyTitleTextView = requireView().findViewById<TextView>(ViewIds.contestHistoryTitleText)
        // The contest start time is formatted by ViewUtils and then substituted into the localized
        // title template.
        historyTitleTextView?.text = String.format(
                getString(StringIds.contest_history_list_title),
                ViewUtils.formatDate(contestHistory.start_time))

        val weekQuizUserAnswerTextView = requireView().findViewById<TextView>(ViewIds.contestHistoryWinnersText)
        // The plural form is picked from the number of winners, and the format arguments are the
        // winning score followed by that count. For example, 3 winners with 9 correct selects the
        // form for 3 with the arguments 9 and 3.
        weekQuizUserAnswerTextView?.text = mainActivity.resources.getQuantityString(
                PluralIds.contestWinnerCount, contestHistory.winner_list.size,
                contestHistory.winner_correct_answers,
                contestHistory.winner_list.size)

        val weekQuizRewardTextView = requireView().findViewById<TextView>(ViewIds.contestHistoryPrizeText)
        weekQuizRewardTextView?.text = String.format(
                getString(StringIds.contest_prize_in_average_text),
                contestHistory.winner_prize)

        val quizPlayerCountTextView = requireView().findViewById<TextView>(ViewIds.contestHistoryParticipantsText)
        quizPlayerCountTextView?.text = String.format(
                getString(StringIds.how_many_total_participants),
                contestHistory.total_participants)


        // Prizes
        when (contestHistory.prize_type) {
            // Only prize types 0 and 1 load an image. Any other value leaves the prize image as
            // the layout defines it.
            0 -> Picasso
                    .get()
                    .load(DrawableRes2.contestPrizeTypeZero)
                    .fit()
                    .into(requireView().findViewById<View>(ViewIds.contestHistoryPrizeImage) as ImageView)
            1 -> Picasso
                    .get()
                    .load(DrawableRes2.contestPrizeTypeOne)
                    .fit()
                    .into(requireView().findViewById<View>(ViewIds.contestHistoryPrizeImage) as ImageView)
        }

        // Score area, hidden when the user did not take part in the contest
        if (!contestHistory.user_participated) {
            // When the area is hidden, its two text views are never filled.
            requireView().findViewById<ConstraintLayout>(ViewIds.contestHistoryScoreLayout)?.visibility = View.GONE
        } else {
            val userNumAnswersTextView = requireView().findViewById<TextView>(ViewIds.contestHistoryCorrectAnswersText)
            userNumAnswersTextView?.text = String.format(
                    getString(StringIds.user_correct_answers_text),
                    contestHistory.user_correct_answers)

            val userPlayerCountTextView = requireView().findViewById<TextView>(ViewIds.contestHistoryBeatenPlayersText)
            userPlayerCountTextView?.text = String.format(
                    getString(StringIds.you_beat_how_many_players),
                    contestHistory.user_beaten_participants)
        }

        // Player Image
        if (AppPrefs.isAnyQuizApp(mainActivity)) {
            // An equal score takes this branch first, so the next condition only sees scores below
            // or above the winner's.
            if (contestHistory.user_correct_answers == contestHistory.winner_correct_answers) {
                Picasso
                        .get()
                        .load(DrawableRes2.contestPlayerWinner)
                        .fit()
                        .into(requireView().findViewById<View>(ViewIds.contestHistoryPlayerImage) as ImageView)
            } else if (contestHistory.user_correct_answers >= 5 && contestHistory.user_correct_answers <= contestHistory.winner_correct_answers) {
                Picasso
                        .get()
                        .load(DrawableRes2.contestPlayerGood)
                        .fit()
                        .into(requireView().findViewById<View>(ViewIds.contestHistoryPlayerImage) as ImageView)
            } else {
                Picasso
                        .get()
                        .load(DrawableRes2.contestPlayerDefault)
                        .fit()
                        .into(requireView().findViewById<View>(ViewIds.contestHistoryPlayerImage) as ImageView)
            }
        } else {
            requireView().findViewById<ImageView>(ViewIds.contestHistoryPlayerImage)?.visibility = View.GONE
        }

        val winnerInfoTextView = requireView().findViewById<TextView>(ViewIds.contestHistoryWinnerListText)
        // The winner names are shown with joinToString's default ", " separator. An empty list
        // leaves the text empty.
        winnerInfoTextView?.text = contestHistory.winner_list.joinToString()

        setupBackButton()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view itself. The
        // container is used only for the layout params.
        val view = inflater.inflate(LayoutRes.fragmentContestHistoryDetail, container, false)
        ButterKnife.bind(this, view)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
