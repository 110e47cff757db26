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
 * count the answers sent so far. quiz/get_contest_history pages through past contests.
 */
public class ContestHandlers {
    public static final int CONTEST_ID = 77;
    public static final int LEVEL_ID = 900;
    public static final int CONTEST_QUESTIONS_LEVEL = 2;
    /** Past contests the history pages through (after the live one, once the user has answered in it). */
    public static final int HISTORY_SIZE = 25;
    static final int PAGE = 10;

    public int purchaseCoin = 20;
    public int totalPrize = 100000;
    /** Whether the contest has begun: entry is then closed and late comers only watch. */
    public boolean started = false;
    /** Seconds before a question shows, seconds to answer it, seconds before its result shows. */
    public float startSeconds = 2f, answerSeconds = 10f, revealSeconds = 1f;

    private final QuizServer server;
    private final Set<Integer> entered = new LinkedHashSet<>();
    private final Set<Integer> spectators = new LinkedHashSet<>();
    /** uid → the choice sent for each question so far. */
    private final Map<Integer, List<String>> answers = new HashMap<>();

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
        entered.add(user.uid);
        answers.put(user.uid, new ArrayList<>(List.of(choices)));
    }

    /** Adds the contest level (level_type 2) and the contest bean to a user's QuizBean. */
    void addTo(QuizServer.User user, JsonObject quiz) {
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
        contest.addProperty("id", CONTEST_ID);
        contest.addProperty("prize_type", 0);
        contest.addProperty("type", 0);
        contest.addProperty("purchase_coin", purchaseCoin);
        // Entry is open (remain_enter_time 0) until the start; once started, remain_start_time is 0.
        contest.addProperty("remain_enter_time", 0f);
        contest.addProperty("remain_start_time", started ? 0f : 600f);
        contest.addProperty("remain_end_time", 3600f);
        contest.addProperty("has_purchased", entered.contains(user.uid));
        contest.addProperty("total_quiz", questions().size());
        contest.addProperty("start_time", "2030-01-01T12:00:00Z");
        contest.addProperty("enter_time", "2030-01-01T11:00:00Z");
        contest.addProperty("total_prize", totalPrize);
        contest.addProperty("picture_locked", "");
        contest.addProperty("status", 0);
        quiz.add("contest", contest);
    }

    private JsonObject start(QuizServer.Call call) {
        JsonObject body = new JsonObject();
        int coinUsed = 0;
        if (!entered.contains(call.user.uid) && !spectators.contains(call.user.uid)) {
            if (started) {
                spectators.add(call.user.uid);
            } else if (call.user.coin < purchaseCoin) {
                body.addProperty("status", "NOT_ENOUGH_COIN");
                return body;
            } else {
                call.user.coin -= purchaseCoin;
                coinUsed = purchaseCoin;
                entered.add(call.user.uid);
            }
        }
        List<String> sent = answers.computeIfAbsent(call.user.uid, uid -> new ArrayList<>());
        body.addProperty("coin_used", coinUsed);
        body.addProperty("user_contest_status", entered.contains(call.user.uid) ? 1 : 2);
        addQuestion(body, sent.size());
        return body;
    }

    private JsonObject submit(QuizServer.Call call) {
        List<String> sent = answers.computeIfAbsent(call.user.uid, uid -> new ArrayList<>());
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

    private int correctCount(int uid) {
        List<String> sent = answers.getOrDefault(uid, new ArrayList<>());
        int correct = 0;
        for (int i = 0; i < sent.size(); i++) {
            if (sent.get(i).equals(answerOf(i))) {
                correct++;
            }
        }
        return correct;
    }

    private JsonObject statistics(QuizServer.Call call) {
        int questionId = Integer.parseInt(call.form.get("question_id"));
        int index = indexOf(questionId);
        JsonObject question = questions().get(index).getAsJsonObject();
        JsonArray choices = question.getAsJsonArray("choices");
        int[] counts = new int[choices.size()];
        int[] distribution = new int[questions().size() + 1];
        int best = 0;
        for (int uid : entered) {
            List<String> sent = answers.getOrDefault(uid, new ArrayList<>());
            if (index < sent.size()) {
                for (int c = 0; c < choices.size(); c++) {
                    if (choices.get(c).getAsString().equals(sent.get(index))) {
                        counts[c]++;
                    }
                }
            }
            distribution[correctCount(uid)]++;
            best = Math.max(best, correctCount(uid));
        }
        JsonArray leaders = new JsonArray();
        for (int uid : entered) {
            if (correctCount(uid) == best) {
                leaders.add(server.users().get(uid).nickname);
            }
        }
        List<String> sent = answers.getOrDefault(call.user.uid, new ArrayList<>());
        JsonObject statistics = new JsonObject();
        statistics.addProperty("question_id", questionId);
        statistics.add("choices", choices);
        JsonArray countArray = new JsonArray();
        for (int count : counts) {
            countArray.add(count);
        }
        statistics.add("choices_count", countArray);
        JsonArray distributionArray = new JsonArray();
        for (int count : distribution) {
            distributionArray.add(count);
        }
        statistics.add("participants_distribution", distributionArray);
        statistics.addProperty("is_leader", entered.contains(call.user.uid) && correctCount(call.user.uid) == best);
        statistics.add("leader_list", leaders);
        statistics.addProperty("average_prize", leaders.size() == 0 ? 0f : (float) totalPrize / leaders.size());

        JsonObject body = new JsonObject();
        body.addProperty("question_id", questionId);
        body.addProperty("answer", answerOf(index));
        body.addProperty("correct_answers_count", correctCount(call.user.uid));
        body.addProperty("user_contest_status", entered.contains(call.user.uid) ? 1 : 2);
        body.addProperty("user_answer_status", index < sent.size() && sent.get(index).equals(answerOf(index)) ? 1 : 0);
        body.add("statistics", statistics);
        return body;
    }

    /**
     * The live contest once the user has answered in it, then past contests, newest first: one a
     * day, the user took part in every other one.
     */
    private JsonObject history(QuizServer.Call call) {
        int start = Integer.parseInt(call.form.get("start"));
        JsonArray list = new JsonArray();
        boolean live = answers.containsKey(call.user.uid);
        if (live && start == 0) {
            JsonObject contest = new JsonObject();
            contest.addProperty("start_time", "2030-01-01T12:00:00Z");
            contest.addProperty("total_participants", entered.size());
            contest.addProperty("user_participated", entered.contains(call.user.uid));
            contest.addProperty("user_correct_answers", correctCount(call.user.uid));
            contest.addProperty("total_quiz", questions().size());
            contest.add("winner_list", new JsonArray());
            list.add(contest);
        }
        int first = live ? Math.max(start - 1, 0) : start;
        int end = Math.min(first + PAGE - list.size(), HISTORY_SIZE);
        for (int i = first; i < end; i++) {
            JsonObject contest = new JsonObject();
            contest.addProperty("start_time", String.format("2024-%02d-%02dT12:00:00Z", 12 - i / 28, 28 - i % 28));
            contest.addProperty("type", 0);
            contest.addProperty("winner_prize", 5000f);
            contest.addProperty("total_participants", 100 + i);
            contest.addProperty("total_prize", 10000);
            boolean participated = i % 2 == 0;
            contest.addProperty("user_participated", participated);
            contest.addProperty("user_correct_answers", participated ? i % 4 : 0);
            contest.addProperty("user_beaten_participants", participated ? 40 + i : 0);
            contest.addProperty("total_quiz", 3);
            contest.addProperty("prize_type", i % 2);
            contest.addProperty("winner_correct_answers", 3);
            JsonArray winners = new JsonArray();
            winners.add("Winner" + i + "a");
            winners.add("Winner" + i + "b");
            contest.add("winner_list", winners);
            list.add(contest);
        }
        JsonObject body = new JsonObject();
        body.addProperty("next", start + list.size());
        body.add("contest_history", list);
        return body;
    }
}
