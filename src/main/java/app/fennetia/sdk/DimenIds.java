package app.fennetia.sdk;

/**
 * Dimen resource ids that the code reads through this holder; each is the R constant of the
 * resource of that name (a constant, so @BindView and switch keep working).
 */
public final class DimenIds {
    /**
     * This is an id, not a size; resolve it through Resources before use.
     */
    public static final int dialog_elevation = R.dimen.dialog_elevation;
}
