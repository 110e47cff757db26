package app.fennetia.sdk.quiz

import android.animation.AnimatorSet
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.fennetia.sdk.BelmeFenManager
import app.fennetia.sdk.LayoutRes
import app.fennetia.sdk.RawRes
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.adapter.LevelAdapter
import app.fennetia.sdk.adapter.QuizChooseAdapter
import app.fennetia.sdk.dialog.AutoCoverReturnDialog
import app.fennetia.sdk.levels.LevelCategoryList
import app.fennetia.sdk.listener.DebouncedClickListener
import app.fennetia.sdk.result.UserRegisterV4Result
import com.google.firebase.analytics.FirebaseAnalytics
import java.util.Date
import kotlinx.coroutines.launch

class QuizFragment : Fragment() {

    private var answerTimer: CountDownTimer? = null

    private var chooseAdapter: QuizChooseAdapter? = null

    private var animator: AnimatorSet = AnimatorSet()

    private var mediaPlayer: MediaPlayer? = null

    private var animationCount: Int = 0

    private var answerLocked: Boolean = false

    private var enterFromPush: Boolean = false

    private var dialogHelper: LevelCategoryList? = null

    lateinit var mLevelsBean: UserRegisterV4Result.QuizBean.LevelsBean

    lateinit var mEventBean: UserRegisterV4Result.QuizBean.LevelsBean.EventBean

    private var coinsCollected: Int = 0

    private var dailyQuizId: Int = -1

    private var analytics: FirebaseAnalytics? = null

    private var adsFreeLeft: Int = 3

    private var adapter: LevelAdapter? = null

    private var soundPlayer: MediaPlayer? = null

    private var autoCoverDialog: AutoCoverReturnDialog? = null


    fun setEnterFromPush(z: Boolean) {
        enterFromPush = z
    }

    fun refreshAdapter2() {
        resetProblem()
        chooseAdapter?.notifyDataSetChanged()
    }

    fun getDialogHelper(): LevelCategoryList? {
        return dialogHelper
    }


    override fun onActivityCreated(bundle: Bundle?) {
        Log.d("QuizFragment", "on activity created")
        super.onActivityCreated(bundle)
        this.lifecycleScope.launch {
            // The tick coroutine runs only while the fragment is at least STARTED; it is cancelled
            // on stop and relaunched on each restart, so it never ticks in the background.
            this@QuizFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                QuizTickCoroutine(
                    this@QuizFragment
                ).invoke(this)
            }
        }


        val enterFromPush = AppPrefs.getEnterLevelsFromPush(getMainActivity())
        if (enterFromPush) {
            // The push flag is cleared before the level is opened, so a later recreation of the
            // activity does not replay the same push.
            AppPrefs.setEnterLevelsFromPush(getMainActivity(), false)
            // A push-opened level starts unless it is the daily quiz and that quiz is fully
            // answered, for example 5 of 5.
            if (AppPrefs.getEnterLevelsFromPushLevelId(getMainActivity()) != dailyQuizId || getMainActivity().dailyQuizStatus.answered < getMainActivity().dailyQuizStatus.total) {
                val levelId = AppPrefs.getEnterLevelsFromPushLevelId(getMainActivity())
                // The stored level id is reset to -1 once it has been read, so it is consumed
                // exactly once.
                AppPrefs.setEnterLevelsFromPushLevelId(getMainActivity(), -1)
                startLevelById(levelId)
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        Log.d("QuizFragment", "onCreate")
        super.onCreate(bundle)
        analytics = FirebaseAnalytics.getInstance(getMainActivity())
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        Log.d("QuizFragment", "onCreateView")
        return inflater.inflate(LayoutRes.fragment_quiz, viewGroup, false)
    }


    override fun onHiddenChanged(z: Boolean) {
        Log.d("QuizFragment", "onHiddenChanged")
        super.onHiddenChanged(z)
        // The fragment was shown again, so lives, user data and the mailbox are refreshed, and the
        // progress bar is hidden.
        if (!z) {
            refreshLifeViews()
            refreshAfterUpdate(true, false)
            hideProgressBar()
            updateMailBoxView()
        }
    }

    override fun onPause() {
        Log.d("QuizFragment", "onPause")
        cancelTimer()
        val date = Date()
        // The pause time is saved so the auto-cover dialog can measure how long the quiz was away.
        AppPrefs.setAutoCoverQuizTimeStamp(getMainActivity(), date.time)
        // Running animations and the answer timer stop here and are restarted in onResume.
        // Otherwise they would keep running while the fragment is not visible.
        animator.cancel()
        pauseAnimator()
        cancelTimerAndAnimation()
        val autoCoverReturnDialog = autoCoverDialog
        // The dialog gets the pause too, so its own timers follow the fragment.
        autoCoverReturnDialog?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        Log.d("QuizFragment", "onResume")
        refreshLifeViews()
        updateTreasureAnimations()
        resumeAnimator()
        checkTreasureState()
        val autoCoverReturnDialog = autoCoverDialog
        autoCoverReturnDialog?.onResume()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        Log.d("QuizFragment", "onViewCreated")
        super.onViewCreated(view, bundle)
        setupViews()
        loadSounds()
        // A first problem is prepared before the user-dependent views are filled in.
        resetProblem()
        refreshViewsDependOnUser()
    }


    fun setupSoundButton() {
        ViewUtils.setDebouncedClickListener(
            view?.findViewById<ImageView>(ViewIds.quiz_refresh_image), object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    val create = MediaPlayer.create(getMainActivity(), RawRes.click_sound)
                    create?.start()
                    this@QuizFragment.resetProblem()
                }
            })

        val tmp = this
        // The hint click is bound 600 ms later, on the main looper of this thread.
        Handler().postDelayed({
            bindHintClick(tmp)

        }, 600)
    }


    fun getScore(): Int {
        return coinsCollected
    }

    fun setAnswerLocked(z: Boolean) {
        this.answerLocked = z
    }

    // While an ad is available, the level is remembered and the ad page is shown first.
    fun onLevelSelected(i: Int) {
        // A level is accepted only while animationCount is -1. Any other value returns without
        // action, which also drops repeated taps while a level is already pending.
        if (animationCount != -1) {
            return
        } else if (BelmeFenManager.isAdReady()) {
            // The chosen level is kept in animationCount until the ad page has been shown.
            animationCount = i

            getMainActivity().showPage(5)
        } else {
            // Without a ready ad, the player gets a toast for the level instead of the ad page.
            sendToastMessage(i)
        }
    }

    fun getCurrentIndex(): Int {
        return adsFreeLeft
    }

    fun getCurrentLevel(): UserRegisterV4Result.QuizBean.LevelsBean {
        // adsFreeLeft is used as the level id for this lookup.
        return findLevelById(adsFreeLeft)
    }


    fun resumePendingLevel() {
        // This does something only when the fragment was entered from a push. The level must also
        // pass canStartLevel before its problem loads.
        if (!enterFromPush) {
            return
        }
        if (canStartLevel(mLevelsBean)) {
            loadProblem()
        }
    }


    fun reloadQuiz() {
        updateTreasures()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
