package app.fennetia.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button whose placeholder image carries its word: its content description is drawn over
 * the image, so the word shows, moves and hides with the button.
 */
public class WordImageView extends AppCompatImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setFakeBoldText(true);
        paint.setTextAlign(Paint.Align.CENTER);
        // The dark shadow keeps the white word readable over light parts of the image.
        paint.setShadowLayer(2, 0, 0, Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so the word lands on top of it.
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        // A width of 0 means the view is not laid out yet, so there is no room to fit the word.
        if (word == null || getWidth() == 0) {
            return;
        }
        // 12sp, smaller where the word would not fit the button
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        float width = paint.measureText(word.toString());
        if (width > getWidth() - 4) {
            // Scales the size to the space left: with a width of 100 and a word measuring 120, the
            // size becomes 12sp × 96/120 = 9.6sp.
            paint.setTextSize(paint.getTextSize() * (getWidth() - 4) / width);
        }
        // ascent is negative, so this baseline puts the middle of the text at half the height.
        canvas.drawText(word.toString(), getWidth() / 2f, (getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
    }
}
