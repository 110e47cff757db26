package app.fennetia.sdk;

/**
 * Plurals resource ids that the code reads through this holder; each is the R constant of the
 * resource of that name (a constant, so @BindView and switch keep working).
 */
public final class PluralIds {
    /**
     * These ids go to getQuantityString, which picks the plural form by count. Renaming a plurals
     * resource breaks this holder at build time, not at runtime.
     */
    public static final int contestWinnerCount = R.plurals.contestWinnerCount;
    public static final int contest_history_winners = R.plurals.contest_history_winners;
    public static final int current_rank_summary = R.plurals.current_rank_summary;
    public static final int final_rank_summary = R.plurals.final_rank_summary;
    public static final int level_questions = R.plurals.level_questions;
}
