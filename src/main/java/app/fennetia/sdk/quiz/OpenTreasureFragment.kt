/*
 * Runs a pick-one-of-three treasure screen inside a MainPageV4Activity, moving through an integer
 * state field: an intro animation reveals the opened chest and three bags, then the user taps a
 * bag and a server request starts. When the request succeeds, onTreasureOpened fills every bag
 * with its reward numbers and flips the chosen bag. Two seconds later, or on a tap on the root,
 * the other two bags flip as well. The confirm button then pops the fragment and may show a
 * first-dollar dialog before a new-user bonus check. The bag view lists are bound once per view
 * and shared by every animation and by updateViews, always indexed 0 to 2.
 */
package app.fennetia.sdk.quiz

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.BounceInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import app.fennetia.sdk.DrawableRes2
import app.fennetia.sdk.LayoutRes
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.control.OpenTreasureControl
import app.fennetia.sdk.control.Task
import app.fennetia.sdk.dialog.DialogFactory2
import app.fennetia.sdk.dialog.ProgressDialogs
import app.fennetia.sdk.listener.DebouncedClickListener
import app.fennetia.sdk.result.OpenTreasureResult

import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso

import java.util.Date

/**
 * Must be created through newInstance so the treasure index argument is present; onCreate reads it
 * before any view exists.
 */
class OpenTreasureFragment : Fragment() {

    /**
     * Moves INIT, CHOOSING, CHOOSE, CHOSEN, FOLD, FINAL in that order. CHOOSE and FOLD hold only
     * while a flip animation runs, so click handlers that check for CHOOSING or CHOSEN ignore taps
     * during those animations.
     */
    private var state: Int = STATE_INIT

    /**
     * Cast on first use, so the host must be a MainPageV4Activity or the first access throws
     * ClassCastException; it must also not be read before the fragment is attached.
     */
    val mActivity by lazy { activity as MainPageV4Activity }
    /**
     * Null when no arguments bundle was set; a bundle without the key yields 0 from getInt.
     */
    private var mArgTreasureIndex: Int? = null
    /**
     * Set once by the first accepted bag tap and never cleared, so it also acts as the guard
     * against a second selection.
     */
    private var mChosenBag: Int? = null

    /**
     * Each of these lists holds the three per-bag views in index order 0, 1, 2, matching
     * mChosenBag and the server's treasure_bags order; entries are nullable because findViewById
     * may return null.
     */
    private lateinit var mBagContainers: List<RelativeLayout?>
    private lateinit var mBagBacks: List<ConstraintLayout?>
    private lateinit var mBagFronts: List<RelativeLayout?>
    private lateinit var mBagRewardTexts: List<TextView?>
    private lateinit var mBagLifeTexts: List<TextView?>
    private lateinit var mBagCoinTexts: List<TextView?>
    private lateinit var mBagGemTexts: List<TextView?>
    private lateinit var mBagDollarTexts: List<TextView?>
    private lateinit var mBagDollarIcons: List<ImageView?>

    private var mAnalytic: FirebaseAnalytics? = null

