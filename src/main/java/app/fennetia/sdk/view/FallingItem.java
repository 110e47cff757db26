/*
 * Sprite that moves one step each time it is drawn: it sways sideways by the sine of its angle and
 * then shifts y by fallSpeed. It marks itself finished once y passes height, or once x leaves the
 * width by more than the bitmap's width.
 */
package app.fennetia.sdk.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.Random;

public class FallingItem {
    private Bitmap bitmap;

    public float x;
    public float y;
    public float fallSpeed;
    public boolean finished;

    private int width, height;
    private Random random;

    private float swayAngle;
    private boolean settled;
    private boolean drifts;

    private float scale;

    private void update() {
        sway();
        fall();

        if (y > height || x < -bitmap.getWidth() || x > width + bitmap.getWidth()) {
            finished = true;
        }
    }

    private void sway() {
        if (settled) return;
        // A sine of at most 1 limits the sideways shift to 10 px per frame.
        x += Math.sin(swayAngle) * 10;

        if (drifts) {
            // randomly nudge the sway angle in either direction
            swayAngle = (float) (swayAngle + (random.nextBoolean() ? -1 : 1) * Math.random()
                    * 0.0025);
        }
    }

    private void fall() {
        // A settled item moves only while y is at or below the threshold height / 2 minus half of
        // 175 times scale. For example, height 1000 and scale 1 give 412.5.
        if (!settled || y >= height / 2 - scale * 175.0F / 2.0F) {
            y -= fallSpeed;
        }
    }

    public void draw(Canvas canvas) {
        update();
        canvas.drawBitmap(bitmap, x, y, null);
    }
}
