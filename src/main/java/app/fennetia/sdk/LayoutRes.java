/*
 * Gives the rest of the layout ids: list rows, fragments, dialogs and small panels, read through
 * app.fennetia.sdk.R. Sixteen fields use camelCase names, while their resources are all lowercase,
 * because Android resource file names allow only lowercase letters, digits and underscores. For
 * those fields the Java name is not the file name. Search for the lowercase form to find the
 * layout file.
 */
package app.fennetia.sdk;

/**
 * Layout resource ids that the code reads through this holder; each is the R constant of the
 * resource of that name (a constant, so @BindView and switch keep working).
 */
public final class LayoutRes {
    public static final int add_friend_layout = R.layout.add_friend_layout;
    public static final int animation = R.layout.animation;
    public static final int answer_result_dialog = R.layout.answer_result_dialog;
    public static final int cash_out_history_item = R.layout.cash_out_history_item;
    public static final int correct_answer_dialog = R.layout.correct_answer_dialog;
    public static final int count_dialog = R.layout.count_dialog;
    /**
     * The star rating dialog has a plain layout and a _quiz variant, with separate ids.
     */
    public static final int dialog_star_rating = R.layout.dialog_star_rating;
    public static final int dialog_star_rating_quiz = R.layout.dialog_star_rating_quiz;
    /**
     * This is an example of the case rule: fourImageLayout reads R.layout.fourimagelayout, so the
     * file is fourimagelayout.xml. threeImageLayout below works the same way.
     */
    public static final int fourImageLayout = R.layout.fourimagelayout;
    public static final int fragment_individual_page = R.layout.fragment_individual_page;
    /**
     * The camelCase fragment fields run from here to fragmentOpenTreasure and drop the underscore
     * that the snake_case fragment fields after them keep. For example, fragmentCombat reads
     * fragmentcombat, while fragment_combat_question reads fragment_combat_question.
     */
    public static final int fragmentCashOutHistory = R.layout.fragmentcashouthistory;
    public static final int fragmentCategoryLevel = R.layout.fragmentcategorylevel;
    public static final int fragmentCombat = R.layout.fragmentcombat;
    public static final int fragmentContestHistoryDetail = R.layout.fragmentcontesthistorydetail;
    public static final int fragmentContestHistoryList = R.layout.fragmentcontesthistorylist;
    public static final int fragmentGemStore = R.layout.fragmentgemstore;
    public static final int fragmentOpenTreasure = R.layout.fragmentopentreasure;
    /**
     * These three fragment fields have names that equal their resource names exactly.
     */
    public static final int fragment_combat_question = R.layout.fragment_combat_question;
    public static final int fragment_quiz = R.layout.fragment_quiz;
    public static final int fragment_sound_question = R.layout.fragment_sound_question;
    public static final int image_dialog_layout = R.layout.image_dialog_layout;
    public static final int infoLayout = R.layout.infolayout;
    public static final int inputLayout = R.layout.inputlayout;
    /**
     * The three level item fields each read the lowercase run-together name: itemlevel,
     * itemlevelpurchasable and itemlevelreward.
     */
    public static final int itemLevel = R.layout.itemlevel;
    public static final int itemLevelPurchasable = R.layout.itemlevelpurchasable;
    public static final int itemLevelReward = R.layout.itemlevelreward;
    /**
     * From here on the item fields are snake_case again and match their resources as written.
     */
    public static final int item_blank = R.layout.item_blank;
    public static final int item_combat_current = R.layout.item_combat_current;
    public static final int item_combat_friend = R.layout.item_combat_friend;
    public static final int item_combat_left_icon_subtitle = R.layout.item_combat_left_icon_subtitle;
    public static final int item_combat_main_bar = R.layout.item_combat_main_bar;
    public static final int item_contest_history = R.layout.item_contest_history;
    public static final int item_contest_leader = R.layout.item_contest_leader;
    public static final int level_category_item = R.layout.level_category_item;
    public static final int level_grid_item = R.layout.level_grid_item;
    /**
     * The quiz list rows are one choose row plus four _new rows: combat, completed, contest and
     * normal.
     */
    public static final int listitem_quiz_choose = R.layout.listitem_quiz_choose;
    public static final int listitem_quiz_combat_new = R.layout.listitem_quiz_combat_new;
    public static final int listitem_quiz_completed_new = R.layout.listitem_quiz_completed_new;
    public static final int listitem_quiz_contest_new = R.layout.listitem_quiz_contest_new;
    public static final int listitem_quiz_normal_new = R.layout.listitem_quiz_normal_new;
    public static final int loading = R.layout.loading;
    public static final int logout_layout = R.layout.logout_layout;
    public static final int lucky_wheel = R.layout.lucky_wheel;
    public static final int panel_text = R.layout.panel_text;
    public static final int profile_edit_layout = R.layout.profile_edit_layout;
    public static final int promo_code_dialog = R.layout.promo_code_dialog;
    public static final int ranking_blank = R.layout.ranking_blank;
    /**
     * There are three ranking row layouts: blank, normal and winner.
     */
    public static final int ranking_normal = R.layout.ranking_normal;
    public static final int ranking_winner = R.layout.ranking_winner;
    public static final int result = R.layout.result;
    public static final int rewarded_list_us = R.layout.rewarded_list_us;
    public static final int row_text = R.layout.row_text;
    /**
     * The lowercase name joins scroll and layout into scrolllayout with three l's in a row, a
     * spelling that is easy to get wrong when searching.
     */
    public static final int scrollLayout = R.layout.scrolllayout;
    public static final int theme_choice_layout = R.layout.theme_choice_layout;
    public static final int threeImageLayout = R.layout.threeimagelayout;
    public static final int user_info_layout = R.layout.user_info_layout;
    /**
     * webViewLayout reads webviewlayout, with the capitals of View and Layout lost.
     */
    public static final int webViewLayout = R.layout.webviewlayout;
}
