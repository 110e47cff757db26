package quizserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Second part of the game-server stand-in (QuizServer): the game's endpoints. Each handler reads
 * the request's form and the session's user and answers with the JSON shape of the control's
 * result class; balances sent back are the user's new totals. A right choice travels as
 * serial_num = right index + question_id + level_id, as the client decodes it.
 */
final class GameEndpoints {
    static final int COINS_PER_RIGHT_ANSWER = 10, GEMS_PER_RIGHT_ANSWER = 1, TREASURE_TARGET = 2, TIME_ALLOWED = 20,
            WINNER_GEMS = 500, PARTICIPATE_GEMS = 300, SPIN_WHEEL_EVERY = 3, ADS_FREE_PER_VIDEO = 5, DOUBLE_REWARD_SECONDS = 600;
    /** The lucky wheel's items (gems); the spin wheel's slots as [questions, ratio of a right answer's gems]. */
    static final int[] LUCKY_WHEEL_ITEMS = {1, 2, 3, 5, 10, 20, 50};
    static final int[][] SPIN_WHEEL = {{0, 2}, {0, 3}, {0, 5}, {0, 10}};
    /** The remote configs that turn on this app's features. */
    static final String[] FEATURES = {"show_dollar_in_game", "enable_life_refill_push", "enable_continuous_login_bonus",
            "show_give_us_five_stars_button"};

    private final QuizServer server;
    /** Per user and level: how many questions were asked (picks the next one). */
    private final Map<String, Integer> asked = new HashMap<>();
    private final Map<Integer, Combat> combats = new LinkedHashMap<>();
    private final Map<Integer, String> promotionCodes = new HashMap<>();
    private final java.util.Random random = new java.util.Random();

    /**
     * One combat between two users, each playing level 1's questions from its own app: status 0 while
     * it runs, 1 once both have answered every question, 2 ended by its deadline.
     */
    static final class Combat {
        int id, status;
        /** The challenger's side, then the defender's. */
        final Side[] sides = {new Side(), new Side()};
        /** When it began and when it ended, by the server's clock (ms). */
        long started = System.currentTimeMillis(), ended;
    }

    /** A user's side of a combat: questions answered, right answers, when the current one was asked and the time taken (ms). */
    static final class Side {
        QuizServer.User user;
        int index, correct;
        long asked, time;
    }

    GameEndpoints(QuizServer server) {
        this.server = server;
    }

    /**
     * A new user's mailbox (a welcome gift and a tip) and treasure chests: the first unlocked by right
     * answers, the others by time (chestTime seconds, twice that for the third), counting down from now.
     */
    static void welcome(QuizServer.User user, long chestTime) {
        String[][] mails = {{"Welcome", "A gift to start with", "50", "5"}, {"Tip", "Right answers fill the first chest", "0", "3"}};
        for (int i = 0; i < mails.length; i++) {
            JsonObject mail = new JsonObject();
            mail.addProperty("mail_id", user.uid * 10 + 1 + i);
            mail.addProperty("coin", Integer.parseInt(mails[i][2]));
            mail.addProperty("entry", Integer.parseInt(mails[i][3]));
            mail.addProperty("dollar", 0f);
            mail.addProperty("title", mails[i][0]);
            mail.addProperty("content", mails[i][1]);
            mail.addProperty("mail_type", 0);
            mail.addProperty("read", false);
            mail.addProperty("received_time", System.currentTimeMillis() / 1000);
            user.mails.add(mail);
        }
        for (int type = 0; type < 3; type++) {
            JsonObject chest = new JsonObject();
            chest.addProperty("type", type);
            chest.addProperty("status", type == 0 ? 1 : 0);
            chest.addProperty("unlock_quiz_ongoing", type == 0);
            chest.addProperty("total_time", type * chestTime);
            chest.addProperty("remain_time", type * chestTime);
            user.chestFrom[type] = System.currentTimeMillis();
            chest.addProperty("unlock_quiz_count", 0);
            chest.addProperty("unlock_quiz_target", TREASURE_TARGET);
            user.treasures.add(chest);
        }
    }

    /** A locked time chest's time left by the server's clock; once none is left it is complete (status 3). */
    static void countDown(QuizServer.User user) {
        for (int i = 0; i < user.treasures.size(); i++) {
            JsonObject chest = user.treasures.get(i).getAsJsonObject();
            if (chest.get("status").getAsInt() == 0) {
                long left = Math.max(0, (user.chestFrom[i] + chest.get("total_time").getAsLong() * 1000
                        - System.currentTimeMillis() + 999) / 1000);
                chest.addProperty("remain_time", left);
                chest.addProperty("status", left == 0 ? 3 : 0);
            }
        }
    }

    static JsonArray configs() {
        JsonArray configs = new JsonArray();
        for (String name : FEATURES) {
            JsonObject config = with("name", name);
            config.addProperty("value", 1);
            configs.add(config);
        }
        return configs;
    }