    /**
     * Set by onTreasureOpened when the won dollar amount is positive; read later by
     * _onGetDollarDialog when the confirm button is pressed.
     */
    private var mGotDollar: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d(TAG, "onCreate")
        // Read before super.onCreate; the value stays null only when no arguments bundle was
        // attached.
        mArgTreasureIndex = arguments?.getInt(ARG_TREASURE_INDEX)
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d(TAG, "onCreateView")
        return inflater.inflate(
            LayoutRes.fragmentOpenTreasure,
            container, false)
    }
    /**
     * Order matters: bindViews must fill the lateinit lists before initializeViews touches the
     * dollar views, and listeners come last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(TAG, "onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        bindViews()
        initializeViews()
        initListener()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.d(TAG, "onActivityCreated")
        super.onActivityCreated(savedInstanceState)

        // Analytics is obtained here so the mismatch event in onTreasureOpened can be logged; it
        // stays null until this runs, and logEvent is called with ?. in case it is still null.
        mAnalytic = FirebaseAnalytics.getInstance(mActivity)
        // Started here rather than in onViewCreated, so the intro only runs once the activity is
        // created; its end callback is the only path into the choosing state.
        preAnimation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initListener() {

        Log.d(TAG, "initListener")
        // A tap anywhere on the root skips the two-second wait after the chosen bag has flipped;
        // in any other state the tap does nothing.
        requireView().findViewById<ConstraintLayout>(ViewIds.rootLayout)
                .setOnClickListener(object : DebouncedClickListener() {
                    override fun onDebouncedClick(view: View) {
                        when (state) {
                            STATE_CHOSEN -> {
                                switchStateFinal()
                            }
                        }
                    }
                })

        ViewUtils.setDebouncedClickListener(requireView().findViewById<TextView>(ViewIds.confirmButton),
                object : DebouncedClickListener() {
                    override fun onDebouncedClick(view: View) {
                        // The fragment is popped first and the dialog is shown on the activity
                        // afterwards, so the dialog does not depend on this fragment's view.
                        mActivity.popFragment()
                        _onGetDollarDialog {
                            _checkNewUserReturn()
                        }
                    }
                })
    }

    private fun initializeViews() {
        Log.d(TAG, "initializeViews")

        // init state
        state = 0

        // init views
        requireView().findViewById<TextView>(ViewIds.headlineText)?.text =
            mActivity.getString(StringIds.openTreasureInit)
        // Headline, open chest image and all three bags start fully transparent; preAnimation
        // fades them in. state was reset to 0, the INIT value, just above.
        requireView().findViewById<TextView>(ViewIds.headlineText)?.alpha = 0f
        requireView().findViewById<ImageView>(ViewIds.treasureOpenImage)?.alpha = 0f
        requireView().findViewById<RelativeLayout>(ViewIds.bagContainer0)?.alpha = 0f
        requireView().findViewById<RelativeLayout>(ViewIds.bagContainer1)?.alpha = 0f
        requireView().findViewById<RelativeLayout>(ViewIds.bagContainer2)?.alpha = 0f
        // The confirm button stays hidden until switchStateFinal makes it visible.
        requireView().findViewById<TextView>(ViewIds.confirmButton)?.visibility = View.GONE

        // hide dollar rewards
        if (mActivity.isJpServer) {
            // On this server the dollar text and icon start hidden for all three bags;
            // onTreasureOpened shows them again for any bag whose own dollar value is nonzero.
            for (i in 0 until 3) {
                mBagDollarTexts[i]?.visibility = View.GONE
                mBagDollarIcons[i]?.visibility = View.GONE
            }
        }

        try {
            // A null index makes !! throw, and an index outside the activity's treasure list
            // throws as well; both are caught below and the chest images are simply not loaded.
            val treasure = mActivity.getTreasures()[mArgTreasureIndex!!]
            Picasso.get()
                    .load(treasure.resId.image)
                    .into(requireView().findViewById<ImageView>(ViewIds.treasureImage))
            Picasso.get()
                    .load(treasure.resId.openImage)
                    .into(requireView().findViewById<ImageView>(ViewIds.treasureOpenImage))
        } catch (e: Exception) {
            ViewUtils.logException(e)
        }

    }

    /* View Binder */

    private fun bindViews() {
        Log.d(TAG, "bindViews")

        // All three lists are built in the same 0, 1, 2 order so that an index into one refers to
        // the same bag in every other list.
        mBagContainers = listOf(requireView().findViewById<RelativeLayout>(ViewIds.bagContainer0), requireView().findViewById<RelativeLayout>(ViewIds.bagContainer1), requireView().findViewById<RelativeLayout>(ViewIds.bagContainer2))

        mBagBacks = listOf(requireView().findViewById<ConstraintLayout>(ViewIds.bagBack0), requireView().findViewById<ConstraintLayout>(ViewIds.bagBack1), requireView().findViewById<ConstraintLayout>(ViewIds.bagBack2))
        mBagFronts = listOf(requireView().findViewById<RelativeLayout>(ViewIds.bagFront0), requireView().findViewById<RelativeLayout>(ViewIds.bagFront1), requireView().findViewById<RelativeLayout>(ViewIds.bagFront2))
        mBagRewardTexts = listOf(requireView().findViewById<TextView>(ViewIds.bagRewardText0), requireView().findViewById<TextView>(ViewIds.bagRewardText1), requireView().findViewById<TextView>(ViewIds.bagRewardText2))
        mBagLifeTexts = listOf(requireView().findViewById<TextView>(ViewIds.bagLifeText0), requireView().findViewById<TextView>(ViewIds.bagLifeText1), requireView().findViewById<TextView>(ViewIds.bagLifeText2))
        mBagCoinTexts = listOf(requireView().findViewById<TextView>(ViewIds.bagCoinText0), requireView().findViewById<TextView>(ViewIds.bagCoinText1), requireView().findViewById<TextView>(ViewIds.bagCoinText2))
        mBagGemTexts = listOf(requireView().findViewById<TextView>(ViewIds.bagGemText0), requireView().findViewById<TextView>(ViewIds.bagGemText1), requireView().findViewById<TextView>(ViewIds.bagGemText2))
        mBagDollarTexts = listOf(requireView().findViewById<TextView>(ViewIds.bagDollarText0), requireView().findViewById<TextView>(ViewIds.bagDollarText1), requireView().findViewById<TextView>(ViewIds.bagDollarText2))
        mBagDollarIcons = listOf(requireView().findViewById<ImageView>(ViewIds.bagDollarIcon0), requireView().findViewById<ImageView>(ViewIds.bagDollarIcon1), requireView().findViewById<ImageView>(ViewIds.bagDollarIcon2))

    }

    /* Animation */

    private fun preAnimation() {
        Log.d(TAG, "preAnimation")
        // The steps below play strictly one after another; with the delays this takes 1500 + 500 +
        // 0 + 0 + 500 + 500 + 500 + 500 + 500 = 4500 ms before choosing starts.
        val mPreAnimator = AnimatorSet()

        // Drops the closed chest from 400 dp above its resting place to 0 with a bounce over 1500
        // ms; the dp value is converted to pixels for the device.
        val mAdultSlidDown = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(ViewIds.treasureImage), "translationY", ViewUtils.dpToPx(
            mActivity, -400f), 0f)
        mAdultSlidDown.run {
            interpolator = BounceInterpolator()
            duration = 1500
        }

        // Zero duration with a 500 ms start delay: after the bounce, the closed chest vanishes
        // instantly following a short pause.
        val mAdultOpaque = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(ViewIds.treasureImage), "alpha", 1f, 0f)
        mAdultOpaque.run {
            startDelay = 500
            duration = 0
        }

        // Shows the open chest image at once in the same instant, so the chest appears to swap
        // from closed to open.
        val mTreauserGone = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(ViewIds.treasureOpenImage), "alpha", 0f, 1f)
        mTreauserGone.run {
            duration = 0
        }

        // Only the first bag has a start delay; the second, third and headline fades each begin
        // when the previous one ends.
        val mCountVisible = ObjectAnimator.ofFloat(requireView().findViewById<RelativeLayout>(ViewIds.bagContainer0), "alpha", 0f, 1f)
        mCountVisible.run {
            startDelay = 500
            duration = 500
        }

        val mMediumVisible = ObjectAnimator.ofFloat(requireView().findViewById<RelativeLayout>(ViewIds.bagContainer1), "alpha", 0f, 1f)
        mMediumVisible.run {
            duration = 500
        }

        val mLargeVisible = ObjectAnimator.ofFloat(requireView().findViewById<RelativeLayout>(ViewIds.bagContainer2), "alpha", 0f, 1f)
        mLargeVisible.run {
            duration = 500
        }

        val mTextVisible = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(ViewIds.headlineText), "alpha", 0f, 1f)
        mTextVisible.run {
            duration = 500
        }

        mPreAnimator.run {
            playSequentially(mAdultSlidDown, mAdultOpaque, mTreauserGone, mCountVisible, mMediumVisible, mLargeVisible,
                mTextVisible)

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Bag taps are only wired up here, after the full intro, so no bag can be
                    // chosen while it is still transparent.
                    onStateChoosing()
                }
            })

            start()
        }
    }

    /* FSM Callbacks */

    private fun onStateChoosing() {
        Log.d(TAG, "onStateChoosing")
        state = STATE_CHOOSING
        updateViews()

        // The loop variable i is captured by each listener, so bag 0, 1 or 2 reports its own
        // index.
        for (i in 0..2) {
            mBagContainers[i]?.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {

                    // Rejects taps before the intro ends and during every later state.
                    if (state != STATE_CHOOSING) {
                        return
                    }

                    // Stops a second bag from being chosen, for example while the first request is
                    // still in flight and state is still CHOOSING.
                    if (mChosenBag != null) {
                        return
                    }

                    // The choice is stored before the request so _openTreasureRequest and
                    // onTreasureOpened can read it.
                    mChosenBag = i
                    _openTreasureRequest()
                }
            })
        }
    }

    private fun onStateChosen() {
        Log.d(TAG, "onStateChosen")
        state = STATE_CHOSEN
        updateViews()

        // Fires once after 2000 ms; the 100 ms ticks do nothing.
        object : CountDownTimer(2000, 100) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                // If a root tap already moved the state on to FOLD, the timer does nothing, so
                // switchStateFinal runs once.
                if (state == STATE_CHOSEN) {
                    switchStateFinal()
                }
            }
        }.start()
    }

    private fun onStateFinal() {
        Log.d(TAG, "onStateFinal")
        // Reached only from the end of the final flip animation; updateViews then shows the final
        // layout and confirm button.
        state = STATE_FINAL
        updateViews()
    }

    /* State FSM Switcher */

    private fun switchStateChosen() {
        Log.d(TAG, "switchStateChosen")
        // CHOOSE keeps bag taps ignored while the flip plays; onStateChosen then moves to CHOSEN
        // when the animation ends.
        state = STATE_CHOOSE

        // If no bag was stored, the error is logged and a toast is shown, and the animation
        // proceeds with bag 0.
        val type = try {
            mChosenBag!!
        } catch (e: Exception) {
            ViewUtils.logException(e)
            Toast.makeText(mActivity, mActivity.getString(StringIds.openTreasureError), Toast.LENGTH_SHORT).show()
            0
        }

        requireView().findViewById<TextView>(ViewIds.headlineText).text = mActivity.getString(StringIds.openTreasureChosen)

        // init back opacity
        mBagBacks[type]?.alpha = 0f

        // The flip is two halves played together: the front turns 0 to 180 degrees and fades out,
        // while the back turns 180 to 360 and fades in after 250 ms. The back was made transparent
        // just above so it does not show before that.
        val mClickedFlip = ObjectAnimator.ofFloat(mBagFronts[type], "rotationY", 0f, 180f)
        mClickedFlip.interpolator = AccelerateInterpolator()

        val mClickedVanish = ObjectAnimator.ofFloat(mBagFronts[type], "alpha", 1f, 0f)

        val mClickedFlipBack = ObjectAnimator.ofFloat(mBagBacks[type], "rotationY", 180f, 360f)
        mClickedFlipBack.interpolator = AccelerateInterpolator()

        val mClickedEmerge = ObjectAnimator.ofFloat(mBagBacks[type], "alpha", 0f, 1f)
        mClickedEmerge.startDelay = 250

        // The other two bags are found by wrapping indexes; for type 2 they are (2+1)%3 = 0 and
        // (2+2)%3 = 1. Both are dimmed to half opacity.
        val mUnclickedOpque1 = ObjectAnimator.ofFloat(mBagContainers[(type + 1) % 3], "alpha", 1f, 0.5f)

        val mUnclickedOpque2 = ObjectAnimator.ofFloat(mBagContainers[(type + 2) % 3], "alpha", 1f, 0.5f)

        val mTextChange = ObjectAnimator.ofFloat(requireView().findViewById<TextView>(ViewIds.headlineText), "alpha", 0f, 1f)

        val mChosenAnimator = AnimatorSet()
        // The set's duration of 500 ms is applied to every child, so all parts of the flip run
        // together over the same half second.
        mChosenAnimator.run {
            playTogether(mClickedFlip, mClickedVanish, mClickedFlipBack, mClickedEmerge, mUnclickedOpque1, mUnclickedOpque2, mTextChange)

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    onStateChosen()
                }
            })

            duration = 500
            start()
        }

    }

    private fun switchStateFinal() {
        Log.d(TAG, "switchStateFinal")
        // FOLD makes root taps and the CHOSEN timer check both fail while the final flip runs.
        state = STATE_FOLD

        // Requires a chosen bag; this is reached only from the CHOSEN state, which in turn follows
        // a chosen bag. The two other indexes wrap as in switchStateChosen, for example chosen 1
        // gives 2 and 0.
        val type = mChosenBag!!
        val another1Bag = (mChosenBag!! + 1) % 3
        val another2Bag = (mChosenBag!! + 2) % 3

        // Uses view?. so these calls are skipped if the view was destroyed before the timer fired.
        view?.findViewById<RelativeLayout>(ViewIds.finalLayout)?.visibility = View.VISIBLE

        view?.findViewById<TextView>(ViewIds.headlineText)?.text = mActivity.getString(StringIds.openTreasureFinal)
        view?.findViewById<TextView>(ViewIds.confirmButton)?.visibility = View.VISIBLE

        // init back opacity
        mBagBacks[another1Bag]?.alpha = 0f
        // Both unchosen backs start transparent so they only appear through the delayed fade-in
        // below.
        mBagBacks[another2Bag]?.alpha = 0f

        val mTextTurnBlack = ObjectAnimator.ofFloat(view?.findViewById<TextView>(ViewIds.headlineText), "alpha", 0f, 1f)

        val mButtonEmerge = ObjectAnimator.ofFloat(view?.findViewById<TextView>(ViewIds.confirmButton), "alpha", 0f, 1f)

        val mUnchosenFlip1 = ObjectAnimator.ofFloat(mBagFronts[another1Bag], "rotationY", 0f, 180f)
        mUnchosenFlip1.interpolator = AccelerateInterpolator()

        val mUnchosenVfanish1 = ObjectAnimator.ofFloat(mBagFronts[another1Bag], "alpha", 1f, 0f)

        val mUnchosenFlipBack1 = ObjectAnimator.ofFloat(mBagBacks[another1Bag], "rotationY", 180f, 360f)
        mUnchosenFlipBack1.interpolator = AccelerateInterpolator()

        val mUnchosenEmerge1 = ObjectAnimator.ofFloat(mBagBacks[another1Bag], "alpha", 0f, 1f)
        mUnchosenEmerge1.startDelay = 250

        val mUnchosenFlip2 = ObjectAnimator.ofFloat(mBagFronts[another2Bag], "rotationY", 0f, 180f)
        mUnchosenFlip2.interpolator = AccelerateInterpolator()

        val mUnchosenFlipBack2 = ObjectAnimator.ofFloat(mBagBacks[another2Bag], "rotationY", 180f, 360f)
        mUnchosenFlipBack2.interpolator = AccelerateInterpolator()

        val mUnchosenVfanish2 = ObjectAnimator.ofFloat(mBagFronts[another2Bag], "alpha", 1f, 0f)

        val mUnchosenEmerge2 = ObjectAnimator.ofFloat(mBagBacks[another2Bag], "alpha", 0f, 1f)
        mUnchosenEmerge2.startDelay = 250

        val mFinalAnimator = AnimatorSet()
        mFinalAnimator.run {
            playTogether(mTextTurnBlack, mButtonEmerge, mUnchosenFlip1, mUnchosenVfanish1, mUnchosenFlipBack1,
                mUnchosenEmerge1, mUnchosenFlip2, mUnchosenVfanish2, mUnchosenFlipBack2, mUnchosenEmerge2)
            // Ten animators run together: headline and button fade in, and each unchosen bag gets
            // the same two-part flip used for the chosen bag.
            duration = 500

            addListener(object : AnimatorListenerAdapter() {
                // The end callback calls onStateFinal, which sets FINAL and lets updateViews
                // settle every view.
                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    super.onAnimationEnd(animation)
                    onStateFinal()
                }
            })

            start()
        }

    }

    /**
     * Sets every view from the current state alone and does nothing for INIT, CHOOSE or FOLD. It
     * assumes mChosenBag is 0 to 2 or null; null treats every bag as unchosen.
     */
    private fun updateViews() {

        Log.d(TAG, "updateViews")
        // final layout
        when (state) {
            STATE_CHOOSING -> {
                view?.findViewById<RelativeLayout>(ViewIds.finalLayout)?.visibility = View.GONE
            }
            STATE_CHOSEN -> {
                view?.findViewById<RelativeLayout>(ViewIds.finalLayout)?.visibility = View.GONE
            }
            STATE_FINAL -> {
                view?.findViewById<RelativeLayout>(ViewIds.finalLayout)?.visibility = View.VISIBLE
            }
        }

        // headline
        when (state) {
            STATE_CHOOSING -> {
                view?.findViewById<TextView>(ViewIds.headlineText)?.text = mActivity.getString(StringIds.openTreasureChoosing)
            }
            STATE_CHOSEN -> {
                view?.findViewById<TextView>(ViewIds.headlineText)?.text = mActivity.getString(StringIds.openTreasureChosen)
            }
            STATE_FINAL -> {
                view?.findViewById<TextView>(ViewIds.headlineText)?.text = mActivity.getString(StringIds.openTreasureFinal)
            }
        }

        // container opaque
        for (i in 0..2) {

            when (state) {
                STATE_CHOOSING -> {
                    mBagContainers[i]?.alpha = 1f
                }
                STATE_CHOSEN -> {
                    // Only in CHOSEN does the chosen bag differ: it stays at full opacity with its
                    // front gone and its back showing, while the others stay dimmed with fronts
                    // visible.
                    if (mChosenBag == null || i != mChosenBag) {
                        mBagContainers[i]?.alpha = 0.5f
                    } else {
                        mBagContainers[i]?.alpha = 1f
                    }
                }
                STATE_FINAL -> {
                    mBagContainers[i]?.alpha = 1f
                }
            }
        }

        // front visiblity
        for (i in 0..2) {

            when (state) {
                STATE_CHOOSING -> {
                    mBagFronts[i]?.visibility = View.VISIBLE
                }
                STATE_CHOSEN -> {
                    if (mChosenBag == null || i != mChosenBag) {
                        mBagFronts[i]?.visibility = View.VISIBLE
                    } else {
                        mBagFronts[i]?.visibility = View.GONE
                    }
                }
                STATE_FINAL -> {
                    mBagFronts[i]?.visibility = View.GONE
                }
            }
        }

        // back stage
        for (i in 0..2) {

            when (state) {
                STATE_CHOOSING -> {
                    mBagBacks[i]?.alpha = 0.0f
                }
                STATE_CHOSEN -> {
                    if (mChosenBag == null || i != mChosenBag) {
                        mBagBacks[i]?.alpha = 0.0f
                    } else {
                        // The chosen bag's reward label gets the chosen drawable and text here. In
                        // FINAL, every bag also gets a back drawable for chosen or unchosen.
                        mBagRewardTexts[i]?.background = mActivity.resources.getDrawable(
                            DrawableRes2.bagRewardChosen)
                        mBagRewardTexts[i]?.text = mActivity.getString(StringIds.bagChosenText)
                        mBagBacks[i]?.alpha = 1.0f
                    }
                }
                STATE_FINAL -> {
                    if (mChosenBag == null || i != mChosenBag) {
                        mBagRewardTexts[i]?.background = mActivity.resources.getDrawable(
                            DrawableRes2.bagRewardUnchosen)
                        mBagRewardTexts[i]?.text = mActivity.getString(StringIds.bagUnchosenText)
                        mBagBacks[i]?.background = mActivity.resources.getDrawable(
                            DrawableRes2.bagBackUnchosen)
                        mBagBacks[i]?.alpha = 1.0f
                    } else {
                        mBagRewardTexts[i]?.background = mActivity.resources.getDrawable(
                            DrawableRes2.bagRewardChosen)
                        mBagRewardTexts[i]?.text = mActivity.getString(StringIds.bagChosenText)
                        mBagBacks[i]?.background = mActivity.resources.getDrawable(
                            DrawableRes2.bagBackChosen)
                        mBagBacks[i]?.alpha = 1.0f
                    }
                }
            }
        }

        // button visiblity
        when (state) {
            STATE_CHOOSING -> {
                view?.findViewById<TextView>(ViewIds.confirmButton)?.visibility = View.GONE
            }
            STATE_CHOSEN -> {
                view?.findViewById<TextView>(ViewIds.confirmButton)?.visibility = View.GONE
            }
            STATE_FINAL -> {
                view?.findViewById<TextView>(ViewIds.confirmButton)?.visibility = View.VISIBLE
            }
        }
    }

    private fun _onGetDollarDialog(postExecute: (() -> Unit)) {
        // Without a won dollar the callback runs at once and no dialog is shown.
        if (!mGotDollar) {
            postExecute()
            return
        }

        // The dialog is skipped when the stored preference already reports it as shown.
        if (AppPrefs.hasShownTreasureFirstGetDollarDialog(mActivity)) {
            postExecute()
            return
        }

        // The dialog receives the activity's minimum cash-out amount. The callback is delayed
        // until dismissal, so the new-user check follows the dialog.
        val mFirstDollarDialog =
            DialogFactory2.createFirstTreasureDialog(mActivity, mActivity.cashOutConfig.minimum)
        mFirstDollarDialog.setOnDismissListener {
            postExecute()
        }
        mFirstDollarDialog.show()
    }

    /* API Call Back */

    private fun _openTreasureRequest() {
        val progress = ProgressDialogs.createProgressDialog(mActivity)

        // These tasks let the control show and hide the progress dialog around the request.
        val onStart = Task {
            progress.show()
        }

        val onEnd = Task {
            progress.dismiss()
        }

        // Only a NullPointerException, such as from a null treasure index or bag, is caught and
        // logged; the request is then not sent.
        try {
            OpenTreasureControl.start(
                this,
                mActivity.retrofit, onStart, onEnd, mArgTreasureIndex!!, mChosenBag!!)

        } catch (e: NullPointerException) {
            ViewUtils.logException(e)
        }
    }

    /**
     * Public so OpenTreasureControl can deliver the response. It expects treasure_bags to hold at
     * least three entries, indexed like the bag lists.
     */
    fun onTreasureOpened(result: OpenTreasureResult) {
        // Any status other than the exact string SUCCESS only shows an error toast and leaves the
        // state at CHOOSING.
        if (result.status == "SUCCESS") {
            mActivity.setTreasures(result.quiz.treasure_chest)
            mActivity.homeFragment.reloadQuiz()
            mActivity.homeFragment.refreshViewsDependOnUser()

            AppPrefs.setQuizDollar(mActivity, result.quiz.dollar)
            AppPrefs.setQuizCoin(mActivity, result.quiz.coin)
            AppPrefs.setQuizGem(mActivity, result.quiz.gem)
            AppPrefs.setQuizLimitedChances(mActivity, result.quiz.limited_chances)
            // The stored refill time is the response value multiplied by 1000, so 90 is stored as
            // 90000.
            AppPrefs.setQuizRemainRefillTime(mActivity, result.quiz.remain_refill_time.toLong() * 1000)
            AppPrefs.setQuizTotalChances(mActivity, result.quiz.total_chances)
            AppPrefs.setQuizUsedChances(mActivity, result.quiz.used_chances)

            AppPrefs.setAutoCoverQuizTimeStamp(mActivity, Date().time)

            for (i in 0..2) {
                // Every bag first shows its own entry from treasure_bags; the chosen bag is
                // overwritten with treasure_won below.
                mBagLifeTexts[i]?.text = result.treasure_bags[i].free_refill.toString()
                mBagCoinTexts[i]?.text = result.treasure_bags[i].coin.toString()
                mBagGemTexts[i]?.text = result.treasure_bags[i].gem.toString()
                mBagDollarTexts[i]?.text = result.treasure_bags[i].dollar.toString()
                // Shows the dollar views again if they were hidden at start. The test uses the
                // bag's own dollar value, not the won value.
                if (result.treasure_bags[i].dollar != 0f) {
                    mBagDollarTexts[i]?.visibility = View.VISIBLE
                    mBagDollarIcons[i]?.visibility = View.VISIBLE
                }
                if (mChosenBag == null || i != mChosenBag) {
                    mBagRewardTexts[i]?.text = mActivity.getString(StringIds.bagUnchosenText)
                } else {
                    mBagBacks[i]?.background = mActivity.resources.getDrawable(
                        DrawableRes2.bagBackChosen)
                    mBagRewardTexts[i]?.background = mActivity.resources.getDrawable(
                        DrawableRes2.bagRewardChosen)
                    mBagRewardTexts[i]?.text = mActivity.getString(StringIds.bagChosenText)
                }
                // The chosen bag always shows exactly what was won, whatever its treasure_bags
                // entry said.
                if (mChosenBag != null && i == mChosenBag) {
                    mBagLifeTexts[i]?.text = result.treasure_won.free_refill.toString()
                    mBagCoinTexts[i]?.text = result.treasure_won.coin.toString()
                    mBagGemTexts[i]?.text = result.treasure_won.gem.toString()
                    mBagDollarTexts[i]?.text = result.treasure_won.dollar.toString()
                }
                // This does not depend on i, so any positive won amount sets the flag on the first
                // pass.
                if (result.treasure_won.dollar > 0f) {
                    mGotDollar = true
                }
            }

            // The flip starts before the index check, so the local choice is shown even if the
            // server reports another bag.
            switchStateChosen()
            val index = result.treasure_bag_index
            // A server bag index that differs from the local choice is only reported to analytics;
            // nothing on screen changes.
            if (mChosenBag == null || index != mChosenBag) {
                // report invalid treasure index
                mAnalytic?.logEvent("debug_treasure_index_wrong", Bundle())
            }

        } else {
            // Failure leaves mChosenBag set, so later bag taps are still rejected by the null
            // check.
            Toast.makeText(mActivity, mActivity.getString(StringIds.openTreasureError), Toast.LENGTH_SHORT).show()
        }
    }

    private fun _checkNewUserReturn() {
        // The bonus check runs only when the activity reports no completed treasure.
        if (mActivity.getCompletedTreasure() != null) {
            return
        }
        mActivity.checkNewUserBonus()
    }

    companion object {

        private const val TAG = "OpenTreasureFragment"

        private const val ARG_TREASURE_INDEX = "treasureIndex"

        /**
         * The values rise in the order the screen moves through them; initializeViews writes 0
         * directly for INIT.
         */
        private const val STATE_INIT = 0
        private const val STATE_CHOOSING = 1
        /**
         * CHOOSE and FOLD are transitional states with no branch in updateViews.
         */
        private const val STATE_CHOOSE = 2
        private const val STATE_CHOSEN = 3
        private const val STATE_FOLD = 4
        private const val STATE_FINAL = 5

        /**
         * Stores the index under the argument key that onCreate reads back.
         */
        fun newInstance(treasureIndex: Int): OpenTreasureFragment {
            val fragment = OpenTreasureFragment()
            val args = Bundle()
            args.putInt(ARG_TREASURE_INDEX, treasureIndex)
            fragment.arguments = args
            return fragment
        }
    }

}
