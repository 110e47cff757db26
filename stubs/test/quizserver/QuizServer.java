package quizserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the game's server, which is not rebuilt here: a MockWebServer on 127.0.0.1 that
 * answers the server list and the API endpoints the controls call, with the JSON shape their
 * result classes read and values computed from the request and its own users. Its levels and
 * questions come from questions.json beside it.
 */
public class QuizServer {
    /** One player account on the server. */
    public static class User {
        public int uid;
        public String username, password, nickname;
        /** The Facebook and Twitter ids and tokens the user logs in with, and the utm values received for the user. */
        public String facebookId, facebookToken, twitterId, twitterToken, utmMedium, utmCampaign, utmSource;
        public int coin = 100, gem = 10, usedChances = 0, limitedChances = 5;
        public float dollar = 0f;
        public int age = -1, gender = 0, dailyAnswered = 0, dailyCorrect = 0;
        /** The newbie onboarding group its logins send (0: not shown the onboarding). */
        public int onboardingGroup = 0;
        /** Lucky wheel spins left, and spins used today (the first of a day needs no video). */
        public int wheelLeft = 0, wheelDaily = 0;
        /** Questions left without interstitials, granted by an ads-free video. */
        public int adsFree = 0;
        /** Lives refills by video left; the gems of the daily quiz its reward video pays once more. */
        public int refillVideos = 3, dailyRewardGems = 0;
        /** When the double-reward buff (right answers pay twice) ends, by the server's clock (ms). */
        public long doubleUntil;
        /** Right answers so far (every third offers the spin wheel); the wheel offered (null when none), its answer's gems. */
        public int rightAnswers = 0, spinWheelGems;
        public JsonArray spinWheel;
        /** When the refill period of the next used life began, by the server's clock (ms). */
        public long refillFrom = System.currentTimeMillis();
        /** The day of the last login by the server's clock, the days logged in and the run of days in a row. */
        public java.time.LocalDate lastLogin;
        public int loginDays, loginRun;
        /** The day of the last quiz answer by the server's clock (a day's first answer reports the login run). */
        public java.time.LocalDate lastAnswer;
        /** When each time chest's countdown began, by the server's clock (ms). */
        public final long[] chestFrom = new long[3];
        /** The coins each right answer won, with its time by the server's clock: {ms, coins}. */
        public final List<long[]> coinsWon = new java.util.ArrayList<>();
        /** Per challenge level id: its run's answered and right answers. */
        public final Map<Integer, int[]> challenges = new HashMap<>();
        public final java.util.Set<Integer> unlockedLevels = new java.util.HashSet<>();
        /** Mail, cash-out and treasure rows as the client reads them (see GameEndpoints). */
        public final JsonArray mails = new JsonArray(), cashOuts = new JsonArray(), treasures = new JsonArray();
    }

    /** A handled call: the form fields of the request and the user its session cookie names. */
    public static class Call {
        public final Map<String, String> form;
        public final User user;
        public final RecordedRequest request;

        Call(Map<String, String> form, User user, RecordedRequest request) {
            this.form = form;
            this.user = user;
            this.request = request;
        }
    }

    private final MockWebServer server = new MockWebServer();
    /** Sends nulls as such: a contest answer after the last question has question_id null. */
    private final Gson gson = new com.google.gson.GsonBuilder().serializeNulls().create();
    private final Map<String, Function<Call, JsonObject>> endpoints = new HashMap<>();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    /** Plain HTML pages answered at their path (e.g. "/gem_store.html"), as a web server's. */
    public final Map<String, String> pages = new HashMap<>();
    /** Remote settings that login sends as its strings (name to value), read by AppPrefs.getRemoteString. */
    public final Map<String, String> strings = new LinkedHashMap<>();
    /** The API paths answered so far, in order (each added once its handler has run). */
    public final List<String> calls = new CopyOnWriteArrayList<>();
    final JsonObject questions;
    /** How long a used life takes to come back, in seconds (a test may shorten it). */
    public long refillPeriod = 600;
    /** How long the first time chest counts down, in seconds; the second takes twice that (a test may shorten it). */
    public long chestTime = 3600;
    /** How long a combat runs from its start before it ends by its deadline, in seconds (a test may shorten it). */
    public long combatTime = 86400;
    /** Fields a test adds to every login and register answer (gems_multiplier, promotion_code, configs...). */
    public JsonObject loginExtras = new JsonObject();
    public final ContestHandlers contests;