    /** A challenge level's event: its story, the right answers it needs and its bonus, with the user's run. */
    static JsonObject event(QuizServer.User user, JsonObject level) {
        JsonObject event = new JsonObject();
        if (level.has("challenge")) {
            JsonObject challenge = level.getAsJsonObject("challenge");
            int[] run = user.challenges.getOrDefault(level.get("id").getAsInt(), new int[2]);
            event.addProperty("status", run[1] >= challenge.get("num").getAsInt() ? 2 : 1);
            event.addProperty("total", level.getAsJsonArray("questions").size());
            event.addProperty("answered", run[0]);
            event.addProperty("correct_num", run[1]);
            event.addProperty("correct_answers_challenge_num", challenge.get("num").getAsInt());
            event.addProperty("correct_answers_challenge_bonus_entry", challenge.get("bonus").getAsInt());
            event.addProperty("correct_answers_challenge_story_type", challenge.get("story_type").getAsInt());
            event.addProperty("is_allow_repeat", true);
        }
        return event;
    }

    void register() {
        // the star rating dialog's question, replies and buttons ("appName" stands for the app's name)
        String[][] rating = {{"title", "Do you enjoy appName?"}, {"reply_origin", "Tap a star to rate it"},
                {"reply_low", "Tell us what to make better"}, {"reply_high", "Thank you! Rate it in the store?"},
                {"positive_button_high", "Rate"}, {"negative_button_high", "Later"},
                {"positive_button_low", "Send feedback"}, {"negative_button_low", "No thanks"}};
        for (String[] text : rating) {
            server.strings.put("game_5_stars_dialog_" + text[0], text[1]);
        }
        server.handle("quiz/start_quiz", this::startQuiz);
        server.handle("quiz/submit_answer", this::submitAnswer);
        server.handle("quiz/purchase_level", this::purchaseLevel);
        server.handle("quiz/open_treasure_chest", this::openTreasure);
        server.handle("rewarded_video/back_rewarded_video_log", this::rewardedVideo);
        server.handle("quiz/cash_out", this::cashOut);
        server.handle("quiz/get_cash_out_history", c -> with("cash_out_history", c.user.cashOuts));
        server.handle("quiz/update_cash_out_shipping_address", this::shippingAddress);
        server.handle("quiz/read_mail", this::readMail);
        server.handle("free_gift/enter_user_promotion_code", this::promotionCode);
        server.handle("quiz/get_leaderboard", this::leaderboard);
        server.handle("user/get_friends_list", c -> friends(c.user));
        server.handle("user/add_friend", this::addFriend);
        server.handle("quiz/start_combat", this::startCombat);
        server.handle("quiz/submit_combat_answer", this::submitCombatAnswer);
        server.handle("quiz/get_combat_result", c -> combatResult(combats.get(num(c, "combat_id")), c.user));
        server.handle("user/set_basic_information", this::setBasicInformation);
        server.handle("user/get_basic_information_v2", this::basicInformation);
        server.handle("user/get_available_themes", c -> with("themes", array("1", "2", "3")));
        server.handle("user/check_user_info", c -> with("reply_string", c.user.nickname));
        server.handle("user/update_user_info", c -> with("reply_string", c.form.get("user_info")));
        server.handle("user/twitter_connect_v4", c -> server.loginBody(c.user));
        server.handle("giveaways_center/get_gems_num", this::gemsNumber);
        for (String path : new String[]{"log/send", "rewarded_video/back_banner_log", "rewarded_video/back_interstitial_log",
                "rewarded_video/ccr_log_v2", "user/set_extra", "user/update_adid",
                "giveaways_center/connect_game", "compete/check", "compete/get_list", "qa/get_list",
                "config/get_remote_button_configs", "user/facebook_check", "user/facebook_connect_v4"}) {
            server.handle(path, c -> new JsonObject());
        }
    }

    // ---- helpers

