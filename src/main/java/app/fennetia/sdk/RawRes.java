package app.fennetia.sdk;

/**
 * Raw resource ids that the code reads through this holder; each is the R constant of the
 * resource of that name (a constant, so @BindView and switch keep working).
 */
public final class RawRes {
    /**
     * Each field mirrors one R.raw entry. Renaming or removing a raw file fails the build here
     * rather than at playback.
     */
    public static final int click_sound = R.raw.click_sound;
    public static final int note_a = R.raw.note_a;
    public static final int note_b = R.raw.note_b;
    public static final int note_c = R.raw.note_c;
    public static final int note_d = R.raw.note_d;
    public static final int note_e = R.raw.note_e;
    public static final int note_f = R.raw.note_f;
    public static final int note_g = R.raw.note_g;
    public static final int question_sound = R.raw.question_sound;
    public static final int sound_background = R.raw.sound_background;
    public static final int sound_correct = R.raw.sound_correct;
    public static final int sound_countdown = R.raw.sound_countdown;
    public static final int sound_effect = R.raw.sound_effect;
    public static final int sound_wrong = R.raw.sound_wrong;
}
