/*
 * Runs a note question: a synthesized tone plays and the user picks its note name from four
 * choices. onActivityCreated binds the choice views and buttons, then startQuestion resets the
 * screen and either starts the round at once or, when an interstitial is shown, leaves that to
 * onInterstitialDismissed. A round draws four distinct notes and a correct slot, labels the
 * choices and shows the play button, whose click plays the correct note. The answered and
 * awaitingAd flags gate these steps, so each question takes one answer and replay cannot start
 * while an ad is pending.
 */
package app.fennetia.sdk.quiz

import android.media.AudioTrack
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.fennetia.sdk.BelmeFenManager
import app.fennetia.sdk.DrawableRes2
import app.fennetia.sdk.LayoutRes
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.RawRes
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.setDebouncedClick
import java.util.Random
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.sin

class SoundQuestionFragment : Fragment() {

    /**
     * Builds a one-second mono 16-bit PCM clip for one base frequency and plays it. Synthesis runs
     * on a new thread, and playback is posted through a Handler. Each call of play() renders the
     * whole clip again.
     */
    class ToneSynthesizer(private val frequency: Double) {
        private val channels = 1
        private val sampleRate = 40000
        /**
         * At 40000 samples per second on one channel, this gives exactly one second of audio.
         */
        private val numSamples = sampleRate * channels
        private val samples = DoubleArray(numSamples)
        /**
         * Each 16-bit sample takes two bytes, so the buffer holds 80000 bytes.
         */
        private val pcmBytes = ByteArray(numSamples * 2)
        /**
         * These are the weights of the base frequency and its first eleven overtones, with index j
         * scaling frequency by j+1. For 440.0 the highest, j=11, is 5280 Hz, well under half the
         * sample rate.
         */
        private val harmonicAmplitudes = arrayOf(
            3.4,
            3.55,
            3.7,
            2.6,
            1.4,
            1.0,
            0.75,
            0.7,
            0.65,
            0.3,
            0.2,
            0.1
        )
        /**
         * The Handler is created on the thread that constructs the synthesizer, so playback runs
         * on that thread's Looper. That is the main thread when it is built from a click.
         */
        private val handler = Handler()

        // Sums the weighted harmonics of the base frequency and encodes them as 16-bit little-endian PCM.
        private fun synthesize() {
            for (i in 0 until numSamples) {
                samples[i] = 0.0

                for (j in harmonicAmplitudes.indices) {
                    val freq = frequency * (j + 1).toDouble()
                    val amplitude = harmonicAmplitudes[j]
                    // The factor (1 - i/numSamples) fades each sample linearly from full at i=0
                    // towards zero at the end; at i=20000 it is 0.5.
                    samples[i] += amplitude * sin(2.0 * PI * i.toDouble() * freq / sampleRate.toDouble()) * (1 - i.toDouble() / numSamples)
                }
            }

            var pcmSample: Int
            var idx = 0
            val sampleArray = samples
            val sampleCount = sampleArray.size
            val peak = sampleArray.maxOf { abs(it) }
            // Samples are scaled only when the peak exceeds 1.0. For a peak of 8.0 every sample is
            // multiplied by 0.125, while quieter sums stay unchanged.
            val scale = if (peak > 1.0) 1.0 / peak else 1.0

            for (sampleIndex in 0 until sampleCount) {
                val sample = sampleArray[sampleIndex] * scale
                // Samples are scaled by the peak so the sum stays within 16 bits.
                pcmSample = (sample * 32767.0).toInt()
                // The low byte comes first, and the 0xff00 mask with the shift keeps the
                // two's-complement high byte. For example, -1 becomes 0xFF, 0xFF and 32767 becomes
                // 0xFF, 0x7F.
                pcmBytes[idx++] = (pcmSample and 255).toByte()
                pcmBytes[idx++] = ((pcmSample and '\uff00'.code) ushr 8).toByte()
            }

        }

        private fun synthesizeThenPlay() {
            this.synthesize()

            // Only AudioTrack creation and start are posted to the handler's thread, because the
            // sample loop has already finished on the worker thread.
            handler.post {
                postPlayback()
            }
        }

        private fun postPlayback() {
            playPcm()
        }

        private fun playPcm() {
            // The track's buffer is sized to the whole clip and filled in one write before play()
            // starts it.
            val audioTrack = AudioTrack(3, sampleRate, 2, 2, pcmBytes.size, 0)
            audioTrack.write(pcmBytes, 0, pcmBytes.size)
            audioTrack.play()
        }