    public QuizServer() {
        questions = gson.fromJson(new InputStreamReader(QuizServer.class.getResourceAsStream("questions.json"),
                StandardCharsets.UTF_8), JsonObject.class);
        endpoints.put("user/register_v4", this::register);
        endpoints.put("user/login_v4", this::login);
        endpoints.put("user/facebook_login_v4", c -> accountLogin(c, "facebook_id"));
        endpoints.put("user/twitter_login_v4", c -> accountLogin(c, "twitter_id"));
        endpoints.put("user/update_utm_medium", this::updateUtm);
        new GameEndpoints(this).register();
        IndividualPageEndpoints.register(this);
        contests = new ContestHandlers(this);
    }

    public void start() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** The API base URL (what AppPrefs.setServerUrl is given). */
    public String baseUrl() {
        return server.url("/api/").toString();
    }

    /** The URL of one of the pages, e.g. "/gem_store.html". */
    public String pageUrl(String path) {
        return server.url(path).toString();
    }

    /** The server list's URL (what AppPrefs.setServerListUrl is given). */
    public String serverListUrl() {
        return server.url("/server_list.json").toString();
    }

    public Map<Integer, User> users() {
        return users;
    }

    /** Adds or replaces the handler of one API path, e.g. "quiz/start_quiz". */
    public void handle(String path, Function<Call, JsonObject> handler) {
        endpoints.put(path, handler);
    }

    /** The handler of one API path, e.g. for a test to add to its answer. */
    public Function<Call, JsonObject> handler(String path) {
        return endpoints.get(path);
    }

    /** Makes a user directly, as another device's registration would. */
    public User addUser(String nickname) {
        User user = new User();
        user.uid = 1000 + users.size() + 1;
        user.username = "user" + user.uid;
        user.password = UUID.randomUUID().toString();
        user.nickname = nickname;
        users.put(user.uid, user);
        GameEndpoints.welcome(user, chestTime);
        return user;
    }

    private MockResponse answer(RecordedRequest request) {
        String path = request.getPath().replaceFirst("\\?.*", "");
        if (path.equals("/announcement")) {
            JsonObject announcement = new JsonObject();
            announcement.addProperty("status", "SUCCESS");
            return json(announcement, null);
        }
        if (path.equals("/server_list.json")) {
            JsonObject list = new JsonObject();
            list.addProperty("default", baseUrl());
            list.addProperty("announcement_url", server.url("/announcement").toString());
            JsonArray servers = new JsonArray();
            JsonObject jp = new JsonObject();
            jp.addProperty("country_code", "JP");
            jp.addProperty("base_url", baseUrl());
            servers.add(jp);
            list.add("list", servers);
            return json(list, null);
        }
        if (pages.containsKey(path)) {
            return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(pages.get(path));
        }
        Function<Call, JsonObject> handler = path.startsWith("/api/") ? endpoints.get(path.substring(5)) : null;
        if (handler == null) {
            return new MockResponse().setResponseCode(404);
        }
        Map<String, String> form = parseForm(request.getBody().readUtf8());
        Integer uid = sessions.get(cookieSession(request.getHeader("Cookie")));
        Call call = new Call(form, uid == null ? null : users.get(uid), request);
        JsonObject body = handler.apply(call);
        calls.add(path.substring(5));
        if (!body.has("status")) {
            body.addProperty("status", "SUCCESS");
        }
        String session = null;
        if (body.has("uid") && (path.endsWith("register_v4") || path.endsWith("login_v4"))) {
            session = UUID.randomUUID().toString();
            sessions.put(session, body.get("uid").getAsInt());
        }
        return json(body, session);
    }

    private MockResponse json(JsonObject body, String session) {
        MockResponse response = new MockResponse().setHeader("Content-Type", "application/json")
                .setBody(gson.toJson(body));
        if (session != null) {
            response.addHeader("Set-Cookie", "session=" + session + "; Path=/");
        }
        return response;
    }

