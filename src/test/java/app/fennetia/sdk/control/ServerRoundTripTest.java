package app.fennetia.sdk.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.fennetia.sdk.result.CashOutHistoryResult;
import app.fennetia.sdk.result.CashOutResult;
import app.fennetia.sdk.result.CombatAnswerResult;
import app.fennetia.sdk.result.CombatNextQuestionResult;
import app.fennetia.sdk.result.CombatResult;
import app.fennetia.sdk.result.ContestAnswerResult;
import app.fennetia.sdk.result.ContestGetHistoryResult;
import app.fennetia.sdk.result.ContestGetStatisticsResult;
import app.fennetia.sdk.result.ContestStartResult;
import app.fennetia.sdk.result.GetFriendListResult;
import app.fennetia.sdk.result.OpenTreasureResult;
import app.fennetia.sdk.result.QuizAnswerResult;
import app.fennetia.sdk.result.QuizStartResult;
import app.fennetia.sdk.result.RankingResult;
import app.fennetia.sdk.result.UserFacebookLoginV4Result;
import app.fennetia.sdk.result.UserLoginV4Result;
import app.fennetia.sdk.result.UserRegisterV4Result;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import quizserver.QuizServer;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * One round trip per result family: the stand-in's answer, parsed by Retrofit and Gson from
 * RetrofitProvider (session cookie included) into the result class the control reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the plain app: these tests need no start-up
public class ServerRoundTripTest {
    interface Api {
        @POST("user/register_v4") Call<UserRegisterV4Result> register();
        @FormUrlEncoded @POST("user/login_v4")
        Call<UserLoginV4Result> login(@Field("username") String username, @Field("password") String password);
        @FormUrlEncoded @POST("user/facebook_login_v4")
        Call<UserFacebookLoginV4Result> facebookLogin(@Field("facebook_id") String id);
        @FormUrlEncoded @POST("quiz/start_quiz")
        Call<QuizStartResult> startQuiz(@Field("level_id") int level, @Field("restart_correct_answers_challenge") int restart);
        @FormUrlEncoded @POST("quiz/submit_answer")
        Call<QuizAnswerResult> answer(@Field("level_id") int level, @Field("choice") String choice, @Field("question_id") int question);
        @FormUrlEncoded @POST("quiz/open_treasure_chest")
        Call<OpenTreasureResult> openTreasure(@Field("chest_type") int chest, @Field("treasure_bag_index") int bag);
        @POST("user/get_friends_list") Call<GetFriendListResult> friends();
        @FormUrlEncoded @POST("quiz/start_combat")
        Call<CombatNextQuestionResult> startCombat(@Field("friend_id") int friend, @Field("combat_id") int combat);
        @FormUrlEncoded @POST("quiz/submit_combat_answer")
        Call<CombatAnswerResult> combatAnswer(@Field("combat_id") int combat, @Field("level_id") int level,
                                              @Field("question_id") int question, @Field("choice") String choice);
        @FormUrlEncoded @POST("quiz/get_combat_result") Call<CombatResult> combatResult(@Field("combat_id") int combat);
        @FormUrlEncoded @POST("quiz/start_contest") Call<ContestStartResult> startContest(@Field("contest_id") int contest);
        @FormUrlEncoded @POST("quiz/submit_contest_answer")
        Call<ContestAnswerResult> contestAnswer(@Field("contest_id") int contest, @Field("question_id") int question, @Field("choice") String choice);
        @FormUrlEncoded @POST("quiz/get_contest_statistics")
        Call<ContestGetStatisticsResult> statistics(@Field("contest_id") int contest, @Field("question_id") int question);
        @FormUrlEncoded @POST("quiz/get_contest_history") Call<ContestGetHistoryResult> history(@Field("start") int start);
        @FormUrlEncoded @POST("quiz/get_leaderboard")
        Call<RankingResult> leaderboard(@Field("leaderboard_type") int type, @Field("leaderboard_class") int rankingClass);
        @FormUrlEncoded @POST("quiz/cash_out") Call<CashOutResult> cashOut(@Field("cash_out_num") int amount, @Field("full_name") String name);
        @POST("quiz/get_cash_out_history") Call<CashOutHistoryResult> cashOutHistory();
    }

    private final QuizServer server = new QuizServer();
    private Api api;
    private UserRegisterV4Result registered;

