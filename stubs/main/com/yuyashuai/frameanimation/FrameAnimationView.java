package com.yuyashuai.frameanimation;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for com.yuyashuai.frameanimation.FrameAnimationView (not served): a small working
 * replacement that plays the frames of an assets folder, in name order, every frameInterval ms,
 * under the member names the code calls: d(path) plays, b() pauses, c() resumes.
 */
public class FrameAnimationView extends ImageView {
    private a.d repeatMode = a.d.ONCE;
    private int frameInterval = 100;
    private boolean freezeLastFrame;
    private final List<Drawable> frames = new ArrayList<>();
    private String playing;
    private int frame;
    private boolean paused;
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (paused || frames.isEmpty()) {
                return;
            }
            setImageDrawable(frames.get(frame));
            frame++;
            if (frame == frames.size()) {
                if (repeatMode != a.d.INFINITE) {
                    if (!freezeLastFrame) {
                        setImageDrawable(null);
                    }
                    return;
                }
                frame = 0;
            }
            postDelayed(this, frameInterval);
        }
    };

    public FrameAnimationView(Context context) {
        super(context);
    }

    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public a.d getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(a.d repeatMode) {
        this.repeatMode = repeatMode;
    }

    public int getFrameInterval() {
        return frameInterval;
    }

    public void setFrameInterval(int frameInterval) {
        this.frameInterval = frameInterval;
    }

    /** Keeps the last frame on screen when a ONCE animation ends. */
    public void a(boolean freezeLastFrame) {
        this.freezeLastFrame = freezeLastFrame;
    }

    /** Plays the frames in the assets folder at assetsPath from the first one. */
    public void d(String assetsPath) {
        removeCallbacks(step);
        playing = assetsPath;
        frames.clear();
        frame = 0;
        try {
            String[] names = getContext().getAssets().list(assetsPath);
            Arrays.sort(names);
            for (String name : names) {
                try (InputStream in = getContext().getAssets().open(assetsPath + "/" + name)) {
                    frames.add(new BitmapDrawable(getResources(), BitmapFactory.decodeStream(in)));
                }
            }
        } catch (IOException e) {
            frames.clear();
        }
        if (!paused) {
            post(step);
        }
    }

    /** Pauses on the frame shown. */
    public void b() {
        paused = true;
        removeCallbacks(step);
    }

    /** Resumes a paused animation. */
    public void c() {
        paused = false;
        removeCallbacks(step);
        post(step);
    }

    /** The assets folder last given to d, or null. */
    public String getPlayingPath() {
        return playing;
    }
}