    private static int num(QuizServer.Call call, String field) {
        String value = call.form.get(field);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    private static JsonObject with(String name, JsonElement value) {
        JsonObject body = new JsonObject();
        body.add(name, value);
        return body;
    }

    private static JsonObject with(String name, String value) {
        JsonObject body = new JsonObject();
        body.addProperty(name, value);
        return body;
    }

    private static JsonObject failed(String status) {
        return with("status", status);
    }

    private static JsonArray array(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    private JsonObject level(int levelId) {
        for (JsonElement level : server.questions.getAsJsonArray("levels")) {
            if (level.getAsJsonObject().get("id").getAsInt() == levelId) {
                return level.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject question(int questionId) {
        for (JsonElement level : server.questions.getAsJsonArray("levels")) {
            for (JsonElement q : level.getAsJsonObject().getAsJsonArray("questions")) {
                if (q.getAsJsonObject().get("id").getAsInt() == questionId) {
                    return q.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String rightChoice(JsonObject question) {
        return question.getAsJsonArray("choices").get(question.get("answer").getAsInt()).getAsString();
    }

    /** The question fields the quiz and the combat share, with the right choice encoded in serial_num. */
    private static JsonObject ask(JsonObject question, int levelId) {
        JsonObject body = new JsonObject();
        int questionId = question.get("id").getAsInt();
        body.addProperty("level_id", levelId);
        body.addProperty("question_id", questionId);
        body.addProperty("question", question.get("question").getAsString());
        body.addProperty("question_type", 1);
        body.addProperty("question_pic", "");
        body.add("choices", question.getAsJsonArray("choices"));
        body.addProperty("time_allowed", TIME_ALLOWED);
        body.addProperty("serial_num", question.get("answer").getAsInt() + questionId + levelId);
        return body;
    }

    private JsonObject levelBean(QuizServer.User user, int levelId) {
        for (JsonElement level : server.quiz(user).getAsJsonArray("levels")) {
            if (level.getAsJsonObject().get("id").getAsInt() == levelId) {
                return level.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    private JsonObject leaderboardOf(QuizServer.User user) {
        JsonObject board = new JsonObject();
        board.addProperty("rank_current", rank(user));
        board.addProperty("score_current", user.coin);
        return board;
    }

    private int rank(QuizServer.User user) {
        int rank = 1;
        for (QuizServer.User other : server.users().values()) {
            if (other.coin > user.coin) {
                rank++;
            }
        }
        return rank;
    }

    // ---- quiz

    private JsonObject startQuiz(QuizServer.Call c) {
        int levelId = num(c, "level_id");
        JsonObject level = level(levelId);
        server.refill(c.user);
        if (level == null || c.user.usedChances >= c.user.limitedChances) {
            return failed(level == null ? "NO_SUCH_LEVEL" : "NO_CHANCES");
        }
        if (level.get("purchase_coin").getAsInt() > 0 && !c.user.unlockedLevels.contains(levelId)) {
            return failed("LEVEL_BLOCKED");
        }
        JsonArray questions = level.getAsJsonArray("questions");
        int[] run = c.user.challenges.get(levelId);
        // a challenge's run starts again when asked, or once it has ended
        if (level.has("challenge") && (run == null || num(c, "restart_correct_answers_challenge") == 1
                || run[0] >= questions.size() || run[1] >= level.getAsJsonObject("challenge").get("num").getAsInt())) {
            c.user.challenges.put(levelId, new int[2]);
        }
        // a challenge asks its run's next question; another level the next of all asked
        int n = level.has("challenge") ? c.user.challenges.get(levelId)[0]
                : asked.merge(c.user.uid + "/" + levelId, 1, Integer::sum) - 1;
        JsonObject body = ask(questions.get(n % questions.size()).getAsJsonObject(), levelId);
        body.add("quiz", server.quiz(c.user));
        body.add("level", levelBean(c.user, levelId));
        body.add("leaderboard", leaderboardOf(c.user));
        return body;
    }

    private JsonObject submitAnswer(QuizServer.Call c) {
        JsonObject question = question(num(c, "question_id"));
        if (question == null) {
            return failed("NO_SUCH_QUESTION");
        }
        QuizServer.User user = c.user;
        boolean right = rightChoice(question).equals(c.form.get("choice"));
        // a right answer pays twice while the double-reward buff runs; the score is the user's coins
        int pay = user.doubleUntil > System.currentTimeMillis() ? 2 : 1, scoreBefore = user.coin, rankBefore = rank(user);
        JsonObject level = level(num(c, "level_id"));
        // the daily quiz counts its answers and costs no chance; a challenge costs one a question
        boolean daily = level != null && level.has("daily");
        int[] run = level != null && level.has("challenge") ? user.challenges.get(num(c, "level_id")) : null;
        if (daily) {
            user.dailyAnswered++;
            user.dailyCorrect += right ? 1 : 0;
            user.dailyRewardGems += right ? GEMS_PER_RIGHT_ANSWER * pay : 0;
        }
        JsonObject body = new JsonObject();
        body.addProperty("is_correct_answer", right);
        body.addProperty("answer", rightChoice(question));
        body.addProperty("coin_got", right ? COINS_PER_RIGHT_ANSWER * pay : 0);
        body.addProperty("entry_got", right ? GEMS_PER_RIGHT_ANSWER * pay : 0);
        body.addProperty("chance_cost", (right && run == null) || daily ? 0 : 1);
        if (right) {
            user.coin += COINS_PER_RIGHT_ANSWER * pay;
            user.coinsWon.add(new long[]{System.currentTimeMillis(), COINS_PER_RIGHT_ANSWER * pay});
            user.gem += GEMS_PER_RIGHT_ANSWER * pay;
            user.rightAnswers++;
            for (JsonElement chest : user.treasures) {
                JsonObject t = chest.getAsJsonObject();
                if (t.get("unlock_quiz_ongoing").getAsBoolean()) {
                    t.addProperty("unlock_quiz_count", t.get("unlock_quiz_count").getAsInt() + 1);
                    // its count reached, the chest is complete and can be opened
                    if (t.get("unlock_quiz_count").getAsInt() >= t.get("unlock_quiz_target").getAsInt()) {
                        t.addProperty("status", 3);
                        t.addProperty("unlock_quiz_ongoing", false);
                    }
                }
            }
        }
        if ((!right || run != null) && !daily) {
            server.refill(user);
            user.usedChances++;
        }
        if (run != null) {
            JsonObject challenge = level.getAsJsonObject("challenge");
            run[0]++;
            run[1] += right ? 1 : 0;
            // the run's last needed right answer earns the bonus its story shows (bonus_entry), at
            // most the challenge's
            if (right && run[1] == challenge.get("num").getAsInt()) {
                user.gem += Math.max(0, Math.min(num(c, "bonus_entry"), challenge.get("bonus").getAsInt()));
            }
        }
        body.add("quiz", server.quiz(user));
        body.add("level", levelBean(user, num(c, "level_id")));
        JsonObject board = leaderboardOf(user);
        board.addProperty("score_diff", user.coin - scoreBefore);
        // a rank that went up is a negative change
        board.addProperty("rank_diff", rank(user) - rankBefore);
        body.add("leaderboard", board);
        body.add("news_ticker", with("news", new JsonArray()));
        // every third right answer offers the spin wheel, which stays offered until the next answer
        user.spinWheel = right && user.rightAnswers % SPIN_WHEEL_EVERY == 0
                ? new com.google.gson.Gson().toJsonTree(SPIN_WHEEL).getAsJsonArray() : null;
        user.spinWheelGems = GEMS_PER_RIGHT_ANSWER * pay;
        JsonObject wheel = new JsonObject();
        wheel.addProperty("show", user.spinWheel != null);
        wheel.add("wheel", user.spinWheel);
        body.add("spin_wheel", wheel);
        body.add("ads_free_video", new JsonObject());
        // the day's first answer reports the login run, with its day's picture as the login sends it
        boolean firstToday = !java.time.LocalDate.now().equals(user.lastAnswer);
        JsonObject login = new JsonObject();
        login.addProperty("changed", firstToday);
        if (firstToday) {
            user.lastAnswer = java.time.LocalDate.now();
            login.addProperty("days", user.loginRun);
            login.addProperty("discontinuous_login_days", user.loginDays);
            login.addProperty("pic", server.pageUrl("/img/day" + Math.min(user.loginRun, 7) + ".png"));
        }
        body.add("continuous_login", login);
        return body;
    }

    private JsonObject purchaseLevel(QuizServer.Call c) {
        JsonObject level = level(num(c, "level_id"));
        if (level == null) {
            return failed("NO_SUCH_LEVEL");
        }
        int price = level.get("purchase_coin").getAsInt();
        if (c.user.coin < price) {
            return failed("NOT_ENOUGH_COIN");
        }
        if (c.user.unlockedLevels.add(level.get("id").getAsInt())) {
            c.user.coin -= price;
        }
        return with("quiz", server.quiz(c.user));
    }

    // ---- treasure, rewarded video, cash out, mail, promotion code

    private JsonObject openTreasure(QuizServer.Call c) {
        int index = num(c, "chest_type"), bag = num(c, "treasure_bag_index");
        if (index >= c.user.treasures.size() || bag < 0 || bag > 2) {
            return failed("NO_SUCH_TREASURE");
        }
        countDown(c.user);
        JsonObject chest = c.user.treasures.get(index).getAsJsonObject();
        if (chest.get("status").getAsInt() != 3) {
            return failed("TREASURE_LOCKED");
        }
        JsonArray bags = new JsonArray();
        for (int i = 0; i < 3; i++) {
            JsonObject b = new JsonObject();
            b.addProperty("coin", 20 * (i + 1));
            b.addProperty("entry", i + 1);
            b.addProperty("dollar", 0f);
            b.addProperty("free_refill", 0);
            bags.add(b);
        }
        JsonObject won = bags.get(bag).getAsJsonObject();
        c.user.coin += won.get("coin").getAsInt();
        c.user.gem += won.get("entry").getAsInt();
        // opened, a time chest counts down again, the other is unlocked by right answers again
        boolean timed = chest.get("total_time").getAsLong() > 0;
        chest.addProperty("status", timed ? 0 : 1);
        chest.addProperty("unlock_quiz_ongoing", !timed);
        chest.addProperty("unlock_quiz_count", 0);
        c.user.chestFrom[index] = System.currentTimeMillis();
        JsonObject body = with("treasure_bags", bags);
        body.add("treasure_won", won);
        body.addProperty("treasure_bag_index", bag);
        body.add("quiz", server.quiz(c.user));
        return body;
    }

    /**
     * A video's reward by its type: 0 gives the lives back (one of the user's refills by video); 1 pays
     * the daily quiz's gems once more and starts the double-reward buff, which 2 starts again; 3 grants
     * ads-free questions; the spin wheel's (4) is a slot of the wheel offered, paying its ratio of the
     * offering answer's gems; the lucky wheel's (10006) is one of its items. The daily quiz's (6) only
     * lets it start: nothing is paid.
     */
    private JsonObject rewardedVideo(QuizServer.Call c) {
        int type = num(c, "vid_type");
        JsonObject body = new JsonObject();
        if (type == 4) {
            if (c.user.spinWheel == null) {
                return failed("NO_SPIN_WHEEL");
            }
            JsonArray slot = c.user.spinWheel.get(random.nextInt(c.user.spinWheel.size())).getAsJsonArray();
            JsonObject wheel = with("spin_wheel_item_won", slot);
            wheel.addProperty("multiply_coef", slot.get(1).getAsInt());
            wheel.addProperty("multiplied_entry_num", slot.get(1).getAsInt() * c.user.spinWheelGems);
            c.user.gem += slot.get(1).getAsInt() * c.user.spinWheelGems;
            body.add("spin_wheel", wheel);
        } else if (type == 10006) {
            int item = LUCKY_WHEEL_ITEMS[random.nextInt(LUCKY_WHEEL_ITEMS.length)];
            c.user.gem += item;
            c.user.wheelLeft--;
            c.user.wheelDaily++;
            body.add("rewarded_video_wheel_result", with("item_won", new com.google.gson.JsonPrimitive(item)));
        } else if (type == 3) {
            c.user.adsFree = ADS_FREE_PER_VIDEO;
        } else if (type == 0) {
            if (c.user.refillVideos <= 0) {
                return failed("NO_REFILLS_LEFT");
            }
            c.user.refillVideos--;
            c.user.usedChances = 0;
        } else if (type == 1) {
            c.user.gem += c.user.dailyRewardGems;
            c.user.dailyRewardGems = 0;
        }
        if (type == 1 || type == 2) {
            c.user.doubleUntil = System.currentTimeMillis() + DOUBLE_REWARD_SECONDS * 1000L;
        }
        body.add("quiz", server.quiz(c.user));
        return body;
    }

    private JsonObject cashOut(QuizServer.Call c) {
        int amount = num(c, "cash_out_num");
        if (amount <= 0 || amount > c.user.dollar) {
            return failed("NOT_ENOUGH_DOLLAR");
        }
        c.user.dollar -= amount;
        JsonObject row = new JsonObject();
        row.addProperty("id", c.user.cashOuts.size() + 1);
        row.addProperty("cash_out_time", java.time.Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS)
                .toString());
        row.addProperty("cash_out_num", amount);
        row.addProperty("status", 0);
        for (String field : new String[]{"full_name", "street_address", "phone", "zip", "mail"}) {
            row.addProperty(field, c.form.getOrDefault(field, ""));
        }
        row.addProperty("reply", "");
        c.user.cashOuts.add(row);
        JsonObject items = new JsonObject();
        items.addProperty("coin", c.user.coin);
        items.addProperty("entry", c.user.gem);
        items.addProperty("dollar", c.user.dollar);
        return with("quiz_items", items);
    }

    private JsonObject shippingAddress(QuizServer.Call c) {
        for (JsonElement row : c.user.cashOuts) {
            if (row.getAsJsonObject().get("id").getAsInt() == num(c, "cash_out_history_id")) {
                for (Map.Entry<String, String> field : c.form.entrySet()) {
                    if (row.getAsJsonObject().has(field.getKey())) {
                        row.getAsJsonObject().addProperty(field.getKey(), field.getValue());
                    }
                }
                return new JsonObject();
            }
        }
        return failed("NO_SUCH_CASH_OUT");
    }

    private JsonObject readMail(QuizServer.Call c) {
        for (JsonElement element : c.user.mails) {
            JsonObject mail = element.getAsJsonObject();
            if (mail.get("mail_id").getAsInt() == num(c, "mail_id") && !mail.get("read").getAsBoolean()) {
                mail.addProperty("read", true);
                c.user.coin += mail.get("coin").getAsInt();
                c.user.gem += mail.get("entry").getAsInt();
                c.user.dollar += mail.get("dollar").getAsFloat();
                JsonObject body = new JsonObject();
                body.addProperty("coin", c.user.coin);
                body.addProperty("entry", c.user.gem);
                body.addProperty("dollar", c.user.dollar);
                return body;
            }
        }
        return failed("NO_SUCH_MAIL");
    }

    /** A user's code is "P" + another user's uid; each user may enter one code, for 100 gems. */
    private JsonObject promotionCode(QuizServer.Call c) {
        String code = c.form.getOrDefault("promotion_code", "");
        QuizServer.User owner = code.matches("P\\d+") ? server.users().get(Integer.parseInt(code.substring(1))) : null;
        JsonObject body = new JsonObject();
        if (owner == null || owner == c.user) {
            body.addProperty("error_code", 1);
        } else if (promotionCodes.putIfAbsent(c.user.uid, code) != null) {
            body.addProperty("error_code", 2);
        } else {
            c.user.gem += 100;
        }
        JsonObject items = new JsonObject();
        items.addProperty("dollar", c.user.dollar);
        items.addProperty("entry", c.user.gem);
        body.add("user_items", items);
        return body;
    }

    // ---- leaderboard and friends

    /**
     * A board of all users by what its class counts in its period: coins won by right answers (class
     * 0) or combats won (1). The type's tens digit picks a day (0) or a week from Monday (1), its units
     * digit the running one (0) or the one before (1), by the server's clock; a board is updated until
     * its period ends.
     */
    private JsonObject leaderboard(QuizServer.Call c) {
        int type = num(c, "leaderboard_type"), boardClass = num(c, "leaderboard_class"), days = type >= 10 ? 7 : 1;
        java.time.LocalDate today = java.time.LocalDate.now();
        java.time.LocalDate from = today.minusDays(type >= 10 ? today.getDayOfWeek().getValue() - 1 : 0)
                .minusDays(type % 10 == 1 ? days : 0);
        java.time.ZoneId zone = java.time.ZoneId.systemDefault();
        long start = from.atStartOfDay(zone).toInstant().toEpochMilli();
        long end = from.plusDays(days).atStartOfDay(zone).toInstant().toEpochMilli();
        Map<QuizServer.User, Integer> scores = new LinkedHashMap<>();
        for (QuizServer.User user : server.users().values()) {
            int score = 0;
            for (long[] won : user.coinsWon) {
                score += boardClass == 0 && won[0] >= start && won[0] < end ? won[1] : 0;
            }
            for (Combat combat : combats()) {
                Side side = side(combat, user);
                score += boardClass == 1 && side != null && won(combat, side)
                        && combat.ended >= start && combat.ended < end ? 1 : 0;
            }
            scores.put(user, score);
        }
        List<QuizServer.User> ranked = new ArrayList<>(scores.keySet());
        ranked.sort((a, b) -> scores.get(b) - scores.get(a));
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        body.addProperty("leaderboard_name", (boardClass == 1 ? "Combats won" : "Coins won") + " from " + from);
        body.addProperty("last_update_time", java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .format(java.time.Instant.ofEpochMilli(Math.min(end, System.currentTimeMillis())).atZone(zone)));
        JsonArray leaders = new JsonArray();
        for (QuizServer.User user : ranked) {
            JsonObject player = new JsonObject();
            player.addProperty("rank", 1 + scores.values().stream().filter(score -> score > scores.get(user)).count());
            player.addProperty("score", scores.get(user));
            player.addProperty("nickname", user.nickname);
            player.addProperty("user_id", user.uid);
            player.addProperty("challengable", user != c.user);
            player.addProperty("consume_chances", true);
            leaders.add(player);
            if (user == c.user) {
                body.add("current_user", player);
            } else if (scores.get(user) > scores.get(c.user)) {
                body.add("higher_ranked_user", player);
            }
        }
        body.add("leaders", leaders);
        return body;
    }

    /**
     * The user's combats with each friend (as challenger or defender; the row's friend is the other
     * side); friends come from add_friend (or a stand-in friend, who plays only when a test plays it).
     */
    private JsonObject friends(QuizServer.User user) {
        if (combats.values().stream().noneMatch(combat -> side(combat, user) != null)) {
            combatWith(user, server.addUser("Friend of " + user.nickname));
        }
        JsonObject body = new JsonObject();
        body.addProperty("user_code", "C" + user.uid);
        body.addProperty("participate_entries", PARTICIPATE_GEMS);
        body.addProperty("winner_entries", WINNER_GEMS);
        body.addProperty("total_question_num", total());
        // each friend's latest combat goes to combat_list, running (0) or ended (1, 2); a friend whose
        // latest combat has ended is listed to be challenged again (combat_id 0: a new combat)
        Map<QuizServer.User, Combat> latest = new LinkedHashMap<>();
        for (Combat combat : combats()) {
            Side side = side(combat, user);
            if (side != null) {
                latest.put(other(combat, side).user, combat);
            }
        }
        JsonArray list = new JsonArray(), otherFriends = new JsonArray();
        for (Combat combat : latest.values()) {
            Side side = side(combat, user), other = other(combat, side);
            JsonObject row = new JsonObject();
            row.addProperty("combat_status", combat.status);
            row.addProperty("combat_id", combat.id);
            row.addProperty("wins", won(combat, side) ? 1 : 0);
            row.addProperty("looses", won(combat, other) ? 1 : 0);
            row.addProperty("user_finished", side.index >= total());
            row.addProperty("consume_chances", true);
            row.addProperty("remain_time", combat.status == 0 ? (deadline(combat) - System.currentTimeMillis()) / 1000f : 0f);
            row.addProperty("defender_id", combat.sides[1].user.uid);
            row.addProperty("challenger_id", combat.sides[0].user.uid);
            row.addProperty("friend_nickname", other.user.nickname);
            row.addProperty("friend_id", other.user.uid);
            list.add(row);
            if (combat.status != 0) {
                JsonObject friend = row.deepCopy();
                friend.addProperty("combat_id", 0);
                otherFriends.add(friend);
            }
        }
        body.add("combat_list", list);
        body.add("other_friend_list", otherFriends);
        return body;
    }

    private JsonObject addFriend(QuizServer.Call c) {
        String code = c.form.getOrDefault("friend_user_code", "");
        QuizServer.User friend = code.matches("C\\d+") ? server.users().get(Integer.parseInt(code.substring(1))) : null;
        if (friend == null || friend == c.user) {
            return failed("NO_SUCH_USER");
        }
        combatWith(c.user, friend);
        return friends(c.user);
    }

    /** The running combat between the two users, whoever challenged, or a new one that the user challenges. */
    private Combat combatWith(QuizServer.User user, QuizServer.User friend) {
        for (Combat combat : combats()) {
            if (combat.status == 0 && side(combat, user) != null && side(combat, friend) != null) {
                return combat;
            }
        }
        Combat combat = new Combat();
        combat.id = combats.size() + 1;
        combat.sides[0].user = user;
        combat.sides[1].user = friend;
        combats.put(combat.id, combat);
        return combat;
    }

    /** Every combat, each ended first if its time is up. */
    private java.util.Collection<Combat> combats() {
        combats.values().forEach(this::settle);
        return combats.values();
    }

    private int total() {
        return level(1).getAsJsonArray("questions").size();
    }

    private long deadline(Combat combat) {
        return combat.started + server.combatTime * 1000;
    }

    private static Side side(Combat combat, QuizServer.User user) {
        for (Side side : combat.sides) {
            if (side.user == user) {
                return side;
            }
        }
        return null;
    }

    private static Side other(Combat combat, Side side) {
        return combat.sides[side == combat.sides[0] ? 1 : 0];
    }

    /**
     * Ends a running combat once both sides have answered every question (1) or once its time is up
     * by the server's clock (2: a question left counts as timed out), and pays each side once.
     */
    private Combat settle(Combat combat) {
        boolean done = combat.sides[0].index >= total() && combat.sides[1].index >= total();
        if (combat.status == 0 && (done || System.currentTimeMillis() >= deadline(combat))) {
            combat.status = done ? 1 : 2;
            combat.ended = Math.min(System.currentTimeMillis(), deadline(combat));
            for (Side side : combat.sides) {
                side.time += (total() - side.index) * TIME_ALLOWED * 1000L;
            }
            for (Side side : combat.sides) {
                side.user.gem += entries(combat, side);
            }
        }
        return combat;
    }

    /** Whether the side won the ended combat: more right answers, or as many in less time. */
    private static boolean won(Combat combat, Side side) {
        Side other = other(combat, side);
        return combat.status != 0 && (side.correct > other.correct || side.correct == other.correct && side.time < other.time);
    }

    /** The gems the combat pays the side: the winner's, or the loser's for taking part (none if it didn't). */
    private static int entries(Combat combat, Side side) {
        return won(combat, side) ? WINNER_GEMS : side.index > 0 ? PARTICIPATE_GEMS : 0;
    }

    // ---- combat: the questions of level 1 in order, the same for both sides

    private JsonObject startCombat(QuizServer.Call c) {
        Combat combat = combats.get(num(c, "combat_id"));
        QuizServer.User friend = server.users().get(num(c, "friend_id"));
        // a friend challenged (no combat id) plays the running combat between the two, or a new one
        if (combat == null && friend != null && friend != c.user) {
            combat = combatWith(c.user, friend);
        }
        Side side = combat == null ? null : side(settle(combat), c.user);
        if (side == null || combat.status != 0 || side.index >= total()) {
            // 2: the user's combat is over (the app shows its result)
            JsonObject body = failed("COMBAT_UNAVAILABLE");
            body.addProperty("fail_code", side == null ? 1 : 2);
            return body;
        }
        side.asked = System.currentTimeMillis();
        JsonObject body = ask(level(1).getAsJsonArray("questions").get(side.index).getAsJsonObject(), 1);
        body.addProperty("combat_id", combat.id);
        body.addProperty("level_type", 0);
        body.addProperty("current_question_index", side.index + 1);
        body.addProperty("total_question_num", total());
        body.addProperty("time_remain", TIME_ALLOWED);
        body.add("quiz", server.quiz(c.user));
        return body;
    }

    /** Checks the side's current question; its time is from the question's asking, at most the time allowed. */
    private JsonObject submitCombatAnswer(QuizServer.Call c) {
        Combat combat = combats.get(num(c, "combat_id"));
        Side side = combat == null ? null : side(settle(combat), c.user);
        if (side == null || combat.status != 0 || side.index >= total()) {
            return failed("COMBAT_UNAVAILABLE");
        }
        JsonObject question = level(1).getAsJsonArray("questions").get(side.index).getAsJsonObject();
        boolean right = rightChoice(question).equals(c.form.get("choice"));
        side.time += Math.min(System.currentTimeMillis() - side.asked, TIME_ALLOWED * 1000L);
        side.index++;
        side.correct += right ? 1 : 0;
        JsonObject body = combatResult(settle(combat), c.user);
        body.addProperty("is_correct_answer", right);
        body.addProperty("user_time_taken", side.time / 1000.0);
        body.addProperty("answer", rightChoice(question));
        body.addProperty("user_correct_num", side.correct);
        body.addProperty("total_question_num", total());
        return body;
    }

    /** The combat as the user's side sees it: once it has ended, its result (one outcome for both sides). */
    private JsonObject combatResult(Combat combat, QuizServer.User user) {
        Side side = combat == null ? null : side(settle(combat), user);
        if (side == null) {
            return failed("NO_SUCH_COMBAT");
        }
        Side other = other(combat, side);
        JsonObject body = new JsonObject();
        if (combat.status != 0) {
            JsonObject result = new JsonObject();
            result.addProperty("user_correct_num", side.correct);
            result.addProperty("friend_correct_num", other.correct);
            result.addProperty("user_using_time", side.time / 1000.0);
            result.addProperty("friend_using_time", other.time / 1000.0);
            result.addProperty("user_entries", entries(combat, side));
            result.addProperty("friend_entries", entries(combat, other));
            result.addProperty("is_winner", won(combat, side));
            result.addProperty("friend_nickname", other.user.nickname);
            result.add("combat_leaderboard", combatLeaderboard(user, won(combat, side) ? 1 : 0));
            body.add("result", result);
        }
        JsonObject quiz = new JsonObject();
        quiz.addProperty("coin", user.coin);
        quiz.addProperty("entry", user.gem);
        quiz.addProperty("dollar", user.dollar);
        body.add("quiz", quiz);
        body.addProperty("friend_nickname", other.user.nickname);
        return body;
    }

    /** The user's combat score (combats won) and rank among all users, with this combat's change. */
    private JsonObject combatLeaderboard(QuizServer.User user, int scoreDiff) {
        Map<Integer, Integer> wins = new HashMap<>();
        for (Combat combat : combats()) {
            for (Side side : combat.sides) {
                if (won(combat, side)) {
                    wins.merge(side.user.uid, 1, Integer::sum);
                }
            }
        }
        int score = wins.getOrDefault(user.uid, 0);
        long rank = 1 + wins.entrySet().stream().filter(e -> e.getKey() != user.uid && e.getValue() > score).count();
        long rankBefore = 1 + wins.entrySet().stream()
                .filter(e -> e.getKey() != user.uid && e.getValue() > score - scoreDiff).count();
        JsonObject board = new JsonObject();
        board.addProperty("score_current", score);
        board.addProperty("score_diff", scoreDiff);
        board.addProperty("rank_current", rank);
        board.addProperty("rank_diff", rank - rankBefore);
        board.addProperty("date", java.time.LocalDate.now().toString());
        return board;
    }

    // ---- profile and other sign-ins

    private JsonObject setBasicInformation(QuizServer.Call c) {
        String nickname = c.form.getOrDefault("nickname", "");
        boolean duplicated = server.users().values().stream().anyMatch(u -> u != c.user && u.nickname.equals(nickname));
        JsonObject errors = new JsonObject();
        if (nickname.trim().isEmpty()) {
            errors.addProperty("bad_nickname", "blank");
        }
        errors.addProperty("duplicated_nickname", duplicated);
        if (!nickname.trim().isEmpty() && !duplicated) {
            c.user.nickname = nickname;
            c.user.gender = num(c, "gender");
            c.user.age = c.form.containsKey("age") ? num(c, "age") : c.user.age;
        }
        JsonObject body = with("errors", errors);
        body.addProperty("status", nickname.trim().isEmpty() || duplicated ? "FAILED" : "SUCCESS");
        body.addProperty("nickname", c.user.nickname);
        body.addProperty("avatar_picture", server.pageUrl("/img/avatar.png"));
        body.addProperty("avatar", 0);
        return body;
    }

    private JsonObject basicInformation(QuizServer.Call c) {
        JsonObject body = with("nickname", c.user.nickname);
        body.addProperty("age", c.user.age);
        body.addProperty("gender", c.user.gender);
        return body;
    }

    private JsonObject gemsNumber(QuizServer.Call c) {
        for (QuizServer.User user : server.users().values()) {
            if (user.username.equals(c.form.get("username")) && user.password.equals(c.form.get("password"))) {
                return with("gems", new com.google.gson.JsonPrimitive(user.gem));
            }
        }
        return failed("NO_SUCH_USER");
    }
}
