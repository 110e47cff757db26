/*
 * Shows a five-star rating prompt whose layout, tier thresholds and texts depend on whether the
 * app is a quiz app. All wording comes from remote strings keyed by tier, with the literal token
 * "appName" replaced by the app's name. The init block wires star and close clicks and fills in
 * the unrated state. onCreate sets the content and window and starts the entry animation. Each
 * star tap stores the rating and refreshes stars, reply, buttons and mascot through
 * updateRatingUI, and the positive button dismisses and then calls the high- or low-rating handler
 * depending on whether the rating reached the top tier.
 */
package app.fennetia.sdk.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.text.HtmlCompat

import app.fennetia.sdk.DrawableRes2
import app.fennetia.sdk.LayoutRes
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.animation.ButtonAnimations
import app.fennetia.sdk.listener.DebouncedClickListener

import com.squareup.picasso.Picasso

/**
 * 5등급 평가 다이얼로그
 */
class StarRatingDialog(context: Context) : ScaleDialog(context) {

    /**
     * Quiz apps get their own layout; the button, image and text lookups below are nullable, so a
     * layout that lacks one of them just skips its updates.
     */
    private val view: View = if (AppPrefs.isAnyQuizApp(context)) {
        layoutInflater.inflate(LayoutRes.dialog_star_rating_quiz, null)
    } else {
        layoutInflater.inflate(LayoutRes.dialog_star_rating, null)
    }

    /**
     * 0 means no star chosen yet; star taps set it to 1 through 5, and it can be read from outside
     * but is only written inside this class.
     */
    var rating: Int = 0
        private set
    private val replyText: TextView? = view.findViewById(ViewIds.uiDialogReply)
    private val positiveButton: TextView? = view.findViewById(ViewIds.uiDialogPositiveButton)
    private val negativeButton: TextView? = view.findViewById(ViewIds.uiDialogNegativeButton)
    private val closeButton: ImageView? = view.findViewById(ViewIds.uiDialogCloseButton)
    private val mascotImage: ImageView? = view.findViewById(ViewIds.uiDialogImage)
    private val titleText: TextView? = view.findViewById(ViewIds.uiDialogTitle)
    /**
     * Kept in Star0 to Star4 order, which updateRatingUI depends on: index i is lit when i is less
     * than the rating.
     */
    private val stars: ArrayList<ImageView> = arrayListOf(
        view.findViewById(ViewIds.uiDialogStar0),
        view.findViewById(ViewIds.uiDialogStar1),
        view.findViewById(ViewIds.uiDialogStar2),
        view.findViewById(ViewIds.uiDialogStar3),
        view.findViewById(ViewIds.uiDialogStar4)
    )

    init {
        // 애니메이션 뷰 추가
        setAnimatedView(view)

        // 별점 클릭 리스너
        stars.forEachIndexed { index, star ->
            ViewUtils.setDebouncedClickListener(star) {
                // The index is zero-based, so tapping the third star (index 2) gives rating 3.
                rating = index + 1
                updateRatingUI()
            }
        }

        // 닫기 버튼
        ViewUtils.setDebouncedClickListener(closeButton) {
            dismissWithAnimation()
        }

        // The rating is still 0 here, so tier 0 selects the origin reply text and the default
        // mascot image.
        titleText?.text = HtmlCompat.fromHtml(getTitleText(), HtmlCompat.FROM_HTML_MODE_COMPACT)
        replyText?.text = HtmlCompat.fromHtml(getReplyText(rating), HtmlCompat.FROM_HTML_MODE_COMPACT)

        mascotImage?.let { imageView ->
            Picasso.get()
                .load(getTierImage(rating))
                .into(imageView)

            // Deferred through the view's message queue; ratings 1, 3 and 5 map to tiers 1, 2 and
            // 3 under both tier tables, so every tier image is fetched into the cache before the
            // first tap.
            imageView.post {
                // 이미지 preload
                Picasso.get().load(getTierImage(1)).fetch()
                Picasso.get().load(getTierImage(3)).fetch()
                Picasso.get().load(getTierImage(5)).fetch()
            }
        }
    }

