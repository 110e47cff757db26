/*
 * Maps a user register or login response, parsed through Gson annotations, into a tree of plain
 * beans: user profile fields, ad statistics, several name/value config lists, an experiment-group
 * bean, and a nested quiz state holding levels, daily quiz, events, contests, mail and rewards.
 * Most members only read or write one field. The logic sits in a few derived methods: LevelsBean's
 * isDone and isPlayable branch on the daily-quiz and event flags and hand off to DailyQuizBean,
 * EventBean or ContestBean. Other methods sum or accumulate reward lists, or work out a combat
 * countdown from the moment the bean was built. A few LevelsBean checks also read app settings
 * through AppPrefs with an Android Context. Field initializers act as defaults whenever a JSON key
 * is absent, because Gson builds these classes through their implicit no-argument constructors.
 */
package app.fennetia.sdk.result;

import android.content.Context;

import app.fennetia.sdk.AppPrefs;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Response bean for a register, login or connect call. Its fields come from the JSON body, and
 * nothing here checks them. Callers reach the quiz state through quiz or getQuiz(), which return
 * the same object.
 */
public class UserRegisterV4Result extends LoginRegisterConnectResult {
    /**
     * Root of the quiz state tree. It is public and also has a getter and setter, so it can be
     * replaced directly without going through setQuiz.
     */
    public QuizBean quiz;
    /**
     * Ad statistics as delivered. AdInfoBean only stores them and never recomputes one value from
     * another.
     */
    private AdInfoBean ad_info;
    private int age;
    private String avatar_picture;
    /**
     * Ad-unit entries, each pairing an id with a list of integer probabilities. The list is null
     * when the key is missing, so check before iterating.
     */
    private List<CcrConfigsBean> ccr_configs;
    /**
     * Name to integer-value pairs. This class has no lookup by name, so finding one entry means
     * scanning the list, and duplicate names are kept in arrival order.
     */
    private List<ConfigsBean> configs;
    private boolean continuous_login_completed;
    private int continuous_login_days;
    /**
     * List of strings matched to the continuous-login counter. Nothing here ties its length to
     * continuous_login_days.
     */
    private List<String> continuous_login_days_pic;
    private int current_point;
    private List<DrawablesBean> drawables;
    private int entered_times;
    private List<FormsBean> forms;
    private int gender;
    /**
     * Experiment-group settings. It is public and also exposed through getGroup and setGroup,
     * which return and replace the same reference.
     */
    public QuizGroupAdsExpBean group;
    private List<InAppDocsUrlsBean> in_app_docs_urls;
    private boolean is_in_jp_server;
    private String nickname;
    private String password;
    private String status;
    /**
     * Retry settings per entry, keyed by the entry's no field. Like the other lists, it is null
     * when absent.
     */
    private List<StinkyTannerConfigsBean> stinky_tanner_configs;
    private List<StringsBean> strings;
    private int uid;
    private String username;
    /**
     * Defaults to false when the response has no utm_medium_needed key.
     */
    private boolean utm_medium_needed = false;
    /**
     * Starts at 0, so a response without this key reads as no break in the login streak.
     */
    private int discontinuous_login_days = 0;

    /**
     * Mapped from the snake_case JSON key upgrade_success onto a camelCase Java name. Renaming the
     * field without the annotation would stop it from being filled.
     */
    @SerializedName("upgrade_success")
    public boolean upgradeSuccess = false;

    public AdInfoBean getAd_info() {
        return ad_info;
    }

    public int getAge() {
        return age;
    }

    public String getAvatar_picture() {
        return avatar_picture;
    }

    public List<CcrConfigsBean> getCcr_configs() {
        return ccr_configs;
    }

    public List<ConfigsBean> getConfigs() {
        return configs;
    }

    public int getContinuous_login_days() {
        return continuous_login_days;
    }

    public List<String> getContinuous_login_days_pic() {
        return continuous_login_days_pic;
    }

    public int getCurrent_point() {
        return current_point;
    }

    public int getDiscontinuous_login_days() {
        return discontinuous_login_days;
    }

    public List<DrawablesBean> getDrawables() {
        return drawables;
    }

    public int getEntered_times() {
        return entered_times;
    }

    public List<FormsBean> getForms() {
        return forms;
    }

    public int getGender() {
        return gender;
    }

    public QuizGroupAdsExpBean getGroup() {
        return group;
    }

    public List<InAppDocsUrlsBean> getIn_app_docs_urls() {
        return in_app_docs_urls;
    }