        /**
         * Each call starts a new thread, so the 40000-sample by 12-harmonic loop stays off the
         * caller's thread.
         */
        fun play() {
            Thread {
                synthesizeThenPlay()
            }.start()
        }

    }

    /**
     * This is the slot, 0..3, that holds the right note; shuffleChoices draws it anew for each
     * round.
     */
    private var correctIndex = 0
    /**
     * bindChoiceViews fills this list, and it stays empty until then, so any code that indexes it
     * must run after that call.
     */
    private var choiceViews: ArrayList<TextView> = ArrayList()
    /**
     * -1 means that no choice has been made for the current question.
     */
    private var selectedIndex = -1
    /**
     * It starts true so the first startQuestion passes its guard, and it is false only while a
     * question awaits its single answer.
     */
    private var answered = true
    /**
     * It is true while an interstitial from tryShowInterstitial is pending. It blocks replay and
     * lets onInterstitialDismissed start the round exactly once.
     */
    private var awaitingAd = false
    private val handler = Handler()
    /**
     * The activity is cast on first use and cached; the cast throws if the activity is null or not
     * a MainPageV4Activity.
     */
    private val mainActivityLazy = lazy { activity as MainPageV4Activity }
    /**
     * Each slot holds an index 0..6 into NOTE_FREQUENCIES and NOTE_NAMES. shuffleChoices replaces
     * the initial 0..3 before any round uses them.
     */
    private var choiceOrder = arrayListOf(0, 1, 2, 3)

    private val mainActivity
        get() = mainActivityLazy.value


