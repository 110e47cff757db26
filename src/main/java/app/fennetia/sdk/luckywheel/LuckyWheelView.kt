/*
 * Draws a square prize wheel whose slices come from a list of WheelItem values, and spins the
 * whole view so that a chosen slice stops at the top. onMeasure fixes the square size and derives
 * inset, wheelSize and center, which every draw helper reads. onDraw paints the background circle
 * and then, slice by slice, the wedge, image, triangle, pillar and text, before a second pass
 * redraws all pillars. rotateToTarget turns an item index into an angle via angleForIndex and runs
 * an ObjectAnimator on the view's rotation property, cancelling any spin already running.
 */
package app.fennetia.sdk.luckywheel

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.media.MediaPlayer
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import app.fennetia.sdk.R
import app.fennetia.sdk.dpToPx
import app.fennetia.sdk.logException
import kotlin.math.cos
import kotlin.math.sin

/** A prize wheel that draws its items as colored slices with an image and a text each. */
class LuckyWheelView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var isSpinning = false

    interface WheelListener {

    }

    /**
     * One slice: color fills the wedge, src is drawn as the slice image, and text is drawn in
     * textColor along a chord inside the wedge.
     */
    data class WheelItem(
        @ColorInt var color: Int,
        @DrawableRes var src: Int,
        var text: String,
        @ColorInt var textColor: Int
    )

    /**
     * Defaults to 0, which as a color int is fully transparent, so no background shows until the
     * setter is called.
     */
    @ColorInt private var wheelBackgroundColor: Int = 0

    private var itemsImagePadding: Int = 0

    /**
     * All three are 0 until the first onMeasure; every draw helper reads them, so drawing before
     * measurement places everything at the origin.
     */
    private var inset: Float = 0f
    private var wheelSize: Float = 0f
    private var center: Float = 0f

    private var arcPaint = Paint().apply {
        isAntiAlias = true
        isDither = true
    }

    private var textPaint = Paint().apply {
        isAntiAlias = true
        isDither = true
        textSize = context.dpToPx(24f)
        textAlign = Paint.Align.CENTER
        typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
    }

    /**
     * Built while inset and wheelSize are still 0, so this is an empty rect until onMeasure calls
     * set on it.
     */
    private var wheelBounds: RectF = RectF(inset, inset, inset + wheelSize, wheelSize + inset)

    /**
     * While empty, onDraw paints only the background circle.
     */
    private var wheelItems: List<WheelItem> = listOf()

    private var spinAnimator: ObjectAnimator? = null

    /**
     * Both bitmaps are decoded once at construction and reused on every draw.
     */
    private val pillarBitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.wheel_pillar)

    private val triangleBitmap: Bitmap = BitmapFactory.decodeResource(resources, R.drawable.wheel_triangle)

    private var mediaPlayer: MediaPlayer? = null

    fun setItemsImagePadding(value: Int) {
        itemsImagePadding = value
        invalidate()
    }

    fun setWheelBackgroundWheel(@ColorInt value: Int) {
        wheelBackgroundColor = value
        invalidate()
    }

    /**
     * List equality is structural and WheelItem is a data class, so a new list with equal items in
     * the same order is ignored and does not redraw.
     */
    fun setWheelItems(wheelItems: List<WheelItem>) {
        if (wheelItems == this.wheelItems) return
        this.wheelItems = wheelItems
        invalidate()
    }

    fun setWheelListener(listener: WheelListener?) {

    }

    /**
     * Rotates the [LuckyWheelView] to the given target.
     *
     * @param index The index of the target [WheelItem].
     * @param onFinished The callback to call once the rotation animation has ended.
     */
    fun rotateToTarget(index: Int, onFinished: () -> Unit) {
        Log.d("LuckyWheelView", "rotateWheelToTarget: target = ${index}")
        // An empty wheel returns without calling onFinished.
        if (wheelItems.isEmpty()) return

        // An out-of-range index is logged and also returns without calling onFinished.
        if (index >= wheelItems.size || index < 0) {
            logException(IndexOutOfBoundsException("Lucky wheel's target out of bound"))
            return
        }

        // Canvas angles run clockwise from 3 o'clock and View rotation is clockwise, so rotating
        // by 270 minus the slice's mid-angle puts that mid-angle at 270, the top; with 4 items and
        // index 1 the mid-angle is 45 and the target is 225.
        val targetAngle = 270 - angleForIndex(index)
        spinAnimator?.removeAllListeners()
        spinAnimator?.cancel()
        spinAnimator =
            // The previous animator is cancelled before the new one starts. Its listeners are
            // removed first, so its onFinished callback is never invoked.
            createRotationAnimator(targetAngle, onFinished).also { it.start() }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBackground(canvas)
        if (wheelItems.isNotEmpty()) {
            // Each item gets an equal wedge, starting at -90, which is 12 o'clock in canvas
            // angles.
            val itemAngle = 360f / wheelItems.size
            var currentAngle = -90f
            for (i in wheelItems.indices) {
                arcPaint.color = wheelItems[i].color
                textPaint.color = wheelItems[i].textColor
                // useCenter = true draws a pie wedge from the center rather than just an arc band.
                canvas.drawArc(wheelBounds, currentAngle, itemAngle, true, arcPaint)
                drawItemImage(canvas, currentAngle,wheelItems[i].src)
                drawTriangle(canvas,currentAngle)
                drawPillar(canvas, currentAngle, pillarBitmap)
                drawItemText(canvas, currentAngle, currentAngle + itemAngle, wheelItems[i].text)
                currentAngle += itemAngle
            }
            // After the first loop currentAngle has advanced by 360, so this pass hits the same
            // boundaries and puts every pillar on top; otherwise the last wedge, which ends on the
            // first slice's boundary, would cover half of that pillar.
            for (i in wheelItems.indices) {
                drawPillar(canvas, currentAngle, pillarBitmap)
                currentAngle += itemAngle
            }
        }
    }

    /**
     * super measures first, then the view is forced into a square of the smaller side, which lets
     * center serve as both x and y.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val w: Int = measuredWidth
        val h: Int = measuredHeight

        // Take minimum values as final value
        val finalW = Math.min(w, h)

        // For a 1000 px square: inset 32, wheelSize 936, center 500, and wheelBounds spans 32 to
        // 968.
        inset = finalW * 0.032f
        wheelSize = finalW - inset * 2
        center = finalW / 2f
        wheelBounds.set(inset, inset, inset + wheelSize, wheelSize + inset)
        setMeasuredDimension(finalW, finalW)
    }

    /**
     * The radius is half the width, so on the square view the circle also fills the inset ring
     * around the wedges.
     */
    private fun drawBackground(canvas: Canvas) {
        canvas.drawCircle(
            center,
            center, width.toFloat() / 2, Paint().apply {
                isAntiAlias = true
                isDither = true
                color = wheelBackgroundColor
            })
    }

    /**
     * Text follows a straight chord from the slice's start edge to its end edge, and the CENTER
     * alignment of textPaint centers it on that chord.
     */
    private fun drawItemText(canvas: Canvas, startAngle: Float, nextAngle: Float, text: String) {

        // For wheelSize 936 the chord ends lie 312 px from center; a 4-item first slice runs from
        // (500, 188) to (812, 500).
        val middlePoint = wheelSize / 3

        val path = Path().apply {
            moveTo(
                center + middlePoint * cos(Math.toRadians(startAngle.toDouble())).toFloat(),
                center + middlePoint * sin(Math.toRadians(startAngle.toDouble())).toFloat()
            )
            lineTo(
                center + middlePoint * cos(Math.toRadians(nextAngle.toDouble())).toFloat(),
                center + middlePoint * sin(Math.toRadians(nextAngle.toDouble())).toFloat()
            )
        }

        canvas.drawTextOnPath(text, path, 0f, 0f, textPaint)
    }

    private fun drawItemImage(canvas: Canvas, startAngle: Float, @DrawableRes res: Int) {

        // The bitmap is rebuilt on every draw at 8% of the view's size; if the resource can't be
        // loaded, the slice just has no image.
        val drawable = context.loadBitmap(res)
        if (drawable == null) return

        val iconSize = (wheelSize - itemsImagePadding.toFloat()).toInt()
        val itemAngle = 360f / wheelItems.size
        // The image sits on the slice's bisector.
        val angle = startAngle + itemAngle / 2

        // The radius is wheelSize / 2.4, which is 390 px for wheelSize 936, about 83% of the wedge
        // radius.
        val x = center + wheelSize / 2 / 1.2 * kotlin.math.cos(
            (angle * Math.PI / 180f).toFloat().toDouble()
        )
        val y = center + wheelSize / 2 / 1.2 * kotlin.math.sin(
            (angle * Math.PI / 180f).toFloat().toDouble()
        )

        val rect = Rect(
            x.toInt() - iconSize / 2,
            y.toInt() - iconSize / 2,
            x.toInt() + iconSize / 2,
            y.toInt() + iconSize / 2
        )

        val iconX: Float = rect.exactCenterX()
        val iconY: Float = rect.exactCenterY()
        val matrix = Matrix()
        val imageWidth = drawable.width.toFloat()
        val imageHeight = drawable.height.toFloat()
        matrix.postTranslate(-imageWidth / 2, -imageHeight / 2)
        // This equals angle + 90, so the image's top faces the rim: at the top bisector (-90)
        // there is no rotation, and a bisector at -45 gets 45°.
        matrix.postRotate(-(-90f - angle))
        matrix.postTranslate(iconX, iconY)
        canvas.drawBitmap(drawable, matrix, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG))
        matrix.reset()
    }

    private fun drawTriangle(canvas: Canvas, startAngle: Float, bitmap: Bitmap = triangleBitmap) {

        val iconSize = (wheelSize / wheelItems.size - itemsImagePadding.toFloat()).toInt()
        val itemAngle = 360f / wheelItems.size
        val angle = startAngle + itemAngle / 2

        // width / 2 is integer division; for width 1000 the radius is about 489 px, beyond the 468
        // px wedge radius, so the triangle sits in the inset ring.
        val x = center + width / 2 / 1.022 * kotlin.math.cos(
            (angle * Math.PI / 180f).toFloat().toDouble()
        )
        val y = center + width / 2 / 1.022 * kotlin.math.sin(
            (angle * Math.PI / 180f).toFloat().toDouble()
        )
        val rect = Rect(
            x.toInt() - iconSize / 2,
            y.toInt() - iconSize / 2,
            x.toInt() + iconSize / 2,
            y.toInt() + iconSize / 2
        )

        val iconX: Float = rect.exactCenterX()
        val iconY: Float = rect.exactCenterY()
        val matrix = Matrix()
        val imageWidth = bitmap.width.toFloat()
        val imageHeight = bitmap.height.toFloat()
        matrix.postTranslate(-imageWidth / 2, -imageHeight / 2)
        // The triangle points the opposite way of the item images
        matrix.postRotate(180f - (-90f - angle))
        matrix.postTranslate(iconX, iconY)
        canvas.drawBitmap(bitmap, matrix, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG))
        matrix.reset()
    }

    /**
     * The bitmap is scaled so its height equals half the view width, then hung from the center
     * along the ray at startAngle, so each pillar spans from the center to the view's edge.
     */
    private fun drawPillar(canvas: Canvas, startAngle: Float, bitmap: Bitmap) {
        val iconSize = width / 2
        // For width 1000 and a 200 px tall bitmap, f is 2.5.
        val f = iconSize.toFloat() / bitmap.height.toFloat()

        val matrix = Matrix().apply {
            postScale(f, f)
            // Centers the bitmap horizontally on x = 0 with its top at the origin, so the rotation
            // pivots around the top-middle point.
            postTranslate(-bitmap.width * f / 2, 0F)
            // Rotating by startAngle - 90 turns the downward-pointing bitmap onto the startAngle
            // ray: -90 points it up and 0 points it right.
            postRotate(startAngle + (-90f))
            postTranslate(center, center)
        }

        canvas.drawBitmap(bitmap, matrix, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG))
        matrix.reset()
    }

    /**
     * Returns the mid-angle of slice index in canvas degrees: with 4 items, index 0 gives -45 and
     * index 2 gives 135.
     */
    private fun angleForIndex(index: Int): Float {
        return (360f / wheelItems.size) * index + ((360f / wheelItems.size) / 2) + -90f
    }

    /**
     * Inside this extension, width and height are the view's own, so a 1000 px view yields an
     * 80×80 bitmap with the drawable stretched to fill it.
     */
    private fun Context.loadBitmap(@DrawableRes res: Int): Bitmap? {
        val drawable = ContextCompat.getDrawable(this, res) ?: return null
        val bitmap = Bitmap.createBitmap(
            (width * .08).toInt(),
            (height * .08).toInt(),
            Bitmap.Config.ARGB_8888
        )
        val canvas = android.graphics.Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    private fun getSpinStartAnim(): ObjectAnimator {
        return ObjectAnimator.ofFloat(this, "rotation", rotation % 360, 360f * 4).apply {
            duration = 1000
            repeatCount = ObjectAnimator.INFINITE
            interpolator = AccelerateInterpolator(3f)
            addListener(SpinRepeatListener(this))
        }
    }

    private fun createRotationAnimator(finalAngle: Float, onFinished: () -> Unit): ObjectAnimator {
        // Starting from rotation % 360 looks the same on screen but keeps values small across
        // spins, and the end adds ten full turns: target 225 animates to 3825.
        return ObjectAnimator.ofFloat(this, "rotation", rotation % 360, finalAngle + 360f * 10)
            .apply {
                duration = 5000
                // A factor of 1 gives a plain ease-out, so the wheel slows steadily over the 5
                // seconds.
                interpolator = DecelerateInterpolator(1f)
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) = Unit

                    // The sound is released before onFinished runs, so the callback already sees
                    // no player held.
                    override fun onAnimationEnd(animation: Animator) {
                        isSpinning = false
                        releaseSound()

                        onFinished()
                    }

                    override fun onAnimationCancel(animation: Animator) = Unit
                    override fun onAnimationRepeat(animation: Animator) = Unit
                })
            }
    }

    private fun releaseSound() {
        // Releasing frees the player's resources; nulling makes later calls a no-op through the
        // safe call.
        mediaPlayer?.release()
        mediaPlayer = null
    }

    private class SpinRepeatListener(private val animator: ObjectAnimator) :
        Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) = Unit

        override fun onAnimationEnd(animation: Animator) = Unit

        override fun onAnimationRepeat(animation: Animator) {
            with(animator) {
                interpolator = LinearInterpolator()
                duration = 250
            }
        }

        override fun onAnimationCancel(animation: Animator) = Unit
    }

}
