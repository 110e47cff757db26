/*
 * View that animates a list of FallingItems, drawing the unfinished ones and dropping the others
 * each frame. It keeps redrawing every 35 ms while the list was non-empty at the start of the
 * frame. It measures to a preferred 600 by 1000 unless the parent's spec overrides this.
 */
package app.fennetia.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class FallingView extends View {
    private List<FallingItem> items;
    /**
     * This is posted after each non-empty frame. Invalidating schedules the next onDraw, which
     * closes the animation loop.
     */
    private Runnable frameCallback = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public FallingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initItems();
    }

    private void initItems() {
        items = new ArrayList<>();
    }

    /**
     * EXACTLY takes the parent's size, and AT_MOST caps the preferred size (preferred 1000 under
     * AT_MOST 800 gives 800). Any other mode keeps the preferred size.
     */
    private int measureDimension(int preferredSize, int measureSpec) {
        int newSize = preferredSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            newSize = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            newSize = Math.min(newSize, specSize);
        }
        return newSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        List<FallingItem> newItems = new ArrayList<>();
        // With an empty list nothing is posted, so the loop stops until something invalidates the
        // view again.
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); ++i) {
                if (!items.get(i).finished) {
                    items.get(i).draw(canvas);
                    newItems.add(items.get(i));
                }
            }
            // The finished flag is checked before draw. So an item that finishes during this
            // frame's update is still drawn and kept once, then dropped on the next frame.
            items = newItems;
            getHandler().postDelayed(frameCallback, 35);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int preferredHeight = 1000;
        int height = measureDimension(preferredHeight, heightMeasureSpec);

        int preferredWidth = 600;
        int width = measureDimension(preferredWidth, widthMeasureSpec);

        setMeasuredDimension(width, height);
    }
}