    /**
     * Order matters here: startQuestion's reset and bindChoices index choiceViews, so
     * bindChoiceViews must run first.
     */
    public override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.d("SoundQuestionFragment", "on activity created")
        super.onActivityCreated(savedInstanceState)
        bindChoiceViews()
        updateIcons()
        setupClickListeners()
        startQuestion()
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("SoundQuestionFragment", "on create")
        super.onCreate(savedInstanceState)
    }

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d("SoundQuestionFragment", "on create view")
        return inflater.inflate(LayoutRes.fragment_sound_question, container, false)
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }

    public override fun onResume() {
        Log.d("SoundQuestionFragment", "on resume")
        super.onResume()
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("SoundQuestionFragment", "on view created")
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Pops the fragment only when answered is true, that is when no question awaits an answer;
     * otherwise the call does nothing.
     */
    fun exitIfUnanswered() {
        if (answered) {
            exitQuiz()
        }
    }

    private fun exitQuiz() {
        mainActivity.popFragment()
    }

    private fun playCorrectTone() {
        // The slot maps to a note through choiceOrder. For example, choiceOrder [5,1,3,0] with
        // correctIndex 0 plays 440.0.
        val toneFreq = NOTE_FREQUENCIES[choiceOrder[correctIndex]]
        ToneSynthesizer(toneFreq).play()
    }

    private fun shuffleChoices() {
        // Draws four distinct notes out of seven. A random start index moves forward with
        // wrap-around past used notes, so with 2 and 3 used, a draw of 2 ends at 4. At most three
        // notes are used while probing, so a free one is always found.
        val used = MutableList(7) { false }
        for (i in 0..3) {
            var idx = Random().nextInt(7)
            while (used[idx]) idx = (idx + 1) % 7
            choiceOrder[i] = idx
            used[idx] = true
        }
        // The right slot is drawn separately, so any of the four drawn notes can be the answer.
        correctIndex = Random().nextInt(4)
    }

    private fun resetQuestionViews() {
        Log.d("SoundQuestionFragment", "reset question views")
        // The play button stays hidden until startRound, so no tone can play for the old choices.
        val fv = view?.findViewById<ImageView>(ViewIds.iv_play_sound)
        fv?.visibility = View.GONE

        choiceViews.size.let { size ->
            for (idx in 0 until size) {
                choiceViews[idx].text = ""
                choiceViews[idx].background = mainActivity.resources.getDrawable(DrawableRes2.bg_choice_default)
                // Removing the listeners stops taps on the old choices until bindChoices sets new
                // ones.
                choiceViews[idx].setOnClickListener(null)
            }
        }

        val hv = view?.findViewById<ImageView>(ViewIds.iv_answer_result)
        hv?.visibility = View.GONE

        val pb = view?.findViewById<ProgressBar>(ViewIds.pb_time_left)
        if (pb != null) pb.progress = pb.max

        selectedIndex = -1

        val nv = view?.findViewById<ImageView>(ViewIds.iv_next)
        nv?.visibility = View.GONE
        val rv = view?.findViewById<ImageView>(ViewIds.iv_replay)
        rv?.visibility = View.GONE

        hideHintViews()
    }

    private fun showAnswerIcon() {
        val ansIcon = view?.findViewById<ImageView>(ViewIds.iv_answer_result)
        ansIcon?.setImageResource(pickIconResource())
        ansIcon?.visibility = View.VISIBLE
        // The icon is hidden after two seconds. hideAnswerIcon looks up the view again, so if the
        // view is gone by then, nothing happens.
        handler.postDelayed({ hideAnswerIcon(this) }, 2000L)
    }

    private fun hideAnswerIcon(fragment: SoundQuestionFragment) {
        fragment.view?.findViewById<ImageView>(ViewIds.iv_answer_result)?.visibility = View.GONE
    }

    private fun startRound() {
        showPlayButton()
        bindChoices()
    }

    fun onInterstitialDismissed(price: Float) {
        Log.d("SoundQuestionFragment", "on interstitial dismissed")
        // The awaitingAd check means a round starts only for an ad this fragment requested, and
        // only once per ad.
        if (!awaitingAd) return
        awaitingAd = false
        shuffleChoices()
        startRound()
    }

    private fun startQuestion() {
        Log.d("SoundQuestionFragment", "start question")
        // This blocks a restart while a question is open. answered becomes false here and true
        // again only in onChoiceSelected.
        if (!answered) return
        answered = false
        resetQuestionViews()
        // A shown ad defers shuffling and the round to onInterstitialDismissed; otherwise the
        // round starts now.
        if (!tryShowInterstitial()) {
            shuffleChoices()
            startRound()
        }
    }

    private fun showResult() {
        // The selected slot, or every slot when selectedIndex is -1, is painted wrong first, and
        // the correct slot is painted last so it wins. With 2 selected and correctIndex 0, slot 2
        // ends wrong and slot 0 correct; a right pick ends simply correct.
        when (selectedIndex) {
            in 0..3 -> choiceViews[selectedIndex].background =
                mainActivity.resources.getDrawable(DrawableRes2.bg_choice_wrong)

            -1 -> for (idx in 0..3) {
                choiceViews[idx].background = mainActivity.resources.getDrawable(DrawableRes2.bg_choice_wrong)
            }
        }

        choiceViews[correctIndex].background = mainActivity.resources.getDrawable(DrawableRes2.bg_choice_correct)

        showAnswerIcon()
        showNavButtons()
    }

    // When an interstitial is shown, the round starts only after it is dismissed.
    private fun tryShowInterstitial(): Boolean {
        Log.d(
            "SoundQuestionFragment",
            "try show interstitial, can show ? = ${canShowAds()}"
        )

        if (canShowAds()) {
            // awaitingAd takes the manager's result, so if the show fails the flag stays false and
            // startQuestion starts the round itself.
            awaitingAd = BelmeFenManager.showInterstitial()
            return awaitingAd
        }

        return false
    }

    private fun bindChoiceViews() {
        choiceViews = arrayListOf(
            requireView().findViewById<TextView>(ViewIds.tv_choice_0),
            requireView().findViewById<TextView>(ViewIds.tv_choice_1),
            requireView().findViewById<TextView>(ViewIds.tv_choice_2),
            requireView().findViewById<TextView>(ViewIds.tv_choice_3),
        )
    }

    /**
     * Ads need all four conditions: no subscription, the remote key quiz_should_show_ads_in_combat
     * equal to 1 (with 1 passed as the default), a positive quiz problem count, and the remote ads
     * switch on.
     */
    private fun canShowAds(): Boolean {
        return !AppPrefs.isSubscriptionStatus(mainActivity)
                && AppPrefs.getRemoteConfigIntWithDefault(
            mainActivity,
            "quiz_should_show_ads_in_combat",
            1
        ) == 1
                && AppPrefs.getQuizNumberOfProblem(mainActivity) > 0
                && AppPrefs.isRemoteShowingAds(mainActivity)

    }

    private fun onChoiceClicked(fragment: SoundQuestionFragment, idx: Int, v: View) {
        fragment.onChoiceSelected(idx)
    }

    private fun onChoiceSelected(idx: Int) {
        // Only the first tap per question counts, because answered becomes true here and later
        // taps are ignored until startQuestion runs.
        if (!answered) {
            answered = true
            selectedIndex = idx
            showResult()
        }
    }

    private fun showNavButtons() {
        view?.findViewById<ImageView>(ViewIds.iv_next)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(ViewIds.iv_replay)?.visibility = View.VISIBLE
        onRoundEnd()
    }

    private fun onRoundEnd() {
    }

    private fun bindChoices() {
        // Each listener captures its own idx, so slot 2 always reports 2, and each label is the
        // name of that slot's drawn note.
        repeat(4) { idx ->
            choiceViews[idx].text = NOTE_NAMES[choiceOrder[idx]]
            choiceViews[idx].setOnClickListener { v -> onChoiceClicked(this, idx, v) }
        }
    }

    private fun showPlayButton() {
        view?.findViewById<ImageView>(ViewIds.iv_play_sound)?.visibility = View.VISIBLE
    }

    private fun pickIconResource(): Int {
        // isAnyQuizApp selects one of two icon sets, and both cover the same three outcomes.
        return if (AppPrefs.isAnyQuizApp(mainActivity)) {
            // correctIndex is always 0..3, so it never equals -1 and the first two branches cannot
            // both match.
            when (selectedIndex) {
                correctIndex -> DrawableRes2.ic_quiz_app_correct
                -1 -> DrawableRes2.ic_quiz_app_no_answer
                else -> DrawableRes2.ic_quiz_app_wrong
            }
        } else {
            when (selectedIndex) {
                correctIndex -> DrawableRes2.ic_correct
                -1 -> DrawableRes2.ic_no_answer
                else -> DrawableRes2.ic_wrong
            }
        }
    }

    private fun hideHintViews() {
        view?.findViewById<TextView>(ViewIds.tv_hint_0)?.visibility = View.GONE
        view?.findViewById<TextView>(ViewIds.tv_hint_1)?.visibility = View.GONE
        view?.findViewById<TextView>(ViewIds.tv_hint_2)?.visibility = View.GONE
    }

    private fun setupClickListeners() {
        // These three listeners run from onActivityCreated, once the view exists, and stay for the
        // fragment's life, unlike the choice listeners that are reset for each question.
        view?.findViewById<ImageView>(ViewIds.iv_next).setDebouncedClick { v ->
            onNextClick(this, v)
        }
        view?.findViewById<ImageView>(ViewIds.iv_replay).setDebouncedClick { v ->
            onReplayClick(this, v)
        }
        view?.findViewById<ImageView>(ViewIds.iv_play_sound).setDebouncedClick { v ->
            onPlayToneClick(this, v)
        }
    }

    private fun onNextClick(fragment: SoundQuestionFragment, v: View) {
        fragment.exitQuiz()
    }

    private fun onReplayClick(fragment: SoundQuestionFragment, v: View) {
        // Replay is ignored while an ad is pending, and startQuestion also requires the current
        // question to be answered.
        if (!fragment.awaitingAd) fragment.startQuestion()
    }

    private fun onPlayToneClick(fragment: SoundQuestionFragment, v: View) {
        fragment.playCorrectTone()
    }

    private fun updateIcons() {
        // This uses the same isAnyQuizApp switch as pickIconResource, so the buttons match the
        // result icons.
        if (AppPrefs.isAnyQuizApp(mainActivity)) {
            view?.findViewById<ImageView>(ViewIds.iv_next)
                ?.setImageResource(DrawableRes2.ic_quiz_app_next)
            view?.findViewById<ImageView>(ViewIds.iv_replay)
                ?.setImageResource(DrawableRes2.ic_quiz_app_replay)
        } else {
            view?.findViewById<ImageView>(ViewIds.iv_next)
                ?.setImageResource(DrawableRes2.ic_next)
            view?.findViewById<ImageView>(ViewIds.iv_replay)
                ?.setImageResource(DrawableRes2.ic_replay)
        }
    }

    private companion object {
        /**
         * These values are index-aligned with NOTE_NAMES and given in hertz to ToneSynthesizer;
         * choiceOrder entries index both lists.
         */
        val NOTE_FREQUENCIES = arrayListOf(261.6, 293.6, 329.6, 349.2, 392.0, 440.0, 493.8)
        val NOTE_NAMES = arrayListOf("C", "D", "E", "F", "G", "A", "B")
        val NOTE_SOUNDS =
            arrayListOf(RawRes.note_c, RawRes.note_d, RawRes.note_e, RawRes.note_f, RawRes.note_g, RawRes.note_a, RawRes.note_b)
    }
}