    private static String cookieSession(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String p = part.trim();
            if (p.startsWith("session=")) {
                return p.substring(8);
            }
        }
        return null;
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return form;
    }

    // ---- user/register_v4, user/login_v4, user/facebook_login_v4, user/twitter_login_v4, user/update_utm_medium

    private JsonObject register(Call call) {
        User user = addUser("Player" + (users.size() + 1));
        // a user registered by the app is in the group shown the onboarding
        user.onboardingGroup = 1;
        JsonObject body = loginBody(user);
        body.addProperty("username", user.username);
        body.addProperty("password", user.password);
        body.addProperty("age", -1);
        body.addProperty("gender", 0);
        body.addProperty("upgrade_success", false);
        return body;
    }

    private JsonObject login(Call call) {
        for (User user : users.values()) {
            if (user.username.equals(call.form.get("username")) && user.password.equals(call.form.get("password"))) {
                JsonObject body = loginBody(user);
                body.addProperty("timestamp", System.currentTimeMillis() / 1000);
                body.addProperty("unread_lucky", 0);
                return body;
            }
        }
        return refused();
    }

    private static JsonObject refused() {
        JsonObject failed = new JsonObject();
        failed.addProperty("status", "FAILED");
        failed.addProperty("reason", 1);
        return failed;
    }

    /**
     * Logs in the user of the Facebook or Twitter id sent, with that id's token only; an id not seen
     * before makes a new user with its token.
     */
    private JsonObject accountLogin(Call call, String idField) {
        boolean facebook = idField.equals("facebook_id");
        String id = call.form.get(idField), token = call.form.get(facebook ? "facebook_token" : "twitter_token");
        for (User user : users.values()) {
            if (id != null && id.equals(facebook ? user.facebookId : user.twitterId)) {
                return java.util.Objects.equals(token, facebook ? user.facebookToken : user.twitterToken)
                        ? loginBody(user) : refused();
            }
        }
        User user = addUser("Player" + (users.size() + 1));
        if (facebook) {
            user.facebookId = id;
            user.facebookToken = token;
        } else {
            user.twitterId = id;
            user.twitterToken = token;
        }
        return loginBody(user);
    }

    /** Keeps the utm values sent for the user; login and register answers stop asking for them. */
    private JsonObject updateUtm(Call call) {
        User user = users.get(Integer.valueOf(call.form.get("user_id")));
        user.utmMedium = call.form.get("utm_medium");
        user.utmCampaign = call.form.get("utm_campaign");
        user.utmSource = call.form.get("utm_source");
        return new JsonObject();
    }

    JsonObject loginBody(User user) {
        JsonObject body = new JsonObject();
        body.addProperty("uid", user.uid);
        body.addProperty("nickname", user.nickname);
        body.addProperty("avatar_picture", pageUrl("/img/avatar.png"));
        body.addProperty("current_point", user.coin);
        body.addProperty("is_in_jp_server", true);
        body.addProperty("utm_medium_needed", user.utmMedium == null);
        // a login on a new day counts it; the run goes on from the day before, else starts again
        java.time.LocalDate today = java.time.LocalDate.now();
        if (!today.equals(user.lastLogin)) {
            user.loginRun = today.minusDays(1).equals(user.lastLogin) ? user.loginRun + 1 : 1;
            user.loginDays++;
            user.lastLogin = today;
        }
        body.addProperty("continuous_login_days", user.loginRun);
        body.addProperty("discontinuous_login_days", user.loginDays);
        body.addProperty("continuous_login_completed", false);
        JsonArray pics = new JsonArray();
        for (int i = 0; i < 7; i++) {
            pics.add(server.url("/img/day" + (i + 1) + ".png").toString());
        }
        body.add("continuous_login_days_pic", pics);
        JsonObject adInfo = new JsonObject();
        adInfo.addProperty("clicks", 0);
        adInfo.addProperty("ctr", 0f);
        adInfo.addProperty("impressions", 0);
        adInfo.addProperty("last_500_ctr", 0f);
        body.add("ad_info", adInfo);
        JsonArray settings = new JsonArray();
        strings.forEach((name, value) -> {
            JsonObject setting = new JsonObject();
            setting.addProperty("name", name);
            setting.addProperty("value", value);
            settings.add(setting);
        });
        body.add("strings", settings);
        for (String list : new String[]{"drawables", "forms", "configs", "in_app_docs_urls",
                "ccr_configs", "stinky_tanner_configs"}) {
            body.add(list, new JsonArray());
        }
        body.add("configs", GameEndpoints.configs());
        body.add("quiz", quiz(user));
        JsonObject group = new JsonObject();
        group.addProperty("period", 3);
        group.addProperty("offset", 1);
        group.addProperty("action_point_mode", 0);
        group.addProperty("slot_machine_text_image_group", 0);
        group.addProperty("newbie_onboarding_group", user.onboardingGroup);
        body.add("group", group);
        body.addProperty("gems_store_open", true);
        body.addProperty("gems_store_equipments", pageUrl("/gem_store.html"));
        body.addProperty("user_info_button", "User info");
        body.addProperty("gems_multiplier", 1.0f);
        loginExtras.entrySet().forEach(e -> body.add(e.getKey(), e.getValue()));
        return body;
    }

    /** Gives back the used lives whose refill period has passed; the next one's period starts then. */
    void refill(User user) {
        long now = System.currentTimeMillis(), period = refillPeriod * 1000;
        int back = user.usedChances == 0 ? 0 : (int) Math.min(user.usedChances, (now - user.refillFrom) / period);
        user.usedChances -= back;
        user.refillFrom = user.usedChances == 0 ? now : user.refillFrom + back * period;
    }

    /** The user's QuizBean: balances, chances and the level list of the question file. */
    JsonObject quiz(User user) {
        refill(user);
        JsonObject quiz = new JsonObject();
        quiz.addProperty("dollar", user.dollar);
        quiz.addProperty("coin", user.coin);
        quiz.addProperty("entry", user.gem);
        quiz.addProperty("limited_chances", user.limitedChances);
        quiz.addProperty("total_chances", user.limitedChances);
        quiz.addProperty("used_chances", user.usedChances);
        quiz.addProperty("ads_free_num", user.adsFree);
        quiz.addProperty("remain_refill_chances_count", user.refillVideos);
        JsonObject doubled = new JsonObject();
        doubled.addProperty("is_doubled", user.doubleUntil > System.currentTimeMillis());
        doubled.addProperty("remain_time", Math.max(0, (user.doubleUntil - System.currentTimeMillis() + 999) / 1000));
        quiz.add("double_reward", doubled);
        quiz.addProperty("refill_period", refillPeriod);
        quiz.addProperty("remain_refill_time", user.usedChances > 0
                ? (user.refillFrom + refillPeriod * 1000 - System.currentTimeMillis() + 999) / 1000 : 0);
        JsonArray levels = new JsonArray();
        for (var element : questions.getAsJsonArray("levels")) {
            JsonObject source = element.getAsJsonObject();
            JsonObject level = new JsonObject();
            level.addProperty("id", source.get("id").getAsInt());
            level.addProperty("name", source.get("name").getAsString());
            // an unbought level is status 0 (offered for purchase), a playable one status 1
            level.addProperty("status", source.get("purchase_coin").getAsInt() > 0
                    && !user.unlockedLevels.contains(source.get("id").getAsInt()) ? 0 : 1);
            level.addProperty("blocked", false);
            level.addProperty("is_daily_quiz", source.has("daily"));
            level.addProperty("purchase_coin", source.get("purchase_coin").getAsInt());
            level.addProperty("level_type", 0);
            level.addProperty("level_category_id", source.get("category_id").getAsInt());
            level.addProperty("level_category_name", source.get("category_name").getAsString());
            level.addProperty("picture_type", source.has("picture_type") ? source.get("picture_type").getAsInt() : 0);
            level.addProperty("start_time", "2000-01-01T00:00:00Z");
            level.addProperty("end_time", "2100-01-01T00:00:00Z");
            level.addProperty("reward_coin", GameEndpoints.COINS_PER_RIGHT_ANSWER);
            level.addProperty("reward_entry", GameEndpoints.GEMS_PER_RIGHT_ANSWER);
            level.addProperty("is_event", source.has("challenge"));
            level.add("event", GameEndpoints.event(user, source));
            levels.add(level);
            if (source.has("daily")) {
                int total = source.getAsJsonArray("questions").size();
                JsonObject daily = new JsonObject();
                daily.addProperty("total", total);
                daily.addProperty("answered", Math.min(user.dailyAnswered, total));
                daily.addProperty("correct", user.dailyCorrect);
                JsonArray coins = new JsonArray(), gems = new JsonArray();
                for (int i = 0; i < total; i++) {
                    coins.add(GameEndpoints.COINS_PER_RIGHT_ANSWER);
                    gems.add(GameEndpoints.GEMS_PER_RIGHT_ANSWER);
                }
                daily.add("reward_coin_list", coins);
                daily.add("reward_entry_list", gems);
                daily.addProperty("date", java.time.LocalDate.now().toString());
                quiz.add("daily_quiz", daily);
            }
        }
        quiz.add("levels", levels);
        contests.addTo(user, quiz);
        quiz.add("avail_levels", new JsonArray());
        JsonArray unread = new JsonArray();
        user.mails.forEach(mail -> {
            if (!mail.getAsJsonObject().get("read").getAsBoolean()) {
                unread.add(mail);
            }
        });
        quiz.add("mail_list", unread);
        GameEndpoints.countDown(user);
        quiz.add("treasure_chest", user.treasures);
        quiz.add("cash_out", IndividualPageEndpoints.cashOutRules());
        quiz.add("rewarded_video_wheel_items", gson.toJsonTree(GameEndpoints.LUCKY_WHEEL_ITEMS));
        quiz.addProperty("rewarded_video_wheel_left", user.wheelLeft);
        quiz.addProperty("rewarded_video_wheel_count_daily", user.wheelDaily);
        quiz.addProperty("rewarded_video_wheel_never_spun", false);
        return quiz;
    }
}
