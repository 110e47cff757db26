package app.fennetia.sdk;

/**
 * Color resource ids that the code reads through this holder; each is the R constant of the
 * resource of that name (a constant, so @BindView and switch keep working).
 */
public final class ColorIds {
    /**
     * Each field must name an existing color resource. Removing that resource breaks the build at
     * this line.
     */
    public static final int darkText = R.color.darkText;
    public static final int default_banner = R.color.default_banner;
    public static final int divider = R.color.divider;
    public static final int lightText = R.color.lightText;
    public static final int quiz_text = R.color.quiz_text;
    public static final int status_bar = R.color.status_bar;
}
