package quizserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game server's contest (not rebuilt here): one live contest whose questions are
 * those of questions.json's level CONTEST_QUESTIONS_LEVEL, entered for a coin fee (`purchase_coin`, taken at
 * quiz/start_contest). A player who hasn't entered once the contest has begun (`started`) only
 * watches (user_contest_status 2). Each player goes through the questions in turn; the statistics
 * count the answers sent so far. At its end time by the server's clock (`endTime`) the contest
 * ends and a new one opens; quiz/get_contest_history pages through the ended ones, newest first.
 */
public class ContestHandlers {
    public static final int CONTEST_ID = 77;
    public static final int LEVEL_ID = 900;
    public static final int CONTEST_QUESTIONS_LEVEL = 2;
    /** How long a contest runs from its opening, in seconds. */
    static final long CONTEST_TIME = 3600;
    static final int PAGE = 10;

    public int purchaseCoin = 20;
    public int totalPrize = 100000;
    /** Whether the contest has begun: entry is then closed and late comers only watch. */
    public boolean started = false;
    /** Seconds before a question shows, seconds to answer it, seconds before its result shows. */
    public float startSeconds = 2f, answerSeconds = 10f, revealSeconds = 1f;
    /** When the running contest ends, by the server's clock (ms); a test may move it sooner. */
    public long endTime = System.currentTimeMillis() + CONTEST_TIME * 1000;

    /** One contest: its id, its opening time (ms), its players and their answers, its total prize once ended. */
    private static final class Contest {
        final int id;
        final long opened = System.currentTimeMillis();
        int prize;
        final Set<Integer> entered = new LinkedHashSet<>(), spectators = new LinkedHashSet<>();
        /** uid → the choice sent for each question so far. */
        final Map<Integer, List<String>> answers = new HashMap<>();

        Contest(int id) {
            this.id = id;
        }
    }

    private final QuizServer server;
    private Contest live = new Contest(CONTEST_ID);
    /** The ended contests, newest first. */
    private final List<Contest> ended = new ArrayList<>();

    ContestHandlers(QuizServer server) {
        this.server = server;
        server.handle("quiz/start_contest", this::start);
        server.handle("quiz/submit_contest_answer", this::submit);
        server.handle("quiz/get_contest_statistics", this::statistics);
        server.handle("quiz/get_contest_history", this::history);
    }

    private JsonArray questions() {
        for (var level : server.questions.getAsJsonArray("levels")) {
            if (level.getAsJsonObject().get("id").getAsInt() == CONTEST_QUESTIONS_LEVEL) {
                return level.getAsJsonObject().getAsJsonArray("questions");
            }
        }
        throw new IllegalStateException("no contest questions");
    }

    /** Enters another player who has sent these choices, as another device would. */
    public void enter(QuizServer.User user, String... choices) {
        endIfOver();
        live.entered.add(user.uid);
        live.answers.put(user.uid, new ArrayList<>(List.of(choices)));
    }

    /** Once past its end time the live contest goes to the history and a new one opens, not yet begun. */
    private void endIfOver() {
        if (System.currentTimeMillis() >= endTime) {
            live.prize = totalPrize;
            ended.add(0, live);
            live = new Contest(live.id + 1);
            endTime = live.opened + CONTEST_TIME * 1000;
            started = false;
        }
    }

    /** Adds the contest level (level_type 2) and the contest bean to a user's QuizBean. */
    void addTo(QuizServer.User user, JsonObject quiz) {
        endIfOver();
        JsonObject level = new JsonObject();
        level.addProperty("id", LEVEL_ID);
        level.addProperty("name", "Contest");
        level.addProperty("status", 1);
        level.addProperty("blocked", false);
        level.addProperty("purchase_coin", 0);
        level.addProperty("level_type", 2);
        level.addProperty("level_category_id", 0);
        level.addProperty("level_category_name", "Contest");
        level.addProperty("start_time", "2000-01-01T00:00:00Z");
        level.addProperty("end_time", "2100-01-01T00:00:00Z");
        level.addProperty("picture_type", 0);
        quiz.getAsJsonArray("levels").add(level);

        JsonObject contest = new JsonObject();
        contest.addProperty("id", live.id);
        contest.addProperty("prize_type", 0);
        contest.addProperty("type", 0);
        contest.addProperty("purchase_coin", purchaseCoin);
        // Entry is open (remain_enter_time 0) until the start; once started, remain_start_time is 0.
        contest.addProperty("remain_enter_time", 0f);
        contest.addProperty("remain_start_time", started ? 0f : 600f);
        contest.addProperty("remain_end_time", (endTime - System.currentTimeMillis()) / 1000f);
        contest.addProperty("has_purchased", live.entered.contains(user.uid));
        contest.addProperty("total_quiz", questions().size());
        contest.addProperty("start_time", "2030-01-01T12:00:00Z");
        contest.addProperty("enter_time", "2030-01-01T11:00:00Z");
        contest.addProperty("total_prize", totalPrize);
        contest.addProperty("picture_locked", "");
        contest.addProperty("status", 0);
        quiz.add("contest", contest);
    }

