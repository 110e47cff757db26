/*
 * Image view that clips its canvas to a rounded rectangle covering the whole view before the image
 * is drawn. The corner radius comes from a static field shared by every instance.
 */
package app.fennetia.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AppIconView extends AppCompatImageView {
    /**
     * The radius is used for both x and y. Because it is static, changing it affects every
     * AppIconView on its next draw.
     */
    public static float cornerRadius = 16.0f;

    public AppIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //rounded corners of image
        Path path = new Path();
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // The clip must come before super.onDraw, so image pixels outside the rounded path are
        // never painted.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
