/*
 * Gives a second set of layout ids, mostly dialogs plus a few pages, again read through
 * app.fennetia.sdk.R. No field name here repeats one in LayoutRes, so a layout is listed in only
 * one of the two holders. Every field reads R.layout under its own name, except that U, Y and Z
 * are upper-case fields for lowercase resources.
 */
package app.fennetia.sdk;

/**
 * Layout resource ids that the code reads through this holder; each is the R constant of the
 * resource of that name (a constant, so @BindView and switch keep working).
 */
public final class LayoutIds {
    /**
     * The field is U, but the resource it reads is the lowercase u. Y and Z follow the same
     * pattern.
     */
    public static final int U = R.layout.u;
    public static final int Y = R.layout.y;
    public static final int Z = R.layout.z;
    public static final int activity_pager = R.layout.activity_pager;
    /**
     * From here to dialog_splash_images the dialog layouts run in alphabetical order. Some come as
     * a base layout plus variants, and each variant has its own id.
     */
    public static final int dialog_ads_free_video = R.layout.dialog_ads_free_video;
    public static final int dialog_cash_out = R.layout.dialog_cash_out;
    public static final int dialog_category_info = R.layout.dialog_category_info;
    public static final int dialog_close_only = R.layout.dialog_close_only;
    public static final int dialog_combat_result = R.layout.dialog_combat_result;
    /**
     * The contest entry dialog has three layouts: the base one and its _lucky and _quiz variants.
     */
    public static final int dialog_contest_enter = R.layout.dialog_contest_enter;
    public static final int dialog_contest_enter_lucky = R.layout.dialog_contest_enter_lucky;
    public static final int dialog_contest_enter_quiz = R.layout.dialog_contest_enter_quiz;
    public static final int dialog_contest_final_result = R.layout.dialog_contest_final_result;
    public static final int dialog_contest_no_final_result = R.layout.dialog_contest_no_final_result;
    public static final int dialog_contest_winner = R.layout.dialog_contest_winner;
    public static final int dialog_daily_quiz_result = R.layout.dialog_daily_quiz_result;
    public static final int dialog_double_reward = R.layout.dialog_double_reward;
    public static final int dialog_level_info = R.layout.dialog_level_info;
    public static final int dialog_mail = R.layout.dialog_mail;
    public static final int dialog_minimum_cash_out = R.layout.dialog_minimum_cash_out;
    public static final int dialog_minimum_cash_out_lucky = R.layout.dialog_minimum_cash_out_lucky;
    public static final int dialog_new_treasure = R.layout.dialog_new_treasure;
    public static final int dialog_newbie_invite = R.layout.dialog_newbie_invite;
    /**
     * The two new-combat notice layouts are numbered from 0, like the drawables
     * img_notify_combat_0 and _1.
     */
    public static final int dialog_notify_new_combat_0 = R.layout.dialog_notify_new_combat_0;
    public static final int dialog_notify_new_combat_1 = R.layout.dialog_notify_new_combat_1;
    public static final int dialog_notify_open_treasure = R.layout.dialog_notify_open_treasure;
    public static final int dialog_reward_calendar = R.layout.dialog_reward_calendar;
    public static final int dialog_reward_calendar_alt = R.layout.dialog_reward_calendar_alt;
    /**
     * The splash dialog has three layouts: the plain one, _alt and _images.
     */
    public static final int dialog_splash = R.layout.dialog_splash;
    public static final int dialog_splash_alt = R.layout.dialog_splash_alt;
    public static final int dialog_splash_images = R.layout.dialog_splash_images;
    public static final int fragment_contest = R.layout.fragment_contest;
    public static final int fragment_pager_section = R.layout.fragment_pager_section;
    public static final int r0 = R.layout.r0;
}