    private JsonObject start(QuizServer.Call call) {
        endIfOver();
        JsonObject body = new JsonObject();
        int coinUsed = 0;
        if (!live.entered.contains(call.user.uid) && !live.spectators.contains(call.user.uid)) {
            if (started) {
                live.spectators.add(call.user.uid);
            } else if (call.user.coin < purchaseCoin) {
                body.addProperty("status", "NOT_ENOUGH_COIN");
                return body;
            } else {
                call.user.coin -= purchaseCoin;
                coinUsed = purchaseCoin;
                live.entered.add(call.user.uid);
            }
        }
        List<String> sent = live.answers.computeIfAbsent(call.user.uid, uid -> new ArrayList<>());
        body.addProperty("coin_used", coinUsed);
        body.addProperty("user_contest_status", live.entered.contains(call.user.uid) ? 1 : 2);
        addQuestion(body, sent.size());
        return body;
    }

    private JsonObject submit(QuizServer.Call call) {
        endIfOver();
        List<String> sent = live.answers.computeIfAbsent(call.user.uid, uid -> new ArrayList<>());
        int index = indexOf(Integer.parseInt(call.form.get("question_id")));
        JsonObject body = new JsonObject();
        if (index != sent.size()) {
            body.addProperty("status", "WRONG_QUESTION");
            return body;
        }
        sent.add(call.form.get("choice"));
        body.addProperty("previous_question_remain_reveal_time", revealSeconds);
        addQuestion(body, sent.size());
        return body;
    }

    /** The question at the index, or null question fields after the last one. */
    private void addQuestion(JsonObject body, int index) {
        JsonArray questions = questions();
        if (index >= questions.size()) {
            body.add("question", null);
            body.add("question_id", null);
            body.add("choices", new JsonArray());
            return;
        }
        JsonObject question = questions.get(index).getAsJsonObject();
        body.addProperty("question_id", question.get("id").getAsInt());
        body.addProperty("question_num", index + 1);
        body.addProperty("question", question.get("question").getAsString());
        body.add("choices", question.getAsJsonArray("choices"));
        body.addProperty("question_remain_start_time", startSeconds);
        body.addProperty("question_allow_answer_time", answerSeconds);
        body.addProperty("question_remain_answer_time", answerSeconds);
    }

    private int indexOf(int questionId) {
        JsonArray questions = questions();
        for (int i = 0; i < questions.size(); i++) {
            if (questions.get(i).getAsJsonObject().get("id").getAsInt() == questionId) {
                return i;
            }
        }
        return -1;
    }

    private String answerOf(int index) {
        JsonObject question = questions().get(index).getAsJsonObject();
        return question.getAsJsonArray("choices").get(question.get("answer").getAsInt()).getAsString();
    }

    private int correctCount(Contest contest, int uid) {
        List<String> sent = contest.answers.getOrDefault(uid, new ArrayList<>());
        int correct = 0;
        for (int i = 0; i < sent.size(); i++) {
            if (sent.get(i).equals(answerOf(i))) {
                correct++;
            }
        }
        return correct;
    }

    /** How many of the contest's players have each number of right answers. */
    private int[] distribution(Contest contest) {
        int[] distribution = new int[questions().size() + 1];
        for (int uid : contest.entered) {
            distribution[correctCount(contest, uid)]++;
        }
        return distribution;
    }

