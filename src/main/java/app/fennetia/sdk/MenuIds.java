package app.fennetia.sdk;

/**
 * Menu resource ids that the code reads through this holder; each is the R constant of the
 * resource of that name (a constant, so @BindView and switch keep working).
 */
public final class MenuIds {
    /**
     * Renaming a menu resource changes its R name and breaks this holder at compile time.
     */
    public static final int webViewContext = R.menu.webviewcontext;
    public static final int webViewOptions = R.menu.webviewoptions;
}