    @Before
    public void setUp() throws IOException {
        app.fennetia.AppRunner.deviceCallbacks();
        server.start();
        api = new RetrofitProvider(RuntimeEnvironment.getApplication(), server.baseUrl()).getApiRetrofit().create(Api.class);
        registered = body(api.register());
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    private static <T> T body(Call<T> call) throws IOException {
        T body = call.execute().body();
        assertNotNull(body);
        return body;
    }

    @Test
    public void loginAndRegister() throws IOException {
        assertEquals("SUCCESS", registered.getStatus());
        assertEquals(6, registered.getQuiz().getLevels().size());
        UserLoginV4Result login = body(api.login(registered.getUsername(), registered.getPassword()));
        assertEquals("SUCCESS", login.getStatus());
        assertEquals(registered.getUid(), login.getUid());
        assertNotNull(login.getCcr_configs());
        assertFalse("SUCCESS".equals(body(api.login(registered.getUsername(), "wrong")).getStatus()));
        UserFacebookLoginV4Result facebook = body(api.facebookLogin("fb-1"));
        assertEquals(facebook.getUid(), body(api.facebookLogin("fb-1")).getUid());
    }

    @Test
    public void quizAnswersMoveCoinsAndChancesAndOpenTheTreasure() throws IOException {
        int coins = registered.getQuiz().getCoin();
        for (int i = 0; i < 3; i++) {
            QuizStartResult start = body(api.startQuiz(1, 0));
            String right = start.choices.get(start.getSerial_num() - start.getQuestion_id() - start.getLevel_id());
            QuizAnswerResult answer = body(api.answer(1, right, start.getQuestion_id()));
            assertTrue(answer.is_correct_answer());
            assertEquals(coins += 10, answer.quiz.getCoin());
        }
        QuizStartResult start = body(api.startQuiz(1, 0));
        QuizAnswerResult wrong = body(api.answer(1, "local_timeout", start.getQuestion_id()));
        assertFalse(wrong.is_correct_answer());
        assertEquals(1, wrong.getChance_cost());
        assertEquals(1, wrong.quiz.getUsed_chances());

        OpenTreasureResult treasure = body(api.openTreasure(0, 2));
        assertEquals("SUCCESS", treasure.getStatus());
        assertEquals(coins + treasure.getTreasure_won().getCoin(), treasure.quiz.getCoin());
        assertEquals("TREASURE_LOCKED", body(api.openTreasure(0, 2)).getStatus());
    }

    @Test
    public void combatWonWithRightAnswers() throws IOException {
        GetFriendListResult friends = body(api.friends());
        int combatId = friends.getCombat_list().get(0).getCombat_id();
        CombatAnswerResult answer = null;
        for (int i = 0; i < 3; i++) {
            CombatNextQuestionResult question = body(api.startCombat(friends.getCombat_list().get(0).getFriend_id(), combatId));
            answer = body(api.combatAnswer(combatId, question.getLevel_id(), question.getQuestion_id(),
                    question.getChoices().get(question.getAnswer())));
            assertTrue(answer.is_correct_answer());
        }
        assertTrue(answer.getResult().is_winner());
        CombatResult result = body(api.combatResult(combatId));
        assertTrue(result.getFinal_result().is_winner());
        assertEquals(registered.getQuiz().getGem() + result.getFinal_result().getUser_entries(), result.getQuiz().getGem());
    }

    @Test
    public void contestStatisticsAndHistory() throws IOException {
        ContestStartResult start = body(api.startContest(1));
        ContestAnswerResult next = body(api.contestAnswer(1, start.getQuestion_id(), "Water"));
        assertEquals(2, next.getQuestion_num());
        ContestGetStatisticsResult statistics = body(api.statistics(1, start.getQuestion_id()));
        assertEquals("Water", statistics.getAnswer());
        assertEquals(1, statistics.getCorrect_answers_count());
        assertEquals(1, (int) statistics.getStatistics().getChoices_count().get(1));
        assertEquals(1, body(api.history(0)).getContest_history().get(0).getUser_correct_answers());
    }

    @Test
    public void rankingAndCashOut() throws IOException {
        server.addUser("Rich").coin = 1000;
        RankingResult ranking = body(api.leaderboard(0, 0));
        assertEquals("Rich", ranking.getLeaders().get(0).getNickname());
        assertEquals(2, ranking.getCurrent_user().getRank());

        server.users().get(registered.getUid()).dollar = 5f;
        assertEquals(2f, body(api.cashOut(3, "Taro")).getQuiz_items().getDollar(), 0f);
        assertEquals("NOT_ENOUGH_DOLLAR", body(api.cashOut(3, "Taro")).getStatus());
        CashOutHistoryResult history = body(api.cashOutHistory());
        assertEquals(1, history.getCash_out_history().size());
        assertEquals("Taro", history.getCash_out_history().get(0).getFull_name());
    }
}