    /** The most right answers a player of the contest has. */
    private int best(Contest contest) {
        int best = 0;
        for (int uid : contest.entered) {
            best = Math.max(best, correctCount(contest, uid));
        }
        return best;
    }

    /** The nicknames of the contest's leaders, the players with the most right answers. */
    private JsonArray leaders(Contest contest) {
        JsonArray leaders = new JsonArray();
        int best = best(contest);
        for (int uid : contest.entered) {
            if (correctCount(contest, uid) == best) {
                leaders.add(server.users().get(uid).nickname);
            }
        }
        return leaders;
    }

    private JsonObject statistics(QuizServer.Call call) {
        endIfOver();
        int questionId = Integer.parseInt(call.form.get("question_id"));
        int index = indexOf(questionId);
        JsonObject question = questions().get(index).getAsJsonObject();
        JsonArray choices = question.getAsJsonArray("choices");
        int[] counts = new int[choices.size()];
        for (int uid : live.entered) {
            List<String> sent = live.answers.getOrDefault(uid, new ArrayList<>());
            if (index < sent.size()) {
                for (int c = 0; c < choices.size(); c++) {
                    if (choices.get(c).getAsString().equals(sent.get(index))) {
                        counts[c]++;
                    }
                }
            }
        }
        JsonArray leaders = leaders(live);
        List<String> sent = live.answers.getOrDefault(call.user.uid, new ArrayList<>());
        JsonObject statistics = new JsonObject();
        statistics.addProperty("question_id", questionId);
        statistics.add("choices", choices);
        JsonArray countArray = new JsonArray();
        for (int count : counts) {
            countArray.add(count);
        }
        statistics.add("choices_count", countArray);
        JsonArray distributionArray = new JsonArray();
        for (int count : distribution(live)) {
            distributionArray.add(count);
        }
        statistics.add("participants_distribution", distributionArray);
        statistics.addProperty("is_leader", live.entered.contains(call.user.uid)
                && correctCount(live, call.user.uid) == best(live));
        statistics.add("leader_list", leaders);
        statistics.addProperty("average_prize", leaders.size() == 0 ? 0f : (float) totalPrize / leaders.size());

        JsonObject body = new JsonObject();
        body.addProperty("question_id", questionId);
        body.addProperty("answer", answerOf(index));
        body.addProperty("correct_answers_count", correctCount(live, call.user.uid));
        body.addProperty("user_contest_status", live.entered.contains(call.user.uid) ? 1 : 2);
        body.addProperty("user_answer_status", index < sent.size() && sent.get(index).equals(answerOf(index)) ? 1 : 0);
        body.add("statistics", statistics);
        return body;
    }

    /**
     * A page of the ended contests from `start`, newest first: each with its date, players, winners
     * (its leaders) and their prize, and the user's own part, counted as the statistics count them.
     */
    private JsonObject history(QuizServer.Call call) {
        endIfOver();
        int start = Integer.parseInt(call.form.get("start"));
        JsonArray list = new JsonArray();
        for (Contest contest : ended.subList(Math.min(start, ended.size()), Math.min(start + PAGE, ended.size()))) {
            boolean participated = contest.entered.contains(call.user.uid);
            int correct = participated ? correctCount(contest, call.user.uid) : 0, beaten = 0;
            int[] distribution = distribution(contest);
            for (int i = 0; i < correct; i++) {
                beaten += distribution[i];
            }
            JsonArray winners = leaders(contest);
            JsonObject row = new JsonObject();
            row.addProperty("start_time", java.time.Instant.ofEpochMilli(contest.opened)
                    .truncatedTo(java.time.temporal.ChronoUnit.SECONDS).toString());
            row.addProperty("total_participants", contest.entered.size());
            row.addProperty("user_participated", participated);
            row.addProperty("user_correct_answers", correct);
            row.addProperty("user_beaten_participants", beaten);
            row.addProperty("prize_type", 0);
            row.addProperty("winner_correct_answers", best(contest));
            row.add("winner_list", winners);
            row.addProperty("winner_prize", winners.size() == 0 ? 0f : (float) contest.prize / winners.size());
            list.add(row);
        }
        JsonObject body = new JsonObject();
        body.addProperty("next", start + list.size());
        body.add("contest_history", list);
        return body;
    }
}
