/*
 * Image view that clips its drawing to a rounded rectangle with a large corner radius, giving a
 * round look for small views. The radius is a static field shared by all instances.
 */
package app.fennetia.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleImageView extends AppCompatImageView {
    /**
     * With radius 128, a 256 by 256 view becomes a full circle. Larger views keep 128 px rounded
     * corners with straight edges between them.
     */
    public static float cornerRadius = 128.0f;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //rounded corners of image
        Path path = new Path();
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // Clipping first keeps the image from painting outside the rounded path.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