    public boolean getIs_in_jp_server() {
        return is_in_jp_server;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPassword() {
        return password;
    }

    public QuizBean getQuiz() {
        return quiz;
    }

    public String getStatus() {
        return status;
    }

    public List<StinkyTannerConfigsBean> getStinky_tanner_configs() {
        return stinky_tanner_configs;
    }

    public List<StringsBean> getStrings() {
        return strings;
    }

    public int getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public boolean isContinuous_login_completed() {
        return continuous_login_completed;
    }

    public boolean isUtm_medium_needed() {
        return utm_medium_needed;
    }

    public void setAd_info(AdInfoBean ad_info) {
        this.ad_info = ad_info;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAvatar_picture(String avatar_picture) {
        this.avatar_picture = avatar_picture;
    }

    public void setCcr_configs(List<CcrConfigsBean> ccr_configs) {
        this.ccr_configs = ccr_configs;
    }

    public void setConfigs(List<ConfigsBean> configs) {
        this.configs = configs;
    }

    public void setContinuous_login_completed(boolean continuous_login_completed) {
        this.continuous_login_completed = continuous_login_completed;
    }

    public void setContinuous_login_days(int continuous_login_days) {
        this.continuous_login_days = continuous_login_days;
    }

    public void setContinuous_login_days_pic(List<String> continuous_login_days_pic) {
        this.continuous_login_days_pic = continuous_login_days_pic;
    }

    public void setCurrent_point(int current_point) {
        this.current_point = current_point;
    }

    public void setDiscontinuous_login_days(int discontinuous_login_days) {
        this.discontinuous_login_days = discontinuous_login_days;
    }

    public void setDrawables(List<DrawablesBean> drawables) {
        this.drawables = drawables;
    }

    public void setEntered_times(int entered_times) {
        this.entered_times = entered_times;
    }

    public void setForms(List<FormsBean> forms) {
        this.forms = forms;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setGroup(QuizGroupAdsExpBean group) {
        this.group = group;
    }

    public void setIn_app_docs_urls(List<InAppDocsUrlsBean> in_app_docs_urls) {
        this.in_app_docs_urls = in_app_docs_urls;
    }

    public void setIs_in_jp_server(boolean is_in_jp_server) {
        this.is_in_jp_server = is_in_jp_server;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setQuiz(QuizBean quiz) {
        this.quiz = quiz;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStinky_tanner_configs(List<StinkyTannerConfigsBean> stinky_tanner_configs) {
        this.stinky_tanner_configs = stinky_tanner_configs;
    }

    public void setStrings(List<StringsBean> strings) {
        this.strings = strings;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUtm_medium_needed(boolean utm_medium_needed) {
        this.utm_medium_needed = utm_medium_needed;
    }

    /**
     * Ad performance counters. clicks, impressions and the two rates arrive separately, so ctr is
     * not guaranteed to equal clicks divided by impressions.
     */
    public static class AdInfoBean {
        private int clicks;
        private float ctr;
        private int impressions;
        /**
         * 广告点击率（广告最近500次显示记录）
         */
        private float last_500_ctr;

        public int getClicks() {
            return clicks;
        }

        public float getCtr() {
            return ctr;
        }

        public int getImpressions() {
            return impressions;
        }

        public float getLast_500_ctr() {
            return last_500_ctr;
        }

        public void setClicks(int clicks) {
            this.clicks = clicks;
        }

        public void setCtr(float ctr) {
            this.ctr = ctr;
        }

        public void setImpressions(int impressions) {
            this.impressions = impressions;
        }

        public void setLast_500_ctr(float last_500_ctr) {
            this.last_500_ctr = last_500_ctr;
        }
    }

    /**
     * Pairs an ad unit id with a list of integers. No check is made that the values sum to any
     * total or that the list is non-empty.
     */
    public static class CcrConfigsBean {
        private String adunitid;
        private List<Integer> probabilities;

        public String getAdunitid() {
            return adunitid;
        }

        public List<Integer> getProbabilities() {
            return probabilities;
        }

        public void setAdunitid(String adunitid) {
            this.adunitid = adunitid;
        }

        public void setProbabilities(List<Integer> probabilities) {
            this.probabilities = probabilities;
        }
    }

    /**
     * Name/value pair whose value is an int. FormsBean, InAppDocsUrlsBean and StringsBean have the
     * same shape but hold String values.
     */
    public static class ConfigsBean {
        private String name;
        private int value;

        public String getName() {
            return name;
        }

        public int getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Associates a name with an image string. It is kept in the top-level drawables list.
     */
    public static class DrawablesBean {
        private String image;
        private String name;

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Name/value pair with a String value, held in the forms list.
     */
    public static class FormsBean {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Name/value pair with a String value, held in the in_app_docs_urls list.
     */
    public static class InAppDocsUrlsBean {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Holds an event and an is_event flag, reusing LevelsBean's EventBean type. The event setter
     * is named setEventBean while the getter is getEvent, so bean-property tools see two different
     * property names for this one field.
     */
    public static class LevelBean {
        QuizBean.LevelsBean.EventBean event;
        boolean is_event;

        public QuizBean.LevelsBean.EventBean getEvent() {
            return event;
        }

        public boolean isIs_event() {
            return is_event;
        }

        public void setEventBean(QuizBean.LevelsBean.EventBean e) {
            event = e;
        }

        public void setIs_event(boolean is_event) {
            this.is_event = is_event;
        }
    }

    /**
     * Player's quiz state. It covers currencies, play chances and refill timing, the level list,
     * daily quiz, contest, combat invitation, mail, treasure and rewarded-video wheel data.
     * subscription, contest, cash_out, mail_list, treasure_chest and rewarded_video_wheel_items
     * start as fresh objects, so they are non-null when their keys are missing. daily_quiz,
     * double_reward, levels and avail_levels start null.
     */
    public static class QuizBean {
        /**
         * A boxed Float, unlike the int currencies beside it. setDollar accepts null, so code that
         * unboxes getDollar() must expect it.
         */
        Float dollar = 0.0f;
        int coin = 0;
        /**
         * Filled from the JSON key entry. The Java side calls this currency gem, and MailBean maps
         * the same key the same way.
         */
        @SerializedName("entry")
        int gem = 0;
        int limited_chances = 0;
        int remain_refill_time = 0;
        int total_chances = 0;
        int used_chances = 0;
        int refill_period = 0;
        boolean is_fortune_tab = false;
        /**
         * Defaults to 1000 rather than 0 when the key is absent.
         */
        int remain_refill_chances_count = 1000;
        DailyQuizBean daily_quiz;
        DoubleRewardBean double_reward;
        ArrayList<LevelsBean> levels;
        List<AvailLevelsBean> avail_levels;
        /**
         * Pre-built so getSubscription() returns a bean with all flags false when the response
         * omits it.
         */
        SubscriptionBean subscription = new SubscriptionBean();
        /**
         * Pre-built so getContest() is non-null when the key is absent, with status left at 0.
         */
        ContestBean contest = new ContestBean();
        private CombatInvitation combat_invitation;
        private NewsTicker news_ticker_iter;
        /**
         * Public with no accessor, so it is read and written directly.
         */
        public boolean milking = false;
        public int milking_num = 0;
        private String special_reward_pic;
        private int ads_free_num = 0;
        public CashOutBean cash_out = new CashOutBean();
        /**
         * Starts as an empty list rather than null, so iterating it is safe when the response has
         * no mail_list key.
         */
        public ArrayList<MailBean> mail_list = new ArrayList<>();
        public ArrayList<Treasure> treasure_chest = new ArrayList<>();
        private boolean new_combats = false;
        /**
         * The wheel fields default to 2 spins left, never spun, and zero daily count, with an
         * empty item list. They are all public and have no accessors.
         */
        public int rewarded_video_wheel_left = 2;
        public boolean rewarded_video_wheel_never_spun = true;
        public int rewarded_video_wheel_count_daily = 0;

        public ArrayList<Integer> rewarded_video_wheel_items = new ArrayList<>();

        public int getAds_free_num() {
            return ads_free_num;
        }

        public List<AvailLevelsBean> getAvail_levels() {
            return avail_levels;
        }

        public CashOutBean getCash_out() {
            return cash_out;
        }

        public int getCoin() {
            return coin;
        }

        public CombatInvitation getCombat_invitation() {
            return combat_invitation;
        }

        public ContestBean getContest() {
            return contest;
        }

        public DailyQuizBean getDaily_quiz() {
            return daily_quiz;
        }

        public Float getDollar() {
            return dollar;
        }

        public DoubleRewardBean getDouble_reward() {
            return double_reward;
        }

        public int getGem() {
            return gem;
        }

        public boolean getIs_fortune_tab() {
            return is_fortune_tab;
        }

        public ArrayList<LevelsBean> getLevels() {
            return levels;
        }

        public int getLimited_chances() {
            return limited_chances;
        }

        public boolean getNew_combats() {
            return new_combats;
        }

        public NewsTicker getNews_ticker_iter() {
            return news_ticker_iter;
        }

        public int getRefill_period() {
            return refill_period;
        }

        public int getRemain_refill_chances_count() {
            return remain_refill_chances_count;
        }

        public int getRemain_refill_time() {
            return remain_refill_time;
        }

        public String getSpecial_reward_pic() {
            return special_reward_pic;
        }

        public SubscriptionBean getSubscription() {
            return subscription;
        }

        public int getTotal_chances() {
            return total_chances;
        }

        public int getUsed_chances() {
            return used_chances;
        }

        public void setAds_free_num(int ads_free_num) {
            this.ads_free_num = ads_free_num;
        }

        public void setAvail_levels(List<AvailLevelsBean> avail_levels) {
            this.avail_levels = avail_levels;
        }

        public void setCash_out(CashOutBean cash_out) {
            this.cash_out = cash_out;
        }

        public void setCoin(int coin) {
            this.coin = coin;
        }

        public void setCombat_invitation(CombatInvitation combat_invitation) {
            this.combat_invitation = combat_invitation;
        }

        public void setContest(ContestBean contest) {
            this.contest = contest;
        }

        public void setDaily_quiz(DailyQuizBean daily_quiz) {
            this.daily_quiz = daily_quiz;
        }

        public void setDollar(Float dollar) {
            this.dollar = dollar;
        }

        public void setDouble_reward(DoubleRewardBean double_reward) {
            this.double_reward = double_reward;
        }

        public void setGem(int gem) {
            this.gem = gem;
        }

        public void setIs_fortune_tab(boolean is_fortune_tab) {
            this.is_fortune_tab = is_fortune_tab;
        }

        public void setLevels(ArrayList<LevelsBean> levels) {
            this.levels = levels;
        }

        public void setLimited_chances(int limited_chances) {
            this.limited_chances = limited_chances;
        }

        public void setNew_combats(boolean new_combats) {
            this.new_combats = new_combats;
        }

        public void setNews_ticker_iter(NewsTicker news_ticker_iter) {
            this.news_ticker_iter = news_ticker_iter;
        }

        public void setRefill_period(int refill_period) {
            this.refill_period = refill_period;
        }

        public void setRemain_refill_chances_count(int remain_refill_chances_count) {
            this.remain_refill_chances_count = remain_refill_chances_count;
        }

        public void setRemain_refill_time(int remain_refill_time) {
            this.remain_refill_time = remain_refill_time;
        }

        public void setSpecial_reward_pic(String special_reward_pic) {
            this.special_reward_pic = special_reward_pic;
        }

        public void setSubscription(SubscriptionBean subscription) {
            this.subscription = subscription;
        }

        public void setTotal_chances(int total_chances) {
            this.total_chances = total_chances;
        }

        public void setUsed_chances(int used_chances) {
            this.used_chances = used_chances;
        }

        /**
         * A level entry with an id and a name. reward_coin and reward_gem are package-private with
         * no accessors, so only code in this package can read them.
         */
        public static class AvailLevelsBean {
            int id;
            String name;
            int reward_coin;
            int reward_gem;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setName(String name) {
                this.name = name;
            }
        }

        /**
         * Cash-out settings with defaults: disabled, minimum 3000 and interval 1000. All three
         * fields are public.
         */
        public static class CashOutBean {
            public boolean enable = false;
            public int minimum = 3000;
            public int interval = 1000;
        }

        /**
         * Invitation from a friend with a countdown. remain_time is counted in seconds from the
         * moment this object was built, which createDate records.
         */
        public static class CombatInvitation {
            private String friend_nickname;
            private int participate_entries;
            private Float remain_time;
            /**
             * Set once when the instance is constructed, which includes Gson building it during
             * parsing. It is the reference point for getCurrentRemainTime.
             */
            private Date createDate = new Date();
            private int winner_entries;

            /**
             * Returns the milliseconds left, measured from now. It returns null if remain_time was
             * never set. Seconds are converted to milliseconds, the creation time is added, and
             * the current time is subtracted. Example: remain_time 30.5 gives 30500 ms; if the
             * bean was built 10000 ms ago the result is 20500. Once the time has passed the value
             * goes negative, so callers should treat anything 0 or below as expired.
             */
            public Long getCurrentRemainTime() {
                if (remain_time == null)
                    return null;
                return Float.valueOf(remain_time * 1000).longValue() + createDate.getTime() - new Date().getTime();
            }

            public String getFriend_nickname() {
                return friend_nickname;
            }

            public int getParticipate_entries() {
                return participate_entries;
            }

            /**
             * Unboxes the Float field, so it needs remain_time to be set. Use getCurrentRemainTime
             * when the value may be absent.
             */
            public float getRemain_time() {
                return remain_time;
            }

            /**
             * Adds participate_entries and winner_entries. Example: 50 and 100 give 150.
             */
            public int getWinnerTotalEntries() {
                return (participate_entries + winner_entries);
            }

            public int getWinner_entries() {
                return winner_entries;
            }

            public void setFriend_nickname(String friend_nickname) {
                this.friend_nickname = friend_nickname;
            }

            /**
             * Takes a primitive and autoboxes it, so after this call remain_time is never null.
             */
            public void setRemain_time(float remain_time) {
                this.remain_time = remain_time;
            }
        }

        /**
         * Contest data exposed as public fields with no accessors.
         */
        public static class ContestBean {
            public int id;
            public int prize_type = 0;
            public int type;
            public int purchase_coin;
            public float remain_start_time;
            public float remain_end_time;
            public boolean has_purchased;
            public int total_quiz;
            public String start_time;
            public String enter_time;
            public float remain_enter_time;
            public int total_prize;
            public String picture_locked;
            /**
             * Private, yet LevelsBean.isDone reads it directly through getContest().status. That
             * works because both are nested in the same top-level class. It defaults to 0 when
             * absent.
             */
            private int status = 0;
        }

        /**
         * Daily quiz progress and per-question rewards. isFinished compares answered with total,
         * and the reward totals walk the reward lists up to total.
         */
        public static class DailyQuizBean {
            /**
             * Defaults to 0, so a bean with no total key counts as finished (0 >= 0).
             */
            int total = 0;

            //答えた数
            int answered = 0;

            //答えて正解数
            int correct = 0;

            /**
             * Filled from reward_entry_list and read by both getAccumulatedRewardGemList and
             * getTotalRewardGem.
             */
            @SerializedName("reward_entry_list")
            List<Integer> rewardGemList;

            List<Integer> reward_coin_list;
            /**
             * Starts as an empty string, so getDate() returns "" rather than null when the key is
             * missing.
             */
            String date = "";

            /**
             * Builds running totals: each element is the sum of all gem rewards up to and
             * including that index. Example: [1, 2, 3] becomes [1, 3, 6]. rewardGemList must be
             * non-null. An empty list gives an empty result, and a new list is returned on every
             * call.
             */
            public List<Integer> getAccumulatedRewardGemList() {
                ArrayList<Integer> ret = new ArrayList<>();
                Integer sum = 0;
                for (int i = 0; i < rewardGemList.size(); i++) {
                    sum += rewardGemList.get(i);
                    ret.add(sum);
                }
                return ret;
            }

            public int getAnswered() {
                return answered;
            }

            public int getCorrect() {
                return correct;
            }

            public String getDate() {
                return date;
            }

            public List<Integer> getRewardGemList() {
                return rewardGemList;
            }

            public List<Integer> getReward_coin_list() {
                return reward_coin_list;
            }

            public int getTotal() {
                return total;
            }

            /**
             * Adds the first total entries of reward_coin_list. The list needs at least total
             * elements, otherwise get throws IndexOutOfBoundsException. Example: total 2 and list
             * [10, 20, 30] give 30, and total 0 gives 0 without touching the list.
             */
            public int getTotalRewardCoin() {
                int sum = 0;
                for (int i = 0; i < getTotal(); i++) {
                    sum += getReward_coin_list().get(i);
                }
                return sum;
            }

            /**
             * Same summation as getTotalRewardCoin over rewardGemList. It is bounded by total, not
             * by the list size.
             */
            public int getTotalRewardGem() {
                int sum = 0;
                for (int i = 0; i < getTotal(); i++) {
                    sum += getRewardGemList().get(i);
                }
                return sum;
            }

            /**
             * True once answered reaches or passes total. Example: answered 5 with total 5 is
             * finished, and so is 6 with 5.
             */
            public boolean isFinished() {
                return answered >= total;
            }

            public void setAnswered(int answered) {
                this.answered = answered;
            }

            public void setCorrect(int correct) {
                this.correct = correct;
            }

            public void setDate(String date) {
                this.date = date;
            }

            public void setRewardGemList(List<Integer> rewardGemList) {
                this.rewardGemList = rewardGemList;
            }

            public void setReward_coin_list(List<Integer> reward_coin_list) {
                this.reward_coin_list = reward_coin_list;
            }

            public void setTotal(int total) {
                this.total = total;
            }
        }

        /**
         * Double-reward flag with an int remaining time. Both default to false and 0 when absent.
         */
        public static class DoubleRewardBean {
            boolean is_doubled = false;
            int remain_time = 0;

            public int getRemain_time() {
                return remain_time;
            }

            public boolean isIs_doubled() {
                return is_doubled;
            }

            public void setIs_doubled(boolean is_doubled) {
                this.is_doubled = is_doubled;
            }

            public void setRemain_time(int remain_time) {
                this.remain_time = remain_time;
            }
        }

        /**
         * One quiz level. The flags is_daily_quiz and is_event, and level_type 2 for contests,
         * choose which nested bean decides completion and playability in isDone and isPlayable.
         */
        public static class LevelsBean {
            int id = 0;
            String name;
            private String nick_name;
            String picture; // level thumbnail pic
            private int picture_type;
            String picture_on_done; //level finish pic
            String start_time;
            String end_time;
            int reward_coin;
            int consolation_coin;
            /**
             * reward_entry and consolation_entry in the JSON map to the Java gem fields, following
             * the same entry-to-gem convention as QuizBean.gem.
             */
            @SerializedName("reward_entry")
            int rewardGem;
            @SerializedName("consolation_entry")
            int consolation_gem;
            boolean blocked;
            int status;
            int order;
            int order_on_done;
            int purchase_coin; // coin to purchase
            boolean is_daily_quiz;
            boolean is_event;
            private int level_category_id;
            private String level_category_name;
            int level_type; // 2 - contest. else normal quiz
            /**
             * Needs to be set for event levels. isDone and isPlayable dereference it whenever
             * is_event is true, while isChallengeLevel checks it for null.
             */
            EventBean event;

            /**
             * Per-level contest and daily quiz beans, separate from the ones on QuizBean. isDone
             * and isPlayable read only these per-level copies.
             */
            private ContestBean contest;
            private DailyQuizBean daily_quiz;
            /**
             * Public with no accessor and defaults to false.
             */
            public boolean should_watch_rv = false;

            public int getConsolation_coin() {
                return consolation_coin;
            }

            public int getConsolation_gem() {
                return consolation_gem;
            }

            public ContestBean getContest() {
                return contest;
            }

            public DailyQuizBean getDaily_quiz() {
                return daily_quiz;
            }

            public String getEnd_time() {
                return end_time;
            }

            public EventBean getEvent() {
                return event;
            }

            public int getId() {
                return id;
            }

            public boolean getIs_daily_quiz() {
                return is_daily_quiz;
            }

            public int getLevel_category_id() {
                return level_category_id;
            }

            public String getLevel_category_name() {
                return level_category_name;
            }

            public int getLevel_type() {
                return level_type;
            }

            public String getName() {
                return name;
            }

            /**
             * Returns nick_name when it is present. Otherwise it returns name, except that a level
             * named "New User Intro" gets a fixed Japanese label when AppPrefs.isAnyQuizApp is
             * true. When nick_name is null, name must be non-null because equals is called on it.
             */
            public String getNick_name(Context context) {
                if (nick_name == null) {
                    if (name.equals("New User Intro") && AppPrefs.isAnyQuizApp(context)) {
                        return "初心者ステージ";
                    }
                    return name;
                }

                return nick_name;
            }

            public int getOrder() {
                return order;
            }

            public int getOrder_on_done() {
                return order_on_done;
            }

            public String getPicture() {
                return picture;
            }

            public String getPicture_on_done() {
                return picture_on_done;
            }

            public int getPicture_type() {
                return picture_type;
            }

            public int getPurchase_coin() {
                return purchase_coin;
            }

            public int getRewardGem() {
                return rewardGem;
            }

            public int getReward_coin() {
                return reward_coin;
            }

            public String getStart_time() {
                return start_time;
            }

            public int getStatus() {
                return status;
            }

            public boolean isBlocked() {
                return blocked;
            }

            /**
             * Null-safe: a level without an event is never a challenge. Otherwise it defers to
             * EventBean.isChallenge.
             */
            public boolean isChallengeLevel() {
                if (null == event) return false;
                return event.isChallenge();
            }

            /**
             * Level type 2 marks a contest. Any other value is treated as a normal quiz.
             */
            public boolean isContest() {
                return level_type == 2;
            }

            /**
             * Checked in this order: daily quiz, then event, then contest. The first flag that
             * matches decides, so a level flagged both daily and event is judged only by its daily
             * quiz. Events are done at status 2 and contests at contest status 3, and everything
             * else returns false. The matching nested bean must be non-null.
             */
            public boolean isDone() {
                if (is_daily_quiz) {
                    return daily_quiz.isFinished();
                } else if (is_event) {
                    return event.getStatus() == 2;
                } else if (isContest()) {
                    return getContest().status == 3; // contest quiz
                }
                return false;
            }

            public boolean isIs_event() {
                return is_event;
            }

            /**
             * When AppPrefs reports action point mode 1, every level needs a life. Otherwise daily
             * quizzes never do, and any other level does unless it is named "New User Intro",
             * which needs name to be non-null.
             */
            public boolean isLifeNeeded(Context context) {
                if (AppPrefs.getActionPointMode(context) == 1) {
                    return true;
                }

                if (is_daily_quiz) return false;

                return !name.equals("New User Intro");
            }

            /**
             * Picks the level id to treat as the math level by app. isAnyQuizApp is tested first
             * and matches id 8; otherwise isLuckyQuizUsApp matches id 9; for any other app the
             * answer is false.
             */
            public boolean isMathLevel(Context context) {
                if (AppPrefs.isAnyQuizApp(context)) {
                    return id == 8;
                } else if (AppPrefs.isLuckyQuizUsApp(context)) {
                    return id == 9;
                }

                return false;
            }

            /**
             * Daily quiz levels are playable until finished. Event levels are playable while their
             * status is not 2, or afterwards if repeats are allowed. Every other level, contests
             * included, needs status 1 and must not be blocked. As in isDone, the daily flag wins
             * over the event flag.
             */
            public boolean isPlayable() {
                if (is_daily_quiz) {
                    return !daily_quiz.isFinished();
                } else if (is_event) {
                    return event.getStatus() != 2 || event.isIs_allow_repeat();
                } else {
                    return status == 1 && !blocked;
                }
            }

            public void setBlocked(boolean blocked) {
                this.blocked = blocked;
            }

            public void setConsolation_coin(int consolation_coin) {
                this.consolation_coin = consolation_coin;
            }

            public void setConsolation_gem(int consolation_gem) {
                this.consolation_gem = consolation_gem;
            }

            public void setContest(ContestBean contest) {
                this.contest = contest;
            }

            public void setDaily_quiz(DailyQuizBean daily_quiz) {
                this.daily_quiz = daily_quiz;
            }

            public void setEnd_time(String end_time) {
                this.end_time = end_time;
            }

            public void setEvent(EventBean event) {
                this.event = event;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setIs_daily_quiz(boolean is_daily_quiz) {
                this.is_daily_quiz = is_daily_quiz;
            }

            public void setIs_event(boolean is_event) {
                this.is_event = is_event;
            }

            public void setLevel_category_id(int level_category_id) {
                this.level_category_id = level_category_id;
            }

            public void setLevel_category_name(String level_category_name) {
                this.level_category_name = level_category_name;
            }

            public void setLevel_type(int level_type) {
                this.level_type = level_type;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setNick_name(String nick_name) {
                this.nick_name = nick_name;
            }

            public void setOrder(int order) {
                this.order = order;
            }

            public void setOrder_on_done(int order_on_done) {
                this.order_on_done = order_on_done;
            }

            public void setPicture(String picture) {
                this.picture = picture;
            }

            public void setPicture_on_done(String picture_on_done) {
                this.picture_on_done = picture_on_done;
            }

            public void setPicture_type(int picture_type) {
                this.picture_type = picture_type;
            }

            public void setPurchase_coin(int purchase_coin) {
                this.purchase_coin = purchase_coin;
            }

            public void setRewardGem(int rewardGem) {
                this.rewardGem = rewardGem;
            }

            public void setReward_coin(int reward_coin) {
                this.reward_coin = reward_coin;
            }

            public void setStart_time(String start_time) {
                this.start_time = start_time;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            /**
             * Event progress: status, total, answered, and optional challenge settings. A
             * challenge is active when correct_answers_challenge_num is above 0.
             */
            public static class EventBean {
                int status; // 2 -> finished
                int total;
                int answered;
                public int correct_num = 0; //number of questions where correct answers are obtained.
                public int correct_answers_challenge_num = 0;
                public int correct_answers_challenge_bonus_entry = 0; //to show number of gem if challenge succeeded.
                /**
                 * Defaults to null, while the button text next to it defaults to "". The story
                 * type defaults to 1, so hasStory is true when the key is absent.
                 */
                public String correct_answers_challenge_iaa = null;
                public String correct_answers_challenge_iaa_button = ""; //To show button text
                public int correct_answers_challenge_story_type = 1; // -1: no story
                boolean is_allow_repeat;

                public int getAnswered() {
                    return answered;
                }

                /**
                 * Position within the current round, wrapping after total. Example: answered 7
                 * with total 5 gives 2. total must be non-zero, or the modulo throws
                 * ArithmeticException.
                 */
                public int getCurrent() {
                    return answered % total;
                }

                public int getStatus() {
                    return status;
                }

                public int getTotal() {
                    return total;
                }

                public boolean hasStory() {
                    return correct_answers_challenge_story_type != -1;
                }

                /**
                 * Any positive target counts as a challenge, and 0 (the default) means none.
                 */
                public boolean isChallenge() {
                    return correct_answers_challenge_num > 0;
                }

                public boolean isIs_allow_repeat() {
                    return is_allow_repeat;
                }

                /**
                 * In progress means started but not at total yet. For a challenge it also requires
                 * correct_num to be below the target, so reaching the target ends it early.
                 * Example: target 3, answered 4 of 10, correct_num 3 gives false.
                 */
                public boolean isUserOnGoing() {
                    if (isChallenge()) {
                        return (answered > 0 && answered < total) && (correct_num < correct_answers_challenge_num);
                    } else {
                        return (answered > 0 && answered < total);
                    }
                }

                public void setAnswered(int answered) {
                    this.answered = answered;
                }

                public void setIs_allow_repeat(boolean is_allow_repeat) {
                    this.is_allow_repeat = is_allow_repeat;
                }

                public void setStatus(int status) {
                    this.status = status;
                }

                public void setTotal(int total) {
                    this.total = total;
                }
            }
        }

        /**
         * One mail item. mail_type is compared against TYPE_NORMAL (0) and TYPE_CONTEST (1). gem
         * is filled from the JSON key entry.
         */
        public static class MailBean {
            public static final int TYPE_NORMAL = 0;
            public static final int TYPE_CONTEST = 1;

            public int mail_id;
            public int coin;
            @SerializedName("entry")
            public int gem;
            public float dollar;
            public String title;
            public String content;
            public int mail_type;
            public boolean read;

            public String received_time;
        }

        /**
         * Subscription UI flags. All of them default to false, which is also what QuizBean's
         * pre-built instance reports when the key is absent.
         */
        public static class SubscriptionBean {
            boolean show_subscription_button = false;
            boolean show_subscription_dialog = false;
            boolean subscribed = false;

            public boolean getShow_subscription_button() {
                return show_subscription_button;
            }

            public boolean getShow_subscription_dialog() {
                return show_subscription_dialog;
            }

            public boolean getSubscribed() {
                return subscribed;
            }

            public void setShow_subscription_button(boolean show_subscription_button) {
                this.show_subscription_button = show_subscription_button;
            }

            public void setShow_subscription_dialog(boolean show_subscription_dialog) {
                this.show_subscription_dialog = show_subscription_dialog;
            }

            public void setSubscribed(boolean subscribed) {
                this.subscribed = subscribed;
            }
        }
    }

    /**
     * Experiment-group switches with non-zero defaults for several fields, for example period 2,
     * newbie_enter_test_group 1 and both show-ads flags true. These apply when the response omits
     * them. web_rv_as_interstitial and action_point_mode are public and have no accessors.
     */
    public static class QuizGroupAdsExpBean {
        int period = 2;
        int offset = 0;
        int newbie_enter_test_group = 1;
        boolean should_show_ads_in_newbie_quiz = true;
        boolean should_show_ads_in_contest = true;
        boolean show_milking_dialog_cancel_button = false;
        private int level_picture_style = 1;
        private int ads_free_video_dialog_group = 1;
        private int enable_collection_animation = 0;
        private int slot_machine_text_image_group = 1;
        private int notify_new_combat_dialog_type = 0;
        private int newbie_onboarding_group = 0;
        public int web_rv_as_interstitial = 0;
        public int action_point_mode = 0;

        public int getAds_free_video_dialog_group() {
            return ads_free_video_dialog_group;
        }

        public int getEnable_collection_animation() {
            return enable_collection_animation;
        }

        public int getLevel_picture_style() {
            return level_picture_style;
        }

        public int getNewbie_enter_test_group() {
            return newbie_enter_test_group;
        }

        public int getNewbie_onboarding_group() {
            return newbie_onboarding_group;
        }

        public int getNotify_new_combat_dialog_type() {
            return notify_new_combat_dialog_type;
        }

        public int getOffset() {
            return offset;
        }

        public int getPeriod() {
            return period;
        }

        public int getSlot_machine_text_image_group() {
            return slot_machine_text_image_group;
        }

        public boolean isShould_show_ads_in_contest() {
            return should_show_ads_in_contest;
        }

        public boolean isShould_show_ads_in_newbie_quiz() {
            return should_show_ads_in_newbie_quiz;
        }

        public boolean isShow_milking_dialog_cancel_button() {
            return show_milking_dialog_cancel_button;
        }

        public void setAds_free_video_dialog_group(int ads_free_video_dialog_group) {
            this.ads_free_video_dialog_group = ads_free_video_dialog_group;
        }

        public void setEnable_collection_animation(int enable_collection_animation) {
            this.enable_collection_animation = enable_collection_animation;
        }

        public void setLevel_picture_style(int level_picture_style) {
            this.level_picture_style = level_picture_style;
        }

        public void setNewbie_enter_test_group(int newbie_enter_test_group) {
            this.newbie_enter_test_group = newbie_enter_test_group;
        }

        public void setNewbie_onboarding_group(int newbie_onboarding_group) {
            this.newbie_onboarding_group = newbie_onboarding_group;
        }

        public void setNotify_new_combat_dialog_type(int notify_new_combat_dialog_type) {
            this.notify_new_combat_dialog_type = notify_new_combat_dialog_type;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setPeriod(int period) {
            this.period = period;
        }

        public void setShould_show_ads_in_contest(boolean should_show_ads_in_contest) {
            this.should_show_ads_in_contest = should_show_ads_in_contest;
        }

        public void setShould_show_ads_in_newbie_quiz(boolean should_show_ads_in_newbie_quiz) {
            this.should_show_ads_in_newbie_quiz = should_show_ads_in_newbie_quiz;
        }

        public void setShow_milking_dialog_cancel_button(boolean show_milking_dialog_cancel_button) {
            this.show_milking_dialog_cancel_button = show_milking_dialog_cancel_button;
        }

        public void setSlot_machine_text_image_group(int slot_machine_text_image_group) {
            this.slot_machine_text_image_group = slot_machine_text_image_group;
        }
    }

    /**
     * Retry counts for dismissal and failure, keyed by no. Nothing checks the values for range.
     */
    public static class StinkyTannerConfigsBean {
        private int dismiss_retry;
        private int fail_retry;
        private int no;

        public int getDismiss_retry() {
            return dismiss_retry;
        }

        public int getFail_retry() {
            return fail_retry;
        }

        public int getNo() {
            return no;
        }

        public void setDismiss_retry(int dismiss_retry) {
            this.dismiss_retry = dismiss_retry;
        }

        public void setFail_retry(int fail_retry) {
            this.fail_retry = fail_retry;
        }

        public void setNo(int no) {
            this.no = no;
        }
    }

    /**
     * Name/value pair with a String value, held in the top-level strings list.
     */
    public static class StringsBean {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
