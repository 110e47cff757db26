/*
 * Gives each drawable resource a plain Java field of the same name, read from R.drawable. The
 * unqualified R resolves to app.fennetia.sdk.R, since the holder sits in that package and imports
 * no other R. A drawable that is removed or renamed makes its line here fail to compile, so the
 * holder has to change along with the resources. Most of the images come in sets that are told
 * apart by a suffix: win and lose, on and off, or a number.
 */
package app.fennetia.sdk;

/**
 * Drawable resource ids that the code reads through this holder; each is the R constant of the
 * resource of that name (a constant, so @BindView and switch keep working).
 */
public final class DrawableIds {
    /**
     * The combat result backgrounds are a pair with one win and one lose image, and nothing else
     * shares the bg_combat prefix.
     */
    public static final int bg_combat_lose = R.drawable.bg_combat_lose;
    public static final int bg_combat_win = R.drawable.bg_combat_win;
    /**
     * This set is numbered from 0, with type_0 and type_1, as are img_notify_combat_0 and _1
     * below. The day and reward sets start at 1 instead.
     */
    public static final int bg_contest_type_0 = R.drawable.bg_contest_type_0;
    public static final int bg_contest_type_1 = R.drawable.bg_contest_type_1;
    public static final int btn_double_reward_subscribed = R.drawable.btn_double_reward_subscribed;
    /**
     * There are four home button images: plain, _alt, _completed and _completed_alt. Each image
     * with the completed state has an _alt twin, as the plain one does.
     */
    public static final int btn_home = R.drawable.btn_home;
    public static final int btn_home_alt = R.drawable.btn_home_alt;
    public static final int btn_home_completed = R.drawable.btn_home_completed;
    public static final int btn_home_completed_alt = R.drawable.btn_home_completed_alt;
    public static final int btn_notify_cancel = R.drawable.btn_notify_cancel;
    public static final int btn_notify_ok = R.drawable.btn_notify_ok;
    public static final int btn_rewarded_video = R.drawable.btn_rewarded_video;
    public static final int btn_rewarded_video_quiz = R.drawable.btn_rewarded_video_quiz;
    public static final int btn_splash_close = R.drawable.btn_splash_close;
    public static final int challenge_icon = R.drawable.challenge_icon;
    /**
     * There is a win image and a lose image for each side of a combat, four in all. The opponent
     * pair and the user pair use the same suffixes.
     */
    public static final int combat_opponent_lose = R.drawable.combat_opponent_lose;
    public static final int combat_opponent_win = R.drawable.combat_opponent_win;
    public static final int combat_user_lose = R.drawable.combat_user_lose;
    public static final int combat_user_win = R.drawable.combat_user_win;
    /**
     * Six days each have an off image and an on image. day_off_n and day_on_n share the number n,
     * which runs from 1 to 6 with no 0.
     */
    public static final int day_off_1 = R.drawable.day_off_1;
    public static final int day_off_2 = R.drawable.day_off_2;
    public static final int day_off_3 = R.drawable.day_off_3;
    public static final int day_off_4 = R.drawable.day_off_4;
    public static final int day_off_5 = R.drawable.day_off_5;
    public static final int day_off_6 = R.drawable.day_off_6;
    public static final int day_on_1 = R.drawable.day_on_1;
    public static final int day_on_2 = R.drawable.day_on_2;
    public static final int day_on_3 = R.drawable.day_on_3;
    public static final int day_on_4 = R.drawable.day_on_4;
    public static final int day_on_5 = R.drawable.day_on_5;
    public static final int day_on_6 = R.drawable.day_on_6;
    public static final int default_avatar = R.drawable.default_avatar;
    /**
     * The two dot images are a default one and a selected one, a plain pair.
     */
    public static final int dot_default = R.drawable.dot_default;
    public static final int dot_selected = R.drawable.dot_selected;
    public static final int h1 = R.drawable.h1;
    public static final int ic_basic_information = R.drawable.ic_basic_information;
    public static final int ic_cash_out_history = R.drawable.ic_cash_out_history;
    public static final int ic_change_theme = R.drawable.ic_change_theme;
    public static final int ic_contact_us = R.drawable.ic_contact_us;
    public static final int ic_contest_history = R.drawable.ic_contest_history;
    public static final int ic_continue_login = R.drawable.ic_continue_login;
    public static final int ic_give_us_star = R.drawable.ic_give_us_star;
    public static final int ic_privacy_policy = R.drawable.ic_privacy_policy;
    public static final int ic_promo_code = R.drawable.ic_promo_code;
    /**
     * The sound images are a pair, off and on.
     */
    public static final int ic_sound_off = R.drawable.ic_sound_off;
    public static final int ic_sound_on = R.drawable.ic_sound_on;
    public static final int img_ads_free_video = R.drawable.img_ads_free_video;
    public static final int img_calendar_banner = R.drawable.img_calendar_banner;
    public static final int img_newbie_invite = R.drawable.img_newbie_invite;
    /**
     * These two are numbered from 0, like bg_contest_type_0 and _1.
     */
    public static final int img_notify_combat_0 = R.drawable.img_notify_combat_0;
    public static final int img_notify_combat_1 = R.drawable.img_notify_combat_1;
    /**
     * There are three splash images: the plain one, img_splash_ad, and a _subscribed variant of
     * the ad image.
     */
    public static final int img_splash = R.drawable.img_splash;
    public static final int img_splash_ad = R.drawable.img_splash_ad;
    public static final int img_splash_ad_subscribed = R.drawable.img_splash_ad_subscribed;
    public static final int img_winner_rabbit = R.drawable.img_winner_rabbit;
    public static final int pager_background = R.drawable.pager_background;
    public static final int placeholder_banner = R.drawable.placeholder_banner;
    /**
     * The rank images stop at third, and no image exists for a lower rank.
     */
    public static final int rank_first = R.drawable.rank_first;
    public static final int rank_second = R.drawable.rank_second;
    public static final int rank_third = R.drawable.rank_third;
    /**
     * There are four rewards, each with an off image and an on image. reward_off_n and reward_on_n
     * share n from 1 to 4, two fewer than the six days.
     */
    public static final int reward_off_1 = R.drawable.reward_off_1;
    public static final int reward_off_2 = R.drawable.reward_off_2;
    public static final int reward_off_3 = R.drawable.reward_off_3;
    public static final int reward_off_4 = R.drawable.reward_off_4;
    public static final int reward_on_1 = R.drawable.reward_on_1;
    public static final int reward_on_2 = R.drawable.reward_on_2;
    public static final int reward_on_3 = R.drawable.reward_on_3;
    public static final int reward_on_4 = R.drawable.reward_on_4;
}
