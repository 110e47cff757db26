/*
 * Decides when to ask an AudioTrack for a timestamp and whether recent timestamps can be used.
 * maybePollTimestamp reads through the nested holder, which widens the track's wrapping 32-bit
 * frame position into a running count. It then moves a five-value state: waiting for a first fresh
 * timestamp, waiting for the position to move past it, advancing, no timestamp, and rejected.
 * updateState sets the poll interval for each state, and reset, rejectTimestamp and
 * acceptTimestamp let the caller move the state from outside.
 */
package com.applovin.exoplayer2.b;

import android.annotation.TargetApi;
import android.media.AudioTimestamp;
import android.media.AudioTrack;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * Polls AudioTrack timestamps at a state-dependent interval; the state runs from 0 to 4.
 */
final class AudioTimestampPoller {
    @Nullable
    private final AudioTimestampV19 audioTimestamp;
    /**
     * Minimum gap between polls in microseconds, set by updateState: 10 ms in states 0 and 1, 10 s
     * in states 2 and 3, 500 ms in state 4.
     */
    private long sampleIntervalUs;
    private int state;
    /**
     * Position of the first fresh timestamp after a reset, -1 until one arrives; state 1 waits for
     * the position to pass it.
     */
    private long initialTimestampPositionFrames;
    /**
     * Time of the last reset in microseconds; it marks older timestamps as stale and starts the
     * 500 ms timeout of state 0.
     */
    private long initializeSystemTimeUs;
    private long lastTimestampSampleTimeUs;

    public AudioTimestampPoller(AudioTrack audioTrack) {
        // Below API 19 there is no holder, so the poller stays in state 3 and maybePollTimestamp
        // always returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.audioTimestamp = new AudioTimestampV19(audioTrack);
            reset();
            return;
        }
        this.audioTimestamp = null;
        updateState(3);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean maybePollTimestamp(long systemTimeUs) {
        AudioTimestampV19 audioTimestampHolder = this.audioTimestamp;
        // Polls no sooner than sampleIntervalUs after the previous poll; the return value says
        // whether a timestamp was read.
        if (audioTimestampHolder == null || systemTimeUs - this.lastTimestampSampleTimeUs < this.sampleIntervalUs) {
            return false;
        }
        this.lastTimestampSampleTimeUs = systemTimeUs;
        boolean updateTimestamp = audioTimestampHolder.maybeUpdateTimestamp();
        int state = this.state;
        if (state == 0) {
            if (updateTimestamp) {
                // A timestamp taken before the reset time is stale and is ignored.
                if (this.audioTimestamp.getTimestampSystemTimeUs() < this.initializeSystemTimeUs) {
                    return false;
                }
                this.initialTimestampPositionFrames = this.audioTimestamp.getTimestampPositionFrames();
                updateState(1);
            } else if (systemTimeUs - this.initializeSystemTimeUs > 500000) {
                updateState(3);
            }
        } else if (state != 1) {
            if (state != 2) {
                // In state 3, a timestamp that turns up again restarts from state 0; in state 4,
                // nothing changes until acceptTimestamp.
                if (state == 3) {
                    if (updateTimestamp) {
                        reset();
                    }
                } else if (state != 4) {
                    throw new IllegalStateException();
                }
            } else if (!updateTimestamp) {
                reset();
            }
        } else if (!updateTimestamp) {
            reset();
        } else if (this.audioTimestamp.getTimestampPositionFrames() > this.initialTimestampPositionFrames) {
            updateState(2);
        }
        // Reports whether a timestamp was read even when the state did not change; only the stale
        // case above returns false despite a read.
        return updateTimestamp;
    }

    public void acceptTimestamp() {
        // Only the rejected state 4 is cleared; in any other state this does nothing.
        if (this.state == 4) {
            reset();
        }
    }

    /**
     * True only in state 2, reached once the frame position moved past its first fresh value.
     */
    public boolean hasAdvancingTimestamp() {
        return this.state == 2;
    }

    public void reset() {
        if (this.audioTimestamp != null) {
            updateState(0);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public long getTimestampSystemTimeUs() {
        AudioTimestampV19 audioTimestampHolder = this.audioTimestamp;
        if (audioTimestampHolder != null) {
            return audioTimestampHolder.getTimestampSystemTimeUs();
        }
        // With no holder there is no timestamp time, so a fixed sentinel is returned; the position
        // getter below uses -1 the same way.
        return -9223372036854775807L;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public long getTimestampPositionFrames() {
        AudioTimestampV19 audioTimestampHolder = this.audioTimestamp;
        if (audioTimestampHolder != null) {
            return audioTimestampHolder.getTimestampPositionFrames();
        }
        return -1;
    }

    /**
     * State 4 persists until acceptTimestamp() resets it.
     */
    public void rejectTimestamp() {
        // While in state 4, polling goes on every 500 ms, but maybePollTimestamp leaves the state
        // unchanged.
        updateState(4);
    }

    private void updateState(int state) {
        this.state = state;
        if (state == 0) {
            // Zeroing this measures the next gap check from 0, so polls made before the reset
            // cannot hold back the next one.
            this.lastTimestampSampleTimeUs = 0;
            this.initialTimestampPositionFrames = -1;
            // System.nanoTime runs on the same clock as AudioTimestamp.nanoTime, so the stale
            // check can compare the two in microseconds.
            this.initializeSystemTimeUs = System.nanoTime() / 1000;
            this.sampleIntervalUs = 10000;
        } else if (state == 1) {
            this.sampleIntervalUs = 10000;
        } else if (state == 2 || state == 3) {
            this.sampleIntervalUs = 10000000;
        } else if (state == 4) {
            this.sampleIntervalUs = 500000;
        } else {
            // Any value outside 0 to 4 is refused here, as in maybePollTimestamp.
            throw new IllegalStateException();
        }
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private static final class AudioTimestampV19 {
        /**
         * Last raw position read; a smaller new one means the 32-bit counter wrapped.
         */
        private long lastTimestampRawPositionFrames;
        private final AudioTimestamp audioTimestamp;
        private final AudioTrack audioTrack;
        private long lastTimestampPositionFrames;
        private long rawTimestampFramePositionWrapCount;

        public AudioTimestampV19(AudioTrack audioTrack) {
            this.audioTrack = audioTrack;
            this.audioTimestamp = new AudioTimestamp();
        }

        public boolean maybeUpdateTimestamp() {
            // getTimestamp fills the shared AudioTimestamp in place and returns false when none is
            // available; the stored positions then stay as they were.
            boolean hasTimestamp = this.audioTrack.getTimestamp(this.audioTimestamp);
            if (hasTimestamp) {
                long framePosition = this.audioTimestamp.framePosition;
                // the raw frame position is 32-bit and wraps around
                if (this.lastTimestampRawPositionFrames > framePosition) {
                    this.rawTimestampFramePositionWrapCount++;
                }
                this.lastTimestampRawPositionFrames = framePosition;
                // Example: raw 4,294,967,000 followed by 200 counts one wrap, giving 200 + 2^32 =
                // 4,294,967,496.
                this.lastTimestampPositionFrames = framePosition + (this.rawTimestampFramePositionWrapCount << 32);
            }
            return hasTimestamp;
        }

        public long getTimestampSystemTimeUs() {
            // AudioTimestamp.nanoTime is in nanoseconds; dividing by 1000 gives the microseconds
            // the poller compares.
            return this.audioTimestamp.nanoTime / 1000;
        }

        public long getTimestampPositionFrames() {
            return this.lastTimestampPositionFrames;
        }
    }
}