    /**
     * The no-title feature is requested before setContentView, and the window is then given a
     * hidden keyboard, a transparent background and a full-width, content-height layout before the
     * entry animation starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(view)

        window?.apply {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }

        showWithAnimation()
    }

    /**
     * For example, rating 3 lights stars 0 to 2 and dims 3 and 4; the reply, button texts and
     * image are then refreshed for the new tier, and the mascot bounces.
     */
    private fun updateRatingUI() {
        stars.forEachIndexed { index, star ->
            if (index < rating) {
                Picasso.get().load(DrawableRes2.rating_star_on).fit().into(star)
            } else {
                Picasso.get().load(DrawableRes2.rating_star_off).fit().into(star)
            }
        }
        // The buttons become visible only once a star has been tapped, and their listeners are set
        // again on each tap.
        showButtons()

        replyText?.text = HtmlCompat.fromHtml(getReplyText(rating), HtmlCompat.FROM_HTML_MODE_COMPACT)
        positiveButton?.text = getPositiveButtonText(rating)
        negativeButton?.text = getNegativeButtonText(rating)
        Picasso.get()
            .load(getTierImage(rating))
            .into(mascotImage)

        // 바운스 애니메이션
        mascotImage?.let {
            ButtonAnimations.bounceAnimator(it, 30f).start()
        }
    }

    private fun showButtons() {
        positiveButton?.visibility = View.VISIBLE
        negativeButton?.visibility = View.VISIBLE

        // 부정 버튼
        negativeButton?.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                dismissWithAnimation()
            }
        })

        // 긍정 버튼
        positiveButton?.setOnClickListener(object : DebouncedClickListener() {
            // Dismisses before branching; tier 3 means a rating of 5 in quiz apps or 4 to 5
            // otherwise, and every lower rating, including tier 2, goes to the low-rating handler.
            override fun onDebouncedClick(v: View) {
                dismissWithAnimation()
                if (getTier(rating) == 3) {
                    ViewUtils.handleHighRating(context)
                } else {
                    ViewUtils.handleLowRating(context)
                }
            }
        })
    }

    /**
     * Replaces every case-sensitive occurrence of the literal token appName with the app_name
     * string.
     */
    private fun replaceAppName(text: String): String {
        return text.replace("appName", context.getString(StringIds.app_name))
    }

    private fun getNegativeButtonText(rating: Int): String {
        // The button wording depends only on whether the rating is in the top tier, so tiers 0, 1
        // and 2 all read the low key.
        val text = if (getTier(rating) == 3) {
            AppPrefs.getRemoteString(context, "game_5_stars_dialog_negative_button_high", "")
        } else {
            AppPrefs.getRemoteString(context, "game_5_stars_dialog_negative_button_low", "")
        }
        return replaceAppName(text)
    }

    private fun getPositiveButtonText(rating: Int): String {
        val text = if (getTier(rating) == 3) {
            AppPrefs.getRemoteString(context, "game_5_stars_dialog_positive_button_high", "")
        } else {
            AppPrefs.getRemoteString(context, "game_5_stars_dialog_positive_button_low", "")
        }
        return replaceAppName(text)
    }

    /**
     * Quiz apps need a perfect 5 for tier 3 (1 to 2 gives tier 1, 3 to 4 gives tier 2), while
     * other apps reach it at 4 (1 gives tier 1, 2 to 3 gives tier 2); any other value, including
     * the initial 0, is tier 0.
     */
    private fun getTier(rating: Int): Int {
        return if (AppPrefs.isAnyQuizApp(context)) {
            when (rating) {
                1, 2 -> 1
                3, 4 -> 2
                5 -> 3
                else -> 0
            }
        } else {
            when (rating) {
                1 -> 1
                2, 3 -> 2
                4, 5 -> 3
                else -> 0
            }
        }
    }

    private fun getTitleText(): String {
        val text = AppPrefs.getRemoteString(context, "game_5_stars_dialog_title", "")
        return replaceAppName(text)
    }

    private fun getReplyText(rating: Int): String {
        // Tiers 1 and 2 share the low reply text, so a rating of 3 in a non-quiz app reads the
        // same as a 1; only tier 0 uses the origin text.
        val text = when (getTier(rating)) {
            1 -> AppPrefs.getRemoteString(context, "game_5_stars_dialog_reply_low", "")
            2 -> AppPrefs.getRemoteString(context, "game_5_stars_dialog_reply_low", "")
            3 -> AppPrefs.getRemoteString(context, "game_5_stars_dialog_reply_high", "")
            else -> AppPrefs.getRemoteString(context, "game_5_stars_dialog_reply_origin", "")
        }
        return replaceAppName(text)
    }

    private fun getTierImage(rating: Int): Int {
        // Unlike the reply text, each tier has its own image, so mid-tier ratings show a different
        // mascot even though they share the low reply.
        return when (getTier(rating)) {
            1 -> DrawableRes2.rating_image_low
            2 -> DrawableRes2.rating_image_mid
            3 -> DrawableRes2.rating_image_high
            else -> DrawableRes2.rating_image_default
        }
    }
}
