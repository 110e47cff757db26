package com.applovin.exoplayer2.b;

import android.annotation.TargetApi;
import android.media.AudioTimestamp;
import android.media.AudioTrack;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

/**
 * Polls AudioTrack timestamps at a state-dependent interval; b holds the state 0 to 4, d the
 * interval and e the last poll time.
 */
final class i_2 {
    @Nullable
    private final a a;
    private long d;
    private int b;
    private long f;
    private long c;
    private long e;

    public i_2(AudioTrack audioTrack) {
        // Below API 19 there is no holder, so the poller stays in state 3 and a(long) always
        // returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.a = new a(audioTrack);
            d();
            return;
        }
        this.a = null;
        a(3);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean a(long nanoSystemTimeNow) {
        a audioTimestampHolder = this.a;
        // Polls no sooner than d after the previous poll; the return value says whether a
        // timestamp was read.
        if (audioTimestampHolder == null || nanoSystemTimeNow - this.e < this.d) {
            return false;
        }
        this.e = nanoSystemTimeNow;
        boolean updateTimestamp = audioTimestampHolder.a();
        int state = this.b;
        if (state == 0) {
            if (updateTimestamp) {
                // A timestamp taken before the reset time in c is stale and is ignored.
                if (this.a.b() < this.c) {
                    return false;
                }
                this.f = this.a.c();
                a(1);
            } else if (nanoSystemTimeNow - this.c > 500000) {
                a(3);
            }
        } else if (state != 1) {
            if (state != 2) {
                if (state == 3) {
                    if (updateTimestamp) {
                        d();
                    }
                } else if (state != 4) {
                    throw new IllegalStateException();
                }
            } else if (!updateTimestamp) {
                d();
            }
        } else if (!updateTimestamp) {
            d();
        } else if (this.a.c() > this.f) {
            a(2);
        }
        return updateTimestamp;
    }

    public void b() {
        if (this.b == 4) {
            d();
        }
    }

    public boolean c() {
        return this.b == 2;
    }

    public void d() {
        if (this.a != null) {
            a(0);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public long e() {
        a audioTimestampHolder = this.a;
        if (audioTimestampHolder != null) {
            return audioTimestampHolder.b();
        }
        // Long.MIN_VALUE + 1 marks that no holder exists.
        return -9223372036854775807L;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public long f() {
        a audioTimestampHolder = this.a;
        if (audioTimestampHolder != null) {
            return audioTimestampHolder.c();
        }
        return -1;
    }

    /**
     * State 4 persists until b() resets it.
     */
    public void a() {
        a(4);
    }

    private void a(int state) {
        this.b = state;
        if (state == 0) {
            this.e = 0;
            this.f = -1;
            this.c = System.nanoTime() / 1000;
            this.d = 10000;
        } else if (state == 1) {
            this.d = 10000;
        } else if (state == 2 || state == 3) {
            // In the same unit, 10000 is 10 ms, 10000000 is 10 s and 500000 is half a second.
            this.d = 10000000;
        } else if (state == 4) {
            this.d = 500000;
        } else {
            throw new IllegalStateException();
        }
    }

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private static final class a {
        /**
         * Last raw frame position, kept to detect wraparound.
         */
        private long d;
        private final AudioTimestamp b;
        private final AudioTrack a;
        private long e;
        private long c;

        public a(AudioTrack audioTrack) {
            this.a = audioTrack;
            this.b = new AudioTimestamp();
        }

        public boolean a() {
            boolean hasTimestamp = this.a.getTimestamp(this.b);
            if (hasTimestamp) {
                long framePosition = this.b.framePosition;
                // the raw frame position is 32-bit and wraps around
                if (this.d > framePosition) {
                    this.c++;
                }
                this.d = framePosition;
                this.e = framePosition + (this.c << 32);
            }
            return hasTimestamp;
        }

        public long b() {
            return this.b.nanoTime / 1000;
        }

        public long c() {
            return this.e;
        }
    }
}
